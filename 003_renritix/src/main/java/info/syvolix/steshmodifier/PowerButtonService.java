/*
 * Runs as a foreground service with a minimum-importance notification and listens through
 * PowerEventReceiver for screen-on, HDMI audio plug and this app's PREPARE_SLEEP action. Wake
 * recovery is driven by WakeRecoveryTask on a main-thread handler. The task is only posted while
 * the "hdmi_cec_wake_recovery_pending" preference or the recoveryArmed flag is set. The service
 * stops itself when the power button menu preference is off or the device is unsupported.
 * onDestroy unregisters the receiver, drops posted callbacks and shuts down the worker executor.
 */
package info.syvolix.steshmodifier;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;

import b.WakeRecoveryTask;
import b.PowerEventReceiver;

import app.handlers.SystemTweaks;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PowerButtonService extends Service {
    /**
     * This handler is bound to the main looper, so recoveryTask runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The single worker thread is stopped with shutdownNow in onDestroy.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final WakeRecoveryTask recoveryTask = new WakeRecoveryTask(this, 0);
    public final PowerEventReceiver wakeReceiver = new PowerEventReceiver(this);
    /**
     * Together with the pending preference, this flag decides whether scheduleRecovery posts the
     * task.
     */
    public boolean recoveryArmed;
    public long lastWakeTime;
    public int retryCount;

    @Override public void onCreate() {
        super.onCreate();
        NotificationManager manager = getSystemService(NotificationManager.class);
        // The channel has to exist before startForeground uses its id, and both calls use the same
        // id string.
        NotificationChannel channel = new NotificationChannel("syvolix_x11_power",
            getString(R.string.power_service_channel), NotificationManager.IMPORTANCE_MIN);
        channel.setDescription(getString(R.string.power_service_channel_desc));
        channel.setShowBadge(false); manager.createNotificationChannel(channel);
        startForeground(1326, new Notification.Builder(this, "syvolix_x11_power")
            .setSmallIcon(android.R.drawable.ic_lock_power_off).setContentTitle(getString(R.string.app_name))
            .setContentText(getString(R.string.power_service_active)).setOngoing(true).setShowWhen(false).build());
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON); filter.addAction("android.media.action.HDMI_AUDIO_PLUG"); filter.addAction("info.syvolix.steshmodifier.PREPARE_SLEEP");
        // From Android 13 on, the export flag must be passed. RECEIVER_NOT_EXPORTED stops other
        // apps from delivering the custom PREPARE_SLEEP action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(wakeReceiver, filter, Context.RECEIVER_NOT_EXPORTED); else registerReceiver(wakeReceiver, filter);
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferences prefs = getSharedPreferences("stesh_modifier", MODE_PRIVATE);
        // START_NOT_STICKY stops the system from recreating a service that has just been disabled.
        // The menu preference counts as on when it is unset.
        if (!prefs.getBoolean("power_button_menu", true) || !SystemTweaks.isSupportedDevice(this)) { stopSelf(); return START_NOT_STICKY; }
        PowerManager powerManager = getSystemService(PowerManager.class);
        // A pending recovery is scheduled only while the screen is interactive, 14 seconds after
        // the start command.
        if (powerManager != null && powerManager.isInteractive()) {
            boolean pending = prefs.getBoolean("hdmi_cec_wake_recovery_pending", false);
            if (pending) {
                        scheduleRecovery(14000L);
                    }
        }
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    // Reposts the recovery task while a recovery is pending or armed.
    public final void scheduleRecovery(long delay) {
        SharedPreferences prefs = getSharedPreferences("stesh_modifier", MODE_PRIVATE);
        // When neither a pending nor an armed recovery exists, nothing is posted.
        if (!prefs.getBoolean("hdmi_cec_wake_recovery_pending", false) && !recoveryArmed) { if (prefs.getBoolean("hdmi_cec_wake_recovery_pending", false)) clearRecoveryPending(this); return; }
        // Removing the task first keeps at most one post queued and restarts its delay. Calls at
        // t=0 and t=5000 ms, each with 14000, run the task once, at 19000.
        handler.removeCallbacks(recoveryTask); handler.postDelayed(recoveryTask, delay);
    }

    /**
     * commit writes synchronously. Because the method is static, any holder of a Context can clear
     * the flag.
     */
    public static void clearRecoveryPending(Context context) { context.getSharedPreferences("stesh_modifier", Context.MODE_PRIVATE).edit().putBoolean("hdmi_cec_wake_recovery_pending", false).commit(); }

    /**
     * unregisterReceiver throws if the receiver is not registered, which is why it is wrapped.
     * removeCallbacksAndMessages(null) drops any scheduled recovery.
     */
    @Override public void onDestroy() { try { unregisterReceiver(wakeReceiver); } catch (Exception ignored) {} handler.removeCallbacksAndMessages(null); executor.shutdownNow(); stopForeground(STOP_FOREGROUND_REMOVE); super.onDestroy(); }
    /**
     * The service does not support binding.
     */
    @Override public IBinder onBind(Intent intent) { return null; }

}
