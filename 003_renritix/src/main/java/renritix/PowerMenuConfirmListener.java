package renritix;

import android.content.DialogInterface;

import info.syvolix.steshmodifier.PowerMenuActivity;

/**
 * Runs the confirmed shell command on the executor as UiUpdateTask kind 7.
 */
public final class PowerMenuConfirmListener implements DialogInterface.OnClickListener {
    public final PowerMenuActivity activity;
    public final String command;

    public PowerMenuConfirmListener(PowerMenuActivity activity, String command) {
        this.activity = activity;
        this.command = command;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int flag = PowerMenuActivity.defaultFlag;
        String command = this.command;
        PowerMenuActivity activity = this.activity;
        activity.getClass();
        UiUpdateTask task = new UiUpdateTask(activity, command, 7);
        activity.executor.execute(task);
    }
}
