/*
 * Dialog button handler that hands the stored command to the executor, keeping the shell call off
 * the UI thread.
 */
package app.handlers;

import android.content.DialogInterface;

import info.syvolix.steshmodifier.PowerMenuActivity;

/**
 * Runs the confirmed shell command on the executor as ShellActionTask kind 10.
 */
public final class PowerCommandClickListener implements DialogInterface.OnClickListener {
    public final PowerMenuActivity activity;
    public final String command;

    public PowerCommandClickListener(PowerMenuActivity activity, String command) {
        this.activity = activity;
        this.command = command;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ShellActionTask task = new ShellActionTask(activity, command, 10);
        activity.executor.execute(task);
    }
}
