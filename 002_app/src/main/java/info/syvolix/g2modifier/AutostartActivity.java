/*
 * Builds a scrollable page that lets the user pick one launchable activity, or none, as the saved
 * autostart target. onCreate loads the saved AutostartConfig, gathers activities from the package
 * manager, sorts them and adds one button per entry below a DISABLED button. Each button click
 * hands a new config to save, which stores it through DeviceUtils and recreates the activity.
 * onCreate then runs again, reloads the config and marks the matching button. The createButton,
 * createText and dp helpers build views with sizes scaled from density-independent units.
 */
package info.syvolix.g2modifier;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

import app.actions.AppEntry;
import app.actions.AutostartConfig;
import app.actions.DeviceUtils;
import app.actions.FocusHighlightListener;
import app.actions.KeyLowercaser;

/**
 * The whole screen is built in code. It saves at most one app to start 30 s after boot.
 */
public final class AutostartActivity extends Activity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The scroll view is the root, so a long app list stays reachable; the vertical page holds
        // every row.
        ScrollView scrollView = new ScrollView(this);
        scrollView.setBackgroundColor(getColor(R.color.background));
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setPadding(dp(46), dp(28), dp(46), dp(48));
        scrollView.addView(page);

        TextView title = createText(26, R.color.accent, MainActivity.localize("АВТОЗАПУСК ПРИЛОЖЕНИЯ", "АВТОЗАПУСК ЗАСТОСУНКУ", "APPLICATION AUTOSTART"));
        title.setTypeface(null, Typeface.BOLD);
        page.addView(title);
        page.addView(createText(16, R.color.text_secondary, MainActivity.localize(
                "Выберите одно приложение. Оно запустится один раз через 30 секунд после полной загрузки приставки.",
                "Виберіть один застосунок. Він запуститься один раз через 30 секунд після повного завантаження приставки.",
                "Choose one app. It will start once, 30 seconds after the box finishes booting.")));

        AutostartConfig saved = DeviceUtils.loadAutostartConfig(this);
        // DISABLED is drawn as selected whenever the saved config is not enabled, so exactly one
        // of the two kinds of marking applies.
        Button disabled = createButton(MainActivity.localize("ОТКЛЮЧЕНО", "ВИМКНЕНО", "DISABLED"), !saved.enabled);
        // Empty package and class names go with the disabled state, so no entry below can match
        // it.
        disabled.setOnClickListener(view -> save(new AutostartConfig(false, "", "")));
        page.addView(disabled);

        // Leanback activities first, then plain launcher ones; one entry per component, not this app.
        LinkedHashMap<String, AppEntry> appsByKey = new LinkedHashMap<>();
        PackageManager packageManager = getPackageManager();
        for (String category : new String[] {Intent.CATEGORY_LEANBACK_LAUNCHER, Intent.CATEGORY_LAUNCHER}) {
            for (ResolveInfo info : packageManager.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(category), 0)) {
                String key = new ComponentName(info.activityInfo.packageName, info.activityInfo.name).flattenToString();
                // Only the first category to list a component creates its entry. The sort below
                // then sets the final order, so the category order does not decide display order.
                if (!info.activityInfo.packageName.equals(getPackageName()) && !appsByKey.containsKey(key)) {
                    appsByKey.put(key, new AppEntry(key, info.activityInfo.packageName, String.valueOf(info.loadLabel(packageManager)), true));
                }
            }
        }
        List<AppEntry> apps = new ArrayList<>(appsByKey.values());
        // The order comes from the key that KeyLowercaser extracts from each AppEntry.
        apps.sort(Comparator.comparing(new KeyLowercaser()));
        if (apps.isEmpty()) {
            page.addView(createText(17, R.color.text_primary, MainActivity.localize(
                    "Запускаемые приложения не найдены", "Застосунки для запуску не знайдені", "No launchable apps found")));
        }
        for (AppEntry app : apps) {
            ComponentName component = ComponentName.unflattenFromString(app.key);
            // An entry is marked only if the config is enabled and both the package and the class
            // name match. Two activities of one package are therefore told apart.
            boolean selected = saved.enabled && saved.packageName.equals(app.packageName) && saved.className.equals(component.getClassName());
            // Two lines: the label, then the component. The selected entry gets a check mark.
            Button button = createButton((selected ? "✓  " : "") + app.label + "\n" + app.key, selected);
            button.setOnClickListener(view -> save(new AutostartConfig(app.enabled, app.packageName, component.getClassName())));
            page.addView(button);
        }
        setContentView(scrollView);
    }

    /** Keeps the choice and shows the list again with it marked. */
    public final void save(AutostartConfig config) {
        DeviceUtils.saveAutostartConfig(this, config);
        // recreate runs onCreate again, and that reload is what moves the check mark and the
        // highlight colors.
        recreate();
    }

    public final Button createButton(String label, boolean selected) {
        Button button = new Button(this);
        button.setText(label);
        button.setAllCaps(false);
        button.setTextSize(17);
        // Multi-line text is needed for the label-then-component layout, and setAllCaps(false)
        // shows app names as written.
        button.setSingleLine(false);
        button.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        button.setPadding(dp(20), dp(12), dp(20), dp(12));
        button.setMinHeight(dp(72));
        button.setFocusable(true);
        // Selected and unselected buttons differ only in these background and text colors.
        button.setBackgroundColor(selected ? 0xFF28CFE0 : 0xFF243237);
        button.setTextColor(selected ? 0xFF07191D : 0xFFFFFFFF);
        button.setOnFocusChangeListener(new FocusHighlightListener(0));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A top margin of 10 dp spaces each button from the view above it.
        params.setMargins(0, dp(10), 0, 0);
        button.setLayoutParams(params);
        return button;
    }

    public final TextView createText(int size, int colorResource, String text) {
        TextView textView = new TextView(this);
        textView.setText(text);
        textView.setTextSize(size);
        textView.setTextColor(getColor(colorResource));
        textView.setLineSpacing(0f, 1.12f);
        textView.setPadding(0, dp(8), 0, dp(8));
        return textView;
    }

    public final int dp(int value) {
        // Scales by screen density and rounds to whole pixels. At density 1.5, dp(15) gives 22.5,
        // which rounds to 23.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
