/*
 * Builds a scrollable wallpaper picker in code: title, description, a preview image, a source
 * label, refresh and apply buttons, a restore-standard button, one button per built-in wallpaper,
 * and a container for USB pictures. Clicks go to listener objects that get this activity plus an
 * index, or the drawable, label and button. Stored preferences decide which button carries a check
 * mark. onCreate ends by calling startImageSearch, which shows a searching message and queues a
 * task on a single-thread executor that onDestroy shuts down.
 */
package info.syvolix.steshmodifier;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.handlers.BackgroundTask;
import app.handlers.BuiltInWallpaperClickListener;
import app.handlers.ClickActionListener;
import handlers.ViewClickListener;

public final class LauncherWallpaperActivity extends Activity {
    /**
     * Parallel to wallpaperLabels: index i of each names the same built-in wallpaper, so both need
     * the same length and order.
     */
    public static final int[] wallpaperDrawables = {
            R.drawable.cyber_stefania_neon_kyiv,
            R.drawable.cyber_stefania_command_center,
            R.drawable.cyber_stefania_orbit
    };
    public static final int[] wallpaperLabels = {
            R.string.wallpaper_neon_kyiv,
            R.string.wallpaper_command_center,
            R.string.wallpaper_orbit
    };

    /**
     * One worker thread, so repeated searches run one after another; shutdownNow in onDestroy
     * interrupts a running one.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public LinearLayout listContainer;
    public ImageView previewView;
    public TextView sourceLabel;
    public Button applyButton;
    public String selectedSource;
    public int selectedDrawable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView scrollView = new ScrollView(this);
        scrollView.setBackgroundColor(getColor(R.color.background));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Padding is given in dp and converted so spacing keeps its size across screen densities.
        root.setPadding(dpToPx(48), dpToPx(32), dpToPx(48), dpToPx(48));
        scrollView.addView(root);

        TextView titleView = createTextView(28, R.color.text_primary, getString(R.string.wallpaper_title));
        titleView.setTypeface(null, Typeface.BOLD);
        root.addView(titleView);

        TextView description = createTextView(16, R.color.text_secondary, getString(R.string.wallpaper_description));
        root.addView(description, createTopMarginParams(dpToPx(8)));

        previewView = new ImageView(this);
        previewView.setBackgroundColor(Color.BLACK);
        previewView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        previewView.setContentDescription(getString(R.string.wallpaper_preview));
        LinearLayout.LayoutParams previewParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(240));
        previewParams.topMargin = dpToPx(20);
        root.addView(previewView, previewParams);

        sourceLabel = createTextView(15, R.color.text_secondary, getString(R.string.wallpaper_none));
        sourceLabel.setTextIsSelectable(true);
        root.addView(sourceLabel, createTopMarginParams(dpToPx(10)));

        LinearLayout actions = new LinearLayout(this);
        actions.setOrientation(LinearLayout.HORIZONTAL);
        actions.setGravity(Gravity.START);

        Button refreshButton = createButton(getString(R.string.refresh_list));
        refreshButton.setOnClickListener(new ClickActionListener(this, 0));
        // Zero width with weight 1 on both buttons splits the row evenly between refresh and
        // apply.
        actions.addView(refreshButton, new LinearLayout.LayoutParams(0, dpToPx(64), 1f));

        applyButton = createButton(getString(R.string.apply));
        // Starts disabled; nothing in onCreate enables it.
        applyButton.setEnabled(false);
        applyButton.setOnClickListener(new ClickActionListener(this, 1));
        LinearLayout.LayoutParams applyParams =
                new LinearLayout.LayoutParams(0, dpToPx(64), 1f);
        applyParams.leftMargin = dpToPx(10);
        actions.addView(applyButton, applyParams);
        root.addView(actions, createTopMarginParams(dpToPx(12)));

        SharedPreferences preferences = getSharedPreferences("stesh_modifier", MODE_PRIVATE);
        // launcher_wallpaper false means the standard wallpaper is active, so the restore button
        // gets the check prefix.
        boolean launcherWallpaper = preferences.getBoolean("launcher_wallpaper", false);
        Button restoreButton = createButton((launcherWallpaper ? "" : "✓ ")
                + getString(R.string.restore_standard_wallpaper));
        restoreButton.setOnClickListener(new ViewClickListener(this, restoreButton, 1));
        root.addView(restoreButton, createTopMarginParams(dpToPx(10)));

        TextView builtInTitle = createTextView(20, R.color.text_primary, getString(R.string.cyber_stefania));
        builtInTitle.setTypeface(null, Typeface.BOLD);
        root.addView(builtInTitle, createTopMarginParams(dpToPx(24)));
        String current = preferences.getString("wallpaper_source", "");
        for (int index = 0; index < wallpaperDrawables.length; index++) {
            int drawable = wallpaperDrawables[index];
            String label = getString(wallpaperLabels[index]);
            // Keyed as "builtin:" plus the drawable resource id, the format compared against the
            // stored wallpaper_source.
            String source = "builtin:" + drawable;
            // The active built-in wallpaper is marked with a check
            Button button = createButton((source.equals(current) ? "✓ " : "") + label);
            button.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            button.setOnClickListener(new BuiltInWallpaperClickListener(this, drawable, label, button));
            root.addView(button, createTopMarginParams(dpToPx(6)));
        }

        TextView title = createTextView(20, R.color.text_primary, getString(R.string.usb_pictures));
        title.setTypeface(null, Typeface.BOLD);
        root.addView(title, createTopMarginParams(dpToPx(24)));
        listContainer = new LinearLayout(this);
        listContainer.setOrientation(LinearLayout.VERTICAL);
        root.addView(listContainer, createTopMarginParams(dpToPx(8)));

        setContentView(scrollView);
        // Runs after listContainer is assigned, since startImageSearch clears and fills it.
        startImageSearch();
    }

    @Override
    public void onDestroy() {
        executor.shutdownNow();
        super.onDestroy();
    }

    /**
     * Multiplies by display density and rounds; e.g. 48 dp at density 2.0 gives 96 px.
     */
    public int dpToPx(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * The one-argument setTextSize reads the size as sp, so it follows the font-scale setting;
     * 1.12 adds 12% line spacing.
     */
    public TextView createTextView(int sizeDp, int colorRes, String text) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(sizeDp);
        view.setTextColor(getColor(colorRes));
        view.setLineSpacing(0f, 1.12f);
        return view;
    }

    /**
     * Labels keep their case, and buttons take focus for D-pad navigation.
     */
    public Button createButton(String text) {
        Button button = new Button(this);
        button.setText(text);
        button.setAllCaps(false);
        button.setFocusable(true);
        return button;
    }

    /**
     * Full width and content height, with only the top margin set.
     */
    public static LinearLayout.LayoutParams createTopMarginParams(int marginPx) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = marginPx;
        return params;
    }

    /**
     * Clears earlier results and shows the searching text before queuing the search task.
     */
    public void startImageSearch() {
        listContainer.removeAllViews();
        listContainer.addView(createTextView(16, R.color.text_secondary,
                getString(R.string.searching_images)));
        executor.execute(new BackgroundTask(this, 2));
    }

    /**
     * Long toast, lifted 48 dp above the bottom edge.
     */
    public void showToast(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, dpToPx(48));
        toast.show();
    }

}
