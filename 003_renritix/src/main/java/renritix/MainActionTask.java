/*
 * Performs one main-screen action chosen by mode. Mode 0 builds a key=value device report and
 * posts it back through the activity's mainHandler as a MainUpdateTask. Modes 1 to 5 launch
 * another app, the overlay service, system settings, the wallpaper screen or default-app settings,
 * and any other mode opens a document picker. Exceptions are caught only for the overlay service
 * start and the settings launch; the other launches let them propagate to the thread running the
 * task.
 */
package renritix;

import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import info.syvolix.steshmodifier.InfoOverlayService;
import info.syvolix.steshmodifier.LauncherWallpaperActivity;
import info.syvolix.steshmodifier.MainActivity;

public final class MainActionTask implements Runnable {
    public final int mode;
    public final MainActivity activity;

    public MainActionTask(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override public void run() {
        MainActivity activity = this.activity;
        switch (mode) {
            case 0: {
                // The report has one line per item, for example "VOLUME=7/15" for music volume 7
                // out of a maximum of 15.
                StringBuilder builder = new StringBuilder();
                builder.append("DEVICE=").append(Build.BRAND).append(' ').append(Build.MODEL).append('\n');
                builder.append("PROFILE=").append(Build.PRODUCT).append('/').append(Build.DEVICE).append('\n');
                builder.append("ANDROID=").append(Build.VERSION.RELEASE).append(" SDK ").append(Build.VERSION.SDK_INT).append('\n');
                builder.append("BUILD=").append(Build.VERSION.INCREMENTAL).append('\n');
                AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
                builder.append("VOLUME=").append(audio.getStreamVolume(AudioManager.STREAM_MUSIC)).append('/').append(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)).append('\n');
                // Any "Animations: " prefix in the description is removed, so only the scale text
                // follows "ANIMATION=".
                builder.append("ANIMATION=").append(DeviceTweaks.describeAnimationScales(activity).replace("Animations: ", "")).append('\n');
                builder.append("OUTPUTS=");
                // Each output device adds its label plus a space, so two HDMI outputs give
                // "OUTPUTS=HDMI HDMI " and no outputs leave the value empty. Digital and analog
                // line outputs share one label, as do USB devices and USB headsets.
                for (AudioDeviceInfo device : audio.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
                    String type;
                    switch (device.getType()) {
                        case AudioDeviceInfo.TYPE_LINE_DIGITAL:
                        case AudioDeviceInfo.TYPE_LINE_ANALOG: type = "SPDIF/Line"; break;
                        case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP: type = "Bluetooth"; break;
                        case AudioDeviceInfo.TYPE_HDMI: type = "HDMI"; break;
                        case AudioDeviceInfo.TYPE_HDMI_ARC: type = "HDMI-ARC"; break;
                        case AudioDeviceInfo.TYPE_USB_DEVICE:
                        case AudioDeviceInfo.TYPE_USB_HEADSET: type = "USB"; break;
                        case AudioDeviceInfo.TYPE_HDMI_EARC: type = "HDMI-eARC"; break;
                        // Types not listed above fall back to "type" followed by the numeric type
                        // code.
                        default: type = "type" + device.getType(); break;
                    }
                    builder.append(type).append(' ');
                }
                builder.append("\nOVERLAY=");
                // OVERLAY reads "enabled" when the secure setting that lists enabled accessibility
                // services contains this package's name; a null setting counts as disabled.
                String enabled = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
                builder.append(enabled != null && enabled.contains(activity.getPackageName()) ? "enabled" : "disabled").append('\n');
                // The report is handed to the main thread through mainHandler because showing it
                // means updating views.
                activity.mainHandler.post(new MainUpdateTask(activity, builder.toString(), 0));
                return;
            }
            case 1: {
                // The leanback launch intent is tried first and the regular launch intent only as
                // a fallback. If neither exists, a localized toast asks the user to install the
                // app.
                Intent intent = activity.getPackageManager().getLeanbackLaunchIntentForPackage("info.syvolix.rtg2smbclient");
                if (intent == null) intent = activity.getPackageManager().getLaunchIntentForPackage("info.syvolix.rtg2smbclient");
                if (intent != null) activity.startActivity(intent);
                else activity.showToast(MainActivity.chooseLocalized("Сначала установите приложение", "Спочатку встановіть застосунок", "Install the app first"));
                return;
            }
            case 2: {
                try {
                    // Errors here are only logged under the TZ-RTG2-OVERLAY tag; the task then
                    // returns normally.
                    activity.startForegroundService(new Intent(activity, InfoOverlayService.class));
                } catch (Exception error) {
                    Log.e("TZ-RTG2-OVERLAY", "Unable to start overlay service", error);
                }
                return;
            }
            case 3: {
                try {
                    activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
                    // After settings opens, a broadcast limited by setPackage to this package
                    // sends the action to which OverlayActionReceiver responds by posting
                    // RemoteTask after 900 ms.
                    activity.sendBroadcast(new Intent("info.syvolix.steshmodifier.NAVIGATE_REMOTE_BUTTONS")
                            .setPackage(activity.getPackageName()));
                } catch (Exception error) {
                    // The toast appends the exception message to the localized prefix; a null
                    // message appears as "null".
                    activity.showToast(MainActivity.chooseLocalized(
                            "Не удалось открыть настройки: ",
                            "Не вдалося відкрити налаштування: ",
                            "Unable to open settings: ") + error.getMessage());
                }
                return;
            }
            case 4: {
                activity.startActivity(new Intent(activity, LauncherWallpaperActivity.class));
                return;
            }
            case 5: {
                activity.startActivity(new Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS));
                return;
            }
            default: {
                // Every mode not matched above, negatives included, opens the system document
                // picker for any MIME type, limited to openable items.
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT)
                        .setType("*/*")
                        .addCategory(Intent.CATEGORY_OPENABLE);
                activity.startActivity(intent);
                return;
            }
        }
    }
}
