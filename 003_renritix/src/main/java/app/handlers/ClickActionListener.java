/*
 * Handles two wallpaper-screen buttons: id 0 opens the image search, and every other id applies
 * the current selection on the activity's executor.
 */
package app.handlers;

import android.view.View;

import info.syvolix.steshmodifier.LauncherWallpaperActivity;
import app.install.BackgroundTask;

public final class ClickActionListener implements View.OnClickListener {
    public final int actionId;
    public final LauncherWallpaperActivity activity;

    public ClickActionListener(LauncherWallpaperActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (actionId) {
            case 0:
                activity.startImageSearch();
                return;
            case 1:
            default:
                String imagePath = activity.selectedSource;
                int drawableId = activity.selectedDrawable;
                // Nothing has been selected yet
                if (imagePath == null && drawableId == 0) return;
                // The apply button is disabled before the task is queued and is not re-enabled
                // here, which stops a second press from queueing another task.
                activity.applyButton.setEnabled(false);
                activity.executor.execute(
                        new BackgroundTask(activity, drawableId, imagePath, 2));
        }
    }
}
