/*
 * Builds its screen in code: a header with a title, a hint and a close-list button, above a
 * scrollable vertical list. loadRecents clears the list, shows a spinner and hands a RecentsLoader
 * to a single-thread executor. It runs on create and again on every new intent. The main-thread
 * handler, listLayout and statusText are public for classes that receive this activity. The static
 * regexes pull task ids and package/class component names out of text.
 */
package info.syvolix.steshmodifier;

import android.app.Activity;
import android.content.Intent;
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

import b.CloseListListener;
import b.RecentsLoader;

import app.handlers.SystemTweaks;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public final class RecentAppsActivity extends Activity {
    /**
     * With a single thread, loads queued by repeated new intents run one after another and never
     * in parallel.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public LinearLayout listLayout;
    public TextView statusText;

    @Override public final void onCreate(Bundle b) { super.onCreate(b); LinearLayout root = new LinearLayout(this); root.setOrientation(LinearLayout.VERTICAL); root.setPadding(dp(42), dp(28), dp(42), dp(32)); root.setBackgroundColor(getColor(R.color.background));
        LinearLayout header = new LinearLayout(this); header.setOrientation(LinearLayout.HORIZONTAL); header.setGravity(android.view.Gravity.CENTER_VERTICAL);
        LinearLayout titles = new LinearLayout(this); titles.setOrientation(LinearLayout.VERTICAL);
        TextView title = createText(getString(R.string.recent_title), 28, R.color.text_primary); title.setTypeface(Typeface.DEFAULT, Typeface.BOLD); titles.addView(title); titles.addView(createText(getString(R.string.recent_hint), 15, R.color.text_secondary));
        // Width 0 with weight 1 lets the titles take the remaining width, which pushes the close
        // button to the right edge.
        header.addView(titles, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1)); Button close = createButton(getString(R.string.recent_close_list)); close.setOnClickListener(new CloseListListener(1, this)); header.addView(close);
        root.addView(header);
        // Height 0 with weight 1 makes the scroll view fill the space below the header.
        ScrollView scroll = new ScrollView(this); listLayout = new LinearLayout(this); listLayout.setOrientation(LinearLayout.VERTICAL); listLayout.setPadding(0, dp(20), 0, 0); scroll.addView(listLayout); root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root); loadRecents(); }

    // Shows a spinner and loads the recent tasks in the background.
    public final void loadRecents() {
        // Clearing the old rows means every reload starts from an empty list.
        listLayout.removeAllViews();
        ProgressBar progress = new ProgressBar(this); progress.setIndeterminate(true);
        LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(dp(56), dp(56)); pp.gravity = android.view.Gravity.CENTER_HORIZONTAL; pp.topMargin = dp(30); listLayout.addView(progress, pp);
        executor.execute(new RecentsLoader(4, this));
    }

    /**
     * The size is in sp, the default unit of setTextSize, and the color is a resource id resolved
     * through getColor.
     */
    public final TextView createText(String text, int size, int color) { TextView view = new TextView(this); view.setText(text); view.setTextSize(size); view.setTextColor(getColor(color)); view.setLineSpacing(0, 1.1f); return view; }
    public final Button createButton(String text) { Button button = new Button(this); button.setText(text); button.setAllCaps(false); button.setFocusable(true); button.setMinWidth(dp(132)); SystemTweaks.styleButton(button); return button; }
    /**
     * Converts dp to pixels and rounds. At density 2.0, dp(42) is 84. At density 0.75, dp(1)
     * rounds 0.75 up to 1.
     */
    public final int dp(int value) { return Math.round(value * getResources().getDisplayMetrics().density); }
    @Override public final void onNewIntent(Intent intent) { super.onNewIntent(intent); loadRecents(); }

    @Override public final void onDestroy() { executor.shutdownNow(); super.onDestroy(); }
    /**
     * Captures the digits after '#' only when whitespace follows them. "#57 " gives "57", while
     * "#57," does not match.
     */
    public static final Pattern taskIdPattern = Pattern.compile("#(\\d+)\\s");
    /**
     * Groups 1 and 2 are the parts before and after the slash. "mActivityComponent=com.x/.Main"
     * gives "com.x" and ".Main".
     */
    public static final Pattern componentPattern = Pattern.compile(
        "mActivityComponent=([A-Za-z0-9._$]+)/([A-Za-z0-9._$]+)"
    );
    public static final Pattern namePattern = Pattern.compile("[A-Za-z0-9._$]+");
    /**
     * Requires exactly one slash between two runs of letters, digits, '.', '_' or '$'.
     */
    public static final Pattern componentNamePattern = Pattern.compile(
        "[A-Za-z0-9._$]+/[A-Za-z0-9._$]+"
    );
}
