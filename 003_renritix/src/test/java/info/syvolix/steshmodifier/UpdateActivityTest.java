/*
 * Runs the update screen and the download and install handlers against a local update server
 * started with python3 from stubs/updates, which serves a temporary channel directory. setUp
 * writes the APK, starts the server, reads its port from the first line it prints and stores the
 * address as the "server" preference. list writes updates.json before each screen is opened. The
 * tests cover an offer, a verified download refused without a matching signer, a failed allowlist
 * check, a digest mismatch, and a verified APK handed to pm install through Box.
 */
package info.syvolix.steshmodifier;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.widget.Button;

import app.handlers.DownloadInstallRunnable;
import app.handlers.SystemTweaks;
import app.handlers.UpdateEntry;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Updates from the channel stand-in (stubs/updates): offer, download and verify, refusals, the installer hand-off. */
@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {
    /**
     * Twenty ASCII bytes, served as modifier.apk and hashed to give the entry's sha256 and size.
     */
    static final byte[] APK = "modifier 136 payload".getBytes(StandardCharsets.US_ASCII);
    Process server;
    File channel;
    UpdateActivity activity;

    @Before
    public void setUp() throws Exception {
        Box.start();
        channel = Files.createTempDirectory("channel").toFile();
        new File(channel, "rt-g2/downloads").mkdirs();
        Files.write(new File(channel, "rt-g2/downloads/modifier.apk").toPath(), APK);
        // Stderr is merged into the output, so the readLine below sees whatever the server prints
        // first.
        server = new ProcessBuilder("python3", "../stubs/updates/server.py", channel.getPath()).redirectErrorStream(true).start();
        // Reading this first line blocks until the server prints it; its second space-separated
        // word is the port.
        String ready = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        // The activity is built without setup so the preference is written before onCreate reads
        // it; tests that need the screen build a new one.
        activity = Robolectric.buildActivity(UpdateActivity.class).get();
        activity.getSharedPreferences("updates", 0).edit().putString("server", "http://127.0.0.1:" + ready.split(" ")[1]).commit();
    }

    @After
    public void tearDown() throws Exception {
        server.destroy();
        Box.stop();
    }

    static String entry(String id, String packageName, int versionCode, String signer, String file, byte[] bytes) throws Exception {
        // size and sha256 come from the given bytes, so the entry matches exactly those bytes.
        return "{\"id\":\"" + id + "\",\"packageName\":\"" + packageName + "\",\"versionCode\":" + versionCode + ",\"versionName\":\"1.3.6\","
                + "\"size\":" + bytes.length + ",\"url\":\"https://updates.example/rt-g2/downloads/" + file + "\","
                + "\"sha256\":\"" + SystemTweaks.hex(MessageDigest.getInstance("SHA-256").digest(bytes)) + "\",\"signerSha256\":\"" + signer + "\","
                + "\"changelog\":{\"ru\":\"Исправления\",\"uk\":\"Виправлення\",\"en\":\"Fixes\"}}";
    }

    void list(int modifierVersion, String steshSigner) throws Exception {
        // The modifier entry always carries PRODUCTION_SIGNER and the 20-byte APK; only its
        // version code and the second entry's signer vary.
        Files.write(new File(channel, "rt-g2/updates.json").toPath(), ("[" + entry("modifier", "info.syvolix.steshmodifier", modifierVersion, SystemTweaks.PRODUCTION_SIGNER, "modifier.apk", APK) + ","
                + entry("stesh", "ua.quamedex.app", 136, steshSigner, "stesh.apk", new byte[] {1}) + "]").getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void newerEntryIsOfferedDownloadedVerifiedAndRefusedWithoutThePinnedSigner() throws Exception {
        String steshSigner = "2D6D8ACD6F3752A0C28EA3465517E93157E74BF69CB248A63B406E6A28590862";
        list(1, steshSigner);
        activity = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        // Version 1 matches the installed "1.0 (1)", so nothing is offered.
        Box.until(() -> Box.find(activity.contentLayout, "UP TO DATE") != null);
        assertNotNull(Box.find(activity.contentLayout, "Installed: 1.0 (1)"));

        list(136, steshSigner);
        activity = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        Box.until(() -> Box.find(activity.contentLayout, "DOWNLOAD AND INSTALL") != null);
        // 136 is above the installed 1, so the download is offered; 20 bytes show as 0.0 MB.
        assertNotNull(Box.find(activity.contentLayout, "Available: 1.3.6 (136) · 0.0 MB"));
        Box.click(activity.contentLayout, "DOWNLOAD AND INSTALL");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ShadowToast.reset();
        // Confirming the dialog starts the download.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Box.until(() -> ShadowToast.getTextOfLatestToast() != null);
        // The download matches its digest, but no archive info is registered for the file here,
        // unlike the last test, and the package, version and signer check refuses it.
        assertEquals("Update blocked: APK package, version or signer does not match the allowlist", ShadowToast.getTextOfLatestToast());
        // The refused file is gone from the "updates" external folder, and nothing was installed.
        assertFalse(new File(activity.getExternalFilesDir("updates"), "info.syvolix.steshmodifier.apk").exists());
        assertFalse(Box.calls().contains("pm install"));
    }

    @Test
    public void entryBreakingTheAllowlistFailsTheCheck() throws Exception {
        // The second entry's signer becomes the production digest with its first two hex digits
        // replaced by 00, and the whole list check fails on it.
        list(136, "00" + SystemTweaks.PRODUCTION_SIGNER.substring(2));
        activity = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        Box.until(() -> Box.find(activity.contentLayout, "RETRY") != null);
        assertNotNull(Box.find(activity.contentLayout, "Unable to check updates:\nPackage or signer is not allowlisted"));
    }

    @Test
    public void downloadWithAnotherDigestIsRefused() throws Exception {
        // The expected sha256 differs from the served APK's while the size still matches, so only
        // the digest comparison can refuse the file.
        UpdateEntry entry = new UpdateEntry("modifier", "info.syvolix.steshmodifier", 136, "1.3.6", "https://updates.example/rt-g2/downloads/modifier.apk",
                SystemTweaks.hex(new byte[32]), SystemTweaks.PRODUCTION_SIGNER, APK.length, Map.of("en", "Fixes"));
        try {
            // Uses the activity built in setUp; the refusal must arrive as a SecurityException
            // with this message.
            SystemTweaks.downloadUpdateApk(activity, entry);
            throw new AssertionError("accepted");
        } catch (SecurityException refused) {
            assertEquals("Downloaded file does not match its size or SHA-256", refused.getMessage());
        }
    }

    @Test
    public void verifiedArchiveIsHandedToTheBoxInstaller() throws Exception {
        byte[] certificate = "fixture certificate".getBytes(StandardCharsets.US_ASCII);
        // The signer is the SHA-256 of the fixture certificate bytes, which the signature below
        // carries, so the package, version 136 and signer all match.
        UpdateEntry entry = new UpdateEntry("modifier", "info.syvolix.steshmodifier", 136, "1.3.6", "https://updates.example/rt-g2/downloads/modifier.apk",
                SystemTweaks.hex(MessageDigest.getInstance("SHA-256").digest(APK)), SystemTweaks.hex(MessageDigest.getInstance("SHA-256").digest(certificate)),
                APK.length, Map.of("en", "Fixes"));
        activity = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        File apk = SystemTweaks.downloadUpdateApk(activity, entry);
        PackageInfo info = new PackageInfo();
        info.packageName = entry.packageName;
        info.setLongVersionCode(136);
        info.signingInfo = new SigningInfo();
        shadowOf(info.signingInfo).setSignatures(new Signature[] {new Signature(certificate)});
        // Registering archive info for the downloaded path supplies the package, version and
        // signer that the refused download in the first test lacked.
        shadowOf(activity.getPackageManager()).setPackageArchiveInfo(apk.getPath(), info);
        ShadowToast.reset();
        // Runs on the test thread; the toast and the install call are awaited afterwards.
        new DownloadInstallRunnable(activity, apk, entry, new Button(activity)).run();
        Box.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Update installed", ShadowToast.getTextOfLatestToast());
        // The install uses -r with the downloaded file's absolute path.
        assertTrue(Box.calls().contains("pm install -r " + apk.getAbsolutePath()));
    }
}
