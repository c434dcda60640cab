/*
 * Work items for the overlay service, picked by mode. Mode 0 reads the autostart config and
 * launches the configured activity, falling back to a local ADB am start if the direct start
 * throws. Mode 3 only queues mode 1 on the executor. Mode 1 dumps the UI tree over local ADB and
 * taps the center of the remote-buttons entry. Mode 2 starts the power menu activity through ADB.
 */
package app.handlers;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import info.syvolix.steshmodifier.InfoOverlayService;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class OverlayTask implements Runnable {
    public final int mode;
    public final InfoOverlayService service;

    public OverlayTask(InfoOverlayService service, int mode) {
        this.mode = mode;
        this.service = service;
    }

    @Override
    public final void run() { switch (mode) { case 0: {
                AutostartConfig config = SystemTweaks.readAutostartConfig(service);
                boolean enabled = config.enabled;
                if (!enabled) {
                    Log.i("TZ-RTG2-AUTOSTART", "skip=disabled");
                } else {
                    String className = config.className;
                    String packageName = config.packageName;
                    ComponentName name = new ComponentName(packageName, className);
                    Intent intent = new Intent("android.intent.action.MAIN").setComponent(name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    // Stays null when the component cannot be resolved, and the status below then
                    // treats it as unavailable.
                    ComponentAvailability availability = null;
                    try {
                        ActivityInfo activityInfo = service.getPackageManager().getActivityInfo(name, 0);
                        ApplicationInfo applicationInfo = activityInfo.applicationInfo;
                        boolean available = activityInfo.enabled && applicationInfo != null && applicationInfo.enabled;
                        availability = new ComponentAvailability(available);
                    } catch (Exception e) {
                        // A component that cannot be resolved counts as unavailable
                    }
                    String ownPackage = service.getPackageName();
                    // Status codes: 5 when the target is this app's own package, 2 when both the
                    // activity and its application are enabled, else 3. This branch runs only when
                    // enabled, so 1 cannot occur here, and no path produces 4.
                    int status = (!enabled ? new LaunchStatus(1)
                            : packageName.equals(ownPackage) ? new LaunchStatus(5)
                            : availability != null && availability.available ? new LaunchStatus(2) : new LaunchStatus(3)).state;
                    // Only READY launches. If the direct start throws, ShellActionTask kind 1 on
                    // the executor retries with am start through local ADB.
                    if (status == 2) {
                        try {
                            service.startActivity(intent);
                            Log.i("TZ-RTG2-AUTOSTART", "launched=" + name.flattenToShortString());
                        } catch (Exception e) {
                            Log.w("TZ-RTG2-AUTOSTART", "direct launch failed; trying local ADB", e);
                            service.executor.execute(new ShellActionTask(service, name, 1));
                        }
                    } else {
                        // Maps the status to its name for the skip log. For example, 3 logs
                        // skip=UNAVAILABLE with the component, and an unmapped code logs null.
                        Log.w("TZ-RTG2-AUTOSTART",
                                new StringBuilder("skip=")
                                .append(status != 1
                                ? status != 2
                                ? status != 3 ? status != 4 ? status != 5 ? "null" : "FORBIDDEN" : "ALREADY_LAUNCHED"
                                : "UNAVAILABLE" : "READY" : "DISABLED").append(" component=")
                                .append(name.flattenToShortString()).toString());
                    }
                }
                return;
            }
            // Dumps the UI tree and prints it in one shell call, then finds the node labeled as
            // the entry and taps the midpoint of its bounds: [100,200][300,260] gives a tap at
            // 200,230. A failed command or a missing match only logs a warning with the output.
            case 1: {CommandResult result=SystemTweaks.runAdbShell(service,"uiautomator dump /sdcard/tz-remote-buttons.xml >/dev/null 2>&1; cat /sdcard/tz-remote-buttons.xml");Matcher matcher=Pattern.compile("text=\\\"Set up remote buttons\\\"[^>]*bounds=\\\"\\[(\\d+),(\\d+)\\]\\[(\\d+),(\\d+)\\]\\\"").matcher(result.message);if(result.isSuccess()&&matcher.find()){int x=(Integer.parseInt(matcher.group(1))+Integer.parseInt(matcher.group(3)))/2,y=(Integer.parseInt(matcher.group(2))+Integer.parseInt(matcher.group(4)))/2;Log.i("TZ-RTG2-REMOTE","Local ADB click "+x+","+y+" code="+SystemTweaks.runAdbShell(service,"input tap "+x+" "+y).code);}else Log.w("TZ-RTG2-REMOTE","Entry bounds not found: "+result.message);return;}
            case 2: {CommandResult result=SystemTweaks.runAdbShell(service,"am start -n info.syvolix.steshmodifier/.PowerMenuActivity");Log.i("TZ-RTG2-POWER","ADB menu launch code="+result.code+" output="+result.message);return;}
            // Mode 3 arrives on the main handler, so it forwards the blocking dump-and-tap work of
            // mode 1 to the executor.
            default: {service.executor.execute(new OverlayTask(service,1));return;}
        }}
}
