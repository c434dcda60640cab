/*
 * Runs as a foreground service that hosts an always-on-top text panel, a background key-watcher
 * thread, a broadcast receiver and a delayed start after boot. onCreate posts the notification,
 * starts the watcher thread once, registers the receiver and posts the refresher to the main
 * thread. onStartCommand handles toggle, power-menu and boot-completed intents. The public fields
 * are state shared with the helper classes, and onDestroy tears down these pieces in turn.
 */
package info.syvolix.g2modifier;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.actions.CommandTask;
import app.actions.OverlayReceiver;
import app.actions.OverlayTask;
import app.actions.RemoteKeyListener;
import app.actions.RunState;
import app.actions.StatusRefresher;
import app.actions.StatusUpdateTask;

/**
 * Foreground service: the video info overlay (refreshed every second), the RED/YELLOW remote key
 * watcher over local ADB, the power and shell broadcasts, and the app autostart 30 s after boot.
 */
public final class InfoOverlayService extends Service {
    /**
     * Main-thread handler that runs the refresher and the delayed boot task, so onDestroy can
     * cancel both at once.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One worker thread, used only for the power-menu fallback task; shutdownNow in onDestroy
     * interrupts it.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Guarded by its own monitor: text holds the current boot token, while queued and running stop
     * a second delayed start within one boot.
     */
    public final RunState bootState = new RunState();
    public final OverlayReceiver receiver = new OverlayReceiver(this);
    public final StatusRefresher refresher = new StatusRefresher(this);
    public RemoteKeyListener keyWatcher;
    public WindowManager windowManager;
    /**
     * Non-null exactly while the panel is attached to the window manager, so toggleOverlay and
     * onDestroy use it as the shown flag.
     */
    public TextView infoText;
    /** Overlay state kept between frames by StatusUpdateTask 1. */
    public long lastSnapshot, cpuTotal, cpuIdle, netBytes, netTime;
    /**
     * Shown as "n/a" until the first frame fills them in.
     */
    public String cpuText = "n/a", tempText = "n/a", netText = "n/a";

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service is only driven through start intents and
        // broadcasts.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        bootState.text = "";
        NotificationManager manager = getSystemService(NotificationManager.class);
        // The channel must exist before a notification on "rtg2_overlay" is posted.
        manager.createNotificationChannel(new NotificationChannel("rtg2_overlay", "NORTHWAVE G2 overlay", NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(this, "rtg2_overlay")
                .setSmallIcon(android.R.drawable.stat_sys_warning)
                .setContentTitle("NORTHWAVE G2 Modifier")
                .setContentText("Overlay and Power service")
                .setOngoing(true)
                .build();
        // Promotes the service to the foreground with notification id 804.
        startForeground(804, notification);

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        keyWatcher = new RemoteKeyListener(this);
        // Start the physical key watcher thread once
        synchronized (keyWatcher) {
            // The thread reference is stored so onDestroy can interrupt and clear it under the
            // same lock.
            if (!keyWatcher.running) {
                keyWatcher.running = true;
                (keyWatcher.thread = new Thread(new StatusUpdateTask(keyWatcher, 3), "rtg2-physical-key-watcher")).start();
            }
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("info.syvolix.g2modifier.action.TOGGLE_OVERLAY");
        filter.addAction("info.syvolix.g2modifier.TOGGLE_OVERLAY");
        filter.addAction("info.syvolix.g2modifier.POWER_MENU");
        filter.addAction("info.syvolix.g2modifier.TEST_LOCAL_ADB");
        filter.addAction("info.syvolix.g2modifier.GLOBAL_POWER_DIALOG");
        filter.addAction("info.syvolix.g2modifier.TAKE_SCREENSHOT");
        filter.addAction("info.syvolix.g2modifier.NAVIGATE_REMOTE_BUTTONS");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. Both toggle spellings
        // are accepted, matching onStartCommand.
        registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        handler.post(refresher);
    }

    @Override
    public void onDestroy() {
        // A null token drops every pending callback, including a queued boot start, so nothing
        // fires after destruction.
        handler.removeCallbacksAndMessages(null);
        RemoteKeyListener watcher = keyWatcher;
        if (watcher != null) {
            // The flag is cleared, the connection is closed and the thread is interrupted, all
            // under the monitor that onCreate used to start it.
            synchronized (watcher) {
                watcher.running = false;
                watcher.disconnect();
                if (watcher.thread != null) watcher.thread.interrupt();
                watcher.thread = null;
            }
        }
        // The view must be removed explicitly, or the window would outlive the service.
        if (infoText != null) windowManager.removeView(infoText);
        executor.shutdownNow();
        try {
            // Any failure here is swallowed so that stopForeground and super.onDestroy still run.
            unregisterReceiver(receiver);
        } catch (RuntimeException ignored) {}
        stopForeground(STOP_FOREGROUND_REMOVE);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent, which leaves action null so that no branch
        // matches.
        String action = intent == null ? null : intent.getAction();
        if ("info.syvolix.g2modifier.action.TOGGLE_OVERLAY".equals(action) || "info.syvolix.g2modifier.TOGGLE_OVERLAY".equals(action)) {
            toggleOverlay();
        }
        if ("info.syvolix.g2modifier.POWER_MENU".equals(action)) showPowerMenu();
        if ("info.syvolix.g2modifier.action.BOOT_COMPLETED".equals(action)) {
            // A BOOT_COUNT of 7 yields "boot-7", and a missing setting yields "boot--1".
            String token = "boot-" + Settings.Global.getInt(getContentResolver(), Settings.Global.BOOT_COUNT, -1);
            boolean scheduled = false;
            // Schedule the delayed start at most once per boot token
            synchronized (bootState) {
                // A new token resets both flags; a repeated broadcast with the same token leaves
                // them, so a second schedule is skipped.
                if (!token.equals(bootState.text)) {
                    bootState.text = token;
                    bootState.queued = false;
                    bootState.running = false;
                }
                if (!bootState.queued && !bootState.running) {
                    bootState.queued = true;
                    // After 30000 ms, the main handler runs OverlayTask mode 0 wrapped in a
                    // CommandTask that holds bootState.
                    handler.postDelayed(new CommandTask(bootState, new OverlayTask(this, 0), 0), 30000L);
                    scheduled = true;
                }
            }
            Log.i("TZ-RTG2-AUTOSTART", "scheduled=" + scheduled + " token=" + token + " delayMs=30000");
        }
        return START_STICKY;
    }

    public void showPowerMenu() {
        try {
            // NEW_TASK is required when starting an activity from a service; CLEAR_TOP with
            // SINGLE_TOP reuses an open menu instead of stacking another.
            startActivity(new Intent(this, PowerMenuActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            Log.i("TZ-RTG2-KEYS", "action=RED power-menu=opened");
        } catch (RuntimeException exception) {
            Log.e("TZ-RTG2-POWER", "Direct menu launch failed", exception);
            // If the direct launch throws, mode 2 of OverlayTask is tried on the worker thread.
            executor.execute(new OverlayTask(this, 2));
        }
    }

    public void toggleOverlay() {
        // A second call hides the panel and returns without rebuilding it.
        if (infoText != null) {
            windowManager.removeView(infoText);
            infoText = null;
            Log.i("TZ-RTG2-KEYS", "action=YELLOW overlay=hidden");
            return;
        }
        infoText = new TextView(this);
        infoText.setTextColor(Color.WHITE);
        infoText.setTextSize(15);
        infoText.setTypeface(Typeface.MONOSPACE);
        infoText.setPadding(22, 14, 22, 14);
        // ARGB colour with alpha 0xD9 (217/255, about 85% opaque) over a dark tint.
        infoText.setBackgroundColor(0xD911171A);
        infoText.setText("NORTHWAVE · G2\nReading system data…");
        // Not-focusable and not-touchable let keys and touches pass to the app underneath; the
        // application-overlay type needs the draw-over-apps permission.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
        // With END gravity, x counts from the right edge, so the panel sits 32 px in from the
        // top-right corner.
        params.gravity = Gravity.TOP | Gravity.END;
        params.x = 32;
        params.y = 32;
        windowManager.addView(infoText, params);
        Log.i("TZ-RTG2-KEYS", "action=YELLOW overlay=shown");
    }
}
