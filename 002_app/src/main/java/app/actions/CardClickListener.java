/*
 * Handles a click on a menu card's button by disabling the button and handing a DownloadTask, built
 * from the stored activity, caption and probe, to the activity's executor, so the probe runs
 * off the main thread.
 */
package app.actions;

import android.view.View;
import android.widget.Button;

import info.syvolix.g2modifier.MainActivity;

public final class CardClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public final String caption;

    public final Probe probe;

    public final Button button;

    public CardClickListener(Button button, MainActivity activity, String caption, Probe probe) {
        this.activity = activity;
        this.caption = caption;
        this.button = button;
        this.probe = probe;
    }

    @Override
    public void onClick(View ignored) {
        Button button = this.button;
        // The button stays disabled until DownloadTask's result step re-enables it on the main
        // handler, which blocks repeated clicks while the probe is still running.
        button.setEnabled(false);
        DownloadTask r = new DownloadTask(button, activity, caption, probe);
        activity.executor.execute(r);
    }
}
