package renritix;

import android.view.View;
import android.widget.Button;

import info.syvolix.steshmodifier.LauncherWallpaperActivity;

public final class ConfigureClickListener implements View.OnClickListener {
    public final LauncherWallpaperActivity activity;
    public final Button button;

    public ConfigureClickListener(LauncherWallpaperActivity activity, Button button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        LauncherWallpaperActivity activity = this.activity;
        View button = this.button;
        // Disabled before queueing, so repeated presses cannot queue more tasks while one is
        // pending.
        button.setEnabled(false);
        activity.executor.execute(new UiUpdateTask(activity, button, 3));
    }
}
