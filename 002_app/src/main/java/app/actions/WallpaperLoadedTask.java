package app.actions;

import android.graphics.Bitmap;
import android.widget.Button;

import info.syvolix.g2modifier.LauncherWallpaperActivity;
import info.syvolix.g2modifier.R;

/**
 * Shows a loaded preview on the UI thread. Kind 0 reports a built-in image failure and any other
 * kind reports a file failure. The two cases are otherwise the same.
 */
public final class WallpaperLoadedTask implements Runnable {

        public final LauncherWallpaperActivity activity;

        public final Bitmap bitmap;

        public final Button button;

        public WallpaperLoadedTask(LauncherWallpaperActivity activity, Button button, Bitmap bitmap, int kind) {
            this.kind = kind;
            this.activity = activity;
            this.button = button;
            this.bitmap = bitmap;
        }

        public final int kind;
        @Override public void run() {
            LauncherWallpaperActivity a = activity;

            switch (kind) {
                case 0:
                    // The source button is re-enabled in both outcomes. Apply is enabled only when
                    // a bitmap exists, so a failed load cannot be applied.
                    button.setEnabled(true);
                    if (bitmap == null) {
                        a.showMessage(a.getString(R.string.built_in_open_failed));
                    } else {
                        a.preview.setImageBitmap(bitmap);
                        a.applyButton.setEnabled(true);
                        // Moving focus to apply lets the next key press confirm the image.
                        a.applyButton.requestFocus();
                    }
                    break;
                default:
                    button.setEnabled(true);
                    if (bitmap == null) {
                        a.showMessage(a.getString(R.string.image_open_failed));
                    } else {
                        a.preview.setImageBitmap(bitmap);
                        a.applyButton.setEnabled(true);
                        a.applyButton.requestFocus();
                    }
                    break;
            }

        }
    }
