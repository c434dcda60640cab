/*
 * Click handler for LauncherWallpaperActivity. Mode 0 starts the activity's image search. Any
 * other mode applies the current selection by queueing a tasks.WallpaperTask with code 2 on the
 * activity's executor. It reads the selection from the activity's shared selectedSource and
 * selectedDrawable fields, which WallpaperSelectListener and WallpaperItemClickListener set.
 */
package renritix;

import android.view.View;

import info.syvolix.steshmodifier.LauncherWallpaperActivity;

public final class ActivityActionListener implements View.OnClickListener {
    public final int mode;
    public final LauncherWallpaperActivity activity;

    public ActivityActionListener(LauncherWallpaperActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override public void onClick(View view) {
        LauncherWallpaperActivity activity = this.activity;
        switch (mode) {
            case 0:
                activity.startImageSearch();
                return;
            default: {
                String source = activity.selectedSource;
                int index = activity.selectedDrawable;
                // Apply only when a file or a bundled wallpaper has been chosen.
                if (source != null || index != 0) {
                    // The apply button is disabled before queueing so a second press cannot start
                    // a second apply.
                    activity.applyButton.setEnabled(false);
                    activity.executor.execute(new tasks.WallpaperTask(activity, index, source, 2));
                }
                return;
            }
        }
    }
}
