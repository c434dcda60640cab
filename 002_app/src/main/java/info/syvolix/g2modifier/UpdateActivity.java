/*
 * Shows the update screen, built in code: a header, a note, a progress bar and a list area.
 * onCreate ends by calling checkForUpdates, which clears the list, shows a checking message and
 * queues a StatusUpdateTask on the single worker thread. buildItemCard turns one UpdateDetails
 * into a card that compares the offered version code with the installed one. It enables the action
 * button only when the offer is newer. Views may be touched only on the UI thread, and mainHandler
 * is bound to the main looper for posting to it.
 */
package info.syvolix.g2modifier;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.actions.ButtonClickListener;
import app.actions.DeviceUtils;
import app.actions.FocusHighlightListener;
import app.actions.StatusUpdateTask;
import app.actions.UpdateDetails;

public final class UpdateActivity extends Activity {
    public LinearLayout listLayout;
    public ProgressBar progressBar;
    /**
     * With a single thread, repeated checks queue behind each other instead of running together.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Picks the Russian, Ukrainian or default text by the system language. */
    public static String pickByLocale(String russian, String ukrainian, String english) {
        String language = Locale.getDefault().getLanguage();
        // Checks "uk" before "ru". The order does not change the result, and other codes fall back
        // to the English text.
        if ("uk".equals(language)) {
            return ukrainian;
        } else if ("ru".equals(language)) {
            return russian;
        }
        return english;
    }

    /**
     * Keeps the label's case as given and draws white text on an opaque dark background. The
     * button is focusable, and its focus changes go to a FocusHighlightListener.
     */
    public final Button createButton(String text) {
        Button button = new Button(this);
        button.setText(text);
        button.setAllCaps(false);
        button.setFocusable(true);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(0xFF243237);
        button.setOnFocusChangeListener(new FocusHighlightListener(2));
        return button;
    }

    /**
     * Needs progressBar and listLayout, so it may run only on the UI thread, after onCreate has
     * created them. Removing all views first means a repeated check replaces earlier cards instead
     * of adding to them.
     */
    public final void checkForUpdates() {
        progressBar.setVisibility(ProgressBar.VISIBLE);
        listLayout.removeAllViews();
        listLayout.addView(createText(17, R.color.text_primary, pickByLocale("Проверяем подписанный канал…", "Перевіряємо підписаний канал…", "Checking signed channel…")));
        executor.execute(new StatusUpdateTask(this, 4));
    }

    /**
     * Converts density-independent pixels to pixels, rounding to nearest. At density 1.5, dp(20)
     * is 30, and dp(7) is 10.5, which rounds to 11.
     */
    public final int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public final LinearLayout buildItemCard(String title, UpdateDetails details)
    {
        // A version code of 0 is shown below as not installed, and any higher offered code then
        // counts as an update.
        long installedVersion = DeviceUtils.versionCode(this, details.packageName);
        String installedName = "";
        // The name is only for display. An absent package or a null versionName leaves it empty.
        try {
            String versionName = getPackageManager().getPackageInfo(details.packageName, 0).versionName;
            installedName = versionName != null ? versionName : "";
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        // The offered code must be strictly greater: installed 41 and offered 42 enables the
        // button, while an equal or older offer shows the up-to-date label.
        boolean hasUpdate = details.versionCode > installedVersion;
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(dp(20), dp(14), dp(20), dp(14));

        TextView titleView = createText(20, R.color.text_primary, title);
        titleView.setTypeface(null, Typeface.BOLD);
        card.addView(titleView);

        String installedText = pickByLocale("Установлено: ", "Встановлено: ", "Installed: ")
                + (installedVersion == 0
                ? pickByLocale("нет", "немає", "not installed")
                : installedName + " (" + installedVersion + ")");
        card.addView(createText(15, R.color.text_secondary, installedText));
        String availableText = pickByLocale("Доступно: ", "Доступно: ", "Available: ")
                + details.versionName + " (" + details.versionCode + ") · "
                + String.format(Locale.US, "%.1f MB", details.sizeBytes / 1_048_576.0);
        card.addView(createText(15, R.color.text_secondary, availableText));
        // The description is chosen by the bare language code, the same value pickByLocale checks.
        card.addView(createText(15, R.color.text_primary, details.getDescription(Locale.getDefault().getLanguage())));

        Button actionButton = createButton(hasUpdate
                ? pickByLocale("СКАЧАТЬ И УСТАНОВИТЬ", "ЗАВАНТАЖИТИ ТА ВСТАНОВИТИ", "DOWNLOAD AND INSTALL")
                : pickByLocale("УЖЕ АКТУАЛЬНО", "ВЖЕ АКТУАЛЬНО", "UP TO DATE"));
        actionButton.setEnabled(hasUpdate);
        // Only cards with an update carry a ButtonClickListener, bound to these details and this
        // button. A disabled button gets no listener at all.
        if (hasUpdate) {
            actionButton.setOnClickListener(new ButtonClickListener(this, details, actionButton, 1));
        }
        card.addView(actionButton);

        // The card sits inside a padded panel with the panel color, and the panel is what goes
        // into the list.
        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(getColor(R.color.panel));
        panel.setPadding(dp(8), dp(7), dp(8), dp(7));
        panel.addView(card);
        // The 12 dp top margin separates consecutive cards.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, dp(12), 0, 0);
        panel.setLayoutParams(layoutParams);
        return panel;
    }

    /**
     * Text size is in scaled pixels, and colorId is a color resource resolved at this point. The
     * 1.12 line-spacing multiplier and 8 dp of vertical padding space the lines.
     */
    public final TextView createText(int textSize, int colorId, String text) {
        TextView textView = new TextView(this);
        textView.setText(text);
        textView.setTextSize(textSize);
        textView.setTextColor(getColor(colorId));
        textView.setLineSpacing(0, 1.12f);
        textView.setPadding(0, dp(8), 0, dp(8));
        return textView;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ScrollView root = new ScrollView(this);
        root.setBackgroundColor(getColor(R.color.background));
        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setPadding(dp(46), dp(28), dp(46), dp(48));
        root.addView(container);

        TextView header = createText(26, R.color.accent, pickByLocale("ОБНОВЛЕНИЯ NORDVOLT", "ОНОВЛЕННЯ NORDVOLT", "NORDVOLT UPDATES"));
        header.setTypeface(null, Typeface.BOLD);
        container.addView(header);
        container.addView(createText(16, R.color.text_secondary, pickByLocale("Проверка выполняется автоматически. Загрузка и установка — только после вашего подтверждения.", "Перевірка виконується автоматично. Завантаження та встановлення — лише після вашого підтвердження.", "Checks run automatically. Download and installation begin only after your confirmation.")));
        progressBar = new ProgressBar(this);
        container.addView(progressBar);

        listLayout = new LinearLayout(this);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        container.addView(listLayout);

        setContentView(root);
        checkForUpdates();
    }

    @Override
    public final void onDestroy() {
        // Unlike a plain shutdown, shutdownNow drops queued checks and interrupts the running one
        // when the screen closes.
        executor.shutdownNow();
        super.onDestroy();
    }
}
