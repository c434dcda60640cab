package renritix;

import android.content.Intent;

import info.syvolix.steshmodifier.PowerMenuActivity;

/**
 * One task per power-menu entry, with action selecting the behaviour.
 */
public final class PowerMenuTask implements Runnable {
    public final int action;
    public final PowerMenuActivity activity;

    public PowerMenuTask(PowerMenuActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        PowerMenuActivity activity = this.activity;
        switch (action) {
            case 0: {
                int flag = PowerMenuActivity.defaultFlag;
                activity.getClass();
                // Power-off, reboot and recovery go through confirmAction, so their shell command
                // runs only after confirmation.
                activity.confirmAction(PowerMenuActivity.localize("Выключить приставку?", "Вимкнути приставку?", "Power off the box?"), "reboot -p");
                return;
            }
            case 1: {
                int flag = PowerMenuActivity.defaultFlag;
                activity.getClass();
                // Keyevent 223 (sleep) runs at once without confirmation, on the same UiUpdateTask
                // path as confirmed commands.
                UiUpdateTask task = new UiUpdateTask(activity, "input keyevent 223", 7);
                activity.executor.execute(task);
                return;
            }
            case 2: {
                int flag = PowerMenuActivity.defaultFlag;
                activity.getClass();
                activity.sendBroadcast(new Intent("info.syvolix.steshmodifier." + "GLOBAL_POWER_DIALOG"));
                // The activity finishes right after broadcasting, so the menu closes before the
                // receiver acts.
                activity.finish();
                return;
            }
            case 3: {
                int flag = PowerMenuActivity.defaultFlag;
                activity.getClass();
                activity.sendBroadcast(new Intent("info.syvolix.steshmodifier." + "TAKE_SCREENSHOT"));
                activity.finish();
                return;
            }
            case 4: {
                int flag = PowerMenuActivity.defaultFlag;
                activity.getClass();
                activity.confirmAction(PowerMenuActivity.localize("Перезагрузить приставку?", "Перезапустити приставку?", "Reboot the box?"), "reboot");
                return;
            }
            case 5: {
                int flag = PowerMenuActivity.defaultFlag;
                activity.getClass();
                activity.confirmAction(PowerMenuActivity.localize("Перезагрузить в Recovery?", "Перезапустити в Recovery?", "Reboot into Recovery?"), "reboot recovery");
                return;
            }
            case 6:
                activity.finish();
                return;
            default:
                // menuContainer must have at least two children, or getChildAt returns null and
                // this throws.
                activity.menuContainer.getChildAt(1).requestFocus();
                return;
        }
    }
}
