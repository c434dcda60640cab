/*
 * Handles a click on an install button by disabling the button and handing a DownloadTask, built
 * from the stored activity, target string and probe, to the activity's executor, so the probe runs
 * off the main thread.
 */
package app.actions;

import android.view.View;
import android.widget.Button;

import info.syvolix.g2modifier.MainActivity;

public final class InstallClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public final String target;

    public final Probe probe;

    public final Button button;

    public InstallClickListener(Button button, MainActivity activity, String target, Probe probe) {
        this.activity = activity;
        this.target = target;
        this.button = button;
        this.probe = probe;
    }

    @Override
    public void onClick(View ignored) {
        int flag = MainActivity.DEFAULT_FLAG;
        Button button = this.button;
        // The button stays disabled until DownloadTask's result step re-enables it on the main
        // handler, which blocks repeated clicks while the probe is still running.
        button.setEnabled(false);
        DownloadTask r = new DownloadTask(button, activity, target, probe);
        activity.executor.execute(r);
    }
}
