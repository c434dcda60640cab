package info.syvolix.steshmodifier;

import android.app.ApplicationPackageManager;
import android.app.WallpaperManager;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.handlers.SystemTweaks;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowBuild;

import static org.robolectric.Shadows.shadowOf;

/** The supported box in tests: its Build values and signer answer, its adbd stand-in (stubs/adbd) and state. */
public final class Box {
    public static Process adbd;
    public static File state;
    public static boolean productionSigned;

    /** Robolectric's Build values and the app's signer set as the supported box's (test code only). */
    public static void supported() {
        productionSigned = true;
        ShadowBuild.setModel("SEI804RT");
        ShadowBuild.setDevice("YYJ");
        ShadowBuild.setVersionRelease("14");
    }

    public static void start() throws Exception {
        state = Files.createTempDirectory("box").toFile();
        adbd = new ProcessBuilder("python3", "../stubs/adbd/adbd.py", state.getPath()).redirectErrorStream(true).start();
        String ready = new BufferedReader(new InputStreamReader(adbd.getInputStream())).readLine();
        if (ready == null || !ready.startsWith("listening")) throw new IllegalStateException("adbd: " + ready);
    }

    public static void stop() throws Exception {
        if (adbd == null) return;
        adbd.destroy();
        adbd.waitFor();
        adbd = null;
    }

    /** What the box's tool prints for these arguments, e.g. place("getprop ro.product.model", "SEI804RT"). */
    public static void place(String call, String output) throws Exception {
        Files.write(new File(state, "box/" + call.replace('/', '_')).toPath(), output.getBytes(StandardCharsets.UTF_8));
    }

    public static String read(String name) {
        File file = new File(state, name);
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static String calls() {
        return read("calls.log");
    }

    public static void click(View root, String text) {
        find(root, text).performClick();
    }

    /** The first view under root whose text is the given one. */
    public static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Runs the main looper until the condition holds (work on executors posts back to it). */
    public static void until(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the app's signer check as a production (or, with productionSigned false, other) build. */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class Signer extends ShadowApplicationPackageManager {
        @Implementation
        protected boolean hasSigningCertificate(String packageName, byte[] certificate, int type) {
            return productionSigned && SystemTweaks.PRODUCTION_SIGNER.equals(SystemTweaks.hex(certificate));
        }
    }

    /** The system wallpaper as the box's WallpaperManager keeps it (Robolectric's shadow of it fails on SDK 35). */
    @Implements(WallpaperManager.class)
    public static class Wallpaper {
        public static byte[] system;

        @Implementation
        protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) throws IOException {
            system = data.readAllBytes();
            return 1;
        }

        @Implementation
        protected void clear(int which) {
            system = null;
        }
    }
}
