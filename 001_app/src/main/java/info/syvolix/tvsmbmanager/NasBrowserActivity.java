package info.syvolix.tvsmbmanager;

import app.nas.SmbProfile;

import android.app.Activity;
import android.content.ComponentName;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Compile-only shell; the browser is filled in by its own issue. */
public final class NasBrowserActivity extends Activity {
    public static final ComponentName[] playerComponents = {};
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public SmbProfile profile;
    public String currentPath = "";
    public LinearLayout contentLayout;
    public void refresh() {}
    public void showError(Exception error) {}
    public TextView createTextView(String text, int size, int color) { return new TextView(this); }
}
