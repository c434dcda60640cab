package info.syvolix.tvsmbmanager;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import app.nas.ErrorResponse;
import app.nas.NasTask;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;

import org.robolectric.Robolectric;

/** Test helpers: the loopback samba of src/test/samba, and the app's screens behind pairing. */
final class Nas {
    static final String HOST = "127.0.0.1", PORT = "14455", USER = "nasuser", PASSWORD = "nas-secret";

    /** Starts src/test/samba/start unless its smbd already listens; it resets the share files. */
    static void server() throws Exception {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(HOST, Integer.parseInt(PORT)), 1000);
            return;
        } catch (Exception notRunning) {
            Process start = new ProcessBuilder("sh", "src/test/samba/start").inheritIO().start();
            if (start.waitFor() != 0) throw new IllegalStateException("smbd did not start");
        }
    }

    /** The shares' files as smbd serves them. */
    static File share(String name) { return new File("target/samba/shares/" + name); }

    /** MainActivity after its own (denied) pairing check, then handed a granted result. */
    static MainActivity mainScreen() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(activity.executor);
        new NasTask(activity, new ErrorResponse("", true), 0).run();
        return activity;
    }

    /** Clicks a view and runs what the click posted to the UI thread (dialog buttons post). */
    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the tasks queued on an executor, then runs what they posted to the UI thread. */
    static void idle(ExecutorService executor) throws Exception {
        executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
