/*
 * Confirm-button handler for three dialogs, picked by mode. Mode 0 removes a saved profile from
 * MainActivity's store right here; mode 1 queues a NasTask that deletes a remote entry; other
 * modes read a folder name from an EditText and queue a NasTask that creates it. The remote work
 * of modes 1 and above runs on the browser's executor.
 */
package app.nas;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import info.syvolix.tvsmbmanager.MainActivity;
import info.syvolix.tvsmbmanager.NasBrowserActivity;
import info.syvolix.tvsmbmanager.R;

import java.util.ArrayList;

public final class DialogConfirmListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Activity activity;
    public final Object data;

    public DialogConfirmListener(Activity activity, Object data, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.data = data;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Activity owner = activity;
        Object object = data;
        switch (mode) {
            case 0: {
                MainActivity activity = (MainActivity) owner;
                SmbProfile profile = (SmbProfile) object;
                try {
                    // Profiles are matched by SMB URL, not identity, and the first match wins, so
                    // of two profiles with the same URL only the earlier is removed.
                    ArrayList all = new NasProfileStore(activity).loadProfiles();
                    int idx = -1;
                    for (int i = 0; i < all.size(); i++) {
                        if (((SmbProfile) all.get(i)).toSmbUrl().equals(profile.toSmbUrl())) {
                            idx = i; break;
                        }
                    }
                    NasProfileStore store = new NasProfileStore(activity);
                    synchronized (store) {
                        // The list is loaded again and the index checked against its size, so a
                        // list that shrank between the two loads skips the removal instead of
                        // throwing.
                        ArrayList list = store.loadProfiles();
                        if (idx >= 0 && idx < list.size()) {
                            list.remove(idx);
                            store.saveProfiles(list);
                        }
                    }
                    activity.refreshShares();
                } catch (Exception e) {
                    activity.showMessage(activity.getString(R.string.delete_failed, e.getMessage()));
                }
                break;
            }
            case 1: {
                NasBrowserActivity browser = (NasBrowserActivity) owner;
                SmbEntry entry = (SmbEntry) object;
                NasTask deleteTask = new NasTask(browser, entry, 1);
                browser.executor.execute(deleteTask);
                break;
            }
            default: {
                NasBrowserActivity browser = (NasBrowserActivity) owner;
                // Surrounding spaces are trimmed and every slash removed, so "  a/b " becomes
                // "ab"; a name that ends up empty queues nothing.
                String name = ((EditText) object).getText().toString().trim().replace("/", "");
                if (!name.isEmpty()) {
                    NasTask task = new NasTask(browser, name, 2);
                    browser.executor.execute(task);
                }
                break;
            }
        }
    }
}
