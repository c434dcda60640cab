/*
 * Shows the outcome of a preview load in LauncherWallpaperActivity, and is posted to the main
 * handler because it updates views. Both modes re-enable the button that started the load. A null
 * bitmap produces a toast: built_in_open_failed in mode 0, image_open_failed otherwise. A bitmap
 * is placed in the preview, the apply button is enabled, and focus moves to it.
 */
package renritix;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;

import info.syvolix.steshmodifier.LauncherWallpaperActivity;
import info.syvolix.steshmodifier.R;

public final class WallpaperPreviewTask implements Runnable {
    public final int mode;
    public final LauncherWallpaperActivity activity;
    public final Button button;
    public final Bitmap bitmap;

    public WallpaperPreviewTask(LauncherWallpaperActivity activity, Button button, Bitmap bitmap, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.button = button;
        this.bitmap = bitmap;
    }

    @Override public void run() {
        Bitmap bitmap = this.bitmap;
        View button = this.button;
        LauncherWallpaperActivity activity = this.activity;
        switch (mode) {
            case 0: {
                button.setEnabled(true);
                // On failure the previous preview stays, and the apply button remains as the
                // selecting listener left it, which is disabled.
                if (bitmap == null) activity.showToast(activity.getString(R.string.built_in_open_failed));
                else { activity.previewView.setImageBitmap(bitmap); activity.applyButton.setEnabled(true); activity.applyButton.requestFocus(); }
                return;
            }
            default: {
                button.setEnabled(true);
                if (bitmap == null) activity.showToast(activity.getString(R.string.image_open_failed));
                else { activity.previewView.setImageBitmap(bitmap); activity.applyButton.setEnabled(true); activity.applyButton.requestFocus(); }
                return;
            }
        }
    }
}
