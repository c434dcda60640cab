package renritix;

import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import info.syvolix.steshmodifier.InfoOverlayService;
import info.syvolix.steshmodifier.LauncherWallpaperActivity;
import info.syvolix.steshmodifier.PowerMenuActivity;
import info.syvolix.steshmodifier.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Runnable whose kind fixes the types of second (owner) and third (payload). A mismatch throws
 * ClassCastException.
 */
public final class UiUpdateTask implements Runnable {
    public final int kind;
    public final Object second;
    public final Object third;

    public UiUpdateTask(Object second, Object third, int kind) {
        this.kind = kind;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        Object payload = this.third;
        Object owner = this.second;
        switch (this.kind) {
            case 0:
                InfoOverlayService infoOverlayService = (InfoOverlayService) owner;
                String colorKey = (String) payload;
                // Only the RED and YELLOW keys act. Other keys are ignored.
                if ("RED".equals(colorKey)) {
                    infoOverlayService.openPowerMenu();
                } else if ("YELLOW".equals(colorKey)) {
                    infoOverlayService.toggleOverlay();
                }
                break;
            case 1:
                OverlayActionReceiver overlayActionReceiver = (OverlayActionReceiver) owner;
                OperationResult operationResult = (OperationResult) payload;
                Toast.makeText(overlayActionReceiver.service, (operationResult.isSuccess() ? "Local ADB: " : "Local ADB error: ") + operationResult.message, 1).show();
                break;
            case 2:
                TextView textView = ((OverlayPollTask) owner).service.overlayView;
                // A null view means the overlay is not shown, so the frame is dropped.
                if (textView != null) {
                    textView.setText((String) payload);
                }
                break;
            case 3:
                LauncherWallpaperActivity launcherWallpaperActivity = (LauncherWallpaperActivity) owner;
                // The wallpaper reset runs on the thread running this task. Its result is then
                // posted to the main handler inside WallpaperApplyTask.
                launcherWallpaperActivity.mainHandler.post(new WallpaperApplyTask(launcherWallpaperActivity, (Button) payload, DeviceTweaks.resetWallpaper(launcherWallpaperActivity)));
                break;
            case 4:
                LauncherWallpaperActivity launcherWallpaperActivity2 = (LauncherWallpaperActivity) owner;
                // Cleared first, so each call replaces the list rather than appending to it.
                launcherWallpaperActivity2.listContainer.removeAllViews();
                ArrayList imagePaths = (ArrayList) payload;
                if (imagePaths.isEmpty()) {
                    launcherWallpaperActivity2.listContainer.addView(launcherWallpaperActivity2.createTextView(16, R.color.text_secondary, launcherWallpaperActivity2.getString(R.string.images_not_found)));
                } else {
                    Iterator it = imagePaths.iterator();
                    while (it.hasNext()) {
                        String path = (String) it.next();
                        File file = new File(path);
                        StringBuilder sb = new StringBuilder();
                        SharedPreferences sharedPreferences = launcherWallpaperActivity2.getSharedPreferences("stesh_modifier", 0);
                        String checkMark = "";
                        // Mark the currently selected wallpaper
                        if (("file:" + path).equals(sharedPreferences.getString("wallpaper_source", ""))) {
                            checkMark = "✓ ";
                        }
                        sb.append(checkMark);
                        sb.append(file.getName());
                        sb.append("\n");
                        sb.append(path);
                        Button imageButton = launcherWallpaperActivity2.createButton(sb.toString());
                        imageButton.setGravity(8388627);
                        imageButton.setOnClickListener(new WallpaperSelectListener(launcherWallpaperActivity2, path, imageButton));
                        launcherWallpaperActivity2.listContainer.addView(imageButton, LauncherWallpaperActivity.createTopMarginParams(launcherWallpaperActivity2.dp(6)));
                    }
                }
                break;
            case 5:
                LauncherWallpaperActivity launcherWallpaperActivity3 = (LauncherWallpaperActivity) owner;
                // Re-enabled for every result, success or failure.
                launcherWallpaperActivity3.applyButton.setEnabled(true);
                OperationResult applyResult = (OperationResult) payload;
                int exitCode = applyResult.code;
                String output = applyResult.message;
                Log.i("LauncherWallpaper", "apply exit=" + exitCode + " output=" + output);
                if (!applyResult.isSuccess()) {
                    launcherWallpaperActivity3.statusView.setText(launcherWallpaperActivity3.getString(R.string.error_code_detail, Integer.valueOf(applyResult.code), output));
                }
                launcherWallpaperActivity3.showToast(applyResult.isSuccess() ? launcherWallpaperActivity3.getString(R.string.wallpaper_installed) : launcherWallpaperActivity3.getString(R.string.error_with_detail, output));
                if (applyResult.isSuccess()) {
                    // On success the activity is recreated, so the list shows the new selection.
                    launcherWallpaperActivity3.recreate();
                }
                break;
            case 6:
                PowerMenuActivity powerMenuActivity = (PowerMenuActivity) owner;
                OperationResult commandResult = (OperationResult) payload;
                Toast.makeText(powerMenuActivity, commandResult.isSuccess() ? PowerMenuActivity.localize("Команда отправлена", "Команду надіслано", "Command sent") : commandResult.message, 1).show();
                break;
            default:
                PowerMenuActivity powerMenuActivity2 = (PowerMenuActivity) owner;
                // Runs the payload as a shell command on the calling thread. Only the toast and
                // PowerMenuTask go to the UI thread, and PowerMenuTask runs only on success.
                OperationResult shellResult = DeviceTweaks.runAdbShell(powerMenuActivity2, (String) payload);
                powerMenuActivity2.runOnUiThread(new UiUpdateTask(powerMenuActivity2, shellResult, 6));
                if (shellResult.isSuccess()) {
                    powerMenuActivity2.runOnUiThread(new PowerMenuTask(powerMenuActivity2, 6));
                }
                break;
        }
    }
}
