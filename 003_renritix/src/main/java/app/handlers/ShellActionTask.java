/*
 * A single Runnable type for small steps across the overlay service, the receiver, and the
 * wallpaper, main, power menu and update screens. The kind decides how target and argument are
 * cast. Kinds 1, 5 and 10 run blocking shell or reset calls, and 5 and 10 post their results on as
 * ButtonUpdateTask or further ShellActionTask kinds. Most other kinds turn a CommandResult, path
 * list, string, allowlist or exception into views or toasts. Kind 0 runs a deferred OverlayTask at
 * most once per TaskState.
 */
package app.handlers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.install.UpdateAllowlist;
import info.syvolix.steshmodifier.InfoOverlayService;
import info.syvolix.steshmodifier.LauncherWallpaperActivity;
import info.syvolix.steshmodifier.MainActivity;
import info.syvolix.steshmodifier.PowerMenuActivity;
import info.syvolix.steshmodifier.R;
import info.syvolix.steshmodifier.UpdateActivity;

import java.io.File;
import java.util.ArrayList;

public final class ShellActionTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    /**
     * Target and argument are cast per kind, so a mismatched pair throws ClassCastException only
     * when run.
     */
    public ShellActionTask(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // Checks and sets claimed under the TaskState lock, so among runnables sharing one state
        // only the first to arrive runs the OverlayTask, and pending is cleared as the claim is
        // made. The OverlayTask itself runs outside the lock.
        switch (kind) { case 0: synchronized ((TaskState) target){if(((TaskState) target).claimed)return;((TaskState) target).pending=false;((TaskState) target).claimed=true;}((OverlayTask) argument).run();return;
            case 1: {
                InfoOverlayService service = (InfoOverlayService) target;
                // Quote the component for the shell, escaping embedded single quotes
                String component = "'" + ((ComponentName) argument).flattenToShortString().replace("'", "'\\''") + "'";
                // A name like a/.B'c becomes 'a/.B'\''c', which the shell rejoins as one word. -W
                // makes am wait for the launch, so its output is available to log.
                CommandResult result = SystemTweaks.runAdbShell(service, "am start -W -n " + component);
                Log.i("TZ-RTG2-AUTOSTART", "adbCode=" + result.code + " output=" + result.message);
                return;
            }
            case 2: {
                InfoOverlayService service = (InfoOverlayService) target;
                String color = (String) argument;
                // Color strings other than RED and YELLOW do nothing.
                if ("RED".equals(color)) {
                    service.launchPowerMenu();
                } else if ("YELLOW".equals(color)) {
                    service.toggleOverlay();
                }
                return;
            }
            case 3: {
                OverlayActionReceiver receiver = (OverlayActionReceiver) target;
                CommandResult result = (CommandResult) argument;
                boolean success = result.isSuccess();
                String output = result.message;
                // Prefixes the command output with a success or error label and toasts it in the
                // service's context.
                String text = (success ? new StringBuilder("Local ADB: ") : new StringBuilder("Local ADB error: "))
                        .append(output).toString();
                Toast.makeText(receiver.service, text, Toast.LENGTH_LONG).show();
                return;
            }
            // The overlay view can be removed between queuing the refresh and this text arriving,
            // so a null view skips the update.
            case 4: {TextView view=((PeriodicRefreshTask) target).overlay.overlayView;if(view!=null)view.setText((String) argument);return;}
            case 5: {
                LauncherWallpaperActivity activity = (LauncherWallpaperActivity) target;
                // Runs the reset off the main thread, then hands the result and the button to
                // re-enable to ButtonUpdateTask kind 0 on the main handler.
                CommandResult result = SystemTweaks.resetWallpaper(activity);
                activity.mainHandler.post(new ButtonUpdateTask(activity, (Button) argument, result, 0));
                return;
            }
            case 6: {
                LauncherWallpaperActivity activity = (LauncherWallpaperActivity) target;
                // Rebuilds the list from scratch each time; an empty path list shows a single
                // not-found message instead of buttons.
                activity.listContainer.removeAllViews();
                ArrayList<String> paths = (ArrayList<String>) argument;
                if (paths.isEmpty()) {
                    activity.listContainer.addView(activity.createTextView(16, R.color.text_secondary, activity.getString(R.string.images_not_found)));
                } else {
                    for (String path : paths) {
                        File file = new File(path);
                        // Prefixes the path with file: and compares it to the stored
                        // wallpaper_source. For example, /sdcard/a.jpg gets a check mark when the
                        // preference is file:/sdcard/a.jpg.
                        String source = "file:" + path;
                        SharedPreferences preferences = activity.getSharedPreferences("stesh_modifier", 0);
                        // Mark the image that is currently set as the wallpaper source
                        String mark = "";
                        if (source.equals(preferences.getString("wallpaper_source", ""))) {
                            mark = "\u2713 ";
                        }
                        // The button shows the file name on the first line and the full path on
                        // the second. Clicking it hands the path to ButtonClickHandler kind 0,
                        // which starts the decode.
                        Button button = activity.createButton(mark + file.getName() + "\n" + path);
                        button.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                        button.setOnClickListener(new ButtonClickHandler(activity, path, button, 0));
                        // Each button gets a 6 dp top margin.
                        activity.listContainer.addView(button, LauncherWallpaperActivity.createTopMarginParams(activity.dpToPx(6)));
                    }
                }
                return;
            }
            case 7: {
                LauncherWallpaperActivity activity = (LauncherWallpaperActivity) target;
                // Apply is re-enabled whatever the outcome. On failure the source label shows the
                // exit code and output, and only success recreates the activity so it rebuilds
                // with the new wallpaper.
                activity.applyButton.setEnabled(true);
                CommandResult result = (CommandResult) argument;
                Log.i("LauncherWallpaper", "apply exit=" + result.code + " output=" + result.message);
                if (!result.isSuccess()) {
                    activity.sourceLabel.setText(activity.getString(R.string.error_code_detail, result.code, result.message));
                }
                activity.showToast(result.isSuccess() ? activity.getString(R.string.wallpaper_installed)
                        : activity.getString(R.string.error_with_detail, result.message));
                if (result.isSuccess()) {
                    activity.recreate();
                }
                return;
            }
            case 8: {
                Context context = (MainActivity) target;
                // The argument is the activity class to open from the main screen.
                context.startActivity(new Intent(context, (Class<?>) argument));
                return;
            }
            case 9: {
                PowerMenuActivity activity = (PowerMenuActivity) target;
                CommandResult result = (CommandResult) argument;
                // Success shows a fixed localized confirmation; failure shows the raw command
                // output.
                Toast.makeText(activity,
                        result.isSuccess()
                        ? PowerMenuActivity.pickLocalized("\u041a\u043e\u043c\u0430\u043d\u0434\u0430 \u043e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u0430",
                        "\u041a\u043e\u043c\u0430\u043d\u0434\u0443 \u043d\u0430\u0434\u0456\u0441\u043b\u0430\u043d\u043e",
                        "Command sent") : result.message, Toast.LENGTH_LONG).show();
                return;
            }
            case 10: {
                PowerMenuActivity activity = (PowerMenuActivity) target;
                // Blocks on the shell command, so this kind must run off the main thread. The
                // result toast (kind 9) is always queued and comes before PowerMenuActionRunnable kind 6,
                // which is queued only on success.
                CommandResult result = SystemTweaks.runAdbShell(activity, (String) argument);
                activity.runOnUiThread(new ShellActionTask(activity, result, 9));
                if (result.isSuccess()) {
                    activity.runOnUiThread(new PowerMenuActionRunnable(activity, 6));
                }
                return;
            }
            case 11: {
                UpdateActivity activity = (UpdateActivity) target;
                // Swaps the progress bar for one card each for the allowlist keys modifier and
                // stesh, plus a CHECK AGAIN button wired to UpdateCheckListener kind 1.
                activity.progressBar.setVisibility(View.GONE);
                activity.contentLayout.removeAllViews();
                UpdateAllowlist updates = (UpdateAllowlist) argument;
                activity.contentLayout.addView(activity.buildUpdateCard("ACMEVISION Modifier RT-G2", updates.getApp("modifier")));
                activity.contentLayout.addView(activity.buildUpdateCard("ACMEVISION TV Search / STESH", updates.getApp("stesh")));
                View button = activity.createButton(UpdateActivity.pickLocalized("\u041f\u0420\u041e\u0412\u0415\u0420\u0418\u0422\u042c \u0415\u0429\u0401 \u0420\u0410\u0417",
                        "\u041f\u0415\u0420\u0415\u0412\u0406\u0420\u0418\u0422\u0418 \u0429\u0415 \u0420\u0410\u0417",
                        "CHECK AGAIN"));
                button.setOnClickListener(new UpdateCheckListener(activity, 1));
                activity.contentLayout.addView(button);
                return;
            }
            default: {
                // Failure path of the update check. It shows the exception message under a
                // localized heading and a RETRY button wired to UpdateCheckListener kind 0.
                UpdateActivity activity = (UpdateActivity) target;
                activity.progressBar.setVisibility(View.GONE);
                activity.contentLayout.removeAllViews();
                activity.contentLayout.addView(activity.createTextView(17, R.color.text_primary,
                        UpdateActivity.pickLocalized("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043f\u0440\u043e\u0432\u0435\u0440\u0438\u0442\u044c \u043e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u044f:\n",
                        "\u041d\u0435 \u0432\u0434\u0430\u043b\u043e\u0441\u044f \u043f\u0435\u0440\u0435\u0432\u0456\u0440\u0438\u0442\u0438 \u043e\u043d\u043e\u0432\u043b\u0435\u043d\u043d\u044f:\n",
                        "Unable to check updates:\n") + ((Exception) argument).getMessage()));
                View button = activity.createButton(UpdateActivity.pickLocalized("\u041f\u041e\u0412\u0422\u041e\u0420\u0418\u0422\u042c",
                        "\u041f\u041e\u0412\u0422\u041e\u0420\u0418\u0422\u0418", "RETRY"));
                button.setOnClickListener(new UpdateCheckListener(activity, 0));
                activity.contentLayout.addView(button);
                return;
            }
        }
    }
}
