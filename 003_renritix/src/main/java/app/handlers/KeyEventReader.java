/*
 * Turns text lines of input events into remote-button actions for the overlay service.
 * handleKeyEvent keeps only key-down lines for the red or yellow key and drops a repeat of the
 * same key within 650 ms. It posts a ShellActionTask with the key name to the service's main
 * handler. The adb connection and socket sit in volatile fields and are closed together by
 * closeConnections.
 */
package app.handlers;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.tananaev.adblib.AdbConnection;

import info.syvolix.steshmodifier.InfoOverlayService;

import java.net.Socket;
import java.util.HashMap;
import java.util.Locale;

public final class KeyEventReader {
    public final Context context;
    public final MainActivityWorker holder;
    public final HashMap lastPressTimes = new HashMap();
    public volatile boolean running;
    public volatile Socket socket;
    public Thread thread;
    public volatile AdbConnection connection;

    public KeyEventReader(InfoOverlayService service, MainActivityWorker holder) {
        this.context = service.getApplicationContext();
        this.holder = holder;
    }

    /**
     * Synchronized so two closes cannot interleave. Each close is tried on its own, so a failing
     * connection still lets the socket close, and both fields always end null.
     */
    public final synchronized void closeConnections() {
        try {
            if (this.connection != null) this.connection.close();
        } catch (Exception ignored) {
        }
        try {
            if (this.socket != null) this.socket.close();
        } catch (Exception ignored) {
        }
        this.connection = null;
        this.socket = null;
    }

    public final void handleKeyEvent(String line) {
        // Upper-casing with Locale.US makes matching case-insensitive without locale-specific case
        // rules.
        String upper = line.toUpperCase(Locale.US);
        if (!upper.contains("EV_KEY") || !upper.contains("DOWN")) return;
        String key = null;
        // Red is checked first, so a line naming both keys yields RED.
        if (upper.contains("KEY_PROG_RED") || upper.contains("KEY_RED")) {
            key = "RED";
        }
        if (key == null && (upper.contains("KEY_PROG_YELLOW") || upper.contains("KEY_YELLOW"))) {
            key = "YELLOW";
        }
        if (key == null) return;
        long now = SystemClock.elapsedRealtime();
        // Ignore repeated presses of the same key within 650 ms
        synchronized (lastPressTimes) {
            Long lastTime = (Long) this.lastPressTimes.get(key);
            // Example: RED at 1000 ms is stored. RED at 1400 ms gives 400, below 650, and is
            // dropped without updating the time. RED at 1700 ms passes.
            if (lastTime != null && now - lastTime < 650L) return;
            this.lastPressTimes.put(key, now);
        }
        Log.i("TZ-RTG2-KEYS", "physical key=" + key);
        // holder.context must be the InfoOverlayService, or this cast throws.
        InfoOverlayService service = (InfoOverlayService) this.holder.context;
        service.mainHandler.post(new ShellActionTask(service, key, 2));
    }
}
