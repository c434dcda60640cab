package app.actions;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.util.Log;

import info.syvolix.g2modifier.InfoOverlayService;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Service actions chosen by kind. Kind 3 and above only re-queue kind 1 on the executor.
 */
public final class OverlayTask implements Runnable {
        public final InfoOverlayService service;

        public OverlayTask(InfoOverlayService service, int kind) {
            this.kind = kind;
            this.service = service;
        }

        public final int kind;
        @Override public void run() {
            InfoOverlayService s = service;
            switch (kind) {
                case 0:
                    AutostartConfig autostartConfig = DeviceUtils.loadAutostartConfig(s);
                    // Because of this early exit, the decision below never yields verdict 1.
                    if (!autostartConfig.enabled) {
                        Log.i("TZ-RTG2-AUTOSTART", "skip=disabled");
                        break;
                    }
                    ComponentName autostartComponent = new ComponentName(autostartConfig.packageName, autostartConfig.className);
                    Intent autostartIntent = new Intent(Intent.ACTION_MAIN)
                            .setComponent(autostartComponent)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                    // Stays null when the lookup throws, for example for a package that is not
                    // installed. A null status leads to verdict 3.
                    ComponentStatus componentStatus = null;

                    try {
                        ActivityInfo info = s.getPackageManager().getActivityInfo(autostartComponent, 0);
                        // Both the activity and its application must be enabled for the component
                        // to count as available.
                        boolean ok = info.enabled && info.applicationInfo != null && info.applicationInfo.enabled;
                        componentStatus = new ComponentStatus(ok);
                    } catch (Exception ignored) { }

                    // Autostarting this app's own package is refused with verdict 5, even when the
                    // component exists.
                    String ownPackage = s.getPackageName();
                    // Verdicts: 1 disabled, 2 ready, 3 unavailable, 4 already launched, 5 forbidden
                    LaunchDecision decision = !autostartConfig.enabled
                            ? new LaunchDecision(1)
                            : autostartConfig.packageName.equals(ownPackage)
                                ? new LaunchDecision(5)
                                : componentStatus == null || !componentStatus.available
                                    ? new LaunchDecision(3)
                                    : new LaunchDecision(2);

                    if (decision.verdict == 2) {
                        try {
                            s.startActivity(autostartIntent);
                            Log.i("TZ-RTG2-AUTOSTART", "launched=" + autostartComponent.flattenToShortString());

                        } catch (Exception e) {
                            // If the direct start throws, the same component is retried through a
                            // shell am start on the executor.
                            Log.w("TZ-RTG2-AUTOSTART", "direct launch failed; trying local ADB", e);
                            s.executor.execute(new CommandTask(s, autostartComponent, 1));
                        }
                    } else {
                        String reason;

                        // The verdict names are used only for logging.
                        switch (decision.verdict) {
                            case 1:
                                reason = "DISABLED";
                                break;

                            case 2:
                                reason = "READY";
                                break;

                            case 3:
                                reason = "UNAVAILABLE";
                                break;

                            case 4:
                                reason = "ALREADY_LAUNCHED";
                                break;

                            case 5:
                                reason = "FORBIDDEN";
                                break;

                            default:
                                reason = "null";
                        }

                        Log.w("TZ-RTG2-AUTOSTART", "skip=" + reason + " component=" + autostartComponent.flattenToShortString());
                    }
                    break;

                case 1:
                    // Dumps the UI hierarchy to a file and then prints it, so the output holds the
                    // XML that is matched below.
                    String remoteDumpCommand = "uiautomator dump /sdcard/tz-remote-buttons.xml >/dev/null 2>&1; cat /sdcard/tz-remote-buttons.xml";
                    CommandResult remoteDump = DeviceUtils.runShell(s, remoteDumpCommand);
                    // Captures the bounds [x1,y1][x2,y2] of the node whose text is "Set up remote
                    // buttons".
                    Pattern remotePattern = Pattern.compile("text=\\\"Set up remote buttons\\\"[^>]*bounds=\\\"\\[(\\d+),(\\d+)\\]\\[(\\d+),(\\d+)\\]\\\"");
                    Matcher remoteMatcher = remotePattern.matcher(remoteDump.output);

                    if (remoteDump.isSuccess() && remoteMatcher.find()) {
                        // Taps the centre of the bounds. For example, [100,200][300,260] gives the
                        // point 200,230.
                        int remoteX = (Integer.parseInt(remoteMatcher.group(1)) + Integer.parseInt(remoteMatcher.group(3))) / 2;
                        int remoteY = (Integer.parseInt(remoteMatcher.group(2)) + Integer.parseInt(remoteMatcher.group(4))) / 2;
                        CommandResult remoteTap = DeviceUtils.runShell(s, "input tap " + remoteX + " " + remoteY);

                        Log.i("TZ-RTG2-REMOTE", "Local ADB click " + remoteX + "," + remoteY + " code=" + remoteTap.code);
                    } else {
                        Log.w("TZ-RTG2-REMOTE", "Entry bounds not found: " + remoteDump.output);
                    }
                    break;

                case 2:
                    String powerMenuCommand = "am start -n info.syvolix.g2modifier/.PowerMenuActivity";
                    CommandResult powerMenuResult = DeviceUtils.runShell(s, powerMenuCommand);
                    Log.i("TZ-RTG2-POWER", "ADB menu launch code=" + powerMenuResult.code + " output=" + powerMenuResult.output);
                    break;

                default:
                    // The receiver posts this with a delay on the handler, and this step then
                    // moves the dump and tap onto the executor.
                    s.executor.execute(new OverlayTask(s, 1));
                    break;
            }
        }
    }
