/*
 * Builds a scrolling wallpaper screen entirely in code. It stacks a title, a fixed-height preview,
 * a selectable detail line, refresh and apply buttons, a restore button, one button per built-in
 * wallpaper, and a container for images found on storage. Listener and task objects from
 * app.actions receive this activity, and the public fields are the state they share: preview,
 * detailText, applyButton, selectedPath, selectedResId and listContainer. Slow work goes to a
 * single-thread executor. The image search is queued as the last step of onCreate.
 */
package info.syvolix.g2modifier;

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

import app.actions.BuiltInWallpaperClickListener;
import app.actions.CommandTask;
import app.actions.StatusUpdateTask;
import app.actions.WallpaperClickListener;

/**
 * Home-screen wallpaper: a built-in one or an image found under the box's storage, previewed and
 * then applied; or the standard wallpaper restored.
 */
public final class LauncherWallpaperActivity extends Activity {
    /**
     * Parallel to WALLPAPER_LABELS: entry i here pairs with label i there, so both arrays must
     * keep the same length and order, because onCreate loops over this array's length and indexes
     * the labels with it.
     */
    public static final int[] WALLPAPERS = {
            R.drawable.cyber_stefania_neon_kyiv,
            R.drawable.cyber_stefania_command_center,
            R.drawable.cyber_stefania_orbit
    };
    public static final int[] WALLPAPER_LABELS = {
            R.string.wallpaper_neon_kyiv,
            R.string.wallpaper_command_center,
            R.string.wallpaper_orbit
    };

    /**
     * One worker thread, so the restore command and the image search run one at a time in the
     * order they were queued; a search queued after a restore waits for it.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so runnables posted to it run on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public LinearLayout listContainer;
    public ImageView preview;
    public TextView detailText;
    public Button applyButton;
    /** The chosen image: a file path, or else a built-in drawable id (0 when none). */
    public String selectedPath;
    public int selectedResId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView scrollView = new ScrollView(this);
        scrollView.setBackgroundColor(getColor(R.color.background));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(48), dp(32), dp(48), dp(48));
        scrollView.addView(root);

        TextView titleView = createText(28, R.color.text_primary, getString(R.string.wallpaper_title));
        titleView.setTypeface(null, Typeface.BOLD);
        root.addView(titleView);
        root.addView(createText(16, R.color.text_secondary, getString(R.string.wallpaper_description)), itemParams(dp(8)));

        preview = new ImageView(this);
        preview.setBackgroundColor(Color.BLACK);
        preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        preview.setContentDescription(getString(R.string.wallpaper_preview));
        LinearLayout.LayoutParams previewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(240));
        previewParams.topMargin = dp(20);
        root.addView(preview, previewParams);

        detailText = createText(15, R.color.text_secondary, getString(R.string.wallpaper_none));
        detailText.setTextIsSelectable(true);
        root.addView(detailText, itemParams(dp(10)));

        LinearLayout actions = new LinearLayout(this);
        actions.setOrientation(LinearLayout.HORIZONTAL);
        Button refreshButton = createButton(getString(R.string.refresh_list));
        // The second argument tells the two WallpaperClickListener instances apart: 0 for refresh,
        // 1 for apply.
        refreshButton.setOnClickListener(new WallpaperClickListener(this, 0));
        actions.addView(refreshButton, new LinearLayout.LayoutParams(0, dp(64), 1f));
        applyButton = createButton(getString(R.string.apply));
        // Starts disabled because nothing is chosen yet: selectedPath is null and selectedResId is
        // 0.
        applyButton.setEnabled(false);
        applyButton.setOnClickListener(new WallpaperClickListener(this, 1));
        LinearLayout.LayoutParams applyParams = new LinearLayout.LayoutParams(0, dp(64), 1f);
        applyParams.leftMargin = dp(10);
        actions.addView(applyButton, applyParams);
        root.addView(actions, itemParams(dp(12)));

        SharedPreferences preferences = getSharedPreferences("stesh_modifier", MODE_PRIVATE);
        // The check mark goes on restore when the "launcher_wallpaper" flag is false or missing,
        // so on fresh preferences the button reads "✓ " plus the restore label.
        Button restoreButton = createButton((preferences.getBoolean("launcher_wallpaper", false) ? "" : "✓ ")
                + getString(R.string.restore_standard_wallpaper));
        restoreButton.setOnClickListener(view -> {
            // Disabling before queuing stops further clicks from queuing the command again while
            // it waits or runs; the button itself is passed to CommandTask.
            restoreButton.setEnabled(false);
            executor.execute(new CommandTask(this, restoreButton, 7));
        });
        root.addView(restoreButton, itemParams(dp(10)));

        TextView builtInTitle = createText(20, R.color.text_primary, getString(R.string.cyber_stefania));
        builtInTitle.setTypeface(null, Typeface.BOLD);
        root.addView(builtInTitle, itemParams(dp(24)));
        // With the default "" no built-in button can match, so none gets a check.
        String current = preferences.getString("wallpaper_source", "");
        // The stored source for a built-in wallpaper is "builtin:" followed by its drawable id. If
        // the stored value equals that string for WALLPAPERS[1], only the second button is
        // checked.
        for (int index = 0; index < WALLPAPERS.length; index++) {
            String label = getString(WALLPAPER_LABELS[index]);
            // The active built-in wallpaper is marked with a check
            Button button = createButton((("builtin:" + WALLPAPERS[index]).equals(current) ? "✓ " : "") + label);
            button.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            button.setOnClickListener(new BuiltInWallpaperClickListener(this, WALLPAPERS[index], label, button));
            root.addView(button, itemParams(dp(6)));
        }

        TextView title = createText(20, R.color.text_primary, getString(R.string.usb_pictures));
        title.setTypeface(null, Typeface.BOLD);
        root.addView(title, itemParams(dp(24)));
        listContainer = new LinearLayout(this);
        listContainer.setOrientation(LinearLayout.VERTICAL);
        root.addView(listContainer, itemParams(dp(8)));

        setContentView(scrollView);
        // Must come after listContainer is created and added, since loadImageList clears it and
        // adds to it.
        loadImageList();
    }

    @Override
    public void onDestroy() {
        // shutdownNow interrupts the running task and drops queued ones, so a pending search or
        // command does not start after the screen is gone.
        executor.shutdownNow();
        super.onDestroy();
    }

    /**
     * Scales by screen density and rounds to whole pixels; at density 1.5, dp(48) is 72 and dp(10)
     * is 15.
     */
    public int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public TextView createText(int size, int colorRes, String text) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(size);
        view.setTextColor(getColor(colorRes));
        view.setLineSpacing(0f, 1.12f);
        return view;
    }

    public Button createButton(String text) {
        Button button = new Button(this);
        button.setText(text);
        button.setAllCaps(false);
        button.setFocusable(true);
        return button;
    }

    /**
     * Full width, natural height; only the top margin varies, which spaces the stacked rows.
     */
    public static LinearLayout.LayoutParams itemParams(int topMargin) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = topMargin;
        return params;
    }

    public void loadImageList() {
        // Removes the previous list before the placeholder "searching" text is shown, so a refresh
        // never mixes old rows with new ones.
        listContainer.removeAllViews();
        listContainer.addView(createText(16, R.color.text_secondary, getString(R.string.searching_images)));
        // Queued on the single-thread executor, so the search starts only after any earlier task
        // has finished.
        executor.execute(new StatusUpdateTask(this, 2));
    }

    public void showMessage(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        // Raised 48 dp from the bottom edge and centred horizontally.
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, dp(48));
        toast.show();
    }
}
