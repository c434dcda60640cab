package app.handlers;

import android.content.Intent;

import info.syvolix.steshmodifier.PowerMenuActivity;

/**
 * One task per power-menu entry, with action selecting the behaviour.
 */
public final class PowerMenuActionRunnable implements Runnable {
    public final int action;
    public final PowerMenuActivity activity;

    public PowerMenuActionRunnable(PowerMenuActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                // Power-off, reboot and recovery go through showConfirmDialog, so their shell command
                // runs only after confirmation.
                activity.showConfirmDialog(PowerMenuActivity.pickLocalized("Выключить приставку?", "Вимкнути приставку?", "Power off the box?"), "reboot -p");
                return;
            }
            case 1: {
                // Keyevent 223 (sleep) runs at once without confirmation, on the same ShellActionTask
                // path as confirmed commands.
                // PREPARE_SLEEP first arms the power button service's wake recovery.
                activity.sendBroadcast(new Intent("info.syvolix.steshmodifier.PREPARE_SLEEP"));
                ShellActionTask task = new ShellActionTask(activity, "input keyevent 223", 10);
                activity.executor.execute(task);
                return;
            }
            case 2: {
                activity.sendBroadcast(new Intent("info.syvolix.steshmodifier." + "GLOBAL_POWER_DIALOG"));
                // The activity finishes right after broadcasting, so the menu closes before the
                // receiver acts.
                activity.finish();
                return;
            }
            case 3: {
                activity.sendBroadcast(new Intent("info.syvolix.steshmodifier." + "TAKE_SCREENSHOT"));
                activity.finish();
                return;
            }
            case 4: {
                activity.showConfirmDialog(PowerMenuActivity.pickLocalized("Перезагрузить приставку?", "Перезапустити приставку?", "Reboot the box?"), "reboot");
                return;
            }
            case 5: {
                activity.showConfirmDialog(PowerMenuActivity.pickLocalized("Перезагрузить в Recovery?", "Перезапустити в Recovery?", "Reboot into Recovery?"), "reboot recovery");
                return;
            }
            case 6:
                activity.finish();
                return;
            default:
                // menuLayout must have at least two children, or getChildAt returns null and
                // this throws.
                activity.menuLayout.getChildAt(1).requestFocus();
                return;
        }
    }
}
