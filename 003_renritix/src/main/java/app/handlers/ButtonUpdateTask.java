/*
 * Runnable that carries one step of the wallpaper and update flows, chosen by kind. Kind 0 applies
 * a wallpaper reset result on the main thread. Kind 1 reads and decodes a storage image in the
 * background and posts a BitmapApplyTask. The default kind downloads an update APK in the
 * background, then posts either DownloadInstallRunnable or a kind 2 task that turns the button
 * into a retry and toasts the error. The two constructors differ only in parameter order.
 */
package app.handlers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.widget.Button;
import android.widget.Toast;

import info.syvolix.steshmodifier.LauncherWallpaperActivity;
import info.syvolix.steshmodifier.R;
import info.syvolix.steshmodifier.UpdateActivity;

import java.io.File;
import java.util.Arrays;

public final class ButtonUpdateTask implements Runnable {
    public final int kind;
    public final Activity activity;
    public final Button button;
    public final Object payload;

    public ButtonUpdateTask(Activity activity, Button button, Object payload, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.button = button;
        this.payload = payload;
    }

    /**
     * Same fields as the constructor above, with payload and button swapped in the parameter list;
     * ButtonClickHandler calls this form.
     */
    public ButtonUpdateTask(Activity activity, Object payload, Button button, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.payload = payload;
        this.button = button;
    }

    @Override
    public final void run() {final Bitmap[] result=new Bitmap[1]; switch (kind) { case 0: {
                LauncherWallpaperActivity wallpaper = (LauncherWallpaperActivity) activity;
                button.setEnabled(true);
                CommandResult reset = (CommandResult) payload;
                // Only a successful reset clears the preview, the chosen source and drawable, and
                // disables apply. A failure keeps the current selection but still toasts the error
                // detail.
                if (reset.isSuccess()) {
                    wallpaper.previewView.setImageDrawable(null);
                    wallpaper.selectedSource = null;
                    wallpaper.selectedDrawable = 0;
                    wallpaper.sourceLabel.setText(wallpaper.getString(R.string.wallpaper_standard_installed));
                    wallpaper.applyButton.setEnabled(false);
                }
                wallpaper.showToast(reset.isSuccess() ? wallpaper.getString(R.string.wallpaper_standard_restored)
                        : wallpaper.getString(R.string.error_with_detail, reset.message));
                return;
            }
            // Decodes the image at the payload path, sampled to a 960 by 540 target. The raw bytes
            // are zeroed in finally even if decoding throws. A null read posts a null bitmap, so
            // BitmapApplyTask reports failure. An exception from decoding leaves before the post.
            case 1: byte[] data=SystemTweaks.readStorageImage((String)payload);try{if(data!=null)result[0]=SystemTweaks.decodeSampledBitmap(data,960,540);}finally{if(data!=null)Arrays.fill(data,(byte)0);}((LauncherWallpaperActivity)activity).mainHandler.post(new BitmapApplyTask((LauncherWallpaperActivity)activity,button,result[0],1));return;
            case 2: {
                UpdateActivity update = (UpdateActivity) activity;
                // Re-enables the install button and relabels it with the localized RETRY text, so
                // the user can start the download again.
                button.setEnabled(true);
                button.setText(UpdateActivity.pickLocalized("\u041f\u041e\u0412\u0422\u041e\u0420\u0418\u0422\u042c",
                        "\u041f\u041e\u0412\u0422\u041e\u0420\u0418\u0422\u0418", "RETRY"));
                Toast toast = Toast.makeText(update,
                        UpdateActivity.pickLocalized("\u041e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435 \u0437\u0430\u0431\u043b\u043e\u043a\u0438\u0440\u043e\u0432\u0430\u043d\u043e: ",
                        "\u041e\u043d\u043e\u0432\u043b\u0435\u043d\u043d\u044f \u0437\u0430\u0431\u043b\u043e\u043a\u043e\u0432\u0430\u043d\u043e: ",
                        "Update blocked: ") + ((Exception) payload).getMessage(), Toast.LENGTH_LONG);
                // Lifts the toast 40 dp above the bottom edge, centered horizontally.
                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, update.dp(40));
                toast.show();
                return;
            }
            // Runs on a background thread. It downloads the APK for the entry and hands the file
            // to DownloadInstallRunnable on the main handler. Any exception is logged and becomes
            // a kind 2 task that restores the button and shows the message.
            default: {UpdateEntry entry=(UpdateEntry) payload;UpdateActivity update=(UpdateActivity) activity;Handler handler=update.mainHandler;try{File apk=SystemTweaks.downloadUpdateApk(update,entry);handler.post(new DownloadInstallRunnable(update,apk,entry,button));}catch(Exception e){Log.e("TZ-RTG2-UPDATE","Download/install failed",e);handler.post(new ButtonUpdateTask(update,button,e,2));}return;}
        }}
}
