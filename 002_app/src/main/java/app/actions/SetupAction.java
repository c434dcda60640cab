package app.actions;

import android.content.Intent;
import android.provider.Settings;

import info.syvolix.g2modifier.SetupActivity;

public final class SetupAction implements Runnable {

    public final int action;

    public final SetupActivity activity;

    public SetupAction(SetupActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void run() {
        final int action = this.action;
        final SetupActivity activity = this.activity;
        switch (action) {
            case 0:
                // If no developer options screen exists, startActivity throws and the device info
                // screen is opened instead.
                try {
                    activity.startActivity(new Intent(
                        Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                } catch (Exception e) {
                    activity.startActivity(
                        new Intent(Settings.ACTION_DEVICE_INFO_SETTINGS));
                }
                break;
            case 1:
                // Action 1 maps to SetupRunner mode 2, which grants this app's permissions through
                // the shell and starts the overlay service.
                activity.runTask(new SetupRunner(activity, 2));
                break;
            case 2:
                // Action 2 maps to mode 1, which installs the bundled components and refuses to
                // run until mode 2's grants are in place.
                activity.runTask(new SetupRunner(activity, 1));
                break;
            default:
                // Any other action uses mode 0, which only returns the device info text.
                activity.runTask(new SetupRunner(activity, 0));
                break;
        }
    }
}
