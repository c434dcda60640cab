package app.handlers;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.widget.Button;

import com.tananaev.adblib.AdbConnection;
import com.tananaev.adblib.AdbCrypto;
import com.tananaev.adblib.AdbStream;

import info.syvolix.steshmodifier.UpdateActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * The box helper behind every screen: the device gate, shell commands over the box's own adbd
 * (127.0.0.1:5555 through adblib, with the RSA key pair kept in the app's files), bundled installs,
 * animation scales, the autostart choice, wallpapers, update downloads and the boot profile.
 */
public final class SystemTweaks {
    /** SHA-256 of the NOVAREX production signing certificate (the digest the code pins). */
    public static final String PRODUCTION_SIGNER = "A4B666B45CF1A747297B0E9F9D51772F040FD0B7180FABCE60CACF9115875C8E";
    public static final String[] animationScaleKeys = {"window_animation_scale", "transition_animation_scale", "animator_duration_scale"};
    /** The scales of Android's developer options, in their order. */
    public static final String[] ANIMATION_SCALE_VALUES = {"0", "0.5", "1", "1.5", "2", "5", "10"};
    public static final String EXIT_MARKER = "__TZ_EXIT__";

    /**
     * The supported box, as the blocked-profile notice names it: an original RockTek RT-G2 (model
     * SEI804RT, device YYJ) with Android TV 14, running this app under the production signature.
     */
    public static boolean isSupportedDevice(Context context) {
        return "SEI804RT".equals(Build.MODEL) && "YYJ".equals(Build.DEVICE) && "14".equals(Build.VERSION.RELEASE)
                && context.getPackageManager().hasSigningCertificate(context.getPackageName(), unhex(PRODUCTION_SIGNER), PackageManager.CERT_INPUT_SHA256);
    }

    /**
     * The key pair adbd knows this app by: rtg2_adb.key/.pub once saved; else the PKCS#8 PEM key
     * that the installer imported through AdbKeyImportProvider (which deletes the saved pair);
     * else a new pair, accepted on the box's screen once.
     */
    public static synchronized AdbCrypto loadOrCreateAdbKey(Context context) throws Exception {
        File privateKey = new File(context.getFilesDir(), "rtg2_adb.key");
        File publicKey = new File(context.getFilesDir(), "rtg2_adb.pub");
        File imported = new File(context.getFilesDir(), "rtg2_adb_import.pem");
        if (privateKey.isFile() && publicKey.isFile()) {
            return AdbCrypto.loadAdbKeyPair(data -> Base64.encodeToString(data, Base64.NO_WRAP), privateKey, publicKey);
        }
        AdbCrypto crypto;
        if (imported.isFile()) {
            String pem = new String(Files.readAllBytes(imported.toPath()), StandardCharsets.US_ASCII);
            byte[] der = Base64.decode(pem.replaceAll("-----[A-Z ]+-----", ""), Base64.DEFAULT);
            KeyFactory factory = KeyFactory.getInstance("RSA");
            RSAPrivateCrtKey key = (RSAPrivateCrtKey) factory.generatePrivate(new PKCS8EncodedKeySpec(der));
            KeyPair pair = new KeyPair(factory.generatePublic(new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent())), key);
            crypto = AdbCrypto.loadAdbKeyPair(data -> Base64.encodeToString(data, Base64.NO_WRAP), pair);
        } else {
            crypto = AdbCrypto.generateAdbKeyPair(data -> Base64.encodeToString(data, Base64.NO_WRAP));
        }
        crypto.saveAdbKeyPair(privateKey, publicKey);
        return crypto;
    }

    /**
     * Runs the command with the box's sh as the shell user. adbd's shell stream carries no exit
     * status, so the command runs in a subshell followed by a marker line with $?. Code 255 means
     * the box's adbd could not be reached or gave no status.
     */
    public static CommandResult runAdbShell(Context context, String command) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 5555), 4000);
            try (AdbConnection connection = AdbConnection.create(socket, loadOrCreateAdbKey(context))) {
                connection.connect();
                AdbStream stream = connection.open("shell:(" + command + "\n); echo " + EXIT_MARKER + "$?");
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                try {
                    while (true) output.write(stream.read());
                } catch (IOException closed) {
                    // the box closes the stream once the command has ended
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

    /** Installs the APK with the box's pm; the file must be readable by the shell user. */
    public static CommandResult installApk(Context context, File apk) {
        return runAdbShell(context, "pm install -r '" + apk.getAbsolutePath() + "'");
    }

    /** Copies a bundled APK out of the assets into shared storage and installs it. */
    public static CommandResult installApkFromAssets(Context context, String assetPath) {
        File apk = new File(context.getExternalFilesDir("payload"), new File(assetPath).getName());
        try (InputStream input = context.getAssets().open(assetPath); OutputStream output = new FileOutputStream(apk)) {
            input.transferTo(output);
        } catch (IOException e) {
            return new CommandResult(1, 0, "Missing bundled APK " + assetPath + ": " + e.getMessage());
        }
        CommandResult result = installApk(context, apk);
        apk.delete();
        return result;
    }

    public static String describeAnimationScales(Context context) {
        StringBuilder text = new StringBuilder("Animations: ");
        for (int i = 0; i < animationScaleKeys.length; i++) {
            text.append(i == 0 ? "" : " / ").append(Settings.Global.getFloat(context.getContentResolver(), animationScaleKeys[i], 1.0f)).append('×');
        }
        return text.toString();
    }

    /** Sets the three scales, first keeping the values found before the first change. */
    public static CommandResult applyAnimationScale(Context context, float scale) {
        try {
            SharedPreferences backup = context.getSharedPreferences("animation_scale_backup", 0);
            if (!backup.getBoolean("captured", false)) {
                SharedPreferences.Editor editor = backup.edit().putBoolean("captured", true);
                for (String key : animationScaleKeys) editor.putFloat(key, Settings.Global.getFloat(context.getContentResolver(), key, 1.0f));
                editor.apply();
            }
            for (String key : animationScaleKeys) {
                if (!Settings.Global.putFloat(context.getContentResolver(), key, scale)) {
                    return new CommandResult(1, 0, "Android rejected setting " + key);
                }
            }
            return new CommandResult(0, 0, describeAnimationScales(context));
        } catch (SecurityException e) {
            return new CommandResult(1, 0, "WRITE_SECURE_SETTINGS is missing. Install Modifier with the Windows Kit.\n" + e.getMessage());
        }
    }

    /** The autostart choice: ok when one is saved, with its component key and package. */
    public static SavedAutostart loadAutostartConfig(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("stesh_modifier", 0);
        String component = preferences.getString("autostart_component", "");
        return new SavedAutostart(!component.isEmpty(), component, preferences.getString("autostart_package", ""));
    }

    public static AutostartConfig readAutostartConfig(Context context) {
        SavedAutostart saved = loadAutostartConfig(context);
        ComponentName name = saved.ok ? ComponentName.unflattenFromString(saved.component) : null;
        return name == null ? new AutostartConfig(false, "", "") : new AutostartConfig(true, name.getPackageName(), name.getClassName());
    }

    /** Saves the app to start after boot; null turns autostart off. */
    public static void saveAutostartConfig(Context context, AppEntry app) {
        context.getSharedPreferences("stesh_modifier", 0).edit()
                .putString("autostart_component", app == null ? "" : app.key)
                .putString("autostart_package", app == null ? "" : app.packageName).apply();
    }

    /** The activities of the category as entries keyed by their component, with their labels. */
    public static ArrayList<AppEntry> queryLaunchableActivities(PackageManager packageManager, String category) {
        ArrayList<AppEntry> entries = new ArrayList<>();
        for (ResolveInfo info : packageManager.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(category), 0)) {
            String key = new ComponentName(info.activityInfo.packageName, info.activityInfo.name).flattenToShortString();
            CharSequence label = info.loadLabel(packageManager);
            entries.add(new AppEntry(key, info.activityInfo.packageName, label == null ? null : label.toString(), info.activityInfo.enabled));
        }
        return entries;
    }

    /** Adds each entry once, keyed by its component; this app's own are left out. */
    public static void collectUniqueEntries(LinkedHashMap entries, ArrayList activities, String ownPackage) {
        for (AppEntry entry : (List<AppEntry>) activities) {
            if (!entry.packageName.equals(ownPackage) && !entries.containsKey(entry.key)) entries.put(entry.key, entry);
        }
    }

    public static byte[] readRawResource(Context context, int resId) {
        try (InputStream input = context.getResources().openRawResource(resId)) {
            return input.readAllBytes();
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] readStorageImage(String path) {
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (Exception e) {
            return null;
        }
    }

    /** Decodes the image, halving its size while it stays at least width × height. */
    public static Bitmap decodeSampledBitmap(byte[] bytes, int width, int height) {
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
    public static void collectImages(File dir, ArrayList paths, int depth) {
        File[] files = depth > 5 ? null : dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.ROOT);
            if (file.isDirectory()) collectImages(file, paths, depth + 1);
            else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".webp")) paths.add(file.getAbsolutePath());
        }
    }

    /** The applied wallpaper's copy that LauncherWallpaperProvider serves. */
    public static File getWallpaperFile(Context context) {
        return new File(context.getFilesDir(), "launcher_wallpaper");
    }

    /** Sets the system wallpaper, keeps a copy for the launcher and remembers its source. */
    public static CommandResult applyWallpaper(Context context, byte[] bytes, String source) {
        try {
            WallpaperManager.getInstance(context).setStream(new ByteArrayInputStream(bytes));
            Files.write(getWallpaperFile(context).toPath(), bytes);
            context.getSharedPreferences("stesh_modifier", 0).edit().putString("wallpaper_source", source).putBoolean("launcher_wallpaper", true).apply();
            return new CommandResult(0, 0, source);
        } catch (Exception e) {
            return new CommandResult(1, 0, e.toString());
        }
    }

    /** Restores the standard wallpaper. */
    public static CommandResult resetWallpaper(Context context) {
        try {
            WallpaperManager.getInstance(context).clear();
            getWallpaperFile(context).delete();
            context.getSharedPreferences("stesh_modifier", 0).edit().remove("wallpaper_source").putBoolean("launcher_wallpaper", false).apply();
            return new CommandResult(0, 0, "");
        } catch (Exception e) {
            return new CommandResult(1, 0, e.toString());
        }
    }

    /** The update channel's server: the setting `server` (preferences "updates"). */
    public static String updateServer(Context context) {
        return context.getSharedPreferences("updates", 0).getString("server", "https://updates.example");
    }

    /**
     * Downloads the entry's APK from the update channel's server into shared storage, where the box's
     * pm can read it, and checks its size and SHA-256 against the entry.
     */
    public static File downloadUpdateApk(UpdateActivity activity, UpdateEntry entry) throws Exception {
        File apk = new File(activity.getExternalFilesDir("updates"), entry.packageName + ".apk");
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        try (InputStream input = new URL(updateServer(activity) + URI.create(entry.url).getRawPath()).openStream();
             OutputStream output = new FileOutputStream(apk)) {
            byte[] buffer = new byte[65536];
            for (int read; (read = input.read(buffer)) != -1; ) {
                digest.update(buffer, 0, read);
                output.write(buffer, 0, read);
            }
        }
        if (apk.length() != entry.sizeBytes || !hex(digest.digest()).equals(entry.sha256)) {
            apk.delete();
            throw new SecurityException("Downloaded file does not match its size or SHA-256");
        }
        return apk;
    }

    public static byte[] unhex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }

    public static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) text.append(String.format(Locale.ROOT, "%02X", b & 255));
        return text.toString();
    }

    /** The saved boot profile as one shell script (the chosen animation scale), run on the box. */
    public static CommandResult runBootProfile(Context context, SharedPreferences preferences) {
        StringBuilder script = new StringBuilder("true");
        String scale = preferences.getString("animation_scale", null);
        if (scale != null) {
            for (String key : animationScaleKeys) script.append("; settings put global ").append(key).append(' ').append(scale);
        }
        Log.i("STESH-BootApply", "BOOT_PROFILE " + script);
        return runAdbShell(context, script.toString());
    }

    public static void styleButton(Button button) {
        button.setTextColor(0xFFFFFFFF);
        button.setBackgroundColor(0xFF243237);
        button.setOnFocusChangeListener(new FocusHighlightListener(0));
    }
}
