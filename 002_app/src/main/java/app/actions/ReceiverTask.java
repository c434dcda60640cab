package app.actions;

import android.util.Log;

import info.syvolix.g2modifier.InfoOverlayService;

/**
 * Shell actions started by OverlayReceiver. They run on the service executor, not on the
 * receiver's thread.
 */
public final class ReceiverTask implements Runnable {

    public final OverlayReceiver receiver;

    public ReceiverTask(OverlayReceiver receiver, int kind) {
        this.kind = kind;
        this.receiver = receiver;
    }

    public final int kind;
    @Override public void run() {
        switch (kind) {
            case 0:
                // Key code 26 is the power key. A long press brings up the global power dialog.
                DeviceUtils.runShell(receiver.service, "input keyevent --longpress 26");
                break;
            case 1:
                DeviceUtils.runShell(receiver.service, "mkdir -p /sdcard/Pictures; screencap -p /sdcard/Pictures/EXAMPLECO_RTG2.png");
                break;
            default:
                InfoOverlayService service = receiver.service;
                // The marker lines __TZ_TEMP__ and __TZ_NET__ separate the three command outputs
                // in one result.
                CommandResult result = DeviceUtils.runShell(service, "dumpsys cpuinfo | tail -n 1; echo __TZ_TEMP__; dumpsys hardware_properties | grep 'CPU temperatures'; echo __TZ_NET__; cat /proc/net/dev");

                Log.i("TZ-RTG2-ADB", "code=" + result.code + " output=" + result.output);
                // The toast has to be shown from the handler, so the result is posted there.
                service.handler.post(new CommandTask(receiver, result, 3));
                break;
        }
    }
}
