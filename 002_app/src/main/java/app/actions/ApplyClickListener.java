package app.actions;

import android.view.View;
import android.widget.Button;

import info.syvolix.g2modifier.LauncherWallpaperActivity;

import net.ImageLoadTask;

/**
 * Selects a built-in wallpaper by index and starts loading it off the UI thread.
 */
public final class ApplyClickListener implements View.OnClickListener {
    public final LauncherWallpaperActivity activity;
    public final int index;
    public final String statusText;
    public final Button button;

    public ApplyClickListener(LauncherWallpaperActivity activity, int index, String statusText, Button button) {
        this.activity = activity;
        this.index = index;
        this.statusText = statusText;
        this.button = button;
    }

    @Override
    public final void onClick(View view) {
        LauncherWallpaperActivity selectedActivity = this.activity;
        selectedActivity.selectedPath = null;
        int localIndex = selectedActivity.selectedResId = this.index;
        selectedActivity.detailText.setText(this.statusText);
        selectedActivity.applyButton.setEnabled(false);
        Button button = this.button;
        // Both the apply button and this button are disabled before the load starts, so further
        // clicks cannot queue another load.
        button.setEnabled(false);
        ImageLoadTask task = new ImageLoadTask(selectedActivity, localIndex, button, 1);
        // Loading runs on the executor, so onClick returns at once.
        selectedActivity.executor.execute(task);
    }
}
