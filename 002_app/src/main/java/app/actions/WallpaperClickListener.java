package app.actions;

import android.view.View;

import info.syvolix.g2modifier.LauncherWallpaperActivity;

import net.ImageLoadTask;

public final class WallpaperClickListener implements View.OnClickListener {
        public final LauncherWallpaperActivity activity;

        public WallpaperClickListener(LauncherWallpaperActivity activity, int kind) {
            this.kind = kind;
            this.activity = activity;
        }

        public final int kind;
        @Override public void onClick(View view) {
            LauncherWallpaperActivity a = activity;

            switch (kind) {
                case 0:
                    a.loadImageList();
                    break;
                default:
                    // Apply needs either a file path or a non-zero resource id. A zero id means no
                    // built-in image is selected.
                    if (a.selectedPath != null || a.selectedResId != 0) {
                        // Disabling the button before queueing stops repeated clicks from starting
                        // a second apply while this one runs.
                        a.applyButton.setEnabled(false);

                        a.executor.execute(new ImageLoadTask(a, a.selectedResId, a.selectedPath, 2));
                    }
                    break;
            }
        }
    }
