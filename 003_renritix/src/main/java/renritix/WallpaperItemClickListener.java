/*
 * Click handler for one bundled wallpaper entry. It records the entry's index as the selection,
 * clears any file path, shows the label, and disables both the apply button and this entry's
 * button. It then queues a tasks.WallpaperTask with code 1 on the activity's executor.
 */
package renritix;

import android.view.View;
import android.widget.Button;

import info.syvolix.steshmodifier.LauncherWallpaperActivity;

public final class WallpaperItemClickListener implements View.OnClickListener {
    public final LauncherWallpaperActivity activity;
    public final int index;
    public final String label;
    public final Button button;

    public WallpaperItemClickListener(LauncherWallpaperActivity activity, int index, String label, Button button) {
        this.activity = activity;
        this.index = index;
        this.label = label;
        this.button = button;
    }

    @Override public void onClick(View view) {
        LauncherWallpaperActivity activity = this.activity;
        activity.selectedSource = null;
        // Because selectedSource is cleared, an index of 0 would leave ActivityActionListener
        // seeing no selection.
        int selected = activity.selectedDrawable = index;
        activity.statusView.setText(label);
        // Apply stays disabled while the entry loads; WallpaperPreviewTask re-enables it only when
        // a non-null bitmap arrives.
        activity.applyButton.setEnabled(false);
        View button = this.button;
        button.setEnabled(false);
        activity.executor.execute(new tasks.WallpaperTask(activity, selected, button, 1));
    }
}
