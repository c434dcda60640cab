package app.handlers;

import android.view.View;

import info.syvolix.steshmodifier.LauncherWallpaperActivity;
import app.install.BackgroundTask;

/**
 * Click handler for the wallpaper screen. Action 0 starts an image search, and every other value
 * applies the current selection.
 */
public final class ClickActionListener implements View.OnClickListener {
    public final int actionId;
    public final LauncherWallpaperActivity activity;

    public ClickActionListener(LauncherWallpaperActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        LauncherWallpaperActivity worker = this.activity;
        switch (actionId) {
            case 0:
                worker.startImageSearch();
                return;
            case 1:
            default:
                String imagePath = worker.selectedSource;
                int drawableId = worker.selectedDrawable;
                // Nothing has been selected yet
                if (imagePath == null && drawableId == 0) return;
                // The button is disabled before the task is queued, so repeated clicks cannot
                // queue another apply.
                worker.applyButton.setEnabled(false);
                worker.executor.execute(
                        new BackgroundTask(worker, drawableId, imagePath, 2));
        }
    }
}
