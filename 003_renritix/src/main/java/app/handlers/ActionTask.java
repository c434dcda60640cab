/*
 * Runs one numbered action from the main screen and reports the outcome as a CommandResult. run()
 * switches on actionId. Some cases finish their work before returning, through MainActivity
 * helpers or SystemTweaks: store pages, overlay commands, bundled APK installs, adb shell
 * commands, animation scales and CEC volume. Other cases only post a MenuActionTask or
 * MainActionRunnable to worker.mainHandler and return an empty success at once. Every
 * CommandResult built in this file uses mode 0, so its message is trimmed and never null.
 */
package app.handlers;

import android.content.SharedPreferences;
import android.media.AudioManager;
import android.provider.Settings;

import info.syvolix.steshmodifier.AutostartActivity;
import info.syvolix.steshmodifier.LauncherWallpaperActivity;
import info.syvolix.steshmodifier.MainActivity;
import info.syvolix.steshmodifier.UpdateActivity;

public final class ActionTask implements Task {
    /**
     * Ids 0 to 28 each select a case. Any other value, negative ones included, falls to the
     * default branch, which turns CEC volume control back on.
     */
    public final int actionId;
    public final MainActivity activity;

    public ActionTask(MainActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final CommandResult run() {
        MainActivity worker = this.activity;
        switch (this.actionId) {
            case 0:
                return worker.openMarketPage("com.alphainventor.filemanager");
            case 1:
                return worker.openMarketPage("org.localsend.localsend_app");
            case 2:
                return worker.sendOverlayCommand("info.syvolix.steshmodifier.action.TOGGLE_OVERLAY");
            case 3:
                // The work is posted, not run here, so the empty success returned means only that
                // the post was made, not that the action worked.
                worker.mainHandler.post(new MenuActionTask(worker, 5));
                return new CommandResult(0, 0, "");
            case 4:
                worker.mainHandler.post(new MenuActionTask(worker, 4));
                return new CommandResult(0, 0, "");
            case 5:
                return SystemTweaks.installApkFromAssets(worker, "payload/rtg2/apps/SYVOLIX_RTG2_SMB_Client_v1.4.0.apk");
            case 6:
                worker.mainHandler.post(new MenuActionTask(worker, 1));
                return new CommandResult(0, 0, "");
            case 7:
                return worker.launchActivity(LauncherWallpaperActivity.class);
            case 8:
                return worker.openMarketPage("com.spocky.projengmenu");
            case 9:
                // When the package is absent, the shell prints a message and exits with status 2,
                // so the result fails without trying to start it.
                return SystemTweaks.runAdbShell(
                        worker,
                        "pm path com.spocky.projengmenu >/dev/null 2>&1 || { echo 'Projectivy is not installed'; exit 2; }; am start -W -n com.spocky.projengmenu/com.spocky.projengmenu.ui.home.MainActivity -a android.intent.action.MAIN -c android.intent.category.HOME"
                );
            case 10:
                // The overlay permission is granted through appops first. MenuActionTask 2, which
                // starts the overlay service, is posted only if that shell call succeeds.
                CommandResult appOpsResult = SystemTweaks.runAdbShell(worker, "cmd appops set info.syvolix.steshmodifier SYSTEM_ALERT_WINDOW allow");
                if (appOpsResult.isSuccess()) {
                    worker.mainHandler.post(new MenuActionTask(worker, 2));
                }
                return appOpsResult;
            case 11:
                // The three commands are joined by semicolons, so each runs even if an earlier one
                // fails, and the status returned is that of the last command.
                return SystemTweaks.runAdbShell(
                        worker,
                        "pm enable --user 0 com.google.android.tvlauncher >/dev/null 2>&1; cmd package set-home-activity com.google.android.tvlauncher/.MainActivity; am start -a android.intent.action.MAIN -c android.intent.category.HOME"
                );
            case 12:
                return SystemTweaks.installApkFromAssets(worker, "payload/rtg2/apps/STESH_TV_Search_v2.1.42.apk");
            case 13:
                return SystemTweaks.installApkFromAssets(worker, "payload/rtg2/apps/Subscriptions_v1.0.7.apk");
            case 14:
                return SystemTweaks.installApkFromAssets(worker, "payload/rtg2/apps/TV_Boxes_v1.0.1.apk");
            case 15:
                worker.mainHandler.post(new MainActionRunnable(worker, "https://vendor.example/rt-g2/", 1));
                return new CommandResult(0, 0, "");
            case 16:
                return SystemTweaks.installApkFromAssets(worker, "payload/rtg2/components/SEI804_VideoInfoOverlay_17.0.apk");
            case 17:
                return SystemTweaks.installApkFromAssets(worker, "payload/rtg2/components/SEI804_CPU_Temperature_5.0.apk");
            case 18:
                return worker.launchActivity(AutostartActivity.class);
            case 19:
                return worker.launchActivity(UpdateActivity.class);
            case 20:
                return worker.sendOverlayCommand("info.syvolix.steshmodifier.POWER_MENU");
            case 21:
                // 0.5 halves animation durations and 0.0 turns animations off; the scales are
                // applied through SystemTweaks.
                return SystemTweaks.applyAnimationScale(worker, 0.5f);
            case 22:
                return SystemTweaks.applyAnimationScale(worker, 0.0f);
            case 23:
                // Restore the backed-up animation scales, or 1.0 if none were captured
                try {
                    SharedPreferences prefs = worker.getSharedPreferences("animation_scale_backup", 0);
                    for (String key : SystemTweaks.animationScaleKeys) {
                        float value = 1.0f;
                        // Example: if captured is false, every key is set to 1.0 whatever is
                        // stored; if captured is true and 0.5 is stored, that key gets 0.5.
                        if (prefs.getBoolean("captured", false)) {
                            value = prefs.getFloat(key, 1.0f);
                        }
                        // A rejected write returns before the clear below, so the backup stays for
                        // another attempt, though keys earlier in the loop are already written.
                        if (!Settings.Global.putFloat(worker.getContentResolver(), key, value)) {
                            return new CommandResult(1, 0, "Android rejected setting " + key);
                        }
                    }
                    // The backup is wiped only after every key is written; captured then reads
                    // false, so a later restore falls back to 1.0.
                    prefs.edit().clear().apply();
                    return new CommandResult(0, 0, SystemTweaks.describeAnimationScales(worker));
                } catch (SecurityException e) {
                    return new CommandResult(
                            1,
                            0,
                            "WRITE_SECURE_SETTINGS is missing. Install Modifier with the Windows Kit.\n"
                                    + e.getMessage()
                    );
                } catch (Exception e) {
                    return new CommandResult(1, 0, e.getMessage());
                }
            case 24:
                return SystemTweaks.runAdbShell(worker, "getprop ro.product.model; id");
            case 25:
                return SystemTweaks.runAdbShell(worker, "reboot");
            case 26:
                return SystemTweaks.runAdbShell(worker, "reboot recovery");
            case 27:
                return SystemTweaks.installApkFromAssets(worker, "payload/rtg2/components/SEI804_Advanced_Reboot_1.0.apk");
            case 28:
                try {
                    // The maximum is read before the shell step, but the current volume in the
                    // success message is read after it, so it reflects the key presses.
                    AudioManager audio = (AudioManager) worker.getSystemService("audio");
                    int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    // CEC volume control is switched off in two places: here in Settings.Global
                    // and in the shell below through hdmi_control. The default branch turns both
                    // back on.
                    Settings.Global.putInt(worker.getContentResolver(), "hdmi_control_volume_control_enabled", 0);
                    // After a one-second pause the loop sends key code 24, volume up, thirty
                    // times, with i counting from 0 to 29.
                    CommandResult volumeUpResult = SystemTweaks.runAdbShell(
                            worker,
                            "cmd hdmi_control cec_setting set volume_control_enabled 0 >/dev/null; sleep 1; i=0; while [ $i -lt 30 ]; do input keyevent 24; i=$((i+1)); done"
                    );
                    if (volumeUpResult.isSuccess()) {
                        return new CommandResult(0, 0, "Android volume " + audio.getStreamVolume(AudioManager.STREAM_MUSIC) + "/" + max + "\nCEC Volume Control disabled temporarily.");
                    }
                    return volumeUpResult;
                } catch (Exception e) {
                    return new CommandResult(1, 0, e.getMessage());
                }
            default:
                try {
                    // This reverses case 28. Only the exit code of the hdmi_control shell call
                    // decides success, and the Settings write's return value is not checked.
                    Settings.Global.putInt(worker.getContentResolver(), "hdmi_control_volume_control_enabled", 1);
                    CommandResult cecResult = SystemTweaks.runAdbShell(worker, "cmd hdmi_control cec_setting set volume_control_enabled 1 >/dev/null");
                    if (cecResult.isSuccess()) {
                        return new CommandResult(0, 0, "CEC Volume Control enabled");
                    }
                    return cecResult;
                } catch (Exception e) {
                    return new CommandResult(1, 0, e.getMessage());
                }
        }
    }
}
