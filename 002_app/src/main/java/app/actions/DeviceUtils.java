package app.actions;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import com.tananaev.adblib.AdbConnection;
import com.tananaev.adblib.AdbCrypto;
import com.tananaev.adblib.AdbStream;

import info.syvolix.g2modifier.UpdateActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The box helper: the device gate, shell commands over the box's own adbd (127.0.0.1:5555, adblib,
 * RSA key pair kept in the app's files), package checks, animation scales, the autostart choice,
 * wallpapers and update downloads.
 */
public final class DeviceUtils {
    /** SHA-256 of the maker's production signing certificate (the digest the code pins). */
    public static final String PRODUCTION_SIGNER = "A4B666B45CF1A747297B0E9F9D51772F040FD0B7180FABCE60CACF9115875C8E";
    public static final String[] ANIMATION_KEYS = {"window_animation_scale", "transition_animation_scale", "animator_duration_scale"};
    public static final String EXIT_MARKER = "__TZ_EXIT__";

    /**
     * An original RockTek G2 Next / G2S (model SEID04RT, device HPH) with Android TV 14, running
     * this app under the production signature.
     */
    public static boolean isSupportedDevice(Context context) {
        byte[] digest = new byte[32];
        for (int i = 0; i < 32; i++) digest[i] = (byte) Integer.parseInt(PRODUCTION_SIGNER.substring(2 * i, 2 * i + 2), 16);
        return "SEID04RT".equals(Build.MODEL) && "HPH".equals(Build.DEVICE) && "14".equals(Build.VERSION.RELEASE)
                && context.getPackageManager().hasSigningCertificate(context.getPackageName(), digest, PackageManager.CERT_INPUT_SHA256);
    }

    /** The privileged steps (ACTIVATE, INSTALL) run on the supported box only. */
    public static boolean isPrivileged(Context context) {
        return isSupportedDevice(context);
    }

    public static synchronized AdbCrypto loadKeyPair(Context context) throws Exception {
        File privateKey = new File(context.getFilesDir(), "rtg2_adb.key");
        File publicKey = new File(context.getFilesDir(), "rtg2_adb.pub");
        if (privateKey.isFile() && publicKey.isFile()) {
            return AdbCrypto.loadAdbKeyPair(data -> Base64.encodeToString(data, Base64.NO_WRAP), privateKey, publicKey);
        }
        AdbCrypto crypto = AdbCrypto.generateAdbKeyPair(data -> Base64.encodeToString(data, Base64.NO_WRAP));
        crypto.saveAdbKeyPair(privateKey, publicKey);
        return crypto;
    }

    /**
     * Runs the command with the box's sh as the shell user. adbd's shell stream carries no exit
     * status, so the command runs in a subshell followed by a marker line with $?.
     */
    public static CommandResult runShell(Context context, String command) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 5555), 4000);
            try (AdbConnection connection = AdbConnection.create(socket, loadKeyPair(context))) {
                connection.connect();
                AdbStream stream = connection.open("shell:(" + command + "\n); echo " + EXIT_MARKER + "$?");
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                try {
                    while (true) output.write(stream.read());
                } catch (IOException closed) {
                    // the box closed the stream once the command ended
                }
                String text = output.toString("UTF-8");
                int marker = text.lastIndexOf(EXIT_MARKER);
                if (marker < 0) return new CommandResult(255, 0, text);
                return new CommandResult(Integer.parseInt(text.substring(marker + EXIT_MARKER.length()).trim()), 0, text.substring(0, marker));
            }
        } catch (Exception e) {
            return new CommandResult(255, 0, "Local ADB: " + e);
        }
    }

    /** The installed version code, 0 when the package is absent. */
    public static long versionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** Uppercase hex SHA-256 of the file. */
    public static String sha256(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        try (InputStream input = new FileInputStream(file)) {
            byte[] buffer = new byte[65536];
            int read;
            while ((read = input.read(buffer)) != -1) digest.update(buffer, 0, read);
        }
        return hex(digest.digest());
    }

    public static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) text.append(String.format(Locale.ROOT, "%02X", b & 255));
        return text.toString();
    }

    /**
     * Checks the archive against its details (package, version code, one signer with the expected
     * digest) before anything installs it; throws when it does not match.
     */
    public static void installApk(Context context, File apk, UpdateDetails details) throws IOException, NoSuchAlgorithmException {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNING_CERTIFICATES);
        if (info == null) throw new IOException("Not an APK: " + apk.getName());
        Signature[] signers = info.signingInfo == null ? null : info.signingInfo.getApkContentsSigners();
        if (!details.packageName.equals(info.packageName) || info.getLongVersionCode() != details.versionCode) {
            throw new SecurityException("APK package or version mismatch: " + info.packageName);
        }
        if (signers == null || signers.length != 1
                || !hex(MessageDigest.getInstance("SHA-256").digest(signers[0].toByteArray())).equals(details.signerSha256)) {
            throw new SecurityException("APK signer mismatch: " + info.packageName);
        }
    }

    /** Copies a bundled APK out of the assets and installs it with the box's pm. */
    public static CommandResult installAsset(Context context, String assetPath) {
        File apk = new File(context.getExternalFilesDir("components"), new File(assetPath).getName());
        try (InputStream input = context.getAssets().open(assetPath); OutputStream output = new FileOutputStream(apk)) {
            input.transferTo(output);
        } catch (IOException e) {
            return new CommandResult(1, 0, e.toString());
        }
        return pmInstall(context, apk);
    }

    /**
     * pm install runs in the shell, so the APK is first copied to a temp path there. result=$?
     * captures the install status before rm, so the temp file is removed either way and the final
     * test reports the install's exit code rather than rm's. The local copy is deleted before the
     * result is returned, whether the install succeeded or failed.
     */
    public static CommandResult pmInstall(Context context, File apk) {
        String tmpPath = "/data/local/tmp/tz-g2-" + apk.getName();
        CommandResult result = runShell(context, "cp '" + apk.getAbsolutePath() + "' '" + tmpPath + "' && pm install -r '"
                + tmpPath + "'; result=$?; rm -f '" + tmpPath + "'; test $result -eq 0");
        apk.delete();
        return result;
    }

    public static String describeAnimations(Context context) {
        StringBuilder text = new StringBuilder("Animations: ");
        for (int i = 0; i < 3; i++) {
            text.append(i == 0 ? "" : " / ").append(Settings.Global.getFloat(context.getContentResolver(), ANIMATION_KEYS[i], 1.0f)).append('×');
        }
        return text.toString();
    }

    /** Sets the three scales, first keeping the values found before the first change. */
    public static CommandResult setAnimationScale(Context context, float scale) {
        try {
            SharedPreferences backup = context.getSharedPreferences("animation_scale_backup", 0);
            if (!backup.getBoolean("captured", false)) {
                SharedPreferences.Editor editor = backup.edit().putBoolean("captured", true);
                for (String key : ANIMATION_KEYS) editor.putFloat(key, Settings.Global.getFloat(context.getContentResolver(), key, 1.0f));
                editor.apply();
            }
            for (String key : ANIMATION_KEYS) {
                if (!Settings.Global.putFloat(context.getContentResolver(), key, scale)) {
                    return new CommandResult(1, 0, "Android rejected setting " + key);
                }
            }
            return new CommandResult(0, 0, describeAnimations(context));
        } catch (SecurityException e) {
            return new CommandResult(1, 0, "WRITE_SECURE_SETTINGS is missing. Run the on-device Setup wizard.\n" + e.getMessage());
        }
    }

    public static AutostartConfig loadAutostartConfig(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("autostart", 0);
        return new AutostartConfig(preferences.getBoolean("enabled", false),
                preferences.getString("package", ""), preferences.getString("class", ""));
    }

    public static void saveAutostartConfig(Context context, AutostartConfig config) {
        context.getSharedPreferences("autostart", 0).edit().putBoolean("enabled", config.enabled)
                .putString("package", config.packageName).putString("class", config.className).apply();
    }

    public static byte[] readBytes(String path) {
        try {
            return Files.readAllBytes(Paths.get(path));
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] readRawResource(Context context, int resId) {
        try (InputStream input = context.getResources().openRawResource(resId)) {
            return input.readAllBytes();
        } catch (Exception e) {
            return null;
        }
    }

    /** Decodes the image, halving its size while it stays at least width × height. */
    public static Bitmap decodeBitmap(byte[] bytes, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) sample *= 2;
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    /** Lists the image files under dir, a few folder levels deep. */
    public static void collectImages(File dir, ArrayList<String> paths, int depth) {
        if (depth > 5) return;
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.ROOT);
            if (file.isDirectory()) collectImages(file, paths, depth + 1);
            else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".webp")) paths.add(file.getAbsolutePath());
        }
    }

    /** Sets the system wallpaper through WallpaperManager and remembers its source. */
    public static CommandResult applyWallpaper(Context context, byte[] bytes, String source) {
        try {
            WallpaperManager.getInstance(context).setStream(new ByteArrayInputStream(bytes));
            context.getSharedPreferences("stesh_modifier", 0).edit().putString("wallpaper_source", source).putBoolean("launcher_wallpaper", true).apply();
            return new CommandResult(0, 0, source);
        } catch (Exception e) {
            return new CommandResult(1, 0, e.toString());
        }
    }

    /** Restores the standard wallpaper. */
    public static CommandResult restoreStandardWallpaper(Context context) {
        try {
            WallpaperManager.getInstance(context).clear();
            context.getSharedPreferences("stesh_modifier", 0).edit().remove("wallpaper_source").putBoolean("launcher_wallpaper", false).apply();
            return new CommandResult(0, 0, "");
        } catch (Exception e) {
            return new CommandResult(1, 0, e.toString());
        }
    }

    /** Downloads the update's APK into the folder that UpdateProvider serves. */
    public static File downloadUpdate(UpdateActivity activity, UpdateDetails details) throws IOException {
        File dir = new File(activity.getCacheDir(), "updates");
        dir.mkdirs();
        File apk = new File(dir, details.packageName + ".apk");
        HttpURLConnection connection = (HttpURLConnection) new URL(details.url).openConnection();
        try (InputStream input = connection.getInputStream(); OutputStream output = new FileOutputStream(apk)) {
            input.transferTo(output);
        } finally {
            connection.disconnect();
        }
        return apk;
    }
}
