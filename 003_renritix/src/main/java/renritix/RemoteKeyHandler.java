/*
 * Turns text lines from a key-event stream into RED or YELLOW actions and posts them to the
 * overlay service's main handler as UiUpdateTask code 0. A per-colour timestamp map, locked on
 * itself, drops quick repeats. The volatile socket and reader are shared across threads, and
 * disconnect closes and clears them.
 */
package renritix;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import info.syvolix.steshmodifier.InfoOverlayService;

import java.net.Socket;
import java.util.HashMap;
import java.util.Locale;

public final class RemoteKeyHandler {
    public final Context context;
    public final ContextHolder host;
    /**
     * Raw map from action name to the elapsedRealtime, in milliseconds, of that action's last
     * accepted press.
     */
    public final HashMap lastPressTimes = new HashMap();
    public volatile Socket socket;
    public volatile adb.AdbConnection reader;
    public Thread thread;
    public volatile boolean connected;

    public RemoteKeyHandler(InfoOverlayService service, ContextHolder host) {
        this.context = service.getApplicationContext();
        this.host = host;
    }

    public void handleKeyLine(String line) {
        // Matching is case-insensitive: the line is upper-cased with Locale.US, and only lines
        // containing both EV_KEY and DOWN go any further.
        String upper = line.toUpperCase(Locale.US);
        if (!upper.contains("EV_KEY") || !upper.contains("DOWN")) return;
        String action = null;
        // PROG-prefixed and plain key names map to the same action, and red is checked before
        // yellow.
        if (upper.contains("KEY_PROG_RED") || upper.contains("KEY_RED")) action = "RED";
        else if (upper.contains("KEY_PROG_YELLOW") || upper.contains("KEY_YELLOW")) action = "YELLOW";
        if (action == null) return;
        long now = SystemClock.elapsedRealtime();
        // Ignore repeats of the same colour key within 650 ms.
        synchronized (lastPressTimes) {
            Long last = (Long) lastPressTimes.get(action);
            // Example: a RED press at 10,000 ms is accepted, one at 10,400 ms is dropped, and one
            // at 10,700 ms is accepted and becomes the new reference. Dropped presses never update
            // the stored time.
            if (last != null && now - last < 650L) return;
            lastPressTimes.put(action, now);
        }
        // host.context must be the InfoOverlayService, because it is cast to reach the main
        // handler that receives the UI task.
        Log.i("TZ-RTG2-KEYS", "physical key=" + action);
        ((InfoOverlayService) host.context).mainHandler.post(new UiUpdateTask((InfoOverlayService) host.context, action, 0));
    }

    /**
     * Closes the reader before the socket, swallowing each close error so both closes are
     * attempted, then nulls both fields. The method is synchronized, so concurrent calls cannot
     * interleave.
     */
    public synchronized void disconnect() {
        try {
            if (reader != null) reader.close();
        } catch (Exception ignored) {
        }
        try {
            if (socket != null) socket.close();
        } catch (Exception ignored) {
        }
        reader = null;
        socket = null;
    }
}
