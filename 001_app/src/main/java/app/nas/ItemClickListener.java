/*
 * Click handler for list rows, with mode picking the row type. Mode 0 opens a saved profile by
 * finding its position in the stored list by SMB URL and starting the browser with that index.
 * Other modes handle a remote entry: a directory becomes the current path and the view reloads; a
 * file gets a content URI, and a chooser lists preferred player components first, then every other
 * app that handles the view intent, with ChooserClickListener launching the pick.
 */
package app.nas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import info.syvolix.tvsmbmanager.CacheFileProvider;
import info.syvolix.tvsmbmanager.MainActivity;
import info.syvolix.tvsmbmanager.NasBrowserActivity;
import info.syvolix.tvsmbmanager.R;

import java.util.ArrayList;
import java.util.HashSet;

public final class ItemClickListener implements View.OnClickListener {
    public final int mode;
    public final Activity activity;
    public final Object data;

    public ItemClickListener(Activity activity, Object data, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.data = data;
    }

    @Override
    public final void onClick(View view) {
        Activity owner = activity;
        Object object = data;
        switch (mode) {
            case 0: {
                MainActivity activity = (MainActivity) owner;
                SmbProfile profile = (SmbProfile) object;
                ArrayList profiles;
                try {
                    // If the stored profiles can't be decrypted, the share list is redrawn and the
                    // click does nothing else.
                    profiles = new NasProfileStore(activity).loadProfiles();
                } catch (ProfileDecryptException e) {
                    activity.refreshShares();
                    return;
                }
                int index = -1;
                for (int i = 0; i < profiles.size(); i++) {
                    if (((SmbProfile) profiles.get(i)).toSmbUrl().equals(profile.toSmbUrl())) {
                        index = i; break;
                    }
                }
                if (index < 0) {
                    activity.showMessage(activity.getString(R.string.profile_not_found));
                    return;
                }
                Intent browseIntent = new Intent(activity, NasBrowserActivity.class);
                // Only the list position is passed on, taken from the first profile whose URL
                // matches, e.g. 2 for the third stored profile.
                browseIntent.putExtra("profile", index);
                activity.startActivity(browseIntent);
                break;
            }
            default: {
                NasBrowserActivity browser = (NasBrowserActivity) owner;
                SmbEntry entry = (SmbEntry) object;
                if (entry.directory) {
                    // The entry's path becomes the current path as it is, and refresh lists that
                    // directory.
                    browser.currentPath = entry.path;
                    browser.refresh();
                    break;
                }
                Uri fileUri = CacheFileProvider.streamUri(browser.profile, entry);
                android.content.ContentResolver resolver = browser.getContentResolver();
                // The MIME type comes from the resolver for this URI, so the provider decides it.
                String contentType = resolver.getType(fileUri);
                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                viewIntent.setDataAndType(fileUri, contentType);
                // The grant flag and the ClipData both carry the URI, so the receiving app gets
                // read access through the intent itself.
                viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                viewIntent.setClipData(ClipData.newRawUri(entry.name, fileUri));
                PackageManager pm = browser.getPackageManager();
                // Known player components show first, others after
                ArrayList targets = new ArrayList();
                // seen holds flattened component names, so an app already added as a preferred
                // player is not added again from the query results.
                HashSet seen = new HashSet();
                for (ComponentName pc : NasBrowserActivity.playerComponents) {
                    try {
                        ActivityInfo pi = pm.getActivityInfo(pc, 0);
                        // Preferred players that are missing, disabled or not exported are
                        // skipped; the label comes from the activity info.
                        if (pi.enabled && pi.exported) {
                            String name = String.valueOf(pi.loadLabel(pm));
                            if (seen.add(pc.flattenToString())) targets.add(new ComponentKey(pc, name));
                        }
                    } catch (PackageManager.NameNotFoundException e) { /* skip */ }
                }
                // VIEW query drives chooser.
                for (ResolveInfo ri : pm.queryIntentActivities(viewIntent, PackageManager.MATCH_DEFAULT_ONLY)) {
                    ActivityInfo ai = ri.activityInfo;
                    if (ai == null) continue;
                    // One specific package is left out of the query results by name.
                    if ("com.mxtech.videoplayer.pro".equals(ai.packageName)) continue;
                    if (!ai.enabled || !ai.exported) continue;
                    ComponentName cn = new ComponentName(ai.packageName, ai.name);
                    String name = String.valueOf(ri.loadLabel(pm));
                    if (seen.add(cn.flattenToString())) targets.add(new ComponentKey(cn, name));
                }
                // With no target at all, a dialog says no player is available instead of an empty
                // chooser.
                if (targets.isEmpty()) {
                    new AlertDialog.Builder(browser)
                        .setTitle(R.string.no_player_title)
                        .setMessage(R.string.no_player_message).setPositiveButton(R.string.ok, null).show();
                } else {
                    String[] labels = new String[targets.size()];
                    // Labels follow the order of targets, so the chooser's index maps straight
                    // back to the same ComponentKey.
                    for (int i = 0; i < targets.size(); i++) labels[i] = ((ComponentKey) targets.get(i)).tag;
                    new AlertDialog.Builder(browser).setTitle(R.string.open_with)
                        .setItems(labels, new ChooserClickListener(browser, targets, viewIntent, fileUri)).show();
                }
                break;
            }
        }
    }
}
