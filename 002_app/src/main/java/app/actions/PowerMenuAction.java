package app.actions;

import android.content.Intent;

import info.syvolix.g2modifier.PowerMenuActivity;

public final class PowerMenuAction implements Runnable {

    public final int action;

    public final PowerMenuActivity activity;

    public PowerMenuAction(PowerMenuActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void run() {
        final int action = this.action;
        final PowerMenuActivity activity = this.activity;
        switch (action) {
            case 0: {
                activity.confirmAndRun(
                    PowerMenuActivity.localize("Выключить приставку?", // RU
                        "Вимкнути приставку?", // UK
                        "Power off the box?"), // EN
                    "reboot -p");
                break;
            }
            case 1: {
                // Unlike the power-off and reboot commands, this one is queued at once on the
                // executor through CommandTask, with no confirmation step.
                CommandTask task = new CommandTask(activity, "input keyevent 223", 9);
                activity.executor.execute(task);
                break;
            }
            case 2: {
                // The action name is built by appending to the package prefix, so a receiver has
                // to match the full concatenated string.
                activity.sendBroadcast(new Intent("info.syvolix.g2modifier.".concat("GLOBAL_POWER_DIALOG")));
                // The menu finishes right after the broadcast is sent, without waiting for any
                // receiver to handle it.
                activity.finish();
                break;
            }
            case 3: {
                activity.sendBroadcast(new Intent("info.syvolix.g2modifier.".concat("TAKE_SCREENSHOT")));
                activity.finish();
                break;
            }
            case 4: {
                activity.confirmAndRun(
                    PowerMenuActivity.localize("Перезагрузить приставку?", // RU
                        "Перезапустити приставку?", // UK
                        "Reboot the box?"), // EN
                    "reboot");
                break;
            }
            case 5: {
                activity.confirmAndRun(
                    PowerMenuActivity.localize("Перезагрузить в Recovery?", // RU
                        "Перезапустити в Recovery?", // UK
                        "Reboot into Recovery?"), // EN
                    "reboot recovery");
                break;
            }
            case 6:
                activity.finish();
                break;
            default:
                // getChildAt(1) needs the container to have at least two children. With fewer it
                // returns null, and requestFocus then throws NullPointerException.
                activity.container.getChildAt(1).requestFocus();
                break;
        }
    }
}
