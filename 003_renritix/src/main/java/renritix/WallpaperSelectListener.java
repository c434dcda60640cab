/*
 * Click handler for a wallpaper file path. It stores the path as the selection, resets the bundled
 * index to 0, shows the path as status, and disables both the apply button and the triggering
 * button. It then queues WallpaperApplyTask mode 1 on the executor to read and decode the file.
 */
package renritix;

import android.view.View;
import android.widget.Button;

import info.syvolix.steshmodifier.LauncherWallpaperActivity;

public final class WallpaperSelectListener implements View.OnClickListener {
    public final LauncherWallpaperActivity activity;
    public final String path;
    public final Button button;

    public WallpaperSelectListener(LauncherWallpaperActivity activity, String path, Button packageField) {
        this.activity = activity;
        this.path = path;
        this.button = packageField;
    }

    @Override public void onClick(View view) {
        LauncherWallpaperActivity activity = this.activity;
        String path = this.path;
        activity.selectedSource = path;
        activity.selectedDrawable = 0;
        activity.statusView.setText(path);
        // Apply stays disabled while the file loads. WallpaperPreviewTask enables it only once a
        // bitmap arrives, so a failed load cannot be applied through the button.
        activity.applyButton.setEnabled(false);
        Button button = this.button;
        button.setEnabled(false);
        activity.executor.execute(new WallpaperApplyTask(activity, path, button));
    }
}
