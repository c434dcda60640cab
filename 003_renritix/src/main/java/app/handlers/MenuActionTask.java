/*
 * Runs one user-interface action on MainActivity, chosen by the action number. It returns nothing,
 * so failures show as toasts, go to the log, or are thrown. Case 0 gathers build, volume,
 * animation, audio output and accessibility state into a KEY=value report and passes it to
 * MainActionRunnable in mode 0 through mainHandler. The other cases start activities or the
 * overlay service, or send a broadcast. ActionTask posts these tasks with ids 1, 2, 4 and 5.
 */
package app.handlers;

import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import info.syvolix.steshmodifier.InfoOverlayService;
import info.syvolix.steshmodifier.MainActivity;

public final class MenuActionTask implements Runnable {
    /**
     * Values 0 to 4 each pick a case, and 5 or any other value opens the document picker.
     */
    public final int action;
    public final MainActivity activity;

    public MenuActionTask(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        MainActivity worker = this.activity;
        switch (action) {
            case 0:
                StringBuilder info = new StringBuilder();
                // The report has one KEY=value line per field, and DEVICE holds the brand and
                // model separated by a space.
                info.append("DEVICE=").append(Build.BRAND).append(' ').append(Build.MODEL);
                info.append("\nPROFILE=").append(Build.PRODUCT).append('/').append(Build.DEVICE);
                info.append("\nANDROID=").append(Build.VERSION.RELEASE).append(" SDK ").append(Build.VERSION.SDK_INT);
                info.append("\nBUILD=").append(Build.VERSION.INCREMENTAL);
                info.append("\nVOLUME=");
                AudioManager audio = (AudioManager) worker.getSystemService("audio");
                // This shows the current over the maximum music volume, for
                // example "7/15".
                info.append(audio.getStreamVolume(AudioManager.STREAM_MUSIC)).append('/').append(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                // Any "Animations: " text is removed so the value stands alone after ANIMATION=.
                info.append("\nANIMATION=").append(SystemTweaks.describeAnimationScales(worker).replace("Animations: ", ""));
                info.append("\nOUTPUTS=");
                // Each output gets a short name and a trailing
                // space, and unknown types print as "type" plus the number.
                for (AudioDeviceInfo device : audio.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
                    int type = device.getType();
                    String name;
                    // Analog and digital line types share one label, as do the two USB types. A
                    // device with no outputs leaves OUTPUTS= empty.
                    if (type == AudioDeviceInfo.TYPE_LINE_ANALOG || type == AudioDeviceInfo.TYPE_LINE_DIGITAL) {
                        name = "SPDIF/Line";
                    } else if (type == AudioDeviceInfo.TYPE_USB_HEADSET || type == AudioDeviceInfo.TYPE_USB_DEVICE) {
                        name = "USB";
                    } else if (type == AudioDeviceInfo.TYPE_HDMI_EARC) {
                        name = "HDMI-eARC";
                    } else switch (type) {
                        case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
                            name = "Bluetooth";
                            break;
                        case AudioDeviceInfo.TYPE_HDMI:
                            name = "HDMI";
                            break;
                        case AudioDeviceInfo.TYPE_HDMI_ARC:
                            name = "HDMI-ARC";
                            break;
                        default:
                            name = "type" + type;
                            break;
                    }
                    info.append(name).append(' ');
                }
                // The overlay counts as enabled when this package name appears anywhere in the
                // enabled-accessibility-services setting; a null setting reports disabled.
                String enabledServices = Settings.Secure.getString(worker.getContentResolver(), "enabled_accessibility_services");
                boolean enabled = enabledServices != null && enabledServices.contains(worker.getPackageName());
                info.append("\nOVERLAY=").append(enabled ? "enabled" : "disabled").append('\n');
                String report = info.toString();
                // The finished report is passed on through mainHandler rather than shown here.
                worker.mainHandler.post(new MainActionRunnable(worker, report, 0));
                return;
            case 1:
                // The leanback launch intent, the TV entry point, is tried first and then the
                // ordinary launcher intent. When neither exists, a localized toast asks the user
                // to install the app.
                Intent intent = worker.getPackageManager().getLeanbackLaunchIntentForPackage("info.syvolix.rtg2smbclient");
                if (intent == null) {
                    intent = worker.getPackageManager().getLaunchIntentForPackage("info.syvolix.rtg2smbclient");
                }
                if (intent != null) {
                    worker.startActivity(intent);
                    return;
                } else {
                    worker.showToast(MainActivity.pickByLanguage("Сначала установите приложение", "Спочатку встановіть застосунок", "Install the app first"));
                    return;
                }
            case 2:
                try {
                    // Any exception from starting the foreground service is logged and not
                    // rethrown, so the caller never sees it.
                    worker.startForegroundService(new Intent(worker, InfoOverlayService.class));
                    return;
                } catch (Exception e) {
                    Log.e("TZ-RTG2-OVERLAY", "Unable to start overlay service", e);
                    return;
                }
            case 3:
                try {
                    // The broadcast is sent only if opening settings did not throw, and setPackage
                    // limits it to receivers in this app.
                    worker.startActivity(new Intent("android.settings.SETTINGS"));
                    worker.sendBroadcast(
                            new Intent("info.syvolix.steshmodifier.NAVIGATE_REMOTE_BUTTONS")
                                    .setPackage(worker.getPackageName())
                    );
                    return;
                } catch (Exception e) {
                    // A failure from either call shows a localized message with the exception text
                    // appended.
                    StringBuilder sb = new StringBuilder();
                    sb.append(MainActivity.pickByLanguage(
                            "Не удалось открыть настройки: ",
                            "Не вдалося відкрити налаштування: ",
                            "Unable to open settings: "));
                    sb.append(e.getMessage());
                    worker.showToast(sb.toString());
                    return;
                }
            case 4:
                worker.startActivity(new Intent("android.settings.MANAGE_DEFAULT_APPS_SETTINGS"));
                return;
            case 5:
            default:
                worker.startActivity(
                        new Intent("android.intent.action.OPEN_DOCUMENT")
                                .setType("*/*")
                                .addCategory("android.intent.category.OPENABLE")
                );
        }
    }
}
