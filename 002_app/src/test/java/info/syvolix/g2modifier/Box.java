package info.syvolix.g2modifier;

import android.app.ApplicationPackageManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Rect;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.actions.DeviceUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.zip.ZipFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowBuild;

import static org.robolectric.Shadows.shadowOf;

/** The supported box in tests: its Build values, its adbd stand-in (stubs/adbd) and its state. */
public final class Box {
    public static Process adbd;
    public static File state;

    /** Robolectric's Build values set as the supported box's. */
    public static void supported() {
        productionSigned = true;
        ShadowBuild.setModel("SEID04RT");
        ShadowBuild.setDevice("HPH");
        ShadowBuild.setVersionRelease("14");
    }

    public static void start() throws Exception {
        state = Files.createTempDirectory("box").toFile();
        adbd = new ProcessBuilder("python3", "../stubs/adbd/adbd.py", state.getPath()).redirectErrorStream(true).start();
        String ready = new BufferedReader(new InputStreamReader(adbd.getInputStream())).readLine();
        if (ready == null || !ready.startsWith("listening")) throw new IllegalStateException("adbd: " + ready);
    }

    public static void stop() throws Exception {
        adbd.destroy();
        adbd.waitFor();
    }

    /** Clicks the first button under root whose text is the given one. */
    public static void click(View root, String text) {
        find(root, text).performClick();
    }

    public static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** What the box's tool prints for these arguments, e.g. place("getprop ro.product.model", "SEID04RT"). */
    public static void place(String call, String output) throws Exception {
        Files.write(new File(state, "box/" + call.replace('/', '_')).toPath(), output.getBytes(StandardCharsets.UTF_8));
    }

    public static String calls() {
        try {
            File log = new File(state, "calls.log");
            return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** Runs the main looper until the condition holds (work on executors posts back to it). */
    public static void until(java.util.function.BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Robolectric parses no APK: tells its package manager what the archive at path holds, with the
     * signer certificate of the given APK file (META-INF/FX.RSA of the fixtures).
     */
    public static void archive(Context context, String path, String packageName, long versionCode, File signedApk) throws Exception {
        try (ZipFile zip = new ZipFile(signedApk)) {
            Certificate certificate = CertificateFactory.getInstance("X.509")
                    .generateCertificates(zip.getInputStream(zip.getEntry("META-INF/FX.RSA"))).iterator().next();
            PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            info.setLongVersionCode(versionCode);
            info.signingInfo = new SigningInfo();
            shadowOf(info.signingInfo).setSignatures(new Signature[] {new Signature(certificate.getEncoded())});
            shadowOf(context.getPackageManager()).setPackageArchiveInfo(path, info);
        }
    }

    public static boolean productionSigned;

    /** Answers the app's signer check as a production (or, with productionSigned false, other) build. */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class Signer extends ShadowApplicationPackageManager {
        @Implementation
        protected boolean hasSigningCertificate(String packageName, byte[] certificate, int type) {
            return productionSigned && DeviceUtils.PRODUCTION_SIGNER.equals(DeviceUtils.hex(certificate));
        }
    }

    /** The system wallpaper as the box's WallpaperManager keeps it (Robolectric's shadow of it fails on SDK 35). */
    @Implements(WallpaperManager.class)
    public static class Wallpaper {
        public static byte[] system;

        @Implementation
        protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) {
            try {
                system = data.readAllBytes();
                return 1;
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }

        @Implementation
        protected void clear(int which) {
            system = null;
        }
    }
}
