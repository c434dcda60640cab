package info.syvolix.tvsmbmanager;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import app.nas.ErrorResponse;
import app.nas.NasTask;
import app.nas.PairingAuthorizer;
import app.nas.SmbProfile;

import java.io.File;
import java.util.concurrent.ExecutorService;

import org.robolectric.Robolectric;

/** Test helpers: the loopback samba of src/test/samba, and the app's screens behind pairing. */
final class Nas {
    static final String HOST = "127.0.0.1", PORT = "14455", USER = "nasuser", PASSWORD = "nas-secret";

    /** Runs src/test/samba/start: fresh share files, and smbd unless it already listens. */
    static void server() throws Exception {
        Process start = new ProcessBuilder("sh", "src/test/samba/start").inheritIO().start();
        if (start.waitFor() != 0) throw new IllegalStateException("smbd did not start");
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

    /** The cached pairing grant that a granted check leaves (test code only); revoke() clears it. */
    static void grant() { PairingAuthorizer.authorizedUntil = SystemClock.elapsedRealtime() + 600_000L; }
    static void revoke() { PairingAuthorizer.authorizedUntil = 0; }

    /** A saved share on the loopback samba: the private share with its user, or the guest one. */
    static SmbProfile profile(boolean guest) {
        return guest ? new SmbProfile("", HOST + ":" + PORT, "public", "AUTO", true, "", "guest", "")
            : new SmbProfile("", HOST + ":" + PORT, "private", "AUTO", false, "", USER, PASSWORD);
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
