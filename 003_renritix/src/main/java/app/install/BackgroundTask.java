/*
 * Runs off the UI thread to load image bytes for the wallpaper screen and passes the outcome back
 * through the activity's mainHandler. Mode 1 reads a raw resource, decodes it into a preview
 * bitmap and posts a BitmapApplyTask for the button held in extra. Every other mode reads either a
 * raw resource or a storage file, applies it as wallpaper and posts a ShellActionTask carrying the
 * CommandResult. Both branches post a result even when reading fails, using a null bitmap or an
 * error result.
 */
package app.install;

import android.graphics.Bitmap;
import android.widget.Button;

import app.handlers.BitmapApplyTask;
import app.handlers.CommandResult;
import app.handlers.ShellActionTask;
import app.handlers.SystemTweaks;

import info.syvolix.steshmodifier.LauncherWallpaperActivity;

import java.util.Arrays;

/**
 * Runs one of two jobs chosen by mode. 1 decodes a button preview bitmap, and any other value
 * applies a wallpaper. Target and extra are cast
 * differently in each mode, so a mismatched pair throws ClassCastException.
 */
public final class BackgroundTask implements Runnable {
    public final Object target;
    public final int id;
    public final Object extra;
    public final int mode;

    public BackgroundTask(Object target, int id, Object extra, int mode) {
        this.mode = mode;
        this.target = target;
        this.id = id;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 1: {
                LauncherWallpaperActivity activity = (LauncherWallpaperActivity) target;
                byte[] bytes = SystemTweaks.readRawResource(activity, id);
                Bitmap bitmap;
                if (bytes == null) {
                    bitmap = null;
                } else {
                    try {
                        bitmap = SystemTweaks.decodeSampledBitmap(
                                bytes, 960, 540
                        );
                    } finally {
                        // Zeroes the raw image bytes in finally, so the buffer is wiped whether
                        // decoding succeeds or throws.
                        Arrays.fill(bytes, (byte) 0);
                    }
                }
                // A null bitmap is still posted, so the button handler is reached after a failed
                // read too.
                activity.mainHandler.post(new BitmapApplyTask(
                        activity, (Button) extra, bitmap, 0
                ));
                return;
            }
            default:
                LauncherWallpaperActivity activity = (LauncherWallpaperActivity) target;
                CommandResult result;
                // id ресурса встроенного фона; 0 — изображение из файла по пути в extra
                if (id != 0) {
                    final byte[] bytes = SystemTweaks.readRawResource(activity, id);
                    // A failed read yields an error result instead of calling applyWallpaper. The
                    // label is "builtin:" plus the resource id, so id 42 gives "builtin:42".
                    result = bytes == null
                            ? new CommandResult(30, 1, "Не удалось прочитать встроенный фон")
                            : SystemTweaks.applyWallpaper(
                                    activity, bytes, "builtin:" + id
                            );
                } else {
                    // Only this branch casts extra to String, so a path is required whenever id is
                    // 0.
                    String path = (String) extra;
                    byte[] bytes = SystemTweaks.readStorageImage(path);
                    result = bytes == null
                            ? new CommandResult(30, 1, "Не удалось прочитать изображение")
                            : SystemTweaks.applyWallpaper(
                                    activity, bytes, "file:" + path
                            );
                }
                // Success and failure both reach the UI thread through the same task.
                activity.mainHandler.post(new ShellActionTask(
                        activity, result,
                        7
                ));
        }
    }
}
