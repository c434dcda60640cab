package renritix;

import android.util.Log;

import info.syvolix.steshmodifier.InfoOverlayService;

/**
 * Runnable for overlay menu actions that run over local ADB.
 */
public final class AdbCommandTask implements Runnable {
    public final int kind;
    public final OverlayActionReceiver owner;

    public AdbCommandTask(OverlayActionReceiver overlayActionReceiver, int kind) {
        this.kind = kind;
        this.owner = overlayActionReceiver;
    }

    @Override
    public final void run() {
        int taskKind = this.kind;
        OverlayActionReceiver overlayActionReceiver = this.owner;
        switch (taskKind) {
            case 0:
                DeviceTweaks.runAdbShell(overlayActionReceiver.service, "input keyevent --longpress 26");
                break;
            case 1:
                // mkdir -p first so screencap has its directory. Every capture writes the same
                // file name.
                DeviceTweaks.runAdbShell(overlayActionReceiver.service, "mkdir -p /sdcard/Pictures; screencap -p /sdcard/Pictures/KESTRAVO_RTG2.png");
                break;
            default:
                InfoOverlayService infoOverlayService = overlayActionReceiver.service;
                // Diagnostics are logged, then shown as a toast through UiUpdateTask kind 1.
                OperationResult diagnostics = DeviceTweaks.runAdbShell(infoOverlayService, "dumpsys cpuinfo | tail -n 1; echo __TZ_TEMP__; dumpsys hardware_properties | grep 'CPU temperatures'; echo __TZ_NET__; cat /proc/net/dev");
                Log.i("TZ-RTG2-ADB", "code=" + diagnostics.code + " output=" + diagnostics.message);
                infoOverlayService.mainHandler.post(new UiUpdateTask(overlayActionReceiver, diagnostics, 1));
                break;
        }
    }
}
