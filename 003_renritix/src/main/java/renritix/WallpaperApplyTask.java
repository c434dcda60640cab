/*
 * Two-mode task for LauncherWallpaperActivity; which constructor built it decides the mode. Mode 0
 * takes an OperationResult and updates views: it re-enables the button and, on success, clears the
 * selection, preview and apply button, then toasts either success or the error detail. Mode 1
 * reads and decodes the file at the stored path, then posts the bitmap, or null on failure,
 * through mainHandler as WallpaperPreviewTask mode 1.
 */
package renritix;

import android.graphics.Bitmap;
import android.widget.Button;

import info.syvolix.steshmodifier.LauncherWallpaperActivity;
import info.syvolix.steshmodifier.R;

import java.util.Arrays;

public final class WallpaperApplyTask implements Runnable {
    public final int mode;
    public final LauncherWallpaperActivity activity;
    public final Button button;
    /**
     * Holds the OperationResult in mode 0 and the source path string in mode 1; run casts it
     * according to mode.
     */
    public final Object result;

    public WallpaperApplyTask(LauncherWallpaperActivity activity, Button button, OperationResult result) {
        this.mode = 0;
        this.activity = activity;
        this.button = button;
        this.result = result;
    }

    public WallpaperApplyTask(LauncherWallpaperActivity activity, String source, Button selectButton) {
        this.mode = 1;
        this.activity = activity;
        this.result = source;
        this.button = selectButton;
    }

    @Override public void run() {
        Button button = this.button;
        Bitmap bitmap = null;
        Object result = this.result;
        LauncherWallpaperActivity activity = this.activity;
        switch (mode) {
            case 0: {
                button.setEnabled(true);
                OperationResult operationResult = (OperationResult) result;
                if (operationResult.isSuccess()) {
                    activity.previewView.setImageDrawable(null);
                    activity.selectedSource = null;
                    // A null source and drawable 0 form the no-selection state, in which
                    // ActivityActionListener does nothing.
                    activity.selectedDrawable = 0;
                    activity.statusView.setText(activity.getString(R.string.wallpaper_standard_installed));
                    activity.applyButton.setEnabled(false);
                }
                // A failure shows error_with_detail filled with the result's message.
                activity.showToast(operationResult.isSuccess() ? activity.getString(R.string.wallpaper_standard_restored)
                        : activity.getString(R.string.error_with_detail, operationResult.message));
                return;
            }
            default: {
                byte[] bytes = DeviceTweaks.readImageFile((String) result);
                // A null read skips decoding and leaves bitmap null, so the preview task reports
                // the failure.
                if (bytes != null) {
                    try {
                        bitmap = DeviceTweaks.decodeSampled(bytes, 960, 540);
                    } finally {
                        // Clear the raw image bytes once decoded.
                        Arrays.fill(bytes, (byte) 0);
                    }
                }
                // The result goes back through mainHandler because the preview task touches views;
                // mode 1 makes a null bitmap show image_open_failed.
                activity.mainHandler.post(new WallpaperPreviewTask(activity, button, bitmap, 1));
                return;
            }
        }
    }
}
