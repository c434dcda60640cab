/*
 * Runs one menu action and then reports its outcome in two steps, both passing through this same
 * class. A task built with a ContextHolder (kind 0) switches on the holder's kind to run a shell
 * command, install a bundled APK, change a global setting or post a UI task. It then wraps the
 * resulting OperationResult in a new kind 1 task and posts it to the activity's main handler. That
 * kind 1 task re-enables the button, shows a localized toast and, when the activity has an audit
 * view, queues a refresh on the activity's executor.
 */
package renritix;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.provider.Settings;
import android.widget.Button;

import info.syvolix.steshmodifier.MainActivity;

public final class ShellActionTask implements Runnable {
    /**
     * Selects the branch of run: 0 for executing an action, 1 for reporting its result; each
     * constructor fixes it.
     */
    public final int kind;
    public final MainActivity activity;
    /**
     * Holds a ContextHolder when kind is 0 and an OperationResult when kind is 1, so run casts it
     * by kind and a mismatched payload throws ClassCastException.
     */
    public final Object payload;
    /**
     * The button that triggered the action; the report step re-enables it whether the action
     * succeeded or failed.
     */
    public final Button button;
    public final String label;

    /**
     * Builds the execute step; label is carried through unchanged so the later toast can name the
     * action.
     */
    public ShellActionTask(Button button, MainActivity activity, String label, ContextHolder holder) {
        this.kind = 0;
        this.activity = activity;
        this.payload = holder;
        this.button = button;
        this.label = label;
    }

    /**
     * Builds the report step; the execute step creates it from its own activity, button and label
     * plus the computed result.
     */
    public ShellActionTask(MainActivity activity, Button button, OperationResult operationResult, String label) {
        this.kind = 1;
        this.activity = activity;
        this.button = button;
        this.payload = operationResult;
        this.label = label;
    }

    @Override
    public final void run() {
        String label = this.label;
        Object payload = this.payload;
        Button button = this.button;
        MainActivity activity = this.activity;
        switch (this.kind) {
            case 1: {
                int flag = MainActivity.defaultFlag;
                activity.getClass();
                // Re-enabled before the result is inspected, so a failed action still leaves the
                // button usable.
                button.setEnabled(true);
                OperationResult operationResult = (OperationResult) payload;
                boolean success = operationResult.isSuccess();
                String message = operationResult.message;
                StringBuilder sb = new StringBuilder();
                // For example, a successful posted action with an empty message gives "label:
                // done" in the chosen language, one with output gives the label, a newline and the
                // output, and a failure gives "Error", a newline and the message, without the
                // label.
                if (success) {
                    sb.append(label);
                    sb.append(message.isEmpty() ? MainActivity.chooseLocalized(": готово", ": готово", ": done") : "\n" + message);
                } else {
                    sb.append(MainActivity.chooseLocalized("Ошибка\n", "Помилка\n", "Error\n"));
                    sb.append(message);
                }
                activity.showToast(sb.toString());
                // The audit refresh runs only when the activity holds an audit text view, and it
                // goes to the executor instead of the main handler.
                if (activity.auditText != null) {
                    MainActionTask actionTask = new MainActionTask(activity, 0);
                    activity.executor.execute(actionTask);
                }
                break;
            }
            default: {
                int flag = MainActivity.defaultFlag;
                activity.getClass();
                // Every holder case must leave result set, since the report step dereferences it;
                // kinds outside 0 to 27 fall to the default store page.
                int holderKind = ((ContextHolder) payload).kind;
                ContextHolder holder = (ContextHolder) payload;
                OperationResult result = null;
                resultSwitch:
                switch (holderKind) {
                    case 0: {
                        MainActivity target = (MainActivity) holder.context;
                        // Cases that only post a MainActionTask return an empty success at once,
                        // so the toast reports that the UI step was posted, not that it finished.
                        target.mainHandler.post(new MainActionTask(target, 6));
                        result = new OperationResult(0, 0, "");
                        break;
                    }
                    case 1: {
                        MainActivity target = (MainActivity) holder.context;
                        target.mainHandler.post(new MainActionTask(target, 5));
                        result = new OperationResult(0, 0, "");
                        break;
                    }
                    case 2: {
                        int holderFlag = MainActivity.defaultFlag;
                        result = ((MainActivity) holder.context).sendOverlayCommand("info.syvolix.steshmodifier.action.TOGGLE_OVERLAY");
                        break;
                    }
                    case 3: {
                        int holderFlag = MainActivity.defaultFlag;
                        MainActivity target = (MainActivity) holder.context;
                        target.getClass();
                        // The getClass call only makes a null target fail with
                        // NullPointerException before the install; the install itself returns the
                        // OperationResult shown to the user.
                        result = DeviceTweaks.installApkFromAssets(target, "payload/rtg2/apps/SYVOLIX_RTG2_SMB_Client_v1.4.0.apk");
                        break;
                    }
                    case 4: {
                        MainActivity target = (MainActivity) holder.context;
                        target.mainHandler.post(new MainActionTask(target, 1));
                        result = new OperationResult(0, 0, "");
                        break;
                    }
                    case 5: {
                        MainActivity target = (MainActivity) holder.context;
                        target.mainHandler.post(new MainActionTask(target, 4));
                        result = new OperationResult(0, 0, "");
                        break;
                    }
                    case 6: {
                        int holderFlag = MainActivity.defaultFlag;
                        result = ((MainActivity) holder.context).openStorePage("com.spocky.projengmenu");
                        break;
                    }
                    case 7: {
                        int holderFlag = MainActivity.defaultFlag;
                        MainActivity target = (MainActivity) holder.context;
                        target.getClass();
                        // The shell script exits with status 2 and a message when the package path
                        // lookup fails; otherwise am start -W waits for the home activity launch
                        // to finish.
                        result = DeviceTweaks.runAdbShell(target, "pm path com.spocky.projengmenu >/dev/null 2>&1 || { echo 'Projectivy is not installed'; exit 2; }; am start -W -n com.spocky.projengmenu/com.spocky.projengmenu.ui.home.MainActivity -a android.intent.action.MAIN -c android.intent.category.HOME");
                        break;
                    }
                    case 8: {
                        int holderFlag = MainActivity.defaultFlag;
                        MainActivity target = (MainActivity) holder.context;
                        target.getClass();
                        // Enables the stock TV launcher package for user 0, makes it the home
                        // activity and then fires a HOME intent; only the last command's failure
                        // affects the shell's exit status.
                        result = DeviceTweaks.runAdbShell(target, "pm enable --user 0 com.google.android.tvlauncher >/dev/null 2>&1; cmd package set-home-activity com.google.android.tvlauncher/.MainActivity; am start -a android.intent.action.MAIN -c android.intent.category.HOME");
                        break;
                    }
                    case 9: {
                        int holderFlag = MainActivity.defaultFlag;
                        MainActivity target = (MainActivity) holder.context;
                        target.getClass();
                        result = DeviceTweaks.installApkFromAssets(target, "payload/rtg2/apps/STESH_TV_Search_v2.1.23.apk");
                        break;
                    }
                    case 10: {
                        int holderFlag = MainActivity.defaultFlag;
                        MainActivity target = (MainActivity) holder.context;
                        target.getClass();
                        OperationResult shellResult = DeviceTweaks.runAdbShell(target, "cmd appops set info.syvolix.steshmodifier SYSTEM_ALERT_WINDOW allow");
                        // The follow-up UI task is posted only when the appops grant succeeded,
                        // while the shell result is reported in both cases.
                        if (shellResult.isSuccess()) {
                            target.mainHandler.post(new MainActionTask(target, 2));
                        }
                        result = shellResult;
                        break;
                    }
                    case 11: {
                        int holderFlag = MainActivity.defaultFlag;
                        MainActivity target = (MainActivity) holder.context;
                        target.getClass();
                        result = DeviceTweaks.installApkFromAssets(target, "payload/rtg2/apps/Subscriptions_v1.0.7.apk");
                        break;
                    }
                    case 12: {
                        int holderFlag = MainActivity.defaultFlag;
                        MainActivity target = (MainActivity) holder.context;
                        target.getClass();
                        result = DeviceTweaks.installApkFromAssets(target, "payload/rtg2/apps/TV_Boxes_v1.0.1.apk");
                        break;
                    }
                    case 13: {
                        int holderFlag = MainActivity.defaultFlag;
                        MainActivity target = (MainActivity) holder.context;
                        // Posts an update task carrying a fixed URL and mode 1, then reports an
                        // empty success at once.
                        target.mainHandler.post(new MainUpdateTask(target, "https://vendor.example/rt-g2/", 1));
                        result = new OperationResult(0, 0, "");
                        break;
                    }
                    case 14: {
                        int holderFlag = MainActivity.defaultFlag;
                        MainActivity target = (MainActivity) holder.context;
                        target.getClass();
                        result = DeviceTweaks.installApkFromAssets(target, "payload/rtg2/components/SEI804_VideoInfoOverlay_17.0.apk");
                        break;
                    }
                    case 15: {
                        int holderFlag = MainActivity.defaultFlag;
                        MainActivity target = (MainActivity) holder.context;
                        target.getClass();
                        result = DeviceTweaks.installApkFromAssets(target, "payload/rtg2/components/SEI804_CPU_Temperature_5.0.apk");
                        break;
                    }
                    case 16: {
                        int holderFlag = MainActivity.defaultFlag;
                        MainActivity target = (MainActivity) holder.context;
                        target.getClass();
                        // Cases 16 and 17 set the animation scales to 0.5 and 0 through
                        // DeviceTweaks; case 18 restores them.
                        result = DeviceTweaks.setAnimationScale(target, 0.5f);
                        break;
                    }
                    case 17: {
                        int holderFlag = MainActivity.defaultFlag;
                        MainActivity target = (MainActivity) holder.context;
                        target.getClass();
                        result = DeviceTweaks.setAnimationScale(target, 0.0f);
                        break;
                    }
                    case 18: {
                        int holderFlag = MainActivity.defaultFlag;
                        Context context = (MainActivity) holder.context;
                        context.getClass();
                        try {
                            SharedPreferences sharedPreferences = context.getSharedPreferences("animation_scale_backup", 0);
                            String[] keys = DeviceTweaks.animationScaleKeys;
                            // The loop bound of 3 requires animationScaleKeys to hold at least
                            // three keys, or it throws ArrayIndexOutOfBoundsException, which the
                            // generic catch turns into an error result.
                            for (int index = 0; index < 3; index++) {
                                String key = keys[index];
                                float scale = 1.0f;
                                // Without a captured backup every key is reset to 1.0; with one, a
                                // key missing from the backup also falls back to 1.0.
                                if (sharedPreferences.getBoolean("captured", false)) {
                                    scale = sharedPreferences.getFloat(key, 1.0f);
                                }
                                if (!Settings.Global.putFloat(context.getContentResolver(), key, scale)) {
                                    result = new OperationResult(1, 0, "Android rejected setting " + key);
                                    // Leaves the whole holder switch at once, so the remaining
                                    // keys are not written and the backup is kept for a later
                                    // retry.
                                    break resultSwitch;
                                }
                            }
                            // The backup is cleared only after all three keys were written, and
                            // the message reports the scales as read back from the settings.
                            sharedPreferences.edit().clear().apply();
                            result = new OperationResult(0, 0, DeviceTweaks.describeAnimationScales(context));
                            break;
                        } catch (SecurityException e) {
                            // Writing global settings without the secure-settings permission
                            // throws SecurityException, which is reported with install guidance
                            // instead of the bare exception text.
                            result = new OperationResult(1, 0, "WRITE_SECURE_SETTINGS is missing. Install Modifier with the Windows Kit.\n" + e.getMessage());
                            break;
                        } catch (Exception e) {
                            result = new OperationResult(1, 0, e.getMessage());
                            break;
                        }
                    }
                    case 19: {
                        int holderFlag = MainActivity.defaultFlag;
                        result = ((MainActivity) holder.context).sendOverlayCommand("info.syvolix.steshmodifier.POWER_MENU");
                        break;
                    }
                    case 20: {
                        int holderFlag = MainActivity.defaultFlag;
                        MainActivity target = (MainActivity) holder.context;
                        target.getClass();
                        result = DeviceTweaks.runAdbShell(target, "reboot");
                        break;
                    }
                    case 21: {
                        int holderFlag = MainActivity.defaultFlag;
                        MainActivity target = (MainActivity) holder.context;
                        target.getClass();
                        // Prints the device model and the shell's user and group ids, which shows
                        // which identity the shell commands run under.
                        result = DeviceTweaks.runAdbShell(target, "getprop ro.product.model; id");
                        break;
                    }
                    case 22: {
                        int holderFlag = MainActivity.defaultFlag;
                        MainActivity target = (MainActivity) holder.context;
                        target.getClass();
                        result = DeviceTweaks.runAdbShell(target, "reboot recovery");
                        break;
                    }
                    case 23: {
                        int holderFlag = MainActivity.defaultFlag;
                        MainActivity target = (MainActivity) holder.context;
                        target.getClass();
                        result = DeviceTweaks.installApkFromAssets(target, "payload/rtg2/components/SEI804_Advanced_Reboot_1.0.apk");
                        break;
                    }
                    case 24: {
                        int holderFlag = MainActivity.defaultFlag;
                        Context context = (MainActivity) holder.context;
                        context.getClass();
                        try {
                            AudioManager audioManager = (AudioManager) context.getSystemService("audio");
                            // Stream 3 is AudioManager.STREAM_MUSIC; its maximum is read before
                            // the key presses, while the current volume is read afterwards for the
                            // report.
                            int streamMaxVolume = audioManager.getStreamMaxVolume(3);
                            // The boolean returned by putInt is ignored here, so a rejected write
                            // does not stop the shell step.
                            Settings.Global.putInt(context.getContentResolver(), "hdmi_control_volume_control_enabled", 0);
                            // Turns off CEC volume control so volume keys act on the box itself,
                            // waits a second, then sends volume up (keyevent 24) 30 times, enough
                            // to reach the maximum on a 15-step stream.
                            OperationResult shellResult = DeviceTweaks.runAdbShell(context, "cmd hdmi_control cec_setting set volume_control_enabled 0 >/dev/null; sleep 1; i=0; while [ $i -lt 30 ]; do input keyevent 24; i=$((i+1)); done");
                            // On success the message reads like "Android volume 15/15" followed by
                            // the CEC note; a failed shell result is passed on unchanged.
                            result = shellResult.isSuccess() ? new OperationResult(0, 0, "Android volume " + audioManager.getStreamVolume(3) + "/" + streamMaxVolume + "\nCEC Volume Control disabled temporarily.") : shellResult;
                            break;
                        } catch (Exception e) {
                            result = new OperationResult(1, 0, e.getMessage());
                            break;
                        }
                    }
                    case 25: {
                        int holderFlag = MainActivity.defaultFlag;
                        Context context = (MainActivity) holder.context;
                        context.getClass();
                        try {
                            // Writes the setting and runs the matching cec_setting command; only
                            // the shell outcome decides success, and any exception becomes an
                            // error result.
                            Settings.Global.putInt(context.getContentResolver(), "hdmi_control_volume_control_enabled", 1);
                            OperationResult shellResult = DeviceTweaks.runAdbShell(context, "cmd hdmi_control cec_setting set volume_control_enabled 1 >/dev/null");
                            result = shellResult.isSuccess() ? new OperationResult(0, 0, "CEC Volume Control enabled") : shellResult;
                            break;
                        } catch (Exception e) {
                            result = new OperationResult(1, 0, e.getMessage());
                            break;
                        }
                    }
                    case 26: {
                        MainActivity target = (MainActivity) holder.context;
                        target.mainHandler.post(new MainActionTask(target, 3));
                        result = new OperationResult(0, 0, "");
                        break;
                    }
                    case 27: {
                        int holderFlag = MainActivity.defaultFlag;
                        result = ((MainActivity) holder.context).openStorePage("com.alphainventor.filemanager");
                        break;
                    }
                    default: {
                        int holderFlag = MainActivity.defaultFlag;
                        // Any holder kind not matched above lands here and opens a store page, so
                        // a new action must add its case before this default.
                        result = ((MainActivity) holder.context).openStorePage("org.localsend.localsend_app");
                        break;
                    }
                }
                // Creates a kind 1 task with the same activity, button and label, so the toast and
                // button update run on the main handler after the action.
                activity.mainHandler.post(new ShellActionTask(activity, button, result, label));
                return;
            }
        }
    }
}
