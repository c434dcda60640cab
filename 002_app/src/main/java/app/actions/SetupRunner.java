package app.actions;

import android.Manifest;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import info.syvolix.g2modifier.InfoOverlayService;
import info.syvolix.g2modifier.SetupActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public final class SetupRunner {

    public final int mode;
    /**
     * Must be a SetupActivity, because every branch of activate casts it.
     */
    public final ContextWrapper context;

    public SetupRunner(ContextWrapper context, int mode) {
        this.mode = mode;
        this.context = context;
    }

    /**
     * Does blocking file, hashing and shell work, so it should not be called on the main thread.
     * The returned string is only the success report.
     */
    public String activate() throws PackageManager.NameNotFoundException, IOException, NoSuchAlgorithmException, JSONException {
        ContextWrapper context = this.context;
        switch (mode) {
            case 0:
                return ((SetupActivity)context).buildDeviceInfo();
            case 1:
                SetupActivity activity = (SetupActivity) context;
                // These are the same three checks that mode 2 reads back after granting. If any is
                // missing, the user is told to activate first.
                if (!DeviceUtils.isPrivileged(activity)
                    || activity.checkSelfPermission(Manifest
                    .permission.WRITE_SECURE_SETTINGS) != PackageManager.PERMISSION_GRANTED
                    || !Settings.canDrawOverlays(activity)) {
                    throw new IOException(SetupActivity.pickByLocale(
                        "Сначала активируйте модификатор", // RU
                        "Спочатку активуйте модифікатор", // UK
                        "Activate Modifier first")) // EN
                    ;
                }
                StringBuilder report = new StringBuilder();
                // Each entry must supply packageName, versionCode, label, file, versionName,
                // sha256 and signerSha256. A missing key makes getString or getInt throw
                // JSONException, which stops the remaining components.
                for (JSONObject componentDetail : (ArrayList<JSONObject>) activity.loadComponents()) {
                    final String packageName = componentDetail
                        .getString("packageName");
                    final int targetVersion = componentDetail
                        .getInt("versionCode");
                    final long installedVersion = DeviceUtils
                        .versionCode(activity, packageName);
                    // A version above 0 is treated as installed, so the existing package's signer
                    // is checked against the expected one before any upgrade.
                    if (installedVersion > 0L) {
                        activity.verifySigner(packageName,
                            componentDetail.getString("signerSha256"));
                    }
                    // Example: with 12 installed and 10 bundled, the component is reported as
                    // current/newer and skipped. With 0 installed and 10 bundled, it is installed.
                    if (installedVersion >= targetVersion) {
                        report.append(componentDetail
                            .getString("label"))
                            .append(": current/newer\n");
                        continue;
                    }
                    // getExternalFilesDir returns null when shared storage is not available.
                    File outputDir = activity.getExternalFilesDir("components");
                    if (outputDir == null) {
                        throw new IOException("Storage unavailable");
                    }
                    outputDir.mkdirs();
                    File output = new File(outputDir, componentDetail
                        .getString("file"));
                    try (InputStream input = activity.getAssets()
                        .open("payload/rtg2/apps/" + componentDetail
                            .getString("file"));
                         FileOutputStream stream = new FileOutputStream(output)) {
                        // Copies in 64 KiB chunks until read returns -1. The sync then forces the
                        // bytes to storage before the file is hashed and installed.
                        byte[] buffer = new byte[65536];
                        int read;
                        while ((read = input.read(buffer)) != -1) {
                            stream.write(buffer, 0,
                                read);
                        }
                        stream.getFD().sync();
                    }
                    UpdateDetails componentInfo = new UpdateDetails("bundled",
                        packageName, targetVersion,
                        componentDetail.getString("versionName"), "",
                        componentDetail.getString("sha256"),
                        componentDetail.getString("signerSha256"),
                        output.length(), Collections.emptyMap());
                    // The copy is hashed and compared with the manifest hash before any install. A
                    // mismatch stops the whole run with SecurityException.
                    if (!DeviceUtils.sha256(output)
                        .equals(componentInfo.sha256)) {
                        throw new SecurityException("Component hash mismatch");
                    }
                    DeviceUtils.installApk(activity, output, componentInfo);
                    CommandResult commandResult = DeviceUtils.pmInstall(activity, output);
                    // Success needs both a zero exit status and the text Success in the output.
                    if (!commandResult.isSuccess()
                        || !commandResult.output.contains("Success")) {
                        throw new IOException(componentDetail.getString("label")
                            + ": " + commandResult.output);
                    }
                    // The version read back must equal the bundled version exactly; a newer one
                    // also fails.
                    if (DeviceUtils.versionCode(activity, packageName) != targetVersion) {
                        throw new IOException(
                            "Installed version readback failed: "
                                + packageName);
                    }
                    report.append(componentDetail.getString("label"))
                        .append(": installed ")
                        .append(componentDetail.getString("versionName"))
                        .append('\n');
                }
                // The companion package's signer must match this fixed digest before it is given
                // any permissions.
                activity.verifySigner("info.syvolix.g2svision",
                    "A4B666B45CF1A747297B0E9F9D51772F040FD0B7180FABCE60CACF9115875C8E");
                // The two commands are chained with &&, so the overlay op is set only if the
                // permission grant succeeded.
                CommandResult commandResult = DeviceUtils.runShell(activity,
                    "pm grant info.syvolix.g2svision android.permission.WRITE_SECURE_SETTINGS "
                        + "&& appops set info.syvolix.g2svision SYSTEM_ALERT_WINDOW allow");
                if (!commandResult.isSuccess()) {
                    throw new IOException(commandResult.output);
                }
                // The report has one line per component, followed by the device info.
                return report + activity.buildDeviceInfo();
            default:
                SetupActivity activity1 = (SetupActivity) context;
                if (!DeviceUtils.isPrivileged(activity1)) {
                    throw new SecurityException("Unsupported device");
                }
                // Finding uid=2000 in the output of id confirms that the shell commands run as the
                // shell user.
                CommandResult resultDump = DeviceUtils.runShell(activity1, "id");
                if (!resultDump.isSuccess() || !resultDump.output
                    .contains("uid=2000")) {
                    throw new IOException("Local ADB: " + resultDump.output);
                }
                // All three grants target this app's own package, and the && chain stops at the
                // first one that fails.
                String packageName = activity1.getPackageName();
                CommandResult commandResult1 = DeviceUtils.runShell(activity1,
                    "pm grant " + packageName + " android.permission.WRITE_SECURE_SETTINGS "
                        + "&& appops set "
                        + packageName
                        + " SYSTEM_ALERT_WINDOW allow "
                        + "&& appops set "
                        + packageName
                        + " REQUEST_INSTALL_PACKAGES allow");
                if (!commandResult1.isSuccess()) {
                    throw new IOException(commandResult1.output);
                }
                String deviceInfo = activity1.buildDeviceInfo();
                // Reads back the same conditions that mode 1 requires. The device info built just
                // before is attached to the error message.
                if (!DeviceUtils.isPrivileged(activity1)
                    || activity1.checkSelfPermission(Manifest
                    .permission.WRITE_SECURE_SETTINGS) != PackageManager.PERMISSION_GRANTED
                    || !Settings.canDrawOverlays(activity1)) {
                    throw new IOException("Permissions readback failed: "
                        + deviceInfo);
                }
                // The service starts only once all three checks pass. As a foreground service it
                // has to call startForeground soon after it starts.
                activity1.startForegroundService(
                    new Intent(activity1, InfoOverlayService.class));
                // The success text is a localized heading followed by the device info.
                return SetupActivity.pickByLocale("АКТИВИРОВАНО\n", // RU
                    "АКТИВОВАНО\n", // UK
                    "ACTIVATED\n") // EN
                    + deviceInfo;
        }
    }
}
