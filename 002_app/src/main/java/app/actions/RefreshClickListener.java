/*
 * Clicking the view queues a new MainTask of kind 0 on the activity's executor, so the report is
 * rebuilt off the click thread.
 */
package app.actions;

import android.view.View;

import info.syvolix.g2modifier.MainActivity;

/**
 * REFRESH AUDIT: queues the device report (MainTask 0) again.
 */
public final class RefreshClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int mode;

    public RefreshClickListener(MainActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        activity.executor.execute(new MainTask(activity, 0));
    }
}
