/*
 * Runs wallpaper work for LauncherWallpaperActivity off the main thread and posts the outcome back
 * through its handler: a preview bitmap wrapped in WallpaperLoadedTask, or an apply result wrapped
 * in CommandTask with code 5.
 */
package net;

import android.graphics.Bitmap;
import android.widget.Button;

import app.actions.CommandResult;
import app.actions.CommandTask;
import app.actions.DeviceUtils;
import app.actions.WallpaperLoadedTask;

import info.syvolix.g2modifier.LauncherWallpaperActivity;
import info.syvolix.g2modifier.R;

import java.util.Arrays;

/**
 * Built-in or file wallpaper work on the executor. Mode 1 decodes the built-in resId for the
 * preview (extra: its button); mode 2 applies resId, or the file path in extra when resId is 0.
 */
public final class ImageLoadTask implements Runnable {
    public final LauncherWallpaperActivity activity;
    public final int resId;
    public final Object extra;
    public final int mode;

    public ImageLoadTask(LauncherWallpaperActivity activity, int resId, Object extra, int mode) {
        this.activity = activity;
        this.resId = resId;
        this.extra = extra;
        this.mode = mode;
    }

    @Override
    public void run() {
        LauncherWallpaperActivity a = activity;
        if (mode == 1) {
            byte[] bytes = DeviceUtils.readRawResource(a, resId);
            Bitmap bitmap = null;
            if (bytes != null) {
                try {
                    bitmap = DeviceUtils.decodeBitmap(bytes, 960, 540);
                } finally {
                    // The raw bytes are zeroed in finally, so this also happens when decoding
                    // throws.
                    Arrays.fill(bytes, (byte) 0);
                }
            }
            // Posted even when the resource could not be read, in which case the bitmap is null.
            a.handler.post(new WallpaperLoadedTask(a, (Button) extra, bitmap, 0));
            return;
        }
        // A non-zero resId takes priority; extra is cast to String only when resId is 0.
        byte[] bytes = resId != 0 ? DeviceUtils.readRawResource(a, resId) : DeviceUtils.readBytes((String) extra);
        // A failed read yields a failure result with the message for its source instead of calling
        // applyWallpaper; a successful apply is labelled "builtin:<resId>" or "file:<path>".
        CommandResult result = bytes == null
                ? new CommandResult(30, 1, a.getString(resId != 0 ? R.string.built_in_open_failed : R.string.image_open_failed))
                : DeviceUtils.applyWallpaper(a, bytes, resId != 0 ? "builtin:" + resId : "file:" + extra);
        a.handler.post(new CommandTask(a, result, 5));
    }
}
