/*
 * Records a built-in wallpaper as the activity's current choice and queues its preview load. The
 * click writes straight into the activity's shared selection fields, so a later file pick or
 * restore overwrites it. The decode itself happens in an ImageLoadTask run on the activity's
 * executor, with mode 1 and the tapped button.
 */
package app.actions;

import android.view.View;
import android.widget.Button;

import info.syvolix.g2modifier.LauncherWallpaperActivity;

import net.ImageLoadTask;

/**
 * Selects a built-in wallpaper by its drawable id and starts loading its preview off the UI thread.
 */
public final class BuiltInWallpaperClickListener implements View.OnClickListener {
    public final LauncherWallpaperActivity activity;
    public final int resId;
    public final String statusText;
    public final Button button;

    public BuiltInWallpaperClickListener(LauncherWallpaperActivity activity, int resId, String statusText, Button button) {
        this.activity = activity;
        this.resId = resId;
        this.statusText = statusText;
        this.button = button;
    }

    @Override
    public final void onClick(View view) {
        LauncherWallpaperActivity selectedActivity = this.activity;
        // Nulling selectedPath before setting selectedResId leaves the resource id as the single
        // active selection.
        selectedActivity.selectedPath = null;
        int localResId = selectedActivity.selectedResId = this.resId;
        selectedActivity.detailText.setText(this.statusText);
        selectedActivity.applyButton.setEnabled(false);
        Button button = this.button;
        button.setEnabled(false);
        ImageLoadTask task = new ImageLoadTask(selectedActivity, localResId, button, 1);
        selectedActivity.executor.execute(task);
    }
}
