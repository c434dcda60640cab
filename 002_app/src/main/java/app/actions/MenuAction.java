/*
 * Maps a menu action number to one device operation and returns its outcome as a CommandResult for
 * the Probe interface. Some entries run synchronously here, such as shell commands, asset
 * installs, animation and CEC settings. Others only post a MainTask or MainActionRunnable to
 * mainHandler and return an immediate code 0 result, which means the UI work was queued, not that
 * it succeeded. Any action number not listed, including negative ones, falls to the default branch
 * that turns CEC volume control back on.
 */
package app.actions;

import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;

import info.syvolix.g2modifier.AutostartActivity;
import info.syvolix.g2modifier.LauncherWallpaperActivity;
import info.syvolix.g2modifier.MainActivity;
import info.syvolix.g2modifier.SetupActivity;
import info.syvolix.g2modifier.UpdateActivity;

public final class MenuAction implements Probe {
    public final int action;
    public final MainActivity activity;

    public MenuAction(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final CommandResult run() {
        MainActivity mainActivity = this.activity;
        switch (this.action) {
            case 0: {
                // launchActivity and openMarket return their own CommandResult, which is passed
                // through unchanged.
                return mainActivity.launchActivity(SetupActivity.class);
            }
            case 1: {
                return mainActivity.openMarket("org.localsend.localsend_app");
            }
            // MainActionRunnable mode 2 receives a package name here and in case 6, while mode 1
            // receives a web address in case 16.
            case 2: {
                String packageName = "info.syvolix.g2svision";
                Handler handler = mainActivity.mainHandler;
                handler.post(new MainActionRunnable(mainActivity, packageName, 2));
                return new CommandResult(0, 0, "");
            }
            // Cases 3, 4 and 14 queue MainTask actions 3, 1 and 5: the document picker, default
            // apps settings and the external panel.
            case 3: {
                Handler handler2 = mainActivity.mainHandler;
                handler2.post(new MainTask(mainActivity, 3));
                return new CommandResult(0, 0, "");
            }
            case 4: {
                Handler handler3 = mainActivity.mainHandler;
                handler3.post(new MainTask(mainActivity, 1));
                return new CommandResult(0, 0, "");
            }
            case 5: {
                String assetPath = "payload/rtg2/apps/SYVOLIX_RTG2_SMB_Client_v1.4.0.apk";
                // Cases 5, 12, 13 and 15 pass fixed APK asset paths to DeviceUtils.installAsset
                // and return its result.
                return DeviceUtils.installAsset(mainActivity, assetPath);
            }
            case 6: {
                String packageName = "info.syvolix.rtg2smbclient";
                Handler handler4 = mainActivity.mainHandler;
                handler4.post(new MainActionRunnable(mainActivity, packageName, 2));
                return new CommandResult(0, 0, "");
            }
            case 7: {
                return mainActivity.launchActivity(LauncherWallpaperActivity.class);
            }
            case 8: {
                String packageName = "com.spocky.projengmenu";
                return mainActivity.openMarket(packageName);
            }
            case 9: {
                // If the package query fails, the script prints a message and exits with status 2
                // before am start runs; -W makes am wait for the launch.
                String command = "pm path com.spocky.projengmenu >/dev/null 2>&1 || { echo 'Projectivy is not installed'; exit 2; }; am start -W -n com.spocky.projengmenu/com.spocky.projengmenu.ui.home.MainActivity -a android.intent.action.MAIN -c android.intent.category.HOME";
                return DeviceUtils.runShell(mainActivity, command);
            }
            case 10: {
                // The steps are joined by semicolons, so the home activity is set and HOME is sent
                // even if pm enable fails, whose output is discarded.
                String command = "pm enable --user 0 com.google.android.apps.tv.launcherx >/dev/null 2>&1; cmd package set-home-activity com.google.android.apps.tv.launcherx/.home.HomeActivity; am start -a android.intent.action.MAIN -c android.intent.category.HOME";
                return DeviceUtils.runShell(mainActivity, command);
            }
            case 11: {
                try {
                    // Restores the animation scales from the backup preferences; when no backup
                    // was captured, each key is set to 1.0 instead.
                    SharedPreferences sharedPreferences = mainActivity.getSharedPreferences("animation_scale_backup", 0);
                    String[] animationSettingKeys = DeviceUtils.ANIMATION_KEYS;
                    // Only the first three entries of ANIMATION_KEYS are restored.
                    for (int j = 0; j < 3; j++) {
                        String key = animationSettingKeys[j];
                        boolean hasBackup = sharedPreferences.getBoolean("captured", false);
                        float fallback = 1.0f;
                        float desired = hasBackup ? sharedPreferences.getFloat(key, 1.0f) : fallback;
                        // A rejected write returns code 1 at once, while keys written earlier stay
                        // changed and the backup is kept.
                        if (!Settings.Global.putFloat(mainActivity.getContentResolver(), key, desired)) {
                            return new CommandResult(1, 0, "Android rejected setting " + key);
                        }
                    }
                    // The backup is cleared only after all three writes succeed, so a later
                    // restore without a new capture falls back to 1.0.
                    sharedPreferences.edit().clear().apply();
                    return new CommandResult(0, 0, DeviceUtils.describeAnimations(mainActivity));
                } catch (SecurityException securityException) {
                    return new CommandResult(1, 0, "WRITE_SECURE_SETTINGS is missing. Run the on-device Setup wizard.\n" + securityException.getMessage());
                } catch (Exception exception) {
                    return new CommandResult(1, 0, exception.getMessage());
                }
            }
            case 12: {
                String assetPath = "payload/rtg2/apps/STESH.apk";
                return DeviceUtils.installAsset(mainActivity, assetPath);
            }
            case 13: {
                String assetPath = "payload/rtg2/apps/Subscriptions_v1.0.7.apk";
                return DeviceUtils.installAsset(mainActivity, assetPath);
            }
            case 14: {
                Handler handler5 = mainActivity.mainHandler;
                handler5.post(new MainTask(mainActivity, 5));
                return new CommandResult(0, 0, "");
            }
            case 15: {
                String assetPath = "payload/rtg2/apps/TV_Boxes_v1.0.1.apk";
                return DeviceUtils.installAsset(mainActivity, assetPath);
            }
            case 16: {
                String url = "https://vendor.example/g2-modifier/";
                Handler handler6 = mainActivity.mainHandler;
                handler6.post(new MainActionRunnable(mainActivity, url, 1));
                return new CommandResult(0, 0, "");
            }
            case 17: {
                // The overlay service is started through MainTask 2 only when the appop grant
                // succeeds, and the grant's result is returned either way.
                String command = "cmd appops set info.syvolix.g2modifier SYSTEM_ALERT_WINDOW allow";
                CommandResult commandResult = DeviceUtils.runShell(mainActivity, command);
                if (commandResult.isSuccess()) {
                    Handler handler7 = mainActivity.mainHandler;
                    handler7.post(new MainTask(mainActivity, 2));
                }
                return commandResult;
            }
            case 18: {
                String overlayAction = "info.syvolix.g2modifier.action.TOGGLE_OVERLAY";
                return mainActivity.sendOverlayCommand(overlayAction);
            }
            case 19: {
                return mainActivity.launchActivity(AutostartActivity.class);
            }
            case 20: {
                return mainActivity.launchActivity(UpdateActivity.class);
            }
            case 21: {
                String overlayAction = "info.syvolix.g2modifier.POWER_MENU";
                return mainActivity.sendOverlayCommand(overlayAction);
            }
            case 22: {
                return DeviceUtils.setAnimationScale(mainActivity, 0.5f);
            }
            case 23: {
                return DeviceUtils.setAnimationScale(mainActivity, 0.0f);
            }
            case 24: {
                String command = "getprop ro.product.model; id";
                return DeviceUtils.runShell(mainActivity, command);
            }
            case 25: {
                String command = "reboot";
                return DeviceUtils.runShell(mainActivity, command);
            }
            case 26: {
                String command = "reboot recovery";
                return DeviceUtils.runShell(mainActivity, command);
            }
            case 27: {
                try {
                    AudioManager audioManager = (AudioManager)mainActivity.getSystemService("audio");
                    int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    // The global setting and the shell's cec_setting are both switched off before
                    // the key presses, and the default case switches both back on.
                    Settings.Global.putInt(mainActivity.getContentResolver(), "hdmi_control_volume_control_enabled", 0);
                    // disable CEC volume control, then press volume-up 30 times
                    String command = "cmd hdmi_control cec_setting set volume_control_enabled 0 >/dev/null; sleep 1; i=0; while [ $i -lt 30 ]; do input keyevent 24; i=$((i+1)); done";
                    CommandResult raise = DeviceUtils.runShell(mainActivity, command);
                    if (raise.isSuccess()) {
                        // On success the volume is read after the key presses, so a stream at 12
                        // of 15 reports Android volume 12/15.
                        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        return new CommandResult(0, 0, "Android volume " + volume + "/" + maxVolume + "\nCEC Volume Control disabled temporarily.");
                    }
                    // A failed shell result is returned unchanged, so its code and output reach
                    // the caller.
                    return raise;
                } catch (Exception exception) {
                    return new CommandResult(1, 0, exception.getMessage());
                }
            }
            default: {
                try {
                    // Mirrors case 27 in reverse, writing 1 to the setting and the CEC command,
                    // and returns a fixed success text only if the shell call succeeds.
                    Settings.Global.putInt(mainActivity.getContentResolver(), "hdmi_control_volume_control_enabled", 1);
                    String command = "cmd hdmi_control cec_setting set volume_control_enabled 1 >/dev/null";
                    CommandResult raise = DeviceUtils.runShell(mainActivity, command);
                    if (raise.isSuccess()) {
                        return new CommandResult(0, 0, "CEC Volume Control enabled");
                    }
                    return raise;
                } catch (Exception exception) {
                    return new CommandResult(1, 0, exception.getMessage());
                }
            }
        }
    }
}
