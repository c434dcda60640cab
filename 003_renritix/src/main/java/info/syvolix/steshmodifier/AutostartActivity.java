/*
 * Builds a scrollable autostart picker entirely in code, without a layout resource. onCreate loads
 * the saved choice, then shows a DISABLED button and one button per launchable app found through
 * the leanback and regular launcher categories. Whichever entry matches the saved choice is
 * highlighted. Clicks go to ActionDispatchListener and ComponentPickListener. createButton,
 * createText and dpToPx give every element the same styling and density-scaled sizes.
 */
package info.syvolix.steshmodifier;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.handlers.ActionDispatchListener;
import app.handlers.AppEntry;
import app.handlers.AutostartFocusListener;
import app.handlers.ComponentPickListener;
import app.handlers.LowerCaseMapper;
import app.handlers.SavedAutostart;
import app.handlers.SystemTweaks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public final class AutostartActivity extends Activity {
    /** Выбирает текст по языку устройства: украинский, русский, иначе английский. */
    public static String localize(String ru, String uk, String en) {
        // Only the language part of the default locale is checked, so any regional variant of
        // Ukrainian or Russian picks that string. Every other language falls back to English.
        String language = Locale.getDefault().getLanguage();
        if ("uk".equals(language)) return uk;
        return "ru".equals(language) ? ru : en;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ScrollView scrollView = new ScrollView(this);
        scrollView.setBackgroundColor(getColor(R.color.background));
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        // Side padding is 46 dp, which is 69 px at density 1.5.
        page.setPadding(dpToPx(46), dpToPx(28), dpToPx(46), dpToPx(48));
        scrollView.addView(page);

        TextView title = createText(26, R.color.accent,
                localize(
                        "АВТОЗАПУСК ПРИЛОЖЕНИЯ",
                        "АВТОЗАПУСК ЗАСТОСУНКУ",
                        "APPLICATION AUTOSTART"
                ));
        title.setTypeface(null, Typeface.BOLD);
        page.addView(title);

        page.addView(createText(16, R.color.text_secondary,
                localize(
                        "Выберите одно приложение. Оно запустится один раз через 30 секунд после полной загрузки приставки.",
                        "Виберіть один застосунок. Він запуститься один раз через 30 секунд після повного завантаження приставки.",
                        "Choose one app. It will start once, 30 seconds after the box finishes booting."
                )));

        SavedAutostart saved = SystemTweaks.loadAutostartConfig(this);
        // With saved.ok false, the DISABLED button is drawn as the selected one.
        View disabled = createButton(localize(
                "ОТКЛЮЧЕНО", "ВИМКНЕНО", "DISABLED"), !saved.ok);
        disabled.setOnClickListener(new ActionDispatchListener(this, 0));
        page.addView(disabled);

        PackageManager packageManager = getPackageManager();
        String ownPackage = getPackageName();
        ArrayList leanback = SystemTweaks.queryLaunchableActivities(
                packageManager, Intent.CATEGORY_LEANBACK_LAUNCHER);
        ArrayList launcher = SystemTweaks.queryLaunchableActivities(
                packageManager, Intent.CATEGORY_LAUNCHER);

        // Both queries feed one insertion-ordered map, leanback results first and then the regular
        // launcher list, each passed along with this app's own package name.
        LinkedHashMap appsByKey = new LinkedHashMap<>();
        SystemTweaks.collectUniqueEntries(appsByKey, leanback, ownPackage);
        SystemTweaks.collectUniqueEntries(appsByKey, launcher, ownPackage);

        List<AppEntry> apps = new ArrayList<>(appsByKey.values());
        // The final order comes from the keys LowerCaseMapper derives, not from query order.
        apps.sort(Comparator.comparing(new LowerCaseMapper()));

        // An empty list still leaves the DISABLED button, followed by this notice.
        if (apps.isEmpty()) {
            page.addView(createText(17, R.color.text_primary,
                    localize(
                            "Запускаемые приложения не найдены",
                            "Застосунки для запуску не знайдені",
                            "No launchable apps found"
                    )));
        }

        for (AppEntry app : apps) {
            // A row is selected only when saved.ok holds and both the stored component and the
            // stored package match this entry. A matching component under another package stays
            // unselected.
            boolean selected = saved.ok
                    && saved.component.equals(app.key)
                    && saved.packageName.equals(app.packageName);
            // Label and key are joined by a newline, which is why createButton turns off
            // single-line mode. The selected row also gets a check-mark prefix.
            View button = createButton((selected ? "✓  " : "") + app.label + "\n" + app.key, selected);
            button.setOnClickListener(new ComponentPickListener(this, app, 0));
            page.addView(button);
        }

        setContentView(scrollView);
    }

    /**
     * Selected and unselected buttons get different fixed background and text colours, and the
     * focus listener receives the same selected flag.
     */
    public final Button createButton(String label, boolean selected) {
        Button button = new Button(this);
        button.setText(label);
        button.setAllCaps(false);
        button.setTextSize(17);
        button.setSingleLine(false);
        button.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        button.setPadding(dpToPx(20), dpToPx(12), dpToPx(20), dpToPx(12));
        // Minimum height is 72 dp, for example 108 px at density 1.5.
        button.setMinHeight(dpToPx(72));
        button.setFocusable(true);
        button.setBackgroundColor(selected ? 0xFF28CFE0 : 0xFF243237);
        button.setTextColor(selected ? 0xFF07191D : 0xFFFFFFFF);
        button.setOnFocusChangeListener(new AutostartFocusListener(this, selected));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // Only a top margin is set, leaving 10 dp between stacked buttons.
        params.setMargins(0, dpToPx(10), 0, 0);
        button.setLayoutParams(params);
        return button;
    }

    public final TextView createText(int sizeSp, int colorResource, String text) {
        TextView textView = new TextView(this);
        textView.setText(text);
        textView.setTextSize(sizeSp);
        textView.setTextColor(getColor(colorResource));
        textView.setLineSpacing(0f, 1.12f);
        textView.setPadding(0, dpToPx(8), 0, dpToPx(8));
        return textView;
    }

    public final int dpToPx(int dp) {
        // Rounds to the nearest pixel: 10 dp at density 1.33 is 13.3, which gives 13 px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
}
