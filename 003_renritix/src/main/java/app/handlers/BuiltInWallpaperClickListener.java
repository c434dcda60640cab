package app.handlers;

import android.view.View;
import android.widget.Button;

import info.syvolix.steshmodifier.LauncherWallpaperActivity;
import app.install.BackgroundTask;

/**
 * Selects a built-in wallpaper by its drawable and starts its background task with the pressed
 * button.
 */
public final class BuiltInWallpaperClickListener implements View.OnClickListener {
    public final LauncherWallpaperActivity activity;
    public final int drawableId;
    public final String label;
    public final Button button;

    public BuiltInWallpaperClickListener(LauncherWallpaperActivity activity, int drawableId, String label, Button button) {
        this.activity = activity;
        this.drawableId = drawableId;
        this.label = label;
        this.button = button;
    }

    @Override
    public final void onClick(View view) {
        // Clearing the source makes a later apply use this drawable rather than an earlier image.
        activity.selectedSource = null;
        activity.selectedDrawable = this.drawableId;
        activity.sourceLabel.setText(this.label);
        // Both buttons are disabled before queuing, so repeated clicks cannot queue duplicate
        // tasks.
        activity.applyButton.setEnabled(false);
        this.button.setEnabled(false);
        activity.executor.execute(
                new BackgroundTask(activity, this.drawableId, this.button, 1));
    }
}
