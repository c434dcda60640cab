/*
 * Robolectric tests of MainActivity's launch. Without a trusted pairing provider, it shows the
 * reason and a Retry button. It deletes files under the cache's smb folder that are older than the
 * app's last update, doing so once and recording it in a "maintenance" preference. A symbolic link
 * leading out of the cache stops the cleanup without setting that preference.
 */
package info.syvolix.tvsmbmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final long UPDATED_AT = 1_700_000_000_000L;

    /**
     * Writes 100 bytes at the path, creating its folders, then sets its modification time for
     * comparison with the update time.
     */
    private static File file(File dir, String name, long modified) throws Exception {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[100]);
        file.setLastModified(modified);
        return file;
    }

    private static boolean cleanupDone(Application app) {
        return app.getSharedPreferences("maintenance", Context.MODE_PRIVATE).getBoolean("stream_cache_cleanup_132", false);
    }

    private static Application updatedApp() {
        Application app = RuntimeEnvironment.getApplication();
        // Sets the package's lastUpdateTime, the cutoff that file times are judged against.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).lastUpdateTime = UPDATED_AT;
        return app;
    }

    @Test
    public void startWithoutATrustedPairingProviderShowsTheReasonAndRetry() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Nas.idle(activity.executor);
        ViewGroup status = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Pairing check failed.\n\nThe pairing provider is missing or not trusted.", ((TextView) status.getChildAt(2)).getText().toString());
        assertEquals("Retry", ((TextView) status.getChildAt(4)).getText().toString());
    }

    @Test
    public void launchDeletesCacheFilesOlderThanTheUpdateOnce() throws Exception {
        Application app = updatedApp();
        File cache = new File(app.getCacheDir(), "smb");
        // One file a second before the cutoff and one a second after. The older goes, along with
        // its emptied folder, while the newer stays.
        File old = file(cache, "a/old.bin", UPDATED_AT - 1000);
        File fresh = file(cache, "b/new.bin", UPDATED_AT + 1000);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(old.exists());
        assertFalse(old.getParentFile().exists());
        assertTrue(fresh.exists());
        assertTrue(cleanupDone(app));

        // With the flag set, a second launch leaves an equally old file alone, so the cleanup runs
        // a single time.
        File later = file(cache, "c/old.bin", UPDATED_AT - 1000);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(later.exists());
    }

    @Test
    public void linkOutOfTheCacheStopsTheCleanupUntilTheNextLaunch() throws Exception {
        Application app = updatedApp();
        File outside = file(app.getFilesDir(), "keep.bin", UPDATED_AT - 1000);
        File cache = new File(app.getCacheDir(), "smb");
        cache.mkdirs();
        // The link sits in the cache but points at an old file in the files folder. That file must
        // survive, and the flag staying false lets a later launch try again.
        Files.createSymbolicLink(new File(cache, "link").toPath(), outside.toPath());
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(outside.exists());
        assertFalse(cleanupDone(app));
    }
}
