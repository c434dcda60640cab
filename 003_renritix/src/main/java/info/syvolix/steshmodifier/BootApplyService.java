/*
 * Runs as a foreground service at boot and starts one background thread to apply the profile.
 * onCreate registers a low-importance notification channel and calls startForeground before any
 * start command is handled. onStartCommand stops the service on unsupported devices. Otherwise it
 * launches BootRetryTask on a named thread, unless the applying flag is already set.
 */
package info.syvolix.steshmodifier;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import app.handlers.BootRetryTask;
import app.handlers.CommandResult;
import app.handlers.SystemTweaks;

public final class BootApplyService extends Service {
    private static final String BOOT_CHANNEL = "stesh_modifier_boot";
    private static final int BOOT_NOTIFICATION = 1325;

    /**
     * volatile makes writes visible across threads. The flag stops a repeated start command from
     * launching a second retry thread.
     */
    public volatile boolean applying;

    @Override
    public final void onCreate() {
        super.onCreate();
        NotificationChannel channel = new NotificationChannel(
                BOOT_CHANNEL,
                getString(R.string.boot_channel),
                NotificationManager.IMPORTANCE_LOW
        );
        channel.setDescription(getString(R.string.boot_channel_description));
        getSystemService(NotificationManager.class).createNotificationChannel(channel);

        Notification notification = new Notification.Builder(this, BOOT_CHANNEL)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.boot_applying))
                .setOngoing(true)
                .build();
        // Entering the foreground as soon as the service is created shows the ongoing notification
        // before any work starts.
        startForeground(BOOT_NOTIFICATION, notification);
    }

    /** Пишет в лог результат первой попытки применения профиля при загрузке. */
    public static void logBootResult(CommandResult result) {
        // The attempt number is written into the text as a fixed 1.
        Log.i("STESH-BootApply", "BOOT_PROFILE attempt=1 exit=" + result.code + " output=" + result.message);
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if (!SystemTweaks.isSupportedDevice(this)) {
            // On unsupported devices the notification is removed along with the service, and no
            // thread is started.
            stopForeground(Service.STOP_FOREGROUND_REMOVE);
            stopSelf();
            return START_NOT_STICKY;
        }
        if (applying) {
            return START_NOT_STICKY;
        }
        applying = true;
        new Thread(new BootRetryTask(this, 0),
                "stesh-boot-retry").start();
        // START_NOT_STICKY tells the system not to recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
