/*
 * Runs one of four jobs chosen by mode, moving work between background threads and the wallpaper
 * and update screens. Mode 0 decodes an image file and posts the bitmap back. Mode 1 reacts to a
 * wallpaper restore result, and mode 2 reports a failed update on the retry button. Any other mode
 * downloads an update and posts either a DownloadTask or a new mode 2 task. activity and payload
 * are cast per mode, so a mismatched pair throws ClassCastException.
 */
package app.actions;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.widget.Button;
import android.widget.Toast;

import info.syvolix.g2modifier.LauncherWallpaperActivity;
import info.syvolix.g2modifier.R;
import info.syvolix.g2modifier.UpdateActivity;

import java.io.File;
import java.util.Arrays;

public final class ButtonUpdateTask implements Runnable {
    public final int mode;
    public final Activity activity;
    public final Button button;
    public final Object payload;

    /**
     * The two constructors differ only in the order of the Button and payload parameters, and both
     * store the same four fields.
     */
    public ButtonUpdateTask(Activity activity, Button button, Object payload, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.button = button;
        this.payload = payload;
    }

    public ButtonUpdateTask(Activity activity, Object payload, Button button, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.payload = payload;
        this.button = button;
    }

    @Override
    public final void run() {
        Bitmap bitmap = null;
        switch (this.mode) {
            case 0: {
                LauncherWallpaperActivity launcherActivity = (LauncherWallpaperActivity)activity;
                // When readBytes returns null, bitmap stays null and WallpaperLoadedTask is still
                // posted, so the UI side gets a reply with a null bitmap.
                byte[] imageBytes = DeviceUtils.readBytes((String)payload);
                if (imageBytes != null) {
                    // The finally clears the buffer even if decodeBitmap throws, but the exception
                    // then skips the post below.
                    try {
                        bitmap = DeviceUtils.decodeBitmap(imageBytes, 960, 540);
                    } finally {
                        // wipe the raw image data once it has been decoded
                        Arrays.fill(imageBytes, (byte)0);
                    }
                }
                launcherActivity.handler.post(new WallpaperLoadedTask(launcherActivity, button, bitmap, 1));
                break;
            }
            case 1: {
                LauncherWallpaperActivity launcherActivity = (LauncherWallpaperActivity)activity;
                // Modes 1 and 2 touch views, which Android allows only on the UI thread, so they
                // must be posted there; the default branch does this for mode 2.
                button.setEnabled(true);
                CommandResult commandResult = (CommandResult)payload;
                // On success the selection is reset to nothing chosen: preview cleared, no path,
                // resource id 0 and apply disabled.
                if (commandResult.isSuccess()) {
                    launcherActivity.preview.setImageDrawable(null);
                    launcherActivity.selectedPath = null;
                    launcherActivity.selectedResId = 0;
                    launcherActivity.detailText.setText(launcherActivity.getString(R.string.wallpaper_standard_installed));
                    launcherActivity.applyButton.setEnabled(false);
                }
                // On failure the error template shows the result's output, which is trimmed and
                // never null unless the result was built with kind 1.
                String message = commandResult.isSuccess() ? launcherActivity.getString(R.string.wallpaper_standard_restored) : launcherActivity.getString(R.string.error_with_detail, commandResult.output);
                launcherActivity.showMessage(message);
                break;
            }
            case 2: {
                UpdateActivity updateActivity = (UpdateActivity)activity;
                button.setEnabled(true);
                // Both texts come from UpdateActivity.pickByLocale with three variants; the toast
                // appends the exception message and sits 40 dp above the bottom.
                button.setText(UpdateActivity.pickByLocale("\u041f\u041e\u0412\u0422\u041e\u0420\u0418\u0422\u042c", "\u041f\u041e\u0412\u0422\u041e\u0420\u0418\u0422\u0418", "RETRY"));
                Toast toast = Toast.makeText(updateActivity, UpdateActivity.pickByLocale("\u041e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435 \u0437\u0430\u0431\u043b\u043e\u043a\u0438\u0440\u043e\u0432\u0430\u043d\u043e: ", "\u041e\u043d\u043e\u0432\u043b\u0435\u043d\u043d\u044f \u0437\u0430\u0431\u043b\u043e\u043a\u043e\u0432\u0430\u043d\u043e: ", "Update blocked: ") + ((Exception)payload).getMessage(), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, updateActivity.dp(40));
                toast.show();
                break;
            }
            default: {
                UpdateDetails updateDetails = (UpdateDetails)payload;
                UpdateActivity updateActivity = (UpdateActivity)activity;
                Handler handler = updateActivity.mainHandler;
                try {
                    // Any exception from the download is logged and turned into a mode 2 task
                    // carrying that exception, which relabels the button for retry.
                    File apkFile = DeviceUtils.downloadUpdate(updateActivity, updateDetails);
                    handler.post(new DownloadTask(updateActivity, apkFile, updateDetails, button));
                    break;
                } catch (Exception e) {
                    Log.e("TZ-RTG2-UPDATE", "Download/install failed", e);
                    handler.post(new ButtonUpdateTask(updateActivity, button, e, 2));
                }
            }
        }
    }
}
