/*
 * Main screen: on create it removes old SMB cache files once, shows a connecting status and queues
 * TaskRunnable(this, 2) on a single-thread executor. The UI switches between a full-screen status
 * built by showStatus, which clears mainLayout, and a share list that refreshShares fills from
 * NasProfileStore with one button per profile, handing clicks and long clicks to listener classes.
 * showAddShareDialog builds the connection form and gives the dialog and all of its fields to
 * ConnectionDialogListener. Background work goes through the one executor, so tasks run one at a
 * time in the order they are queued.
 */
package info.syvolix.tvsmbmanager;

import app.nas.ButtonClickListener;
import app.nas.ConnectionDialogListener;
import app.nas.AnonymousCheckListener;
import app.nas.ItemClickListener;
import app.nas.ItemLongClickListener;
import app.nas.NasProfileStore;
import app.nas.PairingAuthorizer;
import app.nas.ProfileDecryptException;
import app.nas.SmbProfile;
import app.nas.TaskRunnable;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class MainActivity extends Activity {
    public static final int DEFAULT_MODE = 0;
    public final ArrayList shares = new ArrayList();
    /**
     * Stays null until set elsewhere, and while it is null refreshShares does nothing.
     */
    public LinearLayout shareList;
    public LinearLayout mainLayout;
    /**
     * A single worker thread, so queued tasks never overlap.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /** shutdown lets a running task (a save, a pairing check) finish, then the worker thread ends. */
    @Override public final void onDestroy() { executor.shutdown(); super.onDestroy(); }
    /**
     * showStatus clears mainLayout, so while a status screen is up, resuming does not rebuild the
     * share list.
     */
    @Override public final void onResume() { super.onResume(); if (mainLayout != null && PairingAuthorizer.isAuthorizedCached(this, "ui.main")) refreshShares(); }
    @Override public final void onCreate(Bundle b) {
        super.onCreate(b);
        // A private preferences file that holds the one-time cleanup flag.
        SharedPreferences marker = getSharedPreferences("maintenance", Context.MODE_PRIVATE);
        // One-time removal of cache files written before the last app update.
        cleanup:
        if (!marker.getBoolean("stream_cache_cleanup_132", false)) {
            // If the package lookup fails, break cleanup skips the rest with the flag still unset,
            // so the cleanup runs again on the next create.
            long installedAt;
            try {
                // Files last modified before this install or update time, in milliseconds, count
                // as stale.
                installedAt = getPackageManager().getPackageInfo(getPackageName(), 0).lastUpdateTime;
            } catch (Exception error) { Log.w("TvSmbManager", "Legacy cache cleanup deferred", error); break cleanup; }
            File cache = new File(getCacheDir(), "smb");
            // deleteStaleFiles fills stats[0] with the number of deleted files and stats[1] with
            // their total bytes.
            final long[] stats = new long[2];
            try {
                // The root is passed as its canonical path plus a separator, such as
                // /x/cache/smb/, so the prefix check cannot match a sibling like smb2.
                deleteStaleFiles(cache, cache.getCanonicalPath() + File.separator, installedAt, stats);
                // The flag is set only when the cleanup threw nothing; commit returns false if the
                // write fails, and throwing then leaves the flag unset so the cleanup retries
                // later.
                if (!marker.edit().putBoolean("stream_cache_cleanup_132", true).commit())
                    throw new IllegalStateException("Cannot persist cache cleanup marker");
                Log.i("TvSmbManager", "Legacy SMB cache cleanup files=" + stats[0] + " bytes=" + stats[1]);
            } catch (Exception error) { Log.w("TvSmbManager", "Legacy SMB cache cleanup failed", error); }
        }
        showStatus(getString(R.string.connecting), false);
        // Startup work goes to the executor, off the main thread, after the connecting screen is
        // already set.
        executor.execute(new TaskRunnable(this, 2));
    }
    public static void deleteStaleFiles(File file, String cacheRoot, long installedAt, long[] stats)
            throws IOException {
        // Missing paths, including a missing cache root, are skipped silently.
        if (!file.exists()) return;
        // With root /x/smb/, the root matches by equality with /x/smb and /x/smb/a by prefix;
        // /x/smb2 matches neither, and the throw aborts the whole cleanup.
        String path = file.getCanonicalPath();
        // Refuse to touch anything that resolves outside the cache root (e.g. via symlinks).
        if (!path.equals(cacheRoot.substring(0, cacheRoot.length() - 1)) && !path.startsWith(cacheRoot))
            throw new SecurityException("Cache path escaped application directory");
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // Children are handled first so the directory can be tested for emptiness afterwards;
            // a null listing skips the recursion.
            if (children != null) for (File child : children) deleteStaleFiles(child, cacheRoot, installedAt, stats);
            File[] remaining = file.listFiles();
            // A directory is removed only when it is empty, whatever its own date, and that
            // includes the smb root itself.
            if (remaining != null && remaining.length == 0) file.delete();
        } else if (file.lastModified() < installedAt) {
            long length = file.length();
            // Only files whose delete succeeds are counted, and the length is read before
            // deleting.
            if (file.delete()) { stats[0]++; stats[1] += length; }
        }
    }
    /**
     * Replaces the whole content view.
     */
    public final void showStatus(String details, boolean retry) {
        LinearLayout root = new LinearLayout(this); root.setOrientation(LinearLayout.VERTICAL); root.setGravity(Gravity.CENTER);
        // Padding and the 360x360 image size are raw pixels, so they do not scale with screen
        // density.
        root.setPadding(72, 48, 72, 48); root.setBackgroundColor(0xFF10151C);
        ImageView image = new ImageView(this); image.setImageResource(R.drawable.ic_status_nas);
        root.addView(image, new LinearLayout.LayoutParams(360, 360));
        TextView title = createLabel(getString(R.string.app_name), 30, Color.WHITE); title.setGravity(Gravity.CENTER); root.addView(title);
        TextView body = createLabel(details, 18, 0xFFFFCC66); body.setGravity(Gravity.CENTER); root.addView(body);
        root.addView(createLabel(getString(R.string.configure_hint), 15, 0xFFD4AF6A));
        // The retry button is added only when retry is true and is wired to
        // ButtonClickListener(this, 1).
        if (retry) { Button button = new Button(this); button.setText(R.string.retry); button.setOnClickListener(new ButtonClickListener(this, 1)); root.addView(button); }
        // With mainLayout cleared, onResume will not refresh shares until it is set again.
        mainLayout = null;
        setContentView(root);
    }
    public final void refreshShares() {
        // Old entries are cleared first, so repeated refreshes do not stack buttons.
        if (shareList == null) return; shareList.removeAllViews();
        ArrayList profiles;
        // Profiles load on the calling thread on every refresh; a decrypt failure replaces the
        // list with a message and a reset button wired to ButtonClickListener(this, 0).
        try { profiles = new NasProfileStore(this).loadProfiles(); }
        catch (ProfileDecryptException error) {
            TextView message = createLabel(getString(R.string.profile_key_invalid), 17, 0xFFFFCC66); shareList.addView(message);
            Button reset = new Button(this); reset.setText(R.string.reset_pairing);
            reset.setOnClickListener(new ButtonClickListener(this, 0)); shareList.addView(reset); return;
        }
        // An empty store shows one hint label instead of buttons.
        if (profiles.isEmpty()) { shareList.addView(createLabel(getString(R.string.no_shared_folders), 17, 0xFF9FB0C3)); return; }
        for (Object value : profiles) {
            SmbProfile profile = (SmbProfile) value;
            Button button = new Button(this);
            // An unnamed profile shows only its SMB URL; otherwise its name, a bullet and the URL.
            button.setText(profile.name.isEmpty() ? profile.toSmbUrl() : profile.name + "  •  " + profile.toSmbUrl());
            button.setOnClickListener(new ItemClickListener(this, profile, 0));
            button.setOnLongClickListener(new ItemLongClickListener(this, profile, 0));
            shareList.addView(button);
        }
    }
    public final void showAddShareDialog() {
        LinearLayout form = new LinearLayout(this); form.setOrientation(LinearLayout.VERTICAL); form.setPadding(24, 8, 24, 8);
        EditText host = createInputField(getString(R.string.host));
        EditText port = createInputField(getString(R.string.port));
        EditText user = createInputField(getString(R.string.username));
        Spinner protocol = new Spinner(this);
        // The choices come in this fixed order, so position 0 is AUTO.
        protocol.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, new String[]{"AUTO", "SMB3", "SMB2", "SMB1"}));
        CheckBox anonymous = new CheckBox(this); anonymous.setText(R.string.anonymous); anonymous.setTextColor(Color.WHITE);
        EditText domain = createInputField(getString(R.string.domain)); EditText password = createInputField(getString(R.string.password));
        // Only the password field is masked; every other field is single-line plain text from
        // createInputField.
        EditText share = createInputField(getString(R.string.share_path)); password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        form.addView(host); form.addView(port); form.addView(user); form.addView(protocol); form.addView(anonymous);
        form.addView(domain); form.addView(password); form.addView(share);
        // The listener receives the user, password and port fields, the ones the anonymous box is
        // tied to.
        anonymous.setOnCheckedChangeListener(new AnonymousCheckListener(user, password, port));
        // The positive button gets no click listener here; ConnectionDialogListener receives the
        // dialog and every field through the show callback.
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.add_folder).setView(form).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.test_save, null).create();
        dialog.setOnShowListener(new ConnectionDialogListener(dialog, anonymous, host, port, user, password, domain, share, protocol, this));
        dialog.show();
    }
    public final EditText createInputField(String hint) { EditText field = new EditText(this); field.setHint(hint); field.setTextColor(Color.WHITE); field.setHintTextColor(0xFF8293A6); field.setSingleLine(true); field.setPadding(12, 8, 12, 8); return field; }
    public final void showMessage(String message) { new AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.close, null).show(); }
    /**
     * size is in sp, since setTextSize without a unit uses scaled pixels, while the padding is in
     * raw pixels.
     */
    public final TextView createLabel(String text, int size, int color) { TextView view = new TextView(this); view.setText(text); view.setTextSize(size); view.setTextColor(color); view.setPadding(8, 10, 8, 10); return view; }
}
