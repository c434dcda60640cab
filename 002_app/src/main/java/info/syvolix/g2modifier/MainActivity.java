package info.syvolix.g2modifier;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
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

import app.actions.CommandTask;
import app.actions.DeviceUtils;
import app.actions.AutostartConfig;
import app.actions.Probe;
import app.actions.CommandResult;
import app.actions.FocusHighlightListener;
import app.actions.CardClickListener;
import app.actions.MainActionRunnable;
import app.actions.MainTask;
import app.actions.MenuAction;
import app.actions.ProbeSupplier;
import app.actions.RefreshClickListener;

public final class MainActivity extends Activity {
        /**
         * One worker thread, so queued tasks run one at a time in submission order. Nothing here
         * runs on it in parallel with another task.
         */
        public final ExecutorService executor = Executors.newSingleThreadExecutor();
        /**
         * Bound to the main looper, so anything posted here runs on the UI thread, whichever
         * thread posts it.
         */
        public final Handler mainHandler = new Handler(Looper.getMainLooper());
        /**
         * Assigned only when the full menu is built. It stays null on the blocked-profile screen,
         * and onCreate uses that null to skip the background task.
         */
        public TextView auditView;

        @Override public final void onDestroy() {
                // shutdownNow interrupts the running task and drops any queued ones. The executor
                // cannot accept work after this, so nothing may be submitted once the activity is
                // destroyed.
                executor.shutdownNow();
                super.onDestroy();
        }

        @Override public final void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // The overlay service is started only with both overlay permission and a supported
                // device. If the start throws, the error is only logged and the menu is still
                // built.
                if (Settings.canDrawOverlays(this) && DeviceUtils.isSupportedDevice(this)) {
                        try { startForegroundService(new Intent(this, InfoOverlayService.class)); }
                        catch (Exception e) { Log.e("TZ-RTG2-OVERLAY", "Unable to start overlay service", e); }
                }
                final ScrollView scrollView = new ScrollView(this);
                // Final and assigned exactly once in each branch below, so setContentView always
                // gets a root.
                final View contentRoot;
                // Full menu only on a supported device; otherwise a blocked-profile notice
                if (DeviceUtils.isSupportedDevice(this)) {
                        // The supported-device root is a ScrollView so the long list of cards can
                        // be scrolled with the remote.
                        contentRoot = scrollView;
                        scrollView.setBackgroundColor(getColor(R.color.background));
                        LinearLayout content = new LinearLayout(this);
                        content.setOrientation(LinearLayout.VERTICAL);
                        content.setPadding(dp(46), dp(28), dp(46), dp(48));
                        // A ScrollView accepts only one direct child, so every card, header and
                        // panel below goes into this LinearLayout, never into scrollView itself.
                        scrollView.addView(content);
                        ImageView logo = new ImageView(this);
                        logo.setImageResource(R.drawable.syvolix_modifier_rtg2_icon);
                        // CENTER_INSIDE scales the icon down to fit the fixed 150×150 dp box
                        // without cropping. It never scales the icon up.
                        logo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        content.addView(logo, new LinearLayout.LayoutParams(dp(150), dp(150)));
                        TextView title = createTextView(30, R.color.text_primary,
                                        "NORTHWAVE G2 Next / G2S Modifier");
                        title.setTypeface(null, Typeface.BOLD);
                        content.addView(title);
                        content.addView(createTextView(16, R.color.accent,
                                        "RockTek G2 Next / G2S · S905X5M · Android TV 14"));
                        content.addView(createTextView(14, R.color.text_secondary, localize(
                                        "No-root профиль. Все изменения обратимы; прошивка, bootloader и разделы AVB не изменяются.",
                                        "No-root профіль. Усі зміни зворотні; прошивка, bootloader і розділи AVB не змінюються.",
                                        "No-root profile. All changes are reversible; firmware, bootloader and AVB partitions are unchanged.")));

                        // The number passed to MenuAction selects what the card's button does. Two
                        // cards with the same number run the same action.
                        content.addView(createActionCard(
                                        localize("НАСТРОЙКА И КОМПОНЕНТЫ", "НАЛАШТУВАННЯ І КОМПОНЕНТИ", "SETUP AND COMPONENTS"),
                                        localize("Первый запуск: включите отладку, разрешите локальный ADB, затем активируйте модификатор. Компьютер не нужен.",
                                                        "Перший запуск: увімкніть налагодження, дозвольте локальний ADB, потім активуйте модифікатор. Комп'ютер не потрібен.",
                                                        "First run: enable debugging, authorize local ADB, then activate Modifier. No computer required."),
                                        localize("ОТКРЫТЬ МАСТЕР", "ВІДКРИТИ МАЙСТЕР", "OPEN SETUP"),
                                        new MenuAction(this, 0)));

                        content.addView(createActionCard(
                                        "G2 AI VISION · AISR / DEMO",
                                        localize(
                                                        "Изображение, уровни AISR, диагностика и восстановление настроек.",
                                                        "Зображення, рівні AISR, діагностика та відновлення налаштувань.",
                                                        "Picture, AISR levels, diagnostics and settings restoration."),
                                        localize("ОТКРЫТЬ AI VISION", "ВІДКРИТИ AI VISION", "OPEN AI VISION"),
                                        new MenuAction(this, 2)));

                        content.addView(createActionCard(
                                        localize("ПАНЕЛЬ ПОВЕРХ ФИЛЬМА", "ПАНЕЛЬ ПОВЕРХ ФІЛЬМУ", "MOVIE SIDE PANEL"),
                                        localize(
                                                        "Настройки изображения во время просмотра. Назначение кнопки — в AI VISION.",
                                                        "Налаштування зображення під час перегляду. Призначення кнопки — в AI VISION.",
                                                        "Picture controls during playback. Configure the remote shortcut in AI VISION."),
                                        localize("ОТКРЫТЬ ПАНЕЛЬ", "ВІДКРИТИ ПАНЕЛЬ", "OPEN PANEL"),
                                        new MenuAction(this, 14)));

                        content.addView(createSectionHeader(
                                        localize("СИСТЕМНЫЙ OVERLAY И ПУЛЬТ", "СИСТЕМНИЙ OVERLAY І ПУЛЬТ", "SYSTEM OVERLAY AND REMOTE")));
                        content.addView(createActionCard(
                                        "NORTHWAVE Video Info Overlay",
                                        localize(
                                                        "Разрешение, HDR, звук, CPU, температура, RAM и сеть. Жёлтая кнопка показывает и скрывает overlay; красная открывает питание.",
                                                        "Роздільна здатність, HDR, звук, CPU, температура, RAM і мережа. Жовта кнопка показує та приховує overlay; червона відкриває живлення.",
                                                        "Resolution, HDR, audio, CPU, temperature, RAM and network. Yellow toggles the overlay; Red opens the power menu."),
                                        localize("ЗАПУСТИТЬ СЛУЖБУ", "ЗАПУСТИТИ СЛУЖБУ", "START SERVICE"),
                                        new MenuAction(this, 17)));
                        // Gives the same show/hide effect as the remote shortcut, but from an
                        // on-screen button.
                        content.addView(createActionCard(
                                        localize("Показать или скрыть overlay", "Показати або приховати overlay", "Show or hide overlay"),
                                        localize("Прямая проверка без кнопки пульта.", "Пряма перевірка без кнопки пульта.", "Direct test without a remote shortcut."),
                                        localize("ПОКАЗАТЬ / СКРЫТЬ", "ПОКАЗАТИ / ПРИХОВАТИ", "SHOW / HIDE"),
                                        new MenuAction(this, 18)));
                        // Uses the same action number as the service card above, so both buttons
                        // trigger identical work.
                        content.addView(createActionCard(
                                        localize("Автоматические кнопки пульта", "Автоматичні кнопки пульта", "Automatic remote buttons"),
                                        localize(
                                                        "Красная — расширенное питание. Жёлтая — показать или скрыть overlay. Установщик настраивает кнопки автоматически; tvQuickActions и специальные возможности не нужны.",
                                                        "Червона — розширене живлення. Жовта — показати або приховати overlay. Інсталятор налаштовує кнопки автоматично; tvQuickActions і спеціальні можливості не потрібні.",
                                                        "Red opens advanced power. Yellow toggles the overlay. The installer configures both automatically; tvQuickActions and Accessibility are not required."),
                                        localize("АКТИВИРОВАТЬ", "АКТИВУВАТИ", "ACTIVATE"),
                                        new MenuAction(this, 17)));

                        content.addView(createSectionHeader(
                                        localize("АВТОЗАПУСК ПРИЛОЖЕНИЯ", "АВТОЗАПУСК ЗАСТОСУНКУ", "APPLICATION AUTOSTART")));
                        final String autostartTitle = localize("Выбрать приложение", "Вибрати застосунок", "Choose application");
                        // Read once while the screen is built. A change made elsewhere shows here
                        // only after onCreate runs again.
                        final AutostartConfig autostart = DeviceUtils.loadAutostartConfig(this);
                        final String autostartPackage = autostart.packageName;
                        String autostartDescription;
                        // When autostart is disabled, the package is never looked up, so a stale
                        // or missing package name cannot fail here.
                        if (!autostart.enabled) {
                                autostartDescription = localize(
                                                "Отключено. После загрузки ничего не запускается.",
                                                "Вимкнено. Після завантаження нічого не запускається.",
                                                "Disabled. Nothing is launched after boot.");
                        } else {
                                String label;
                                try {
                                        // getApplicationInfo throws NameNotFoundException when the
                                        // package is not installed. That case lands in the catch
                                        // below instead of stopping the screen build.
                                        // String.valueOf turns the CharSequence label into a
                                        // String.
                                        label = String.valueOf(getPackageManager().getApplicationLabel(
                                                        getPackageManager().getApplicationInfo(autostartPackage, 0)));
                                        // The label is appended after the localized prefix. For
                                        // example, an app labelled "Player" on an English device
                                        // gives "30 seconds after boot: Player".
                                        autostartDescription = localize(
                                                        "Через 30 секунд после загрузки: ",
                                                        "Через 30 секунд після завантаження: ",
                                                        "30 seconds after boot: ") + label;
                                } catch (Exception e) {
                                        // The catch takes any lookup failure and shows the raw
                                        // package name, because no label could be read.
                                        autostartDescription = localize(
                                                        "Выбранное приложение недоступно: ",
                                                        "Вибраний застосунок недоступний: ",
                                                        "Selected app is unavailable: ").concat(autostartPackage);
                                }
                        }
                        // The card is added whether the description came from the disabled, found
                        // or unavailable path.
                        content.addView(createActionCard(
                                        autostartTitle,
                                        autostartDescription,
                                        localize("ОТКРЫТЬ СПИСОК", "ВІДКРИТИ СПИСОК", "OPEN LIST"),
                                        new MenuAction(this, 19)));

                        content.addView(createSectionHeader(localize("ОБНОВЛЕНИЯ", "ОНОВЛЕННЯ", "UPDATES")));
                        content.addView(createActionCard(
                                        localize("Modifier, STESH и AI VISION", "Modifier, STESH і AI VISION", "Modifier, STESH and AI VISION"),
                                        localize(
                                                        "Проверяет подписанный канал NORTHWAVE. Установка начинается только после подтверждения.",
                                                        "Перевіряє підписаний канал NORTHWAVE. Встановлення починається лише після підтвердження.",
                                                        "Checks the signed NORTHWAVE channel. Installation starts only after confirmation."),
                                        localize("ПРОВЕРИТЬ ОБНОВЛЕНИЯ", "ПЕРЕВІРИТИ ОНОВЛЕННЯ", "CHECK UPDATES"),
                                        new MenuAction(this, 20)));
                        content.addView(createSectionHeader(localize("СКОРОСТЬ ИНТЕРФЕЙСА", "ШВИДКІСТЬ ІНТЕРФЕЙСУ", "INTERFACE SPEED")));
                        content.addView(createActionCard(
                                        localize("Ускорить системные анимации", "Прискорити системні анімації", "Speed up system animations"),
                                        localize(
                                                        "Устанавливает Window, Transition и Animator duration scale на 0.5×. Интерфейс реагирует быстрее, но сами эффекты сохраняются.",
                                                        "Встановлює Window, Transition та Animator duration scale на 0.5×. Інтерфейс реагує швидше, але самі ефекти зберігаються.",
                                                        "Sets Window, Transition and Animator duration scale to 0.5×. The interface responds faster while keeping visual effects."),
                                        localize("УСКОРИТЬ ДО 0.5×", "ПРИСКОРИТИ ДО 0.5×", "SET 0.5×"),
                                        new MenuAction(this, 22)));
                        content.addView(createActionCard(
                                        localize("Мгновенные переходы", "Миттєві переходи", "Instant transitions"),
                                        localize(
                                                        "Устанавливает три системных масштаба анимации на 0×. Анимации отключаются полностью.",
                                                        "Встановлює три системні масштаби анімації на 0×. Анімації вимикаються повністю.",
                                                        "Sets all three system animation scales to 0× and disables animations completely."),
                                        localize("ОТКЛЮЧИТЬ АНИМАЦИИ", "ВИМКНУТИ АНІМАЦІЇ", "DISABLE ANIMATIONS"),
                                        new MenuAction(this, 23)));
                        content.addView(createActionCard(
                                        localize("Вернуть исходную скорость", "Повернути початкову швидкість", "Restore original speed"),
                                        localize(
                                                        "Восстанавливает значения, сохранённые перед первым изменением. Если сохранения нет — возвращает стандартные 1×.",
                                                        "Відновлює значення, збережені перед першою зміною. Якщо збереження немає — повертає стандартні 1×.",
                                                        "Restores the values saved before the first change. If no backup exists, it restores the standard 1×."),
                                        localize("ВОССТАНОВИТЬ", "ВІДНОВИТИ", "RESTORE"),
                                        new MenuAction(this, 11)));

                        content.addView(createSectionHeader(
                                        localize("РАСШИРЕННОЕ ПИТАНИЕ", "РОЗШИРЕНЕ ЖИВЛЕННЯ", "ADVANCED POWER")));
                        content.addView(createActionCard(
                                        localize("Открыть расширенное питание", "Відкрити розширене живлення", "Open advanced power"),
                                        localize("Прямая проверка меню. На пульте меню открывается красной кнопкой.",
                                                        "Пряма перевірка меню. На пульті меню відкривається червоною кнопкою.",
                                                        "Direct menu test. The remote Red button opens this menu."),
                                        localize("ОТКРЫТЬ МЕНЮ", "ВІДКРИТИ МЕНЮ", "OPEN MENU"),
                                        new MenuAction(this, 21)));
                        content.addView(createActionCard(
                                        localize("Проверить локальный ADB", "Перевірити локальний ADB", "Test local ADB"),
                                        localize(
                                                        "При первом запуске подтвердите RSA-ключ NORTHWAVE на экране. Команды идут только на 127.0.0.1:5555.",
                                                        "Під час першого запуску підтвердьте RSA-ключ NORTHWAVE на екрані. Команди йдуть лише на 127.0.0.1:5555.",
                                                        "Confirm the NORTHWAVE RSA key on first launch. Commands are sent only to 127.0.0.1:5555."),
                                        localize("ПРОВЕРИТЬ", "ПЕРЕВІРИТИ", "TEST"), new MenuAction(this, 24)));
                        content.addView(createActionCard(
                                        localize("Перезагрузка", "Перезапуск", "Reboot"),
                                        localize("Без изменения прошивки.", "Без зміни прошивки.", "Does not modify firmware."),
                                        "REBOOT", new MenuAction(this, 25)));
                        content.addView(createActionCard(
                                        "Recovery",
                                        localize("Перезагрузить приставку в штатный recovery.",
                                                        "Перезапустити приставку у штатний recovery.",
                                                        "Reboot the box into stock recovery."),
                                        "REBOOT RECOVERY", new MenuAction(this, 26)));

                        content.addView(createSectionHeader(
                                        localize("ИСПРАВЛЕНИЕ ГРОМКОСТИ", "ВИПРАВЛЕННЯ ГУЧНОСТІ", "VOLUME FIX")));
                        content.addView(createActionCard(
                                        localize("Шаг 1 · подготовить Android volume",
                                                        "Крок 1 · підготувати Android volume",
                                                        "Step 1 · prepare Android volume"),
                                        localize(
                                                        "Временно отключает CEC Volume Control и выставляет системный STREAM_MUSIC на максимум 25/25. Затем в Set up remote buttons выберите Google TV.",
                                                        "Тимчасово вимикає CEC Volume Control і встановлює системний STREAM_MUSIC на максимум 25/25. Потім у Set up remote buttons виберіть Google TV.",
                                                        "Temporarily disables CEC Volume Control and raises STREAM_MUSIC to 25/25. Then select Google TV in Set up remote buttons."),
                                        localize("ВЫСТАВИТЬ 25/25", "ВСТАНОВИТИ 25/25", "SET 25/25"),
                                        new MenuAction(this, 27)));
                        content.addView(createActionCard(
                                        localize("Шаг 2 · вернуть HDMI CEC", "Крок 2 · повернути HDMI CEC", "Step 2 · restore HDMI CEC"),
                                        localize(
                                                        "После проверки шкалы 25 верните управление громкостью на CEC или IR.",
                                                        "Після перевірки шкали 25 поверніть керування гучністю на CEC або IR.",
                                                        "After confirming 25, return volume control to CEC or IR."),
                                        localize("ВКЛЮЧИТЬ CEC VOLUME", "УВІМКНУТИ CEC VOLUME", "ENABLE CEC VOLUME"),
                                        new MenuAction(this, 28)));
                        // This card uses ProbeSupplier instead of MenuAction. Both are passed as
                        // the Probe that createActionCard wires to the button.
                        content.addView(createActionCard(
                                        localize("Настройка кнопок пульта", "Налаштування кнопок пульта", "Remote button setup"),
                                        localize(
                                                        "Открывает штатный раздел Set up remote buttons для Power, громкости и входа.",
                                                        "Відкриває штатний розділ Set up remote buttons для Power, гучності та входу.",
                                                        "Opens the stock Set up remote buttons panel for Power, volume and input."),
                                        localize("ОТКРЫТЬ", "ВІДКРИТИ", "OPEN"),
                                        new ProbeSupplier(this, 1)));

                        content.addView(createSectionHeader(
                                        localize("ФАЙЛОВЫЙ МЕНЕДЖЕР ANDROID TV 14", "ФАЙЛОВИЙ МЕНЕДЖЕР ANDROID TV 14", "ANDROID TV 14 FILE MANAGER")));
                        content.addView(createActionCard(
                                        "File Manager Plus",
                                        localize("Установите и один раз предоставьте доступ к файлам.",
                                                        "Встановіть і один раз надайте доступ до файлів.",
                                                        "Install it and grant file access once."),
                                        localize("ОТКРЫТЬ GOOGLE PLAY", "ВІДКРИТИ GOOGLE PLAY", "OPEN GOOGLE PLAY"),
                                        new ProbeSupplier(this, 0)));
                        content.addView(createActionCard(
                                        "LocalSend",
                                        localize(
                                                        "Отправить → Файл → выбрать File Manager Plus → Всегда. Не выбирайте Activity Stub.",
                                                        "Надіслати → Файл → вибрати File Manager Plus → Завжди. Не вибирайте Activity Stub.",
                                                        "Send → File → choose File Manager Plus → Always. Do not choose Activity Stub."),
                                        localize("ОТКРЫТЬ GOOGLE PLAY", "ВІДКРИТИ GOOGLE PLAY", "OPEN GOOGLE PLAY"),
                                        new MenuAction(this, 1)));
                        content.addView(createActionCard(
                                        localize("Проверить системный выбор файла", "Перевірити системний вибір файлу", "Test system file picker"),
                                        localize(
                                                        "Открывает ACTION_OPEN_DOCUMENT и позволяет проверить назначенный обработчик.",
                                                        "Відкриває ACTION_OPEN_DOCUMENT і дозволяє перевірити призначений обробник.",
                                                        "Opens ACTION_OPEN_DOCUMENT to verify the selected handler."),
                                        localize("ОТКРЫТЬ ФАЙЛ", "ВІДКРИТИ ФАЙЛ", "OPEN FILE"),
                                        new MenuAction(this, 3)));
                        content.addView(createActionCard(
                                        localize("Сбросить ошибочный Activity Stub", "Скинути помилковий Activity Stub", "Reset incorrect Activity Stub"),
                                        localize(
                                                        "Открывает системные настройки приложений по умолчанию, где можно очистить неверное назначение.",
                                                        "Відкриває системні налаштування типових застосунків, де можна очистити неправильне призначення.",
                                                        "Opens default-app settings where the incorrect association can be cleared."),
                                        localize("ПРИЛОЖЕНИЯ ПО УМОЛЧАНИЮ", "ТИПОВІ ЗАСТОСУНКИ", "DEFAULT APPS"),
                                        new MenuAction(this, 4)));
                        content.addView(createSectionHeader(localize("SMB / NAS КЛИЕНТ", "SMB / NAS КЛІЄНТ", "SMB / NAS CLIENT")));
                        content.addView(createActionCard(
                                        "NORTHWAVE TV SMB / NAS",
                                        localize(
                                                        "Пользовательский SMB2/SMB3-клиент без root: сетевые папки, потоковое открытие файлов и DocumentsProvider для совместимых приложений. CIFS-монтирование в ядро и сервер на порту 445 этой прошивкой не поддерживаются.",
                                                        "Користувацький SMB2/SMB3-клієнт без root: мережеві папки, потокове відкриття файлів і DocumentsProvider для сумісних застосунків. CIFS-монтування в ядро та сервер на порту 445 ця прошивка не підтримує.",
                                                        "Rootless SMB2/SMB3 client: network folders, streaming and a DocumentsProvider for compatible apps. This firmware cannot provide a kernel CIFS mount or a server on port 445."),
                                        localize("УСТАНОВИТЬ КЛИЕНТ", "ВСТАНОВИТИ КЛІЄНТ", "INSTALL CLIENT"),
                                        new MenuAction(this, 5)));
                        content.addView(createActionCard(
                                        localize("Открыть SMB / NAS", "Відкрити SMB / NAS", "Open SMB / NAS"),
                                        localize(
                                                        "Добавьте адрес NAS, логин и пароль. Данные профиля хранятся в зашифрованном хранилище приложения.",
                                                        "Додайте адресу NAS, логін і пароль. Дані профілю зберігаються у зашифрованому сховищі застосунку.",
                                                        "Add the NAS address, username and password. Profile data is kept in the app's encrypted storage."),
                                        localize("ОТКРЫТЬ", "ВІДКРИТИ", "OPEN"), new MenuAction(this, 6)));

                        content.addView(createSectionHeader(
                                        localize("ФОН ГЛАВНОГО ЭКРАНА", "ФОН ГОЛОВНОГО ЕКРАНА", "HOME SCREEN WALLPAPER")));
                        content.addView(createActionCard(
                                        localize("Выбрать фон NORTHWAVE", "Вибрати фон NORTHWAVE", "Choose NORTHWAVE wallpaper"),
                                        localize(
                                                        "Устанавливает системный фон штатным Android API без root. Google TV Home может перекрывать его непрозрачными рекомендациями — это проверяется отдельно.",
                                                        "Встановлює системний фон штатним Android API без root. Google TV Home може перекривати його непрозорими рекомендаціями — це перевіряється окремо.",
                                                        "Sets the system wallpaper through the Android API without root. Google TV Home may cover it with opaque recommendation surfaces; that is tested separately."),
                                        localize("ОТКРЫТЬ ГАЛЕРЕЮ", "ВІДКРИТИ ГАЛЕРЕЮ", "OPEN GALLERY"),
                                        new MenuAction(this, 7)));
                        content.addView(createActionCard(
                                        "Projectivy Launcher",
                                        localize(
                                                        "Штатный Google TV Home перекрывает системный фон. Projectivy — обратимый вариант с видимыми пользовательскими обоями и без рекламной ленты.",
                                                        "Штатний Google TV Home перекриває системний фон. Projectivy — зворотний варіант із видимими власними шпалерами та без рекламної стрічки.",
                                                        "Stock Google TV Home covers the system wallpaper. Projectivy is a reversible option with visible custom wallpaper and no advertising feed."),
                                        localize("ОТКРЫТЬ GOOGLE PLAY", "ВІДКРИТИ GOOGLE PLAY", "OPEN GOOGLE PLAY"),
                                        new MenuAction(this, 8)));
                        content.addView(createActionCard(
                                        localize("Открыть Projectivy", "Відкрити Projectivy", "Open Projectivy"),
                                        localize(
                                                        "Открывает только Projectivy напрямую. Штатный Google TV Home и другие лаунчеры не запускаются и не удаляются.",
                                                        "Відкриває лише Projectivy напряму. Штатний Google TV Home та інші лаунчери не запускаються й не видаляються.",
                                                        "Opens Projectivy directly. Stock Google TV Home and other launchers are neither started nor removed."),
                                        localize("ОТКРЫТЬ PROJECTIVY", "ВІДКРИТИ PROJECTIVY", "OPEN PROJECTIVY"),
                                        new MenuAction(this, 9)));
                        content.addView(createActionCard(
                                        localize("Вернуть Google TV Home", "Повернути Google TV Home", "Restore Google TV Home"),
                                        localize("Безопасный откат стандартного главного экрана.", "Безпечне повернення стандартного головного екрана.", "Safe rollback to the stock Home screen."),
                                        localize("ВОССТАНОВИТЬ HOME", "ВІДНОВИТИ HOME", "RESTORE HOME"),
                                        new MenuAction(this, 10)));

                        content.addView(createSectionHeader(localize(
                                        "STESH · ПОДПИСКИ · ПОКУПКА ТВ-БОКСОВ",
                                        "STESH · ПЕРЕДПЛАТИ · КУПІВЛЯ ТВ-БОКСІВ",
                                        "STESH · SUBSCRIPTIONS · TV-BOX SHOPPING")));
                        content.addView(createActionCard(
                                        "NORTHWAVE TV Search / STESH",
                                        localize("TV Search 2.1.44 с серверной проверкой доступа.",
                                                        "TV Search 2.1.44 із серверною перевіркою доступу.",
                                                        "TV Search 2.1.44 with server-side access validation."),
                                        localize("УСТАНОВИТЬ", "ВСТАНОВИТИ", "INSTALL"),
                                        new MenuAction(this, 12)));
                        content.addView(createActionCard(
                                        localize("Подписки", "Передплати", "Subscriptions"),
                                        localize("Каталог сервисов подписки для ТВ.", "Каталог сервісів передплати для ТВ.",
                                                        "TV subscription services catalogue."),
                                        localize("УСТАНОВИТЬ", "ВСТАНОВИТИ", "INSTALL"),
                                        new MenuAction(this, 13)));
                        content.addView(createActionCard(
                                        localize("ТВ-боксы и скидки", "ТВ-бокси та знижки", "TV boxes and discounts"),
                                        localize("NORTHWAVE: Украина, AliExpress, Amazon и промокоды.",
                                                        "NORTHWAVE: Україна, AliExpress, Amazon і промокоди.",
                                                        "NORTHWAVE: Ukraine, AliExpress, Amazon and promo codes."),
                                        localize("УСТАНОВИТЬ", "ВСТАНОВИТИ", "INSTALL"),
                                        new MenuAction(this, 15)));
                        content.addView(createActionCard(
                                        localize("Страница RockTek G2", "Сторінка RockTek G2", "RockTek G2 page"),
                                        localize("Обзор, покупки и статус проверенного релиза.",
                                                        "Огляд, покупки та статус перевіреного релізу.",
                                                        "Review, shopping links and verified release status."),
                                        localize("ОТКРЫТЬ NORTHWAVE", "ВІДКРИТИ NORTHWAVE", "OPEN NORTHWAVE"),
                                        new MenuAction(this, 16)));

                        // The audit section is built last, so it sits at the bottom of the
                        // scrolling list.
                        content.addView(createSectionHeader(localize("АУДИТ УСТРОЙСТВА", "АУДИТ ПРИСТРОЮ", "DEVICE AUDIT")));
                        LinearLayout infoPanel = new LinearLayout(this);
                        infoPanel.setOrientation(LinearLayout.VERTICAL);
                        infoPanel.setPadding(dp(20), dp(16), dp(20), dp(16));
                        // Kept in a field so code outside onCreate can replace the placeholder
                        // text. Its non-null value also gates the background task at the end of
                        // onCreate.
                        auditView = createTextView(14, R.color.text_secondary,
                                        localize("Проверка…", "Перевірка…", "Checking…"));
                        // Monospace keeps audit columns aligned. Selectable lets the user
                        // highlight and copy the text.
                        auditView.setTypeface(Typeface.MONOSPACE);
                        auditView.setTextIsSelectable(true);
                        infoPanel.addView(auditView);
                        Button auditButton = createButton(localize("ОБНОВИТЬ АУДИТ", "ОНОВИТИ АУДИТ", "REFRESH AUDIT"));
                        // Refreshing goes through its own listener instead of the card factory,
                        // because this button has no title or Probe.
                        auditButton.setOnClickListener(new RefreshClickListener(this, 1));
                        infoPanel.addView(auditButton);
                        // Wrapped like the action cards so the audit block gets the same panel
                        // colour and bottom spacing.
                        content.addView(wrapInPanel(infoPanel));
                } else {
                        // Blocked-profile branch: it shows no actions and does not set auditView,
                        // so no background task is started for this screen.
                        LinearLayout denialRoot = new LinearLayout(this);
                        contentRoot = denialRoot;
                        denialRoot.setOrientation(LinearLayout.VERTICAL);
                        // Centers the notice on screen. No ScrollView is used because the notice
                        // is short.
                        denialRoot.setGravity(Gravity.CENTER);
                        denialRoot.setPadding(dp(48), dp(48), dp(48), dp(48));
                        denialRoot.setBackgroundColor(getColor(R.color.background));
                        TextView denialTitle = createTextView(28, R.color.text_primary,
                                        "NORTHWAVE G2 Next / G2S Modifier");
                        denialTitle.setTypeface(null, Typeface.BOLD);
                        denialRoot.addView(denialTitle);
                        denialRoot.addView(createTextView(18, R.color.text_secondary, localize(
                                        "Профиль заблокирован: поддерживается только оригинальный RockTek G2 Next / G2S · SEID04RT / HPH с Android TV 14 и production-подписью NORTHWAVE.",
                                        "Профіль заблоковано: підтримується лише оригінальний RockTek G2 Next / G2S · SEID04RT / HPH з Android TV 14 і production-підписом NORTHWAVE.",
                                        "Profile blocked: only an original RockTek G2 Next / G2S · SEID04RT / HPH with Android TV 14 and NORTHWAVE production signature is supported.")));
                }
                // Called once, with whichever root the branch above chose.
                setContentView(contentRoot);
                // The MainTask is queued on the single worker thread, so it runs off the UI
                // thread. It is skipped whenever auditView is still null.
                if (auditView != null) executor.execute(new MainTask(this, 0));
        }

        /**
         * Builds one titled card with a description and a single focusable button. The title and
         * action go to CardClickListener, so every card button is handled by the same listener
         * type. The card comes back already wrapped in a panel, ready to add to the list.
         */
        public final LinearLayout createActionCard(String title, String description, String buttonText, final Probe action) {
                LinearLayout card = new LinearLayout(this);
                card.setOrientation(LinearLayout.VERTICAL);
                card.setPadding(dp(20), dp(14), dp(20), dp(14));
                TextView cardTitle = createTextView(19, R.color.text_primary, title);
                cardTitle.setTypeface(null, Typeface.BOLD);
                card.addView(cardTitle);
                card.addView(createTextView(14, R.color.text_secondary, description));
                final Button actionButton = createButton(buttonText);
                // The button is passed along with the activity, so the listener can act on the
                // button that was clicked.
                actionButton.setOnClickListener(new CardClickListener(actionButton, this, title, action));
                card.addView(actionButton);
                return wrapInPanel(card);
        }

        /**
         * Section headers are plain text with no panel. The 26 dp top padding separates them from
         * the card above, and the 10 dp bottom padding separates them from the first card below.
         */
        public final TextView createSectionHeader(String title) {
                TextView textView = createTextView(20, R.color.accent, title);
                textView.setTypeface(null, Typeface.BOLD);
                textView.setPadding(0, dp(26), 0, dp(10));
                return textView;
        }

        /**
         * Puts content inside a coloured panel and sets the panel's own layout params.
         * addView(view) without params keeps params already set on the view, so every panel added
         * to the list fills the width and leaves a 10 dp gap below.
         */
        public final LinearLayout wrapInPanel(LinearLayout content) {
                LinearLayout panel = new LinearLayout(this);
                panel.setOrientation(LinearLayout.VERTICAL);
                panel.setBackgroundColor(getColor(R.color.panel));
                panel.setPadding(dp(8), dp(7), dp(8), dp(7));
                panel.addView(content);
                LinearLayout.LayoutParams spacing = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Only a bottom margin is set, so the gap between panels is 10 dp rather than 20
                // dp.
                spacing.setMargins(0, 0, 0, dp(10));
                panel.setLayoutParams(spacing);
                return panel;
        }

        /**
         * Every button in the menu comes from here, so focus styling stays the same across all
         * cards.
         */
        public final Button createButton(String text) {
                Button button = new Button(this);
                button.setText(text);
                // Without this, the platform button style may upper-case the text. Labels are
                // already written in the case they should appear.
                button.setAllCaps(false);
                // Buttons must be focusable so D-pad remotes can move to them and press them.
                button.setFocusable(true);
                button.setTextColor(Color.WHITE);
                button.setBackgroundColor(0xff243237);
                // The focus listener handles how a button looks when it gains or loses remote
                // focus. The fixed background set above is its starting colour.
                button.setOnFocusChangeListener(new FocusHighlightListener(0));
                return button;
        }

        /**
         * Size is in sp, because setTextSize(float) uses scaled pixels and follows the user's
         * font-size setting. Colour is a resource id resolved through getColor, not an ARGB value.
         */
        public final TextView createTextView(int size, int colorResource, String text) {
                TextView textView = new TextView(this);
                textView.setText(text);
                textView.setTextSize(size);
                textView.setTextColor(getColor(colorResource));
                // Adds no extra spacing but multiplies line height by 1.12, giving multi-line
                // descriptions slightly looser lines.
                textView.setLineSpacing(0, 1.12f);
                return textView;
        }

        /**
         * Converts dp to pixels with the current screen density and rounds to the nearest pixel.
         * At density 2.0, dp(46) gives 92. At density 1.5, dp(7) is 10.5 and Math.round gives 11.
         * dp(0) is always 0.
         */
        public final int dp(int value) {
                return Math.round(value * getResources().getDisplayMetrics().density);
        }

        public final void showToast(String message) {
                Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
                // Shown bottom-centred and lifted 40 dp above the bottom edge. Gravity replaces
                // the default toast position.
                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, dp(40));
                toast.show();
        }

        /**
         * The work is posted to the main thread, and the result is returned right away, before the
         * store screen opens. A 0 first field matches the success case of sendOverlayCommand, so
         * it does not prove the store opened.
         */
        public final CommandResult openMarket(String packageName) {
                String uri = "market://details?id=".concat(packageName);
                mainHandler.post(new MainActionRunnable(this, uri, 1));
                return new CommandResult(0, 0, "");
        }

        /**
         * Like openMarket, this returns a success result at once. The activity starts later, when
         * the main thread runs the posted task.
         */
        public final CommandResult launchActivity(final Class<?> activityClass) {
                mainHandler.post(new CommandTask(this, activityClass, 8));
                return new CommandResult(0, 0, "");
        }

        /**
         * Sends action to the overlay service as the intent action. A returned success only means
         * the intent was handed to the system, not that the service acted on it.
         */
        public final CommandResult sendOverlayCommand(String action) {
                try {
                        // startForegroundService may throw. Every exception is caught, so callers
                        // always get a CommandResult instead of an exception.
                        startForegroundService(new Intent(this, InfoOverlayService.class).setAction(action));
                } catch (Exception e) {
                        Log.e("TZ-RTG2-OVERLAY", "Unable to send overlay command", e);
                        // Failure is reported with 1 as the first field and the exception text as
                        // the message.
                        return new CommandResult(1, 0, e.toString());
                }
                return new CommandResult(0, 0, localize(
                                "Команда отправлена", "Команду надіслано", "Command sent"));
        }

        // Picks the Russian, Ukrainian or English text by the device language
        public static String localize(String russian, String ukrainian, String english) {
                // Read on every call, so a language change in system settings affects text built
                // after it, not views already on screen.
                String language = Locale.getDefault().getLanguage();
                // Matched by language code only, so region variants such as Ukrainian in any
                // country give the Ukrainian text.
                if ("uk".equals(language)) return ukrainian;
                if ("ru".equals(language)) return russian;
                // Any other language, including an empty code, falls back to English.
                return english;
        }
}
