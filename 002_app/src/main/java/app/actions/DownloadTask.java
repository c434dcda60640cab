package app.actions;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.widget.Button;
import android.widget.Toast;

import info.syvolix.g2modifier.UpdateProvider;

import info.syvolix.g2modifier.MainActivity;
import info.syvolix.g2modifier.UpdateActivity;

import java.io.File;

public final class DownloadTask implements Runnable {

    /**
     * Fixed by the constructor: 0 for probe tasks, 1 for result delivery, 2 for APK installation.
     * run() dispatches on it and casts extra and payload to match.
     */
    public final int kind;

    public final Activity activity;

    /**
     * A caption String for kinds 0 and 1, and UpdateDetails for kind 2.
     */
    public final Object extra;

    public final Button button;

    /**
     * A Probe for kind 0, a CommandResult for kind 1, and the downloaded File for kind 2.
     */
    public final Object payload;

    public DownloadTask(Button button, MainActivity activity, String extra, Probe payload) {
        kind = 0;
        this.activity = activity;
        this.payload = payload;
        this.button = button;
        this.extra = extra;
    }

    public DownloadTask(MainActivity activity, Button button, CommandResult cmd, String caption) {
        kind = 1;
        this.activity = activity;
        this.button = button;
        this.payload = cmd;
        this.extra = caption;
    }

    public DownloadTask(UpdateActivity activity, File payload, UpdateDetails info, Button button) {
        kind = 2;
        this.activity = activity;
        this.payload = payload;
        this.extra = info;
        this.button = button;
    }

    @Override
    public void run() {
        final Button button = this.button;
        final Object extra = this.extra;
        final Object payload = this.payload;
        final Activity activity = this.activity;
        switch (kind) {
            case 0:
                MainActivity mainActivity = (MainActivity) activity;
                Probe probe = (Probe) payload;
                // This runs on the executor thread, where the probe may block. That is why the
                // button and toast work is handed to a new task posted on the main handler.
                CommandResult run = probe.run();
                // The caption is passed along in extra so the result toast can use it as a prefix.
                mainActivity.mainHandler.post(new DownloadTask(mainActivity,
                        button, run, (String) extra));
                break;
            case 1:
                MainActivity mainActivity1 = (MainActivity) activity;
                button.setEnabled(true);
                CommandResult cmdResult = (CommandResult) payload;
                String text;
                // Example: caption "Install" with empty output gives "Install" plus the localized
                // ": done", and with output "Success" it gives "Install\nSuccess". On failure the
                // caption is dropped and the text starts with the localized error line followed by
                // the output.
                if (cmdResult.isSuccess()) {
                    text = (String) extra;
                    String out = cmdResult.output;
                    if (out.isEmpty()) {
                        out = info.syvolix.g2modifier.MainActivity
                                .localize(": готово", ": готово", ": done");
                    } else {
                        out = "\n" + out;
                    }
                    text += out;
                } else {
                    text = info.syvolix.g2modifier.MainActivity
                            .localize("Ошибка\n", "Помилка\n",
                                    "Error\n")
                            ;
                    text += cmdResult.output;
                }
                mainActivity1.showToast(text);
                // The audit refresh is queued on the executor rather than run here, so the main
                // thread is not held up. It is skipped when the audit view was never created.
                if (mainActivity1.auditView != null) {
                    MainTask r = new MainTask(mainActivity1, 0);
                    mainActivity1.executor.execute(r);
                }
                break;
            default:
                UpdateActivity updateActivity = (UpdateActivity) activity;
                File apk = (File) payload;
                UpdateDetails details = (UpdateDetails) extra;
                String hash = "";
                // ok becomes true only if the file exists, its SHA-256 equals the expected one and
                // DeviceUtils.installApk, which sees only a file whose hash matched, returns without
                // throwing. Any exception is logged and leaves ok false.
                boolean ok = false;
                try {
                    if (apk.isFile()) {
                        hash = DeviceUtils.sha256(apk);
                        if (hash.equals(details.sha256)) {
                            DeviceUtils.installApk(updateActivity, apk, details);
                            ok = true;
                        }
                    }
                } catch (Exception ex) {
                    Log.w("TZ-RTG2-UPDATE", "Installer boundary rejected APK", ex);
                }
                // verified also requires an expected SHA-256 to be present and equal to the
                // computed one.
                boolean verified = ok && details.sha256 != null && details.sha256.equals(hash);
                boolean unknownSources = updateActivity.getPackageManager()
                        .canRequestPackageInstalls();
                // Decision 1 means not verified, so only the hint toast is shown. Decision 3 means
                // verified but the app may not request installs, so the per-app unknown-sources
                // screen opens. Decision 4 means verified and allowed, so the installer launches.
                // Example: a hash mismatch gives 1 whatever the install permission is.
                int decision = !verified ? 1 : (!unknownSources ? 3 : 4);
                // A successful hand-off to the system installer skips the hint toast.
                install:
                {
                    // After the settings screen opens, control falls through to the hint toast so
                    // the user knows to try again once the permission is granted.
                    if (decision == 3) {
                        Uri uri = Uri.parse("package:"
                                + updateActivity.getPackageName());
                        updateActivity.startActivity(new Intent(
                                Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri));
                    } else if (decision == 4) {
                        try {
                            // The URI from UpdateProvider.uriFor is opened with ACTION_VIEW and the
                            // package-archive MIME type. FLAG_GRANT_READ_URI_PERMISSION lets the
                            // receiving installer read it, and FLAG_ACTIVITY_NEW_TASK starts it in
                            // its own task.
                            Uri installUri = UpdateProvider.uriFor(updateActivity, apk);
                            updateActivity.startActivity(new Intent(Intent.ACTION_VIEW)
                                    .setDataAndType(installUri,
                                            "application/vnd.android.package-archive")
                                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                            | Intent.FLAG_ACTIVITY_NEW_TASK));
                            // Leaving the labeled block skips the hint toast. If startActivity
                            // throws instead, the failure is logged and the toast is shown.
                            break install;
                        } catch (Exception e) {
                            Log.w("TZ-RTG2-UPDATE", "System installer failed", e);
                        }
                    }
                    String overlayText = UpdateActivity.pickByLocale(
                            "Разрешите установку из этого источника и повторите действие.", // RU
                            "Дозвольте встановлення з цього джерела та повторіть дію.", // UK
                            "Allow installs from this source, then try again."); // EN
                    Toast overlay = Toast.makeText(updateActivity, overlayText,
                            Toast.LENGTH_LONG);
                    // The toast is anchored at the bottom center with a vertical offset of
                    // updateActivity.dp(40).
                    overlay.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                            updateActivity.dp(40));
                    overlay.show();
                }
                // Every kind 2 path reaches this point, including a launched installer, so the
                // button is always re-enabled and its label reset to the localized
                // download-and-install text.
                button.setEnabled(true);
                button.setText(UpdateActivity.pickByLocale("СКАЧАТЬ И УСТАНОВИТЬ", // RU
                        "ЗАВАНТАЖИТИ ТА ВСТАНОВИТИ", // UK
                        "DOWNLOAD AND INSTALL")); // EN
                break;
        }
    }
}
