/*
 * Tests UpdateActivity and the download path against a local HTTP server started as a python3
 * process over a temporary folder. setUp copies a bundled APK into the served downloads folder,
 * reads the port from the server's first output line and stores the list URL in the updates
 * preferences. check() writes the JSON list and waits for the activity to show it. entry() gives
 * every entry size 3122 and a hash of 32 repeated ab pairs. The tests follow entries through
 * listing, confirmation, download, the hash and install checks and the installer intent.
 */
package info.syvolix.g2modifier;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.Button;

import app.actions.DeviceUtils;
import app.actions.DownloadTask;
import app.actions.UpdateDetails;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Update screen against the update-server stand-in (stubs/updates). */
@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {
    /**
     * Relative to the module directory; the same archive is served under several names and hashed
     * below.
     */
    static final String STESH = "src/main/assets/payload/rtg2/apps/STESH.apk";
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Started fresh for each test and destroyed, then awaited, in tearDown so no server outlives
     * its test.
     */
    Process server;
    Path folder;
    String base;

    @Before
    public void setUp() throws Exception {
        folder = Files.createTempDirectory("updates");
        Files.createDirectories(folder.resolve("rt-g2/downloads"));
        Files.copy(Paths.get(STESH), folder.resolve("rt-g2/downloads/stesh.apk"));
        server = new ProcessBuilder("python3", "../stubs/updates/server.py", folder.toString()).start();
        base = "http://127.0.0.1:" + new BufferedReader(new InputStreamReader(server.getInputStream())).readLine().split(" ")[1] + "/rt-g2/";
        // commit writes synchronously, so the activity built later reads this list URL.
        app.getSharedPreferences("updates", 0).edit().putString("list_url", base + "g2-modifier.json").commit();
    }

    @After
    public void tearDown() throws Exception {
        server.destroy();
        server.waitFor();
    }

    /**
     * The version name is the version code plus .0, so 5 gives 5.0; the English changelog reads
     * Fixes plus the id, which the listing test looks for.
     */
    String entry(String id, String packageName, String signer, int versionCode, String url) {
        return "{\"id\":\"" + id + "\",\"packageName\":\"" + packageName + "\",\"signerSha256\":\"" + signer + "\",\"versionCode\":" + versionCode
                + ",\"versionName\":\"" + versionCode + ".0\",\"size\":3122,\"url\":\"" + url + "\",\"sha256\":\"" + "ab".repeat(32)
                + "\",\"changelog\":{\"ru\":\"Исправления\",\"uk\":\"Виправлення\",\"en\":\"Fixes " + id + "\"}}";
    }

    UpdateActivity check(String... entries) throws Exception {
        // The list file is overwritten on each call, so a second check() sees only its own
        // entries.
        Files.write(folder.resolve("rt-g2/g2-modifier.json"), ("[" + String.join(",", entries) + "]").getBytes(StandardCharsets.UTF_8));
        UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        // Waits for more than one child, which the loaded list and the error page both reach.
        Box.until(() -> activity.listLayout.getChildCount() > 1);
        return activity;
    }

    /**
     * The modifier's version is a parameter so one call can be newer than the running app and
     * another equal to it.
     */
    UpdateActivity checkThree(int modifierVersion) throws Exception {
        String signer = DeviceUtils.PRODUCTION_SIGNER;
        // The middle entry's signer is written in colon-separated form, unlike the other two.
        return check(entry("modifier", "info.syvolix.g2modifier", signer, modifierVersion, base + "downloads/modifier.apk"),
                entry("stesh", "ua.quamedex.app", "2D:6D:8A:CD:6F:37:52:A0:C2:8E:A3:46:55:17:E9:31:57:E7:4B:F6:9C:B2:48:A6:3B:40:6E:6A:28:59:08:62", 2144, base + "downloads/stesh.apk"),
                entry("vision", "info.syvolix.g2svision", signer, 5, base + "downloads/vision.apk"));
    }

    @Test
    public void listsTheThreeEntriesAndOffersOnlyNewerOnes() throws Exception {
        PackageInfo stesh = new PackageInfo();
        stesh.packageName = "ua.quamedex.app";
        stesh.setLongVersionCode(2144);
        // The stesh package is installed at 2144, the same code the list offers, so its row shows
        // UP TO DATE.
        shadowOf(app.getPackageManager()).installPackage(stesh);
        UpdateActivity activity = checkThree(3);
        // Three entry rows plus one more child.
        assertEquals(4, activity.listLayout.getChildCount());
        assertTrue(Box.find(activity.listLayout.getChildAt(0), "DOWNLOAD AND INSTALL").isEnabled());
        // The running modifier is installed as 1.0 (1), so listed version 3 is newer and offered.
        assertTrue(Box.find(activity.listLayout.getChildAt(0), "Installed: 1.0 (1)") != null);
        assertFalse(Box.find(activity.listLayout.getChildAt(1), "UP TO DATE").isEnabled());
        assertTrue(Box.find(activity.listLayout.getChildAt(2), "DOWNLOAD AND INSTALL").isEnabled());
        // Nothing is installed for this package, so any listed version is offered.
        assertTrue(Box.find(activity.listLayout.getChildAt(2), "Installed: not installed") != null);
        assertTrue(Box.find(activity.listLayout.getChildAt(2), "Fixes vision") != null);

        // Confirmed download of a newer entry: fetched, then refused by the pinned signer check.
        Files.copy(Paths.get(STESH), folder.resolve("rt-g2/downloads/vision.apk"));
        Box.find(activity.listLayout.getChildAt(2), "DOWNLOAD AND INSTALL").performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Box.until(() -> "Allow installs from this source, then try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Allow installs from this source, then try again.", ShadowToast.getTextOfLatestToast());
        // The cached file is named after the package and is 3122 bytes long, the size the entry
        // declares.
        assertEquals(3122, new File(activity.getCacheDir(), "updates/info.syvolix.g2svision.apk").length());
        // No installer activity was started for this entry.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The running modifier's own version is not offered again.
        UpdateActivity same = checkThree(1);
        assertFalse(Box.find(same.listLayout.getChildAt(0), "UP TO DATE").isEnabled());
    }

    @Test
    public void untrustedEntryShowsTheErrorPage() throws Exception {
        // The download URL points to a host other than the list's, and the page shows the
        // untrusted URL error.
        UpdateActivity activity = check(entry("vision", "info.syvolix.g2svision", DeviceUtils.PRODUCTION_SIGNER, 5, "http://elsewhere.example/rt-g2/downloads/vision.apk"));
        assertTrue(Box.find(activity.listLayout, "Unable to check updates:\nUntrusted update URL") != null);
    }

    @Test
    public void downloadIsCheckedThenHandedToTheInstallerOrRefused() throws Exception {
        UpdateActivity activity = checkThree(3);
        // Installs from this source are allowed now, so the installer intent can be reached.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        String signer = "79F25E779B6CC0EB357F3BEDF6402F9978C68DDEFE92E979C65452456172A2EC";
        // The first hash does not match the archive, the second is its real digest; downloadUpdate
        // returns the same bytes both times, so the hash is checked afterwards.
        for (String sha256 : new String[] {"ab".repeat(32), DeviceUtils.sha256(new File(STESH))}) {
            UpdateDetails details = new UpdateDetails("stesh", "ua.quamedex.app", 2144, "2.1.44", base + "downloads/stesh.apk", sha256, signer, 3122, Map.of());
            File apk = DeviceUtils.downloadUpdate(activity, details);
            assertArrayEquals(Files.readAllBytes(Paths.get(STESH)), Files.readAllBytes(apk.toPath()));
            // The downloaded file is registered with package and version code 2144 so the install
            // checks can read it.
            Box.archive(app, apk.getPath(), "ua.quamedex.app", 2144, new File(STESH));
            // DownloadTask runs on the test thread, so its result is settled before the next loop
            // pass.
            new DownloadTask(activity, apk, details, new Button(activity)).run();
        }
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets a content URI named after the package, not a file path.
        assertEquals("content://info.syvolix.g2modifier.updates/ua.quamedex.app.apk", install.getDataString());
        try (android.database.Cursor served = app.getContentResolver().query(install.getData(), null, null, null, null)) {
            served.moveToFirst();
            // The second column of the served row holds 3122, the archive's length.
            assertEquals(3122, served.getLong(1));
        }
        // Only one installer intent over both passes, so the run with the wrong hash started
        // nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
