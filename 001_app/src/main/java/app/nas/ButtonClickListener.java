/*
 * Routes a button click by a fixed action code. Code 0 opens a confirmation dialog whose positive
 * button hands off to ConfirmClickListener. Code 1 shows a busy status and queues a pairing
 * re-check on the activity's executor. Any other code opens the add-share dialog.
 */
package app.nas;

import android.app.AlertDialog;
import android.view.View;

import info.syvolix.tvsmbmanager.MainActivity;
import info.syvolix.tvsmbmanager.R;

/**
 * action 0 asks before archiving unreadable shares. action 1 runs the background pairing task.
 * Any other value opens the add-share dialog.
 */
public final class ButtonClickListener implements View.OnClickListener {
    private static final int ACTION_ARCHIVE_PROMPT = 0, ACTION_RETRY_PAIRING = 1;
    public final MainActivity activity;
    public final int action;
    public ButtonClickListener(MainActivity activity, int action) { this.activity = activity; this.action = action; }
    @Override
    public void onClick(View view) {
        if (action == ACTION_ARCHIVE_PROMPT) {
            new AlertDialog.Builder(activity)
                .setTitle(R.string.display_mode_title)
                .setMessage(R.string.display_mode_message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.restart, new ConfirmClickListener(activity, 0))
                .show();
        } else if (action == ACTION_RETRY_PAIRING) {
            activity.showStatus(activity.getString(R.string.clear_cache_busy), false);
            // TaskRunnable kind 2 clears the cached pairing window and re-authorizes off the UI
            // thread, then posts the result back through runOnUiThread.
            activity.executor.execute(new TaskRunnable(activity, 2));
        } else activity.showAddShareDialog();
    }
}
