/*
 * Runs as a foreground service that owns an on-screen text overlay, a physical-key watcher thread,
 * a broadcast receiver for overlay and power actions, and a refresh task posted on the main
 * thread. onCreate sets these up in order: notification and startForeground first, then the window
 * manager, the key watcher, receiver registration, and finally the first post of the refresh task.
 * onDestroy tears them down. onStartCommand maps intent actions to toggling the overlay, opening
 * the power menu, or scheduling one delayed start per boot. The static helpers turn free-form
 * audio and HDR strings into short labels and read system properties through getprop.
 */
package info.syvolix.steshmodifier;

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
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.handlers.BackgroundTask;
import app.handlers.KeyEventReader;
import app.handlers.MainActivityWorker;
import app.handlers.OverlayActionReceiver;
import app.handlers.OverlayTask;
import app.handlers.PeriodicRefreshTask;
import app.handlers.ShellActionTask;
import app.handlers.TaskState;

public final class InfoOverlayService extends Service {
    /**
     * Main-looper handler for the refresh task and the delayed boot task; onDestroy clears every
     * callback posted to it in one call.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Single worker thread, so submitted tasks such as the power-menu fallback run one at a time
     * in order; onDestroy interrupts it with shutdownNow.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Guards the boot autostart; its token starts empty and blank tokens are skipped, so the first
     * accepted token always differs and resets the flags.
     */
    public final TaskState bootState;
    public KeyEventReader keyWatcher;
    public WindowManager windowManager;
    public TextView overlayView;
    public boolean audioSectionRead;
    public final OverlayActionReceiver receiver;
    public String cpuText;
    public String temperatureText;
    public String hdrStatus;
    public String mixerFormat;
    public String netSpeedText;
    public String spdifFormat;
    public String kodiCodec;
    public final PeriodicRefreshTask refreshTask;
    public long lastSnapshotMillis;
    public long lastNetBytes;
    public long lastLogMillis;
    public long lastCpuTotal;
    public long lastCpuIdle;
    public long lastNetMillis;

    /**
     * Text fields start at "n/a", the same placeholder the normalizers return for missing input,
     * so unset and unknown values look alike.
     */
    public InfoOverlayService() {
        TaskState state = new TaskState();
        state.token = "";
        bootState = state;
        cpuText = "n/a";
        temperatureText = "n/a";
        hdrStatus = "n/a";
        mixerFormat = "n/a";
        netSpeedText = "n/a";
        spdifFormat = "n/a";
        kodiCodec = "n/a";
        // Receiver and refresh task both get this service before onCreate registers the one and
        // posts the other.
        receiver = new OverlayActionReceiver(this);
        refreshTask = new PeriodicRefreshTask(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager manager = getSystemService(NotificationManager.class);
        // The channel id must match the one given to Notification.Builder below; low importance
        // keeps the persistent notification silent.
        NotificationChannel channel = new NotificationChannel("rtg2_overlay", "EXAMPLECO RT-G2 overlay", NotificationManager.IMPORTANCE_LOW);
        manager.createNotificationChannel(channel);
        Notification notification = new Notification.Builder(this, "rtg2_overlay")
                .setSmallIcon(android.R.drawable.stat_sys_warning)
                .setContentTitle("EXAMPLECO Modifier RT-G2")
                .setContentText("Overlay and Power service")
                .setOngoing(true)
                .build();
        // Promotes the service to foreground before other setup; 804 is the notification id, and
        // stopForeground in onDestroy removes it.
        startForeground(804, notification);

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        keyWatcher = new KeyEventReader(this, new MainActivityWorker(this));
        // Start the physical key watcher thread once
        synchronized (keyWatcher) {
            // running is checked and set under the watcher's lock, the same lock onDestroy takes
            // to clear it, so a repeated check cannot start a second thread.
            if (!keyWatcher.running) {
                keyWatcher.running = true;
                (keyWatcher.thread = new Thread(new BackgroundTask(keyWatcher, 3), "rtg2-physical-key-watcher")).start();
            }
        }

        // Both the long and the short TOGGLE_OVERLAY spellings are accepted, matching the two
        // names onStartCommand checks.
        IntentFilter filter = new IntentFilter();
        filter.addAction("info.syvolix.steshmodifier.action.TOGGLE_OVERLAY");
        filter.addAction("info.syvolix.steshmodifier.TOGGLE_OVERLAY");
        filter.addAction("info.syvolix.steshmodifier.POWER_MENU");
        filter.addAction("info.syvolix.steshmodifier.TEST_LOCAL_ADB");
        filter.addAction("info.syvolix.steshmodifier.GLOBAL_POWER_DIALOG");
        filter.addAction("info.syvolix.steshmodifier.TAKE_SCREENSHOT");
        filter.addAction("info.syvolix.steshmodifier.NAVIGATE_REMOTE_BUTTONS");
        // The flags overload exists from API 33; RECEIVER_NOT_EXPORTED stops other apps'
        // broadcasts reaching the receiver, while older releases use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
        // First refresh runs as soon as the main looper is free.
        mainHandler.post(refreshTask);
    }

    @Override
    public void onDestroy() {
        // Clears pending refresh and delayed boot callbacks first so none runs against the watcher
        // or views torn down below.
        mainHandler.removeCallbacksAndMessages(null);
        KeyEventReader watcher = keyWatcher;
        if (watcher != null) {
            // Stops under the same lock used at start: clear running, close connections, interrupt
            // the thread, then drop the reference.
            synchronized (watcher) {
                watcher.running = false;
                watcher.closeConnections();
                Thread thread = watcher.thread;
                if (thread != null) {
                    thread.interrupt();
                }
                watcher.thread = null;
            }
        }
        // The overlay window is removed only when shown; otherwise it would stay attached after
        // the service is gone.
        if (overlayView != null) {
            windowManager.removeView(overlayView);
        }
        executor.shutdownNow();
        // unregisterReceiver throws IllegalArgumentException if onCreate never reached
        // registration; that case is ignored.
        try {
            unregisterReceiver(receiver);
        } catch (RuntimeException ignored) {}
        stopForeground(STOP_FOREGROUND_REMOVE);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent arrives on a sticky restart, so every check tests it; an intent has one
        // action, so at most one branch runs.
        if (intent != null && ("info.syvolix.steshmodifier.action.TOGGLE_OVERLAY".equals(intent.getAction()) || "info.syvolix.steshmodifier.TOGGLE_OVERLAY".equals(intent.getAction()))) {
            toggleOverlay();
        }
        if (intent != null && "info.syvolix.steshmodifier.POWER_MENU".equals(intent.getAction())) {
            launchPowerMenu();
        }
        if (intent != null && "info.syvolix.steshmodifier.action.BOOT_COMPLETED".equals(intent.getAction())) {
            // Token from the global boot count, or -1 if unavailable; e.g. boot count 12 gives
            // "boot-12", so repeated intents in one boot share a token.
            String token = "boot-" + Settings.Global.getInt(getContentResolver(), Settings.Global.BOOT_COUNT, -1);
            OverlayTask bootTask = new OverlayTask(this, 0);
            boolean scheduled;
            // Schedule the delayed start at most once per boot token
            synchronized (bootState) {
                scheduled = false;
                if (token != null && !token.trim().isEmpty()) {
                    String trimmed = token.trim();
                    // A new token starts a fresh boot cycle: pending and claimed reset so the task
                    // can be scheduled again.
                    if (!trimmed.equals(bootState.token)) {
                        bootState.token = trimmed;
                        bootState.pending = false;
                        bootState.claimed = false;
                    }
                    // Schedules only if nothing is pending or claimed for this token; e.g. a
                    // second intent for "boot-12" within 30 s finds pending true and schedules
                    // nothing.
                    if (!bootState.pending && !bootState.claimed) {
                        bootState.pending = true;
                        // The boot task runs after 30000 ms through a wrapper that receives
                        // bootState.
                        mainHandler.postDelayed(new ShellActionTask(bootState, bootTask, 0), 30000L);
                        scheduled = true;
                    }
                }
            }
            Log.i("TZ-RTG2-AUTOSTART", "scheduled=" + scheduled + " token=" + token + " delayMs=30000");
        }
        // START_STICKY asks the system to recreate the service after it is killed, with a possibly
        // null intent.
        return START_STICKY;
    }

    /**
     * Starting an activity from a service needs FLAG_ACTIVITY_NEW_TASK; CLEAR_TOP with SINGLE_TOP
     * reuses an existing menu instead of stacking another. A launch failure hands a fallback task
     * to the executor instead of throwing.
     */
    public void launchPowerMenu() {
        try {
            startActivity(new Intent(this, PowerMenuActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            Log.i("TZ-RTG2-KEYS", "action=RED power-menu=opened");
        } catch (RuntimeException exception) {
            Log.e("TZ-RTG2-POWER", "Direct menu launch failed", exception);
            executor.execute(new OverlayTask(this, 2));
        }
    }

    /**
     * overlayView being non-null means shown: it is removed and nulled; otherwise a new view is
     * built and added. It touches views, so it must run on the main thread.
     */
    public void toggleOverlay() {
        if (overlayView != null) {
            windowManager.removeView(overlayView);
            overlayView = null;
            Log.i("TZ-RTG2-KEYS", "action=YELLOW overlay=hidden");
            return;
        }
        overlayView = new TextView(this);
        overlayView.setTextColor(Color.WHITE);
        overlayView.setTextSize(15);
        overlayView.setTypeface(Typeface.MONOSPACE);
        overlayView.setPadding(22, 14, 22, 14);
        // Alpha 0xD9 is 217 of 255, about 85% opacity.
        overlayView.setBackgroundColor(0xD911171A);
        overlayView.setText("EXAMPLECO RT-G2\nReading system data…");
        // TYPE_APPLICATION_OVERLAY needs the draw-over-other-apps permission; NOT_FOCUSABLE and
        // NOT_TOUCHABLE let keys and touches pass to the app underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
        // With END gravity x is measured from the right edge, so the box sits 32 px in from the
        // top-right corner.
        params.gravity = Gravity.TOP | Gravity.END;
        params.x = 32;
        params.y = 32;
        windowManager.addView(overlayView, params);
        Log.i("TZ-RTG2-KEYS", "action=YELLOW overlay=shown");
    }

    /**
     * Uppercases and turns underscores into hyphens, then tests from most to least specific; e.g.
     * "E_AC3" becomes "E-AC3", which also contains "AC3" and would read as Dolby Digital if that
     * check came first. "TRUEHD_ATMOS" yields "Dolby Atmos" since Atmos is tested before TrueHD.
     * Unmatched text is returned trimmed in its original case.
     */
    public static String normalizeAudioFormat(String raw) {
        if (raw == null || raw.trim().isEmpty()) return "n/a";
        String value = raw.toUpperCase(Locale.US).replace('_', '-');
        if (value.contains("ATMOS") || value.contains("JOC")) return "Dolby Atmos";
        if (value.contains("TRUEHD")) return "Dolby TrueHD";
        if (value.startsWith("MAT") || value.contains(" MAT") || value.contains("-MAT")) return "Dolby MAT";
        if (value.contains("DTS-HD-MA") || value.contains("DTS-HD MA") || value.contains("DTSHDMA")) return "DTS-HD MA";
        if (value.contains("DTS-HD") || value.contains("DTSHD")) return "DTS-HD";
        if (value.contains("DTS") || value.equals("DCA")) return "DTS";
        if (value.contains("AC4") || value.contains("AC-4")) return "Dolby AC-4";
        if (value.contains("EAC3") || value.contains("E-AC3") || value.contains("E-AC-3") || value.contains("DD+") || value.contains("DOLBY-DIGITAL-PLUS")) return "Dolby Digital+";
        if (value.contains("AC3") || value.contains("AC-3") || value.contains("DOLBY DIGITAL") || value.contains("DOLBY-DIGITAL")) return "Dolby Digital";
        if (value.contains("IEC61937") || value.contains("IEC-61937") || value.contains("BITSTREAM") || value.contains("PASSTHROUGH")) return "PASSTHROUGH";
        if (value.contains("PCM")) return "PCM";
        if (value.contains("AUTO")) return "AUTO";
        // Pure digits and spaces, e.g. "12", give "n/a" instead of passing through as a label.
        if (value.matches("[0-9\\s]+")) return "n/a";
        return raw.trim();
    }

    /**
     * Lowercases and maps underscores to hyphens; e.g. "DolbyVision_LowLatency" becomes
     * "dolbyvision-lowlatency" and yields "Dolby Vision LL" because that test precedes plain Dolby
     * Vision. \bdv\b matches a standalone "dv" but not "dvb". Unmatched input gives "n/a", not the
     * raw text.
     */
    public static String normalizeHdrFormat(String raw) {
        if (raw == null || raw.trim().isEmpty()) return "n/a";
        String value = raw.toLowerCase(Locale.US).replace('_', '-');
        if (value.contains("dolbyvision-lowlatency") || value.contains("dolby vision low") || value.contains("lldv")) return "Dolby Vision LL";
        if (value.contains("dolbyvision") || value.contains("dolby vision") || value.matches(".*\\bdv\\b.*")) return "Dolby Vision";
        if (value.contains("hdr10plus") || value.contains("hdr10+") || value.contains("vsif")) return "HDR10+";
        if (value.contains("st2084") || value.contains("hdr10")) return "HDR10";
        if (value.contains("hlg")) return "HLG";
        if (value.contains("sdr") || value.equals("0") || value.contains("none")) return "SDR";
        return "n/a";
    }

    /**
     * Returns the first line getprop prints, trimmed; no output, a blank line or any exception
     * gives fallback. It blocks until that line is read.
     */
    public static String readSystemProperty(String name, String fallback) {
        try {
            Process process = new ProcessBuilder("getprop", name).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String value = reader.readLine();
                return value == null || value.trim().isEmpty() ? fallback : value.trim();
            }
        } catch (Exception exception) {
            return fallback;
        }
    }

}
