/*
 * Builds the setup screen entirely in code and runs setup steps from it. onCreate closes the
 * activity on devices DeviceUtils rejects. Otherwise it lays out localized instructions, four
 * action buttons and a selectable status view that starts with the text saved under the preference
 * key "last". runTask, given a SetupRunner, disables every registered button, shows a working
 * message and queues a CommandTask on the single worker thread, so steps never overlap.
 * buildDeviceInfo and verifySigner report on installed packages, and loadComponents supplies the
 * component list from the bundled components.json asset.
 */
package info.syvolix.g2modifier;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.actions.CommandTask;
import app.actions.DeviceUtils;
import app.actions.RunnableClickListener;
import app.actions.SetupAction;
import app.actions.SetupRunner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SetupActivity extends Activity {
    /**
     * With one worker thread, queued steps run one after another, in submission order, off the UI
     * thread.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public TextView statusView;
    /**
     * Holds every button created by addButton, so runTask can disable all of them while a step
     * runs. It is a raw list, hence the casts when it is read.
     */
    public final ArrayList buttons = new ArrayList();

    /** Picks the Russian, Ukrainian or default text by the system language. */
    public static String pickByLocale(String russian, String ukrainian, String english)
    {
      // Only "ru" and "uk" get their own text. Any other language code, including an empty one,
      // gets the English text.
      String language = Locale.getDefault().getLanguage();
      if (language.equals("ru")) {
        return russian;
      } else if (language.equals("uk")) {
        return ukrainian;
      }
      return english;
    }

    /**
     * Adds the button to the layout and to buttons in the same call. A button added to content
     * directly would stay clickable during a step.
     */
    public final void addButton(LinearLayout content, String label, Runnable action) {
      Button button = new Button(this);
      button.setText(label);
      button.setOnClickListener(new RunnableClickListener(action, 1));
      content.addView(button);
      this.buttons.add(button);
    }

    /**
     * Builds a newline-separated report: the model, the product/device pair, whether
     * WRITE_SECURE_SETTINGS is granted, the overlay permission, then one "label: version" line per
     * entry of components.json.
     */
    public final String buildDeviceInfo() {
      StringBuilder text = new StringBuilder();
      text.append("Model: ").append(Build.MODEL);
      text.append("\nProfile: ").append(Build.PRODUCT).append('/').append(Build.DEVICE);
      boolean hasSecureSettingsPermission = (this.checkSelfPermission("android.permission.WRITE_SECURE_SETTINGS") == PackageManager.PERMISSION_GRANTED);
      text.append("\nSecure settings: ").append(hasSecureSettingsPermission);
      text.append("\nOverlay: ").append(Settings.canDrawOverlays(this));
      try {
        for (Object object : this.loadComponents()) {
          JSONObject component = (JSONObject) object;
          text.append('\n').append(component.getString("label")).append(": ");
          // A component whose package is absent, or has no versionName, still gets its line with
          // an empty version, such as "X: ".
          String version = "";
          String packageName = component.getString("packageName");
          try {
            String versionName = this.getPackageManager().getPackageInfo(packageName, 0).versionName;
            version = versionName != null ? versionName : "";
          } catch (PackageManager.NameNotFoundException ignored) {
          }
          text.append(version);
        }
      } catch (Exception error) {
        text.append('\n').append(error);
      }
      return text.toString();
    }

    /**
     * Reads the whole components.json asset into memory in 4096-byte chunks, decodes it as UTF-8
     * and returns the entries of its top-level array as JSONObjects. An empty array gives an empty
     * list, and any element that is not an object throws JSONException.
     */
    public final ArrayList loadComponents() throws IOException, JSONException {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      try (InputStream input = this.getAssets().open("components.json")) {
          byte[] buffer = new byte[4096];
          int bytesRead;
          while ((bytesRead = input.read(buffer)) != -1) {
            bytes.write(buffer, 0, bytesRead);
          }
      }
      JSONArray array = new JSONArray(bytes.toString("UTF-8"));
      ArrayList result = new ArrayList();
      for (int i = 0; i < array.length(); i++) {
        result.add(array.getJSONObject(i));
      }
      return result;
    }

    /**
     * Must run on the UI thread after onCreate has set statusView, because it touches views before
     * handing the runner to CommandTask on the executor.
     */
    public final void runTask(SetupRunner runner) {
      for (Object object : this.buttons) {
        Button button = (Button) object;
        button.setEnabled(false);
      }
      this.statusView.setText(pickByLocale("Выполняется\u2026", "Виконується\u2026", "Working\u2026"));
      // A step submitted while another is running waits in the executor queue rather than starting
      // in parallel.
      executor.execute(new CommandTask(this, runner, 11));
    }

    /** Compares the SHA-256 of the package's only signing certificate with the expected hex digest. */
    public final void verifySigner(String packageName, String expectedHash) throws PackageManager.NameNotFoundException, NoSuchAlgorithmException {
      SigningInfo signingInfo = this.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES).signingInfo;
      Signature[] signatures = (signingInfo == null) ? null : signingInfo.getApkContentsSigners();
      // A null signingInfo, zero signers and more than one signer all fail with the same
      // SecurityException. A package that is not installed fails earlier, with
      // NameNotFoundException from getPackageInfo.
      if (signatures == null || signatures.length != 1) {
        throw new SecurityException("Installed signer unavailable: " + packageName);
      }
      byte[] hash = MessageDigest.getInstance("SHA-256").digest(signatures[0].toByteArray());
      StringBuilder actualHash = new StringBuilder();
      for (byte hashByte : hash) {
        // Each digest byte becomes two uppercase hex digits. The mask turns a signed byte such as
        // -1 into 255, giving "FF", and 10 gives "0A", so the result is always 64 characters.
        actualHash.append(String.format(Locale.ROOT, "%02X", hashByte & 255));
      }
      // The comparison is exact and case-sensitive, so expectedHash must be uppercase hex with no
      // separators.
      if (!expectedHash.equals(actualHash.toString())) {
        throw new SecurityException("Installed signer mismatch: " + packageName);
      }
    }

    @Override
    public final void onDestroy() {
      // shutdown lets a running setup step finish, then the worker thread ends with it.
      executor.shutdown();
      super.onDestroy();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Unsupported devices get no UI: the activity finishes before any view or button exists.
      if (!DeviceUtils.isSupportedDevice(this)) {
        this.finish();
        return;
      }

      ScrollView scrollView = new ScrollView(this);
      LinearLayout content = new LinearLayout(this);
      content.setOrientation(LinearLayout.VERTICAL);
      // These paddings are raw pixels, not scaled by display density.
      int horizontalPadding = 48;
      int verticalPadding = 24;
      int bottomPadding = 32;
      content.setPadding(horizontalPadding, verticalPadding, horizontalPadding, bottomPadding);
      content.setBackgroundColor(Color.rgb(7, 17, 31));
      scrollView.addView(content);
      this.setContentView(scrollView);

      TextView title = new TextView(this);
      title.setText("G2 Next / G2S · NORDVOLT");
      title.setTextSize(27.0f);
      title.setTextColor(Color.WHITE);
      content.addView(title);

      TextView body = new TextView(this);
      body.setText(
        pickByLocale("""
          1. Включите режим разработчика и отладку USB/по сети.
          2. Нажмите «Активировать» и подтвердите запрос Android «Разрешить отладку» с отметкой «Всегда разрешать». Затем повторите активацию, если потребуется.
          3. Установите компоненты. Все действия выполняются на боксе без компьютера. Текущие данные приложений сохраняются.""",
              """
          1. Увімкніть режим розробника та налагодження USB/мережею.
          2. Натисніть «Активувати» та підтвердьте запит Android «Дозволити налагодження» з позначкою «Завжди дозволяти». За потреби повторіть активацію.
          3. Встановіть компоненти. Комп'ютер не потрібен; дані застосунків зберігаються.""",
              """
          1. Enable developer options and USB/network debugging.
          2. Select Activate and accept Android's debugging prompt with Always allow; retry activation if needed.
          3. Install components. Everything runs on the box without a computer; existing app data is preserved.""")
      );
      body.setTextSize(17.0f);
      body.setTextColor(Color.LTGRAY);
      content.addView(body);

      // Each SetupAction gets this activity and a distinct integer, 0 to 3, one per button.
      this.addButton(content, pickByLocale("НАСТРОЙКИ РАЗРАБОТЧИКА", "НАЛАШТУВАННЯ РОЗРОБНИКА", "DEVELOPER SETTINGS"), new SetupAction(this, 0));
      this.addButton(content, pickByLocale("АКТИВИРОВАТЬ", "АКТИВУВАТИ", "ACTIVATE"), new SetupAction(this, 1));
      this.addButton(content, pickByLocale("УСТАНОВИТЬ / ОБНОВИТЬ КОМПОНЕНТЫ", "ВСТАНОВИТИ / ОНОВИТИ КОМПОНЕНТИ", "INSTALL / UPDATE COMPONENTS"), new SetupAction(this, 2));
      this.addButton(content, pickByLocale("ПРОВЕРИТЬ СОСТОЯНИЕ", "ПЕРЕВІРИТИ СТАН", "CHECK STATUS"), new SetupAction(this, 3));

      this.statusView = new TextView(this);
      this.statusView.setTextColor(Color.WHITE);
      this.statusView.setTextSize(16.0f);
      this.statusView.setTextIsSelectable(true);
      content.addView(this.statusView);
      // getPreferences(0) opens this activity's private preferences. The status from an earlier
      // run is shown again, or empty text on first launch.
      String lastStatus = this.getPreferences(0).getString("last", "");
      this.statusView.setText(lastStatus);
    }
}
