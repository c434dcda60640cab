package info.syvolix.tvsmbmanager;

import app.nas.BrowserRunnable;
import app.nas.ConfirmClickListener;
import app.nas.NasProfileStore;
import app.nas.NavigationClickListener;
import app.nas.PairingAuthorizer;
import app.nas.SmbProfile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Browses one saved share, started with the int extra "profile" (its index in the saved list).
 * currentPath is "" at the share's root; folders end in "/".
 */
public final class NasBrowserActivity extends Activity {
    /** Known TV players, offered before the ones that the system resolves. */
    public static final ComponentName[] playerComponents = {
        new ComponentName("org.videolan.vlc", "org.videolan.vlc.StartActivity"),
        new ComponentName("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ActivityScreen"),
        new ComponentName("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen"),
        new ComponentName("org.xbmc.kodi", "org.xbmc.kodi.Splash"),
    };
    /** Network work runs here, one task at a time, off the UI thread. */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public SmbProfile profile;
    public String currentPath = "";
    public LinearLayout contentLayout;
    @Override public final void onCreate(Bundle b) {
        super.onCreate(b);
        if (!PairingAuthorizer.isAuthorizedCached(this, "nas.browse")) { finish(); return; }
        profile = (SmbProfile) new NasProfileStore(this).loadProfiles().get(getIntent().getIntExtra("profile", 0));
        LinearLayout root = new LinearLayout(this); root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(48, 32, 48, 32); root.setBackgroundColor(0xFF10151C);
        root.addView(createTextView(profile.toSmbUrl(), 22, Color.WHITE));
        LinearLayout bar = new LinearLayout(this);
        Button up = new Button(this); up.setText(R.string.up); up.setOnClickListener(new NavigationClickListener(this, 0)); bar.addView(up);
        Button folder = new Button(this); folder.setText(R.string.new_folder); folder.setOnClickListener(new NavigationClickListener(this, 1)); bar.addView(folder);
        root.addView(bar);
        contentLayout = new LinearLayout(this); contentLayout.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this); scroll.addView(contentLayout); root.addView(scroll);
        setContentView(root);
        refresh();
    }
    /** Lists currentPath on the executor; the rows or the error come back on the UI thread. */
    public void refresh() { executor.execute(new BrowserRunnable(this, 1)); }
    public void showError(Exception error) {
        new AlertDialog.Builder(this).setMessage(error.getClass().getSimpleName() + ": " + error.getMessage())
            .setPositiveButton(R.string.ok, null).setNegativeButton(R.string.close_browser, new ConfirmClickListener(this, 1)).show();
    }
    public TextView createTextView(String text, int size, int color) { TextView view = new TextView(this); view.setText(text); view.setTextSize(size); view.setTextColor(color); view.setPadding(8, 10, 8, 10); return view; }
}
