/*
 * Checks the downloaded archive against the entry before anything reaches the installer, then
 * installs it off the main thread. A rejected or unreadable archive is deleted and reported
 * through the same ButtonUpdateTask error path that a failed install uses, so failure handling is
 * shared.
 */
package app.handlers;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.widget.Button;
import android.widget.Toast;

import info.syvolix.steshmodifier.UpdateActivity;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;

/**
 * Main-thread step after a download: the archive must hold the entry's package and version code,
 * signed by exactly the entry's pinned signer; only then is it handed to the box's installer (pm,
 * on the executor). Any failure goes to ButtonUpdateTask kind 2.
 */
public final class DownloadInstallRunnable implements Runnable {
    public final UpdateActivity activity;
    public final File apk;
    public final UpdateEntry entry;
    public final Button button;

    public DownloadInstallRunnable(UpdateActivity activity, File apk, UpdateEntry entry, Button button) {
        this.activity = activity;
        this.apk = apk;
        this.entry = entry;
        this.button = button;
    }

    @Override
    public void run() {
        try {
            PackageInfo info = activity.getPackageManager().getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNING_CERTIFICATES);
            Signature[] signers = info == null || info.signingInfo == null ? null : info.signingInfo.getApkContentsSigners();
            // The digest from hex is uppercase and compared case-sensitively, so
            // entry.signerSha256 must be uppercase hex; an unparsable archive or zero or several
            // signers also fail here.
            if (info == null || !entry.packageName.equals(info.packageName) || info.getLongVersionCode() != entry.versionCode
                    || signers == null || signers.length != 1
                    || !SystemTweaks.hex(MessageDigest.getInstance("SHA-256").digest(signers[0].toByteArray())).equals(entry.signerSha256)) {
                throw new SecurityException("APK package, version or signer does not match the allowlist");
            }
        } catch (Exception e) {
            // Deleted before reporting, so a rejected file is never left in the updates folder.
            apk.delete();
            new ButtonUpdateTask(activity, button, e, 2).run();
            return;
        }
        // installApk waits on a local adb shell, so it runs on the executor; the file is removed
        // whatever the outcome.
        activity.executor.execute(() -> {
            CommandResult result = SystemTweaks.installApk(activity, apk);
            apk.delete();
            activity.mainHandler.post(result.isSuccess()
                    ? () -> Toast.makeText(activity, UpdateActivity.pickLocalized("Обновление установлено", "Оновлення встановлено", "Update installed"), Toast.LENGTH_LONG).show()
                    : new ButtonUpdateTask(activity, button, new IOException(result.message), 2));
        });
    }
}
