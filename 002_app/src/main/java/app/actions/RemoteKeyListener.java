/*
 * Turns text lines describing input events into debounced RED and YELLOW key presses for
 * InfoOverlayService. handleLine keeps only key-down lines, maps them to a color, drops quick
 * repeats and posts a CommandTask to the service's handler. disconnect tears down the ADB
 * connection and socket held in the volatile fields.
 */
package app.actions;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import info.syvolix.g2modifier.InfoOverlayService;

import com.tananaev.adblib.AdbConnection;

import java.net.Socket;
import java.util.HashMap;
import java.util.Locale;

public final class RemoteKeyListener {
    /**
     * Last accepted press time per key name, in elapsedRealtime milliseconds, guarded by
     * synchronizing on the map itself.
     */
    public final HashMap lastPressTimes = new HashMap();
    public final Context context;
    public final InfoOverlayService serviceRef;
    public Thread thread;
    public volatile boolean running;
    public volatile Socket socket;
    public volatile AdbConnection connection;

    public RemoteKeyListener(InfoOverlayService overlayService) {
        this.context = overlayService.getApplicationContext();
        this.serviceRef = overlayService;
    }

    /**
     * Closes the ADB connection before the socket. Each close swallows its own failure so the other still
     * runs, and both fields end up null.
     */
    public final synchronized void disconnect() {
        try {
            if (this.connection != null) {
                this.connection.close();
            }
        } catch (Exception ignored) {}
        try {
            if (this.socket != null) {
                this.socket.close();
            }
        } catch (Exception ignored) {}
        this.connection = null;
        this.socket = null;
    }

    public final void handleLine(String line) {
        // Uppercasing with Locale.US makes the matches case-insensitive whatever the device
        // locale.
        String upper = line.toUpperCase(Locale.US);
        if (!upper.contains("EV_KEY") || !upper.contains("DOWN")) {
            return;
        }

        String key = null;
        // RED is tested first, so a line naming both colors yields RED.
        if (upper.contains("KEY_PROG_RED") || upper.contains("KEY_RED")) {
            key = "RED";
        } else if (upper.contains("KEY_PROG_YELLOW") || upper.contains("KEY_YELLOW")) {
            key = "YELLOW";
        }

        if (key == null) {
            return;
        }

        // ignore repeats of the same key within 650 ms
        long now = SystemClock.elapsedRealtime();
        // elapsedRealtime is monotonic, so clock changes do not move the window. The time is
        // stored only for accepted presses: with RED at 0, 400 and 700 ms, 400 is dropped and 700
        // passes because 700 - 0 is at least 650.
        synchronized (this.lastPressTimes) {
            Long last = (Long)this.lastPressTimes.get(key);
            if (last != null && now - last < 650L) {
                return;
            }
            this.lastPressTimes.put(key, now);
        }

        Log.i("TZ-RTG2-KEYS", "physical key=" + key);
        InfoOverlayService overlayService = this.serviceRef;
        // The key is handed to the service's handler as CommandTask mode 2.
        overlayService.handler.post(new CommandTask(overlayService, key, 2));
    }
}
