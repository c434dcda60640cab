package renritix;

import android.util.Log;

import info.syvolix.steshmodifier.InfoOverlayService;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runnable running one local ADB action for the overlay service, chosen by kind.
 */
public final class RemoteTask implements Runnable {
    public final int kind;
    public final InfoOverlayService service;

    public RemoteTask(InfoOverlayService service, int kind) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public final void run() {
        InfoOverlayService infoOverlayService = this.service;
        switch (this.kind) {
            case 0:
                // Dump the UI and tap the centre of the "Set up remote buttons" entry
                OperationResult dumpResult = DeviceTweaks.runAdbShell(infoOverlayService, "uiautomator dump /sdcard/tz-remote-buttons.xml >/dev/null 2>&1; cat /sdcard/tz-remote-buttons.xml");
                // Needs text before bounds inside the same node. Example: bounds
                // [100,200][300,260] give a tap at 200,230.
                Matcher matcher = Pattern.compile("text=\\\"Set up remote buttons\\\"[^>]*bounds=\\\"\\[(\\d+),(\\d+)\\]\\[(\\d+),(\\d+)\\]\\\"").matcher(dumpResult.message);
                // The tap happens only if the dump succeeded and the entry is on screen. Otherwise
                // the whole dump output is logged.
                if (dumpResult.isSuccess() && matcher.find()) {
                    int centerX = (Integer.parseInt(matcher.group(1)) + Integer.parseInt(matcher.group(3))) / 2;
                    int centerY = (Integer.parseInt(matcher.group(2)) + Integer.parseInt(matcher.group(4))) / 2;
                    Log.i("TZ-RTG2-REMOTE", "Local ADB click " + centerX + "," + centerY + " code=" + DeviceTweaks.runAdbShell(infoOverlayService, "input tap " + centerX + " " + centerY).code);
                } else {
                    Log.w("TZ-RTG2-REMOTE", "Entry bounds not found: " + dumpResult.message);
                }
                return;
            case 1:
                OperationResult launchResult = DeviceTweaks.runAdbShell(infoOverlayService, "am start -n info.syvolix.steshmodifier/.PowerMenuActivity");
                Log.i("TZ-RTG2-POWER", "ADB menu launch code=" + launchResult.code + " output=" + launchResult.message);
                return;
            default:
                // Any other kind does no work itself. It queues kind 0 on backgroundExecutor.
                RemoteTask remoteTask = new RemoteTask(infoOverlayService, 0);
                infoOverlayService.backgroundExecutor.execute(remoteTask);
                return;
        }
    }
}
