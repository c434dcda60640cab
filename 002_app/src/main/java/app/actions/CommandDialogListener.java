package app.actions;

import android.content.DialogInterface;

import info.syvolix.g2modifier.PowerMenuActivity;

public final class CommandDialogListener implements DialogInterface.OnClickListener {

    public final PowerMenuActivity activity;

    public final String command;

    public CommandDialogListener(PowerMenuActivity activity, String command) {
        this.activity = activity;
        this.command = command;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final String command = this.command;
        PowerMenuActivity activity = this.activity;
        CommandTask task = new CommandTask(activity, command, 9);
        activity.executor.execute(task);
    }
}
