/*
 * Main-thread callback that finishes an image decode. It re-enables the button that started the
 * load, then either toasts a failure or shows the bitmap in the preview and enables and focuses
 * the apply button. Kind 0 and every other kind differ only in which failure string they show.
 */
package app.handlers;

import android.graphics.Bitmap;
import android.widget.Button;

import info.syvolix.steshmodifier.LauncherWallpaperActivity;
import info.syvolix.steshmodifier.R;

public final class BitmapApplyTask implements Runnable {
    public final int kind;
    public final LauncherWallpaperActivity activity;
    public final Button button;
    public final Bitmap bitmap;

    public BitmapApplyTask(LauncherWallpaperActivity activity, Button button, Bitmap bitmap, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.button = button;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() { switch (kind) { case 0:
        { button.setEnabled(true);if(bitmap==null)activity.showToast(activity.getString(R.string.built_in_open_failed));else {activity.previewView.setImageBitmap(bitmap);activity.applyButton.setEnabled(true);activity.applyButton.requestFocus();}return;}
            // ButtonUpdateTask posts kind 1 after reading a storage image, so that path lands here
            // and reports failure with the image-open message.
            default: {button.setEnabled(true);if(bitmap==null)activity.showToast(activity.getString(R.string.image_open_failed));else {activity.previewView.setImageBitmap(bitmap);activity.applyButton.setEnabled(true);activity.applyButton.requestFocus();}return;}
        }}
}
