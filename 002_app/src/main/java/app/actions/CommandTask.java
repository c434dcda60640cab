package app.actions;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import info.syvolix.g2modifier.InfoOverlayService;
import info.syvolix.g2modifier.LauncherWallpaperActivity;
import info.syvolix.g2modifier.MainActivity;
import info.syvolix.g2modifier.PowerMenuActivity;
import info.syvolix.g2modifier.R;
import info.syvolix.g2modifier.SetupActivity;
import info.syvolix.g2modifier.UpdateActivity;

import net.UpdateChecker;

import java.io.File;
import java.util.ArrayList;

/**
 * One Runnable whose behaviour is picked by kind. The target and payload are cast inside each
 * case, so a wrong pairing fails with a ClassCastException only when the task runs.
 */
public final class CommandTask implements Runnable {

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public final void run() {
            // Kinds 0 to 13 have their own cases. Any other value falls into default, which
            // expects an UpdateActivity target and an Exception payload.
            switch (this.kind) {
                case 0:
                    RunState state = (RunState) this.target;
                    // The flags are tested and set under the RunState monitor, so only one caller
                    // gets past while running is true. That caller then runs the payload outside
                    // the lock. An early return leaves queued as it was.
                    synchronized (state) {
                        if (state.running) return;
                        state.queued = false;
                        state.running = true;
                    }

                    ((OverlayTask) this.payload).run();
                    return;
                case 1:
                    InfoOverlayService service = (InfoOverlayService) this.target;
                    ComponentName component = (ComponentName) this.payload;
                    // Quotes the component for the shell by replacing each embedded ' with '\''
                    // (close, escaped quote, reopen). For example, a'b becomes 'a'\''b'.
                    String componentArg = "'" + component.flattenToShortString().replace("'", "'\\''") + "'";
                    // The -W flag makes am wait for the launch to finish, so the logged code and
                    // output describe the start itself.
                    CommandResult adb = DeviceUtils.runShell(service, "am start -W -n " + componentArg);

                    Log.i("TZ-RTG2-AUTOSTART", "adbCode=" + adb.code + " output=" + adb.output);
                    return;
                case 2:
                    InfoOverlayService service2 = (InfoOverlayService) this.target;
                    String key = (String) this.payload;

                    // Any key other than RED or YELLOW, including null, does nothing.
                    if ("RED".equals(key)) service2.showPowerMenu();

                    else if ("YELLOW".equals(key)) service2.toggleOverlay();

                    return;
                case 3:
                    final CommandResult result = (CommandResult) this.payload;
                    final String message = result.isSuccess() ? "Local ADB: " + result.output : "Local ADB error: " + result.output;
                    Toast.makeText(((OverlayReceiver) this.target).service, message, Toast.LENGTH_LONG).show();
                    return;

                case 4:
                    // When infoText is null the refreshed text is dropped.
                    if (((StatusRefresher) this.target).service.infoText != null) {
                        ((StatusRefresher) this.target).service.infoText.setText((String) this.payload);
                    }
                    return;


                case 5:
                    LauncherWallpaperActivity wallpaperActivity = (LauncherWallpaperActivity) this.target;
                    wallpaperActivity.applyButton.setEnabled(true);
                    CommandResult wallpaperResult = (CommandResult) this.payload;
                    Log.i("LauncherWallpaper", "apply exit=" + wallpaperResult.code + " output=" + wallpaperResult.output);

                    // The detail line changes only on failure, and then shows both the exit code
                    // and the output.
                    if (!wallpaperResult.isSuccess()) {
                        wallpaperActivity.detailText.setText(wallpaperActivity.getString(R.string.error_code_detail, wallpaperResult.code, wallpaperResult.output));
                    }

                    wallpaperActivity.showMessage(wallpaperResult.isSuccess() ? wallpaperActivity.getString(R.string.wallpaper_installed) : wallpaperActivity.getString(R.string.error_with_detail, wallpaperResult.output));

                    if (wallpaperResult.isSuccess()) {
                        // The activity is recreated only after a successful apply. On failure the
                        // apply button stays enabled so the user can retry.
                        wallpaperActivity.recreate();
                    }
                    return;

                case 6:
                    LauncherWallpaperActivity wallpaperActivity2 = (LauncherWallpaperActivity) this.target;
                    wallpaperActivity2.listContainer.removeAllViews();
                    ArrayList<String> paths = (ArrayList<String>) this.payload;

                    if (paths.isEmpty()) {
                        wallpaperActivity2.listContainer.addView(wallpaperActivity2.createText(16, R.color.text_secondary, wallpaperActivity2.getString(R.string.images_not_found)));
                        return;
                    }
                    for (String path : paths) {
                        File source = new File(path);
                        // The check mark goes on the entry whose "file:" + path equals the saved
                        // wallpaper_source value. With no saved value the default "" matches no
                        // entry. The preferences are read once per path.
                        Button button = wallpaperActivity2.createButton(((("file:" + path).equals(wallpaperActivity2.getSharedPreferences("stesh_modifier", Context.MODE_PRIVATE).getString("wallpaper_source", ""))) ? "✓ " : "") + source.getName() + "\n" + path);
                        button.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                        button.setOnClickListener(new ButtonClickListener(wallpaperActivity2, path, button, 0));
                        wallpaperActivity2.listContainer.addView(button, LauncherWallpaperActivity.itemParams(wallpaperActivity2.dp(6)));
                    }
                    return;

                case 7:
                    LauncherWallpaperActivity item = (LauncherWallpaperActivity) this.target;

                    CommandResult restoreResult = DeviceUtils.restoreStandardWallpaper(item);
                    // The restore result is handed to the handler, so the follow-up runs on the
                    // handler's thread and not on this worker.
                    item.handler.post(new ButtonUpdateTask(item, (Button) this.payload, restoreResult, 1));
                    return;

                case 8:
                    MainActivity mainActivity = (MainActivity) this.target;
                    mainActivity.startActivity(new Intent(mainActivity, (Class<?>) this.payload));
                    return;

                case 9:
                    PowerMenuActivity powerMenu = (PowerMenuActivity) this.target;
                    CommandResult result2 = DeviceUtils.runShell(powerMenu, (String) this.payload);
                    // The toast is posted to the UI thread. The follow-up action is queued after
                    // it, and only when the command succeeded.
                    powerMenu.runOnUiThread(new CommandTask(powerMenu, result2, 10));
                    if (result2.isSuccess()) powerMenu.runOnUiThread(new PowerMenuAction(powerMenu, 6));
                    return;

                case 10:
                    PowerMenuActivity powerMenuUi = (PowerMenuActivity) this.target;
                    CommandResult adbResult = (CommandResult) this.payload;

                    Toast.makeText(powerMenuUi,
                            adbResult.isSuccess()
                                    ? PowerMenuActivity.localize("Команда отправлена", "Команду надіслано", "Command sent")
                                    : adbResult.output,
                            Toast.LENGTH_LONG).show();
                    return;

                case 11:
                    SetupActivity setupActivity = (SetupActivity) this.target;
                    SetupRunner runner = (SetupRunner) this.payload;
                    String setupText;

                    // Any exception from activate becomes the status text, so the UI step always
                    // runs and the buttons are always re-enabled. A null message shows as "null".
                    try {
                        setupText = runner.activate();
                    } catch (Exception ex) {
                        setupText = SetupActivity.pickByLocale("Ошибка: ", "Помилка: ", "Error: ") + ex.getMessage();
                    }

                    // The result is stored under "last" in the activity's private preferences
                    // before the UI is updated.
                    setupActivity.getPreferences(Activity.MODE_PRIVATE).edit().putString("last", setupText).apply();
                    Log.i("TZ-G2-SETUP", setupText);
                    setupActivity.runOnUiThread(new CommandTask(setupActivity, setupText, 12));
                    return;

                case 12:
                    SetupActivity ui = (SetupActivity) this.target;
                    ui.statusView.setText((String) this.payload);

                    for (Button button : (ArrayList<Button>) ui.buttons) button.setEnabled(true);

                    return;

                case 13:
                    UpdateActivity page = (UpdateActivity) this.target;
                    UpdateChecker checker = (UpdateChecker) this.payload;

                    // The list is rebuilt from scratch, and the three cards always appear in this
                    // fixed order.
                    page.progressBar.setVisibility(View.GONE);
                    page.listLayout.removeAllViews();

                    page.listLayout.addView(page.buildItemCard("EXAMPLECO G2 Next / G2S Modifier", checker.getEntry("modifier")));
                    page.listLayout.addView(page.buildItemCard("EXAMPLECO TV Search / STESH", checker.getEntry("stesh")));
                    page.listLayout.addView(page.buildItemCard("G2 AI VISION", checker.getEntry("vision")));

                    View repeat = page.createButton(UpdateActivity.pickByLocale("ПРОВЕРИТЬ ЕЩЁ РАЗ", "ПЕРЕВІРИТИ ЩЕ РАЗ", "CHECK AGAIN"));

                    repeat.setOnClickListener(new UpdateClickListener(page, 0));

                    page.listLayout.addView(repeat);

                    return;

                default:
                    UpdateActivity errorPage = (UpdateActivity) this.target;
                    Exception error = (Exception) this.payload;

                    errorPage.progressBar.setVisibility(View.GONE);
                    errorPage.listLayout.removeAllViews();

                    // A null exception message is appended as "null".
                    errorPage.listLayout.addView(errorPage.createText(17, R.color.text_primary, UpdateActivity.pickByLocale("Не удалось проверить обновления:\n", "Не вдалося перевірити оновлення:\n", "Unable to check updates:\n") + error.getMessage()));

                    View retry = errorPage.createButton(UpdateActivity.pickByLocale("ПОВТОРИТЬ", "ПОВТОРИТИ", "RETRY"));

                    retry.setOnClickListener(new UpdateClickListener(errorPage, 1));

                    errorPage.listLayout.addView(retry);
            }
        }

        public final int kind;
        public final Object target;
        public final Object payload;

        public CommandTask(Object target, Object payload, int kind) {
            this.kind = kind;
            this.target = target;
            this.payload = payload;
        }
    }
