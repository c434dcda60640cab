package app.actions;

import info.syvolix.g2modifier.MainActivity;

public final class ProbeSupplier implements Probe {

    public final int mode;

    public final MainActivity activity;

    public ProbeSupplier(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public CommandResult run() {
        switch (mode) {
            case 0:
                return activity.openMarket("com.alphainventor.filemanager");
            default:
                Runnable r = new MainTask(activity, 4);
                activity.mainHandler.post(r);
                return new CommandResult(0, 0, "");
        }
    }
}
