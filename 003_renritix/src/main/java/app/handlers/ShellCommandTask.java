/*
 * Executor jobs for OverlayActionReceiver, each running local ADB shell commands. Mode 0 sends a
 * long press of key code 26. Mode 1 creates /sdcard/Pictures and saves a PNG screenshot there. The
 * default gathers CPU, temperature and network output separated by echo markers, logs it, and
 * posts it to ShellActionTask kind 3 for a toast.
 */
package app.handlers;

import android.util.Log;

import info.syvolix.steshmodifier.InfoOverlayService;

public final class ShellCommandTask implements Runnable {
    public final int mode;
    public final OverlayActionReceiver receiver;

    public ShellCommandTask(OverlayActionReceiver receiver, int mode) {
        this.mode = mode;
        this.receiver = receiver;
    }

    @Override
    public final void run() { switch (mode) { case 0: SystemTweaks.runAdbShell(receiver.service,"input keyevent --longpress 26");return;
            case 1: SystemTweaks.runAdbShell(receiver.service,"mkdir -p /sdcard/Pictures; screencap -p /sdcard/Pictures/ACMEVISION_RTG2.png");return;
            default: InfoOverlayService service=receiver.service;CommandResult result=SystemTweaks.runAdbShell(service,"dumpsys cpuinfo | tail -n 1; echo __TZ_TEMP__; dumpsys hardware_properties | grep 'CPU temperatures'; echo __TZ_NET__; cat /proc/net/dev");Log.i("TZ-RTG2-ADB","code="+result.code+" output="+result.message);service.mainHandler.post(new ShellActionTask(receiver,result,3));return;
        }}
}
