/*
 * Builds a single-screen control panel for a TV device and routes every button to a task object
 * that receives this activity. onCreate first asks for the overlay foreground service, then asks
 * SystemTweaks whether the device is supported and shows either a static blocked message or a
 * scrolling list of cards. Each card is built by buildCard and wrapInPanel from the dp, createText
 * and createButton helpers, and its button is bound to a Task. Background work runs on the
 * single-thread executor, and anything that touches views goes back through mainHandler. auditText
 * is the one view kept for later updates, and onDestroy stops the executor.
 */
package info.syvolix.steshmodifier;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.handlers.ActionDispatchListener;
import app.handlers.ActionTask;
import app.handlers.CardClickListener;
import app.handlers.CommandResult;
import app.handlers.FocusHighlightListener;
import app.handlers.MainActionRunnable;
import app.handlers.MainActivityWorker;
import app.handlers.MenuActionTask;
import app.handlers.SavedAutostart;
import app.handlers.ShellActionTask;
import app.handlers.SystemTweaks;
import app.handlers.Task;

/**
 * Fields and helpers are public, and every listener and task created in the layout is constructed
 * with this activity as an argument.
 */
public final class MainActivity extends Activity {
    /**
     * Shared constructor argument: createButton passes it to FocusHighlightListener, and onCreate
     * passes it to the MenuActionTask that starts the audit.
     */
    public static final int DEFAULT_VALUE = 0;

    /**
     * Assigned only in the supported-device branch of onCreate, so it stays null on the blocked
     * screen; onCreate uses that null to skip starting the audit task.
     */
    public TextView auditText;
    /**
     * One worker thread, so submitted tasks run one at a time in submission order. After onDestroy
     * calls shutdownNow, queued tasks are dropped, the running one is interrupted, and any further
     * execute call throws RejectedExecutionException.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so a Runnable posted here from the executor thread runs on the UI
     * thread, where views may be changed.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    // Returns the translation matching the device Locale language: uk -> ukrainian, ru -> russian. Anything else -> english.
    public static String pickByLanguage(String russian, String ukrainian, String english) {
        // Only the language part of the locale is compared and the region is ignored. For example,
        // uk_UA gives "uk" and returns the ukrainian string, and ru_UA gives "ru" and returns the
        // russian one.
        final String lang = Locale.getDefault().getLanguage();
        if ("uk".equals(lang)) return ukrainian;
        if ("ru".equals(lang)) return russian;
        // Every other language, such as "en" or "de", falls through to English, so each call site
        // must pass all three strings.
        return english;
    }

    /**
     * Converts density-independent units to pixels by multiplying by the screen density and
     * rounding to the nearest int. For example, at density 2.0, dp(20) is 40 px; at density 1.5,
     * dp(7) is 10.5, which rounds to 11.
     */
    public final int dp(int value) { return Math.round(value * getResources().getDisplayMetrics().density); }
    public final TextView createText(int sp, int color, String value) { final TextView text = new TextView(this); text.setText(value); text.setTextSize(sp); text.setTextColor(getColor(color)); text.setLineSpacing(0, 1.12f); return text; }
    /**
     * Focusable so a remote's D-pad can land on it. All-caps is off so labels appear exactly as
     * passed. No click listener is set here; every caller attaches its own, either in buildCard or
     * in the audit card.
     */
    public final Button createButton(String label) { final Button button = new Button(this); button.setText(label); button.setAllCaps(false); button.setFocusable(true); button.setTextColor(0xFFFFFFFF); button.setBackgroundColor(0xFF243237); button.setOnFocusChangeListener(new FocusHighlightListener(DEFAULT_VALUE)); return button; }
    /**
     * Stacks a bold 19sp title, a 14sp description and one button. The button's click goes to a
     * CardClickListener that receives the button itself, this activity, the card title and the
     * task. The card is returned already inside wrapInPanel, so every card gets the panel
     * background and the 10dp bottom margin.
     */
    public final LinearLayout buildCard(String title, String description, String buttonLabel, Task task) { final LinearLayout card = new LinearLayout(this); card.setOrientation(LinearLayout.VERTICAL); card.setPadding(dp(20), dp(14), dp(20), dp(14)); final TextView titleView = createText(19, R.color.text_primary, title); titleView.setTypeface(null, Typeface.BOLD); card.addView(titleView); card.addView(createText(14, R.color.text_secondary, description)); final Button action = createButton(buttonLabel); action.setOnClickListener(new CardClickListener(action, this, title, task)); card.addView(action); return wrapInPanel(card); }
    // Wraps a card in a padded panel with spacing below it.
    public final LinearLayout wrapInPanel(LinearLayout card) { final LinearLayout panel = new LinearLayout(this); panel.setOrientation(LinearLayout.VERTICAL); panel.setBackgroundColor(getColor(R.color.panel)); panel.setPadding(dp(8), dp(7), dp(8), dp(7)); panel.addView(card); final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT); params.setMargins(0, 0, 0, dp(10)); panel.setLayoutParams(params); return panel; }
    /**
     * Section headers use more top padding (26dp) than bottom padding (10dp), so each header sits
     * closer to the cards below it than to the section above.
     */
    public final TextView buildHeader(String title) { final TextView header = createText(20, R.color.accent, title); header.setTypeface(null, Typeface.BOLD); header.setPadding(0, dp(26), 0, dp(10)); return header; }
    /**
     * Shows a long toast anchored at bottom centre and lifted dp(40) pixels from the edge.
     */
    public final void showToast(String message) { final Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG); toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, dp(40)); toast.show(); }
    /**
     * Posts a ShellActionTask for the given activity class to the UI thread and returns a success
     * result at once. Because the launch runs later, the returned CommandResult(0, 0, "") never
     * reflects whether it worked, and the method can be called from the executor thread.
     */
    public final CommandResult launchActivity(final Class<?> activity) { mainHandler.post(new ShellActionTask(this, activity, 8)); return new CommandResult(0, 0, ""); }
    // Opens the Play Store page of the given package on the UI thread.
    public final CommandResult openMarketPage(final String packageName) { final String market = "market://details?id=".concat(packageName); mainHandler.post(new MainActionRunnable(this, market, 1)); return new CommandResult(0, 0, ""); }

    // Sends an action to the overlay service.
    public final CommandResult sendOverlayCommand(String action) {
        // The requested action travels on the service Intent; this only delivers it. Any exception
        // thrown by startForegroundService is logged and turned into a result with code 1 and the
        // exception text.
        try { startForegroundService(new Intent(this, InfoOverlayService.class).setAction(action)); }
        catch (Exception error) { Log.e("TZ-RTG2-OVERLAY", "Unable to send overlay command", error); return new CommandResult(1, 0, error.toString()); }
        // Code 0 with a localized message means only that the Intent was accepted, not that the
        // service acted on it.
        return new CommandResult(0, 0, pickByLanguage("Команда отправлена", "Команду надіслано", "Command sent"));
    }

    /**
     * Builds the whole screen synchronously on the main thread in a fixed order: request the
     * service, pick the layout, call setContentView, then queue the audit on the executor.
     */
    @Override
    public final void onCreate(Bundle state) {
        super.onCreate(state);
        // The service is requested on every creation, even on unsupported devices, and before the
        // support check. A failure is only logged, and the screen is still built.
        try { startForegroundService(new Intent(this, InfoOverlayService.class)); }
        catch (Exception error) { Log.e("TZ-RTG2-OVERLAY", "Unable to start overlay service", error); }
        // root holds whichever layout is chosen. Only the supported branch creates the cards and
        // assigns auditText.
        final ViewGroup root; if (!SystemTweaks.isSupportedDevice(this)) {
            final LinearLayout blocked = new LinearLayout(this);
            // The blocked layout is centred, padded by 48dp, and holds only a title and a message,
            // with no buttons, so no task can be started from it.
            blocked.setOrientation(LinearLayout.VERTICAL); blocked.setGravity(Gravity.CENTER); blocked.setPadding(dp(48), dp(48), dp(48), dp(48)); blocked.setBackgroundColor(getColor(R.color.background));
            final TextView title = createText(28, R.color.text_primary, "NOVAREX Modifier RT-G2"); title.setTypeface(null, Typeface.BOLD); blocked.addView(title);
            blocked.addView(createText(18, R.color.text_secondary, pickByLanguage("Профиль заблокирован: поддерживается только оригинальный RockTek RT-G2 / SEI804RT / YYJ с Android TV 14 и production-подписью NOVAREX.", "Профіль заблоковано: підтримується лише оригінальний RockTek RT-G2 / SEI804RT / YYJ з Android TV 14 і production-підписом NOVAREX.", "Profile blocked: only an original RockTek RT-G2 / SEI804RT / YYJ with Android TV 14 and NOVAREX production signature is supported.")));
            root = blocked; } else {
        // A ScrollView accepts a single direct child, so every header and card is added to the
        // content LinearLayout, not to the scroll view.
        final ScrollView scroll = new ScrollView(this); root = scroll; scroll.setBackgroundColor(getColor(R.color.background));
        final LinearLayout content = new LinearLayout(this); content.setOrientation(LinearLayout.VERTICAL); content.setPadding(dp(46), dp(28), dp(46), dp(48)); scroll.addView(content);
        // The icon gets a fixed 150dp square, and CENTER_INSIDE scales it down without cropping if
        // it is larger.
        final ImageView brand = new ImageView(this); brand.setImageResource(R.drawable.syvolix_modifier_rtg2_icon); brand.setScaleType(ImageView.ScaleType.CENTER_INSIDE); content.addView(brand, new LinearLayout.LayoutParams(dp(150), dp(150)));
        final TextView hero = createText(30, R.color.text_primary, "NOVAREX Modifier RT-G2"); hero.setTypeface(null, Typeface.BOLD); content.addView(hero);
        content.addView(createText(16, R.color.accent, "RockTek G2 · SEI804RT / YYJ · Android TV 14 / 7475"));
        content.addView(createText(14, R.color.text_secondary, pickByLanguage("No-root профиль. Все изменения обратимы; прошивка, bootloader и разделы AVB не изменяются.", "No-root профіль. Усі зміни зворотні; прошивка, bootloader і розділи AVB не змінюються.", "No-root profile. All changes are reversible; firmware, bootloader and AVB partitions are unchanged.")));
        // Each card's button carries an ActionTask whose integer code selects the action. Both
        // this "start service" card and the remote-buttons card below pass 10, so they dispatch
        // the same code; every other card passes a distinct one.
        content.addView(buildHeader(pickByLanguage("СИСТЕМНЫЙ OVERLAY И ПУЛЬТ", "СИСТЕМНИЙ OVERLAY І ПУЛЬТ", "SYSTEM OVERLAY AND REMOTE"))); content.addView(buildCard("NOVAREX Video Info Overlay", pickByLanguage("Разрешение, HDR, звук, CPU, температура, RAM и сеть. Жёлтая кнопка показывает и скрывает overlay; красная открывает питание.", "Роздільна здатність, HDR, звук, CPU, температура, RAM і мережа. Жовта кнопка показує та приховує overlay; червона відкриває живлення.", "Resolution, HDR, audio, CPU, temperature, RAM and network. Yellow toggles the overlay; Red opens the power menu."), pickByLanguage("ЗАПУСТИТЬ СЛУЖБУ", "ЗАПУСТИТИ СЛУЖБУ", "START SERVICE"), new ActionTask(this, 10))); content.addView(buildCard(pickByLanguage("Показать или скрыть overlay", "Показати або приховати overlay", "Show or hide overlay"), pickByLanguage("Прямая проверка без кнопки пульта.", "Пряма перевірка без кнопки пульта.", "Direct test without a remote shortcut."), pickByLanguage("ПОКАЗАТЬ / СКРЫТЬ", "ПОКАЗАТИ / ПРИХОВАТИ", "SHOW / HIDE"), new ActionTask(this, 2)));
        content.addView(buildCard(pickByLanguage("Автоматические кнопки пульта", "Автоматичні кнопки пульта", "Automatic remote buttons"), pickByLanguage("Красная — расширенное питание. Жёлтая — показать или скрыть overlay. Установщик настраивает кнопки автоматически; tvQuickActions и специальные возможности не нужны.", "Червона — розширене живлення. Жовта — показати або приховати overlay. Інсталятор налаштовує кнопки автоматично; tvQuickActions і спеціальні можливості не потрібні.", "Red opens advanced power. Yellow toggles the overlay. The installer configures both automatically; tvQuickActions and Accessibility are not required."), pickByLanguage("АКТИВИРОВАТЬ", "АКТИВУВАТИ", "ACTIVATE"), new ActionTask(this, 10)));
        content.addView(buildCard(pickByLanguage("Совместимый SEI804 Overlay 17.0", "Сумісний SEI804 Overlay 17.0", "Compatible SEI804 Overlay 17.0"), pickByLanguage("Оригинальный исследованный компонент можно оставить как резервный вариант.", "Оригінальний досліджений компонент можна залишити як резервний варіант.", "The original researched component can be retained as a fallback."), pickByLanguage("УСТАНОВИТЬ APK", "ВСТАНОВИТИ APK", "INSTALL APK"), new ActionTask(this, 16)));
        content.addView(buildCard("CPU Temperature 5.0", pickByLanguage("Дополнительная проверка температуры процессора.", "Додаткова перевірка температури процесора.", "Additional CPU temperature check."), pickByLanguage("УСТАНОВИТЬ APK", "ВСТАНОВИТИ APK", "INSTALL APK"), new ActionTask(this, 17)));
        content.addView(buildHeader(pickByLanguage("АВТОЗАПУСК ПРИЛОЖЕНИЯ", "АВТОЗАПУСК ЗАСТОСУНКУ", "APPLICATION AUTOSTART")));
        // ok tells whether an autostart app is configured, and packageName holds its package; the
        // package name is read only when ok is true.
        final String autostartLabel = pickByLanguage("Выбрать приложение", "Вибрати застосунок", "Choose application"); final SavedAutostart rawAutostart = SystemTweaks.loadAutostartConfig(this); final String autostartPackage = rawAutostart.packageName; String autostartValue;
        // When not configured, a fixed disabled text is shown. Otherwise the package's display
        // label is looked up; if the package is no longer installed, getApplicationInfo throws,
        // and the raw package name is shown in an unavailable message.
        if (!rawAutostart.ok) autostartValue = pickByLanguage("Отключено. После загрузки ничего не запускается.", "Вимкнено. Після завантаження нічого не запускається.", "Disabled. Nothing is launched after boot.");
        else try { final CharSequence label = getPackageManager().getApplicationLabel(getPackageManager().getApplicationInfo(autostartPackage, 0)); autostartValue = pickByLanguage("Через 30 секунд после загрузки: ", "Через 30 секунд після завантаження: ", "30 seconds after boot: ") + label; }
        catch (Exception resolveOfSelectedAppFailedException) { autostartValue = pickByLanguage("Выбранное приложение недоступно: ", "Вибраний застосунок недоступний: ", "Selected app is unavailable: ").concat(autostartPackage); }
        // The description is computed once here, so after the autostart choice changes it stays
        // stale until the activity is created again.
        content.addView(buildCard(autostartLabel, autostartValue, pickByLanguage("ОТКРЫТЬ СПИСОК", "ВІДКРИТИ СПИСОК", "OPEN LIST"), new ActionTask(this, 18)));
        content.addView(buildHeader(pickByLanguage("ОБНОВЛЕНИЯ", "ОНОВЛЕННЯ", "UPDATES"))); content.addView(buildCard(pickByLanguage("Modifier и STESH", "Modifier і STESH", "Modifier and STESH"), pickByLanguage("Проверяет подписанный канал NOVAREX. Установка начинается только после подтверждения.", "Перевіряє підписаний канал NOVAREX. Встановлення починається лише після підтвердження.", "Checks the signed NOVAREX channel. Installation starts only after confirmation."), pickByLanguage("ПРОВЕРИТЬ ОБНОВЛЕНИЯ", "ПЕРЕВІРИТИ ОНОВЛЕННЯ", "CHECK UPDATES"), new ActionTask(this, 19)));
        // The speed cards pass codes 21, 22 and 23, in the same order as the cards appear; their
        // descriptions state 0.5x, 0x and a restore, but the effect comes from the task, not from
        // this layout.
        content.addView(buildHeader(pickByLanguage("СКОРОСТЬ ИНТЕРФЕЙСА", "ШВИДКІСТЬ ІНТЕРФЕЙСУ", "INTERFACE SPEED"))); content.addView(buildCard(pickByLanguage("Ускорить системные анимации", "Прискорити системні анімації", "Speed up system animations"), pickByLanguage("Устанавливает Window, Transition и Animator duration scale на 0.5×. Интерфейс реагирует быстрее, но сами эффекты сохраняются.", "Встановлює Window, Transition та Animator duration scale на 0.5×. Інтерфейс реагує швидше, але самі ефекти зберігаються.", "Sets Window, Transition and Animator duration scale to 0.5×. The interface responds faster while keeping visual effects."), pickByLanguage("УСКОРИТЬ ДО 0.5×", "ПРИСКОРИТИ ДО 0.5×", "SET 0.5×"), new ActionTask(this, 21)));
        content.addView(buildCard(pickByLanguage("Мгновенные переходы", "Миттєві переходи", "Instant transitions"), pickByLanguage("Устанавливает три системных масштаба анимации на 0×. Анимации отключаются полностью.", "Встановлює три системні масштаби анімації на 0×. Анімації вимикаються повністю.", "Sets all three system animation scales to 0× and disables animations completely."), pickByLanguage("ОТКЛЮЧИТЬ АНИМАЦИИ", "ВИМКНУТИ АНІМАЦІЇ", "DISABLE ANIMATIONS"), new ActionTask(this, 22)));
        content.addView(buildCard(pickByLanguage("Вернуть исходную скорость", "Повернути початкову швидкість", "Restore original speed"), pickByLanguage("Восстанавливает значения, сохранённые перед первым изменением. Если сохранения нет — возвращает стандартные 1×.", "Відновлює значення, збережені перед першою зміною. Якщо збереження немає — повертає стандартні 1×.", "Restores the values saved before the first change. If no backup exists, it restores the standard 1×."), pickByLanguage("ВОССТАНОВИТЬ", "ВІДНОВИТИ", "RESTORE"), new ActionTask(this, 23)));
        content.addView(buildHeader(pickByLanguage("РАСШИРЕННОЕ ПИТАНИЕ", "РОЗШИРЕНЕ ЖИВЛЕННЯ", "ADVANCED POWER"))); content.addView(buildCard(pickByLanguage("Открыть расширенное питание", "Відкрити розширене живлення", "Open advanced power"), pickByLanguage("Прямая проверка меню. На пульте меню открывается красной кнопкой.", "Пряма перевірка меню. На пульті меню відкривається червоною кнопкою.", "Direct menu test. The remote Red button opens this menu."), pickByLanguage("ОТКРЫТЬ МЕНЮ", "ВІДКРИТИ МЕНЮ", "OPEN MENU"), new ActionTask(this, 20)));
        content.addView(buildCard(pickByLanguage("Проверить локальный ADB", "Перевірити локальний ADB", "Test local ADB"), pickByLanguage("При первом запуске подтвердите RSA-ключ NOVAREX на экране. Команды идут только на 127.0.0.1:5555.", "Під час першого запуску підтвердьте RSA-ключ NOVAREX на екрані. Команди йдуть лише на 127.0.0.1:5555.", "Confirm the NOVAREX RSA key on first launch. Commands are sent only to 127.0.0.1:5555."), pickByLanguage("ПРОВЕРИТЬ", "ПЕРЕВІРИТИ", "TEST"), new ActionTask(this, 24)));
        // The button labels here and on the recovery card are fixed English strings and do not go
        // through pickByLanguage.
        content.addView(buildCard(pickByLanguage("Перезагрузка", "Перезапуск", "Reboot"), pickByLanguage("Без изменения прошивки.", "Без зміни прошивки.", "Does not modify firmware."), "REBOOT", new ActionTask(this, 25)));
        content.addView(buildCard("Recovery", pickByLanguage("Перезагрузить приставку в штатный recovery.", "Перезапустити приставку у штатний recovery.", "Reboot the box into stock recovery."), "REBOOT RECOVERY", new ActionTask(this, 26)));
        content.addView(buildCard("SEI804 Advanced Reboot 1.0", pickByLanguage("Резервное меню: питание, сон, recovery, скриншот и скрытые настройки.", "Резервне меню: живлення, сон, recovery, знімок екрана та приховані налаштування.", "Fallback menu: power, sleep, recovery, screenshot and hidden settings."), pickByLanguage("УСТАНОВИТЬ APK", "ВСТАНОВИТИ APK", "INSTALL APK"), new ActionTask(this, 27)));
        content.addView(buildHeader(pickByLanguage("ИСПРАВЛЕНИЕ ГРОМКОСТИ", "ВИПРАВЛЕННЯ ГУЧНОСТІ", "VOLUME FIX")));
        // Step 1 and step 2 are separate cards with codes 28 and 29, and nothing enforces their
        // order; the user is expected to press them in sequence.
        content.addView(buildCard(pickByLanguage("Шаг 1 · подготовить Android volume", "Крок 1 · підготувати Android volume", "Step 1 · prepare Android volume"), pickByLanguage("Временно отключает CEC Volume Control и выставляет системный STREAM_MUSIC на максимум 25/25. Затем в Set up remote buttons выберите Google TV.", "Тимчасово вимикає CEC Volume Control і встановлює системний STREAM_MUSIC на максимум 25/25. Потім у Set up remote buttons виберіть Google TV.", "Temporarily disables CEC Volume Control and raises STREAM_MUSIC to 25/25. Then select Google TV in Set up remote buttons."), pickByLanguage("ВЫСТАВИТЬ 25/25", "ВСТАНОВИТИ 25/25", "SET 25/25"), new ActionTask(this, 28)));
        content.addView(buildCard(pickByLanguage("Шаг 2 · вернуть HDMI CEC", "Крок 2 · повернути HDMI CEC", "Step 2 · restore HDMI CEC"), pickByLanguage("После проверки шкалы 25 верните управление громкостью на CEC или IR.", "Після перевірки шкали 25 поверніть керування гучністю на CEC або IR.", "After confirming 25, return volume control to CEC or IR."), pickByLanguage("ВКЛЮЧИТЬ CEC VOLUME", "УВІМКНУТИ CEC VOLUME", "ENABLE CEC VOLUME"), new ActionTask(this, 29)));
        // This card uses MainActivityWorker instead of ActionTask. It still satisfies buildCard's
        // Task parameter and is built from the activity alone.
        content.addView(buildCard(pickByLanguage("Настройка кнопок пульта", "Налаштування кнопок пульта", "Remote button setup"), pickByLanguage("Открывает штатный раздел Set up remote buttons для Power, громкости и входа.", "Відкриває штатний розділ Set up remote buttons для Power, гучності та входу.", "Opens the stock Set up remote buttons panel for Power, volume and input."), pickByLanguage("ОТКРЫТЬ", "ВІДКРИТИ", "OPEN"), new MainActivityWorker(this)));
        // The file-manager cards pass codes 0, 1, 3 and 4; code 2 is the overlay toggle card
        // above.
        content.addView(buildHeader(pickByLanguage("ФАЙЛОВЫЙ МЕНЕДЖЕР ANDROID TV 14", "ФАЙЛОВИЙ МЕНЕДЖЕР ANDROID TV 14", "ANDROID TV 14 FILE MANAGER"))); content.addView(buildCard("File Manager Plus", pickByLanguage("Установите и один раз предоставьте доступ к файлам.", "Встановіть і один раз надайте доступ до файлів.", "Install it and grant file access once."), pickByLanguage("ОТКРЫТЬ GOOGLE PLAY", "ВІДКРИТИ GOOGLE PLAY", "OPEN GOOGLE PLAY"), new ActionTask(this, 0)));
        content.addView(buildCard("LocalSend", pickByLanguage("Отправить → Файл → выбрать File Manager Plus → Всегда. Не выбирайте Activity Stub.", "Надіслати → Файл → вибрати File Manager Plus → Завжди. Не вибирайте Activity Stub.", "Send → File → choose File Manager Plus → Always. Do not choose Activity Stub."), pickByLanguage("ОТКРЫТЬ GOOGLE PLAY", "ВІДКРИТИ GOOGLE PLAY", "OPEN GOOGLE PLAY"), new ActionTask(this, 1)));
        content.addView(buildCard(pickByLanguage("Проверить системный выбор файла", "Перевірити системний вибір файлу", "Test system file picker"), pickByLanguage("Открывает ACTION_OPEN_DOCUMENT и позволяет проверить назначенный обработчик.", "Відкриває ACTION_OPEN_DOCUMENT і дозволяє перевірити призначений обробник.", "Opens ACTION_OPEN_DOCUMENT to verify the selected handler."), pickByLanguage("ОТКРЫТЬ ФАЙЛ", "ВІДКРИТИ ФАЙЛ", "OPEN FILE"), new ActionTask(this, 3)));
        content.addView(buildCard(pickByLanguage("Сбросить ошибочный Activity Stub", "Скинути помилковий Activity Stub", "Reset incorrect Activity Stub"), pickByLanguage("Открывает системные настройки приложений по умолчанию, где можно очистить неверное назначение.", "Відкриває системні налаштування типових застосунків, де можна очистити неправильне призначення.", "Opens default-app settings where the incorrect association can be cleared."), pickByLanguage("ПРИЛОЖЕНИЯ ПО УМОЛЧАНИЮ", "ТИПОВІ ЗАСТОСУНКИ", "DEFAULT APPS"), new ActionTask(this, 4)));
        content.addView(buildHeader(pickByLanguage("SMB / NAS КЛИЕНТ", "SMB / NAS КЛІЄНТ", "SMB / NAS CLIENT"))); content.addView(buildCard("NOVAREX TV SMB / NAS", pickByLanguage("Пользовательский SMB2/SMB3-клиент без root: сетевые папки, потоковое открытие файлов и DocumentsProvider для совместимых приложений. CIFS-монтирование в ядро и сервер на порту 445 этой прошивкой не поддерживаются.", "Користувацький SMB2/SMB3-клієнт без root: мережеві папки, потокове відкриття файлів і DocumentsProvider для сумісних застосунків. CIFS-монтування в ядро та сервер на порту 445 ця прошивка не підтримує.", "Rootless SMB2/SMB3 client: network folders, streaming and a DocumentsProvider for compatible apps. This firmware cannot provide a kernel CIFS mount or a server on port 445."), pickByLanguage("УСТАНОВИТЬ КЛИЕНТ", "ВСТАНОВИТИ КЛІЄНТ", "INSTALL CLIENT"), new ActionTask(this, 5)));
        content.addView(buildCard(pickByLanguage("Открыть SMB / NAS", "Відкрити SMB / NAS", "Open SMB / NAS"), pickByLanguage("Добавьте адрес NAS, логин и пароль. Данные профиля хранятся в зашифрованном хранилище приложения.", "Додайте адресу NAS, логін і пароль. Дані профілю зберігаються у зашифрованому сховищі застосунку.", "Add the NAS address, username and password. Profile data is kept in the app's encrypted storage."), pickByLanguage("ОТКРЫТЬ", "ВІДКРИТИ", "OPEN"), new ActionTask(this, 6)));
        // Two cards are added in this one line: the wallpaper card with code 7 and the launcher
        // store card with code 8.
        content.addView(buildHeader(pickByLanguage("ФОН ГЛАВНОГО ЭКРАНА", "ФОН ГОЛОВНОГО ЕКРАНА", "HOME SCREEN WALLPAPER"))); content.addView(buildCard(pickByLanguage("Выбрать фон NOVAREX", "Вибрати фон NOVAREX", "Choose NOVAREX wallpaper"), pickByLanguage("Устанавливает системный фон штатным Android API без root. Google TV Home может перекрывать его непрозрачными рекомендациями — это проверяется отдельно.", "Встановлює системний фон штатним Android API без root. Google TV Home може перекривати його непрозорими рекомендаціями — це перевіряється окремо.", "Sets the system wallpaper through the Android API without root. Google TV Home may cover it with opaque recommendation surfaces; that is tested separately."), pickByLanguage("ОТКРЫТЬ ГАЛЕРЕЮ", "ВІДКРИТИ ГАЛЕРЕЮ", "OPEN GALLERY"), new ActionTask(this, 7))); content.addView(buildCard("Projectivy Launcher", pickByLanguage("Штатный Google TV Home перекрывает системный фон. Projectivy — обратимый вариант с видимыми пользовательскими обоями и без рекламной ленты.", "Штатний Google TV Home перекриває системний фон. Projectivy — зворотний варіант із видимими власними шпалерами та без рекламної стрічки.", "Stock Google TV Home covers the system wallpaper. Projectivy is a reversible option with visible custom wallpaper and no advertising feed."), pickByLanguage("ОТКРЫТЬ GOOGLE PLAY", "ВІДКРИТИ GOOGLE PLAY", "OPEN GOOGLE PLAY"), new ActionTask(this, 8)));
        content.addView(buildCard(pickByLanguage("Открыть Projectivy", "Відкрити Projectivy", "Open Projectivy"), pickByLanguage("Открывает только Projectivy напрямую. Штатный Google TV Home и другие лаунчеры не запускаются и не удаляются.", "Відкриває лише Projectivy напряму. Штатний Google TV Home та інші лаунчери не запускаються й не видаляються.", "Opens Projectivy directly. Stock Google TV Home and other launchers are neither started nor removed."), pickByLanguage("ОТКРЫТЬ PROJECTIVY", "ВІДКРИТИ PROJECTIVY", "OPEN PROJECTIVY"), new ActionTask(this, 9)));
        content.addView(buildCard(pickByLanguage("Вернуть Google TV Home", "Повернути Google TV Home", "Restore Google TV Home"), pickByLanguage("Безопасный откат стандартного главного экрана.", "Безпечне повернення стандартного головного екрана.", "Safe rollback to the stock Home screen."), pickByLanguage("ВОССТАНОВИТЬ HOME", "ВІДНОВИТИ HOME", "RESTORE HOME"), new ActionTask(this, 11)));
        // The codes in this section, 12 to 15, continue the ActionTask sequence; each card's
        // button label says what its task is for.
        content.addView(buildHeader(pickByLanguage("STESH · ПОДПИСКИ · ПОКУПКА ТВ-БОКСОВ", "STESH · ПЕРЕДПЛАТИ · КУПІВЛЯ ТВ-БОКСІВ", "STESH · SUBSCRIPTIONS · TV-BOX SHOPPING")));
        content.addView(buildCard("NOVAREX TV Search / STESH", pickByLanguage("TV Search 2.1.42 с серверной проверкой доступа.", "TV Search 2.1.42 із серверною перевіркою доступу.", "TV Search 2.1.42 with server-side access validation."), pickByLanguage("УСТАНОВИТЬ", "ВСТАНОВИТИ", "INSTALL"), new ActionTask(this, 12)));
        content.addView(buildCard(pickByLanguage("Подписки", "Передплати", "Subscriptions"), pickByLanguage("Каталог сервисов подписки для ТВ.", "Каталог сервісів передплати для ТВ.", "TV subscription services catalogue."), pickByLanguage("УСТАНОВИТЬ", "ВСТАНОВИТИ", "INSTALL"), new ActionTask(this, 13)));
        content.addView(buildCard(pickByLanguage("ТВ-боксы и скидки", "ТВ-бокси та знижки", "TV boxes and discounts"), pickByLanguage("NOVAREX: Украина, AliExpress, Amazon и промокоды.", "NOVAREX: Україна, AliExpress, Amazon і промокоди.", "NOVAREX: Ukraine, AliExpress, Amazon and promo codes."), pickByLanguage("УСТАНОВИТЬ", "ВСТАНОВИТИ", "INSTALL"), new ActionTask(this, 14)));
        content.addView(buildCard(pickByLanguage("Страница RockTek G2", "Сторінка RockTek G2", "RockTek G2 page"), pickByLanguage("Обзор, покупки и статус проверенного релиза.", "Огляд, покупки та статус перевіреного релізу.", "Review, shopping links and verified release status."), pickByLanguage("ОТКРЫТЬ NOVAREX", "ВІДКРИТИ NOVAREX", "OPEN NOVAREX"), new ActionTask(this, 15)));
        // Built by hand instead of through buildCard so the text view can be kept in auditText and
        // the button can use ActionDispatchListener with 1 in place of CardClickListener. The
        // text is monospaced and selectable and starts with a "checking" placeholder. wrapInPanel
        // still gives it the usual panel styling.
        content.addView(buildHeader(pickByLanguage("АУДИТ УСТРОЙСТВА", "АУДИТ ПРИСТРОЮ", "DEVICE AUDIT"))); final LinearLayout auditCard = new LinearLayout(this); auditCard.setOrientation(LinearLayout.VERTICAL); auditCard.setPadding(dp(20), dp(16), dp(20), dp(16)); auditText = createText(14, R.color.text_secondary, pickByLanguage("Проверка…", "Перевірка…", "Checking…")); auditText.setTypeface(Typeface.MONOSPACE); auditText.setTextIsSelectable(true); auditCard.addView(auditText); final Button refreshAudit = createButton(pickByLanguage("ОБНОВИТЬ АУДИТ", "ОНОВИТИ АУДИТ", "REFRESH AUDIT")); refreshAudit.setOnClickListener(new ActionDispatchListener(this, 1)); auditCard.addView(refreshAudit); content.addView(wrapInPanel(auditCard));
        }
        // setContentView runs before the audit is queued, so auditText is already attached when
        // the task starts. The audit is submitted only when auditText is non-null, which happens
        // only on a supported device. MenuActionTask runs on the executor thread, so any view
        // change it makes must go through mainHandler.
        setContentView(root); if (auditText != null) { final MenuActionTask refreshAudit = new MenuActionTask(this, DEFAULT_VALUE); executor.execute(refreshAudit); }
    }

    /**
     * shutdownNow runs before super.onDestroy, so a running audit is interrupted as the activity
     * goes away. Any task submitted afterwards is rejected rather than run.
     */
    @Override
    public final void onDestroy() { executor.shutdownNow(); super.onDestroy(); }
}
