/*
 * On click, disables the given button and hands the activity's executor a ShellActionTask built
 * with the fixed code 5, so the work runs off the click thread. The mode argument does not affect
 * what the click does.
 */
package handlers;

import android.view.View;
import android.widget.Button;

import app.handlers.ShellActionTask;
import info.syvolix.steshmodifier.LauncherWallpaperActivity;

public final class ViewClickListener implements View.OnClickListener {
    public final LauncherWallpaperActivity activity;
    public final Button button;

    public ViewClickListener(LauncherWallpaperActivity activity, Button button, int mode) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        // Disabling first keeps repeated clicks from queueing more tasks while one is pending;
        // nothing in this listener re-enables the button.
        button.setEnabled(false);
        activity.executor.execute(new ShellActionTask(activity, button, 5));
    }
}
