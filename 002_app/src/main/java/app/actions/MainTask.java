/*
 * Performs one of six activity-level actions picked by the action number: a device report, or
 * launching settings screens, the overlay service, a document picker or an external panel. Only
 * the report path does real work before reaching the UI. It gathers build, volume, animation,
 * audio output and accessibility data into key=value lines and posts them through mainHandler as a
 * MainActionRunnable with mode 0. Several MenuAction entries post these tasks to mainHandler, so
 * the launches run on the main thread.
 */
package app.actions;

import android.content.ContentResolver;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import info.syvolix.g2modifier.InfoOverlayService;
import info.syvolix.g2modifier.MainActivity;

public final class MainTask implements Runnable {
    public final int action;
    public final MainActivity activity;

    public MainTask(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        switch (this.action) {
            case 0: {
                // Each field starts on a new line with a KEY= prefix, and the report also ends
                // with a newline after OVERLAY.
                StringBuilder report = new StringBuilder();
                report.append("DEVICE=").append(Build.BRAND).append(' ').append(Build.MODEL);
                report.append("\nPROFILE=").append(Build.PRODUCT).append('/').append(Build.DEVICE);
                report.append("\nANDROID=").append(Build.VERSION.RELEASE).append(" SDK ").append(Build.VERSION.SDK_INT);
                report.append("\nBUILD=").append(Build.VERSION.INCREMENTAL);
                report.append("\nVOLUME=");
                // Volume is shown as current/max for the music stream, for example 7/15.
                AudioManager audioManager = (AudioManager)mainActivity.getSystemService("audio");
                report.append(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)).append('/').append(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                report.append("\nANIMATION=");
                String animationScales = DeviceUtils.describeAnimations(mainActivity);
                // replace removes every occurrence of the prefix, leaving the rest of the
                // describeAnimations text after ANIMATION=.
                report.append(animationScales.replace("Animations: ", ""));
                report.append("\nOUTPUTS=");
                AudioDeviceInfo[] outputDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
                // Every output device is followed by a space, so the OUTPUTS line keeps a trailing
                // space, and an empty device list leaves it blank.
                for (AudioDeviceInfo audioDeviceInfo : outputDevices) {
                    String deviceType;
                    int type = audioDeviceInfo.getType();
                    switch (type) {
                        case AudioDeviceInfo.TYPE_LINE_ANALOG:
                        case AudioDeviceInfo.TYPE_LINE_DIGITAL: {
                            deviceType = "SPDIF/Line";
                            break;
                        }
                        case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP: {
                            deviceType = "Bluetooth";
                            break;
                        }
                        case AudioDeviceInfo.TYPE_HDMI: {
                            deviceType = "HDMI";
                            break;
                        }
                        case AudioDeviceInfo.TYPE_HDMI_ARC: {
                            deviceType = "HDMI-ARC";
                            break;
                        }
                        case AudioDeviceInfo.TYPE_USB_DEVICE:
                        case AudioDeviceInfo.TYPE_USB_HEADSET: {
                            deviceType = "USB";
                            break;
                        }
                        case AudioDeviceInfo.TYPE_HDMI_EARC: {
                            deviceType = "HDMI-eARC";
                            break;
                        }
                        // Types not listed appear as the word type followed by their raw number.
                        default: {
                            deviceType = "type" + type;
                        }
                    }
                    report.append(deviceType).append(' ');
                }
                report.append("\nOVERLAY=");
                ContentResolver contentResolver = mainActivity.getContentResolver();
                // The secure setting lists enabled accessibility services. Null counts as
                // disabled, and any text containing this package name counts as enabled.
                String enabledServices = Settings.Secure.getString(contentResolver, "enabled_accessibility_services");
                String overlayStatus = enabledServices != null && enabledServices.contains(mainActivity.getPackageName()) ? "enabled" : "disabled";
                report.append(overlayStatus);
                report.append('\n');
                mainActivity.mainHandler.post(new MainActionRunnable(mainActivity, report.toString(), 0));
                break;
            }
            case 1: {
                Intent intent = new Intent("android.settings.MANAGE_DEFAULT_APPS_SETTINGS");
                mainActivity.startActivity(intent);
                break;
            }
            case 2: {
                try {
                    Intent intent = new Intent(mainActivity, InfoOverlayService.class);
                    // Any exception is only logged, so the user sees no message here.
                    mainActivity.startForegroundService(intent);
                } catch (Exception exception) {
                    Log.e("TZ-RTG2-OVERLAY", "Unable to start overlay service", exception);
                }
                break;
            }
            case 3: {
                Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                // The picker accepts any MIME type. It is opened with startActivity and not for a
                // result, so no chosen document comes back to this activity.
                Intent localIntent = intent.setType("*/*").addCategory("android.intent.category.OPENABLE");
                mainActivity.startActivity(localIntent);
                break;
            }
            case 4: {
                try {
                    // Settings opens first, then a broadcast limited to this app's own package is
                    // sent. An exception from either step shows a localized toast with its
                    // message.
                    Intent intent = new Intent("android.settings.SETTINGS");
                    mainActivity.startActivity(intent);
                    Intent intent2 = new Intent("info.syvolix.g2modifier.NAVIGATE_REMOTE_BUTTONS");
                    String packageName = mainActivity.getPackageName();
                    Intent intent3 = intent2.setPackage(packageName);
                    mainActivity.sendBroadcast(intent3);
                } catch (Exception exception) {
                    String prefix = MainActivity.localize("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043e\u0442\u043a\u0440\u044b\u0442\u044c \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438: ", "\u041d\u0435 \u0432\u0434\u0430\u043b\u043e\u0441\u044f \u0432\u0456\u0434\u043a\u0440\u0438\u0442\u0438 \u043d\u0430\u043b\u0430\u0448\u0442\u0443\u0432\u0430\u043d\u043d\u044f: ", "Unable to open settings: ");
                    mainActivity.showToast(prefix + exception.getMessage());
                }
                break;
            }
            default: {
                try {
                    Intent panelIntent = new Intent("info.syvolix.g2svision.OPEN_PANEL");
                    // The explicit class name targets an activity in another package. Any failure,
                    // including that package being absent, shows the install hint toast.
                    panelIntent.setClassName("info.syvolix.g2svision", "info.syvolix.g2svision.MoviePanelEntryActivity");
                    mainActivity.startActivity(panelIntent);
                } catch (Exception exception) {
                    String hint = "Install AI VISION in Setup";
                    mainActivity.showToast(hint);
                }
            }
        }
    }
}
