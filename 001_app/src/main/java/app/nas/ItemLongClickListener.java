/*
 * Long-press handler that asks before deleting: mode 0 shows the profile's SMB URL with a delete
 * button wired to DialogConfirmListener mode 0, and other modes show the entry name with
 * DialogConfirmListener mode 1. Nothing is deleted here; only the positive button acts, and cancel
 * just closes.
 */
package app.nas;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import info.syvolix.tvsmbmanager.MainActivity;
import info.syvolix.tvsmbmanager.NasBrowserActivity;
import info.syvolix.tvsmbmanager.R;

public final class ItemLongClickListener implements View.OnLongClickListener {
    public final int mode;
    public final Activity activity;
    public final Object data;

    public ItemLongClickListener(Activity activity, Object data, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.data = data;
    }

    @Override
    public final boolean onLongClick(View view) {
        Activity owner = activity;
        Object object = data;
        switch (mode) {
            case 0: {
                MainActivity activity = (MainActivity) owner;
                SmbProfile profile = (SmbProfile) object;
                // The message is the profile's SMB URL, the same key DialogConfirmListener uses to
                // find the stored profile to remove.
                new AlertDialog.Builder(activity).setTitle(R.string.delete_share_title)
                    .setMessage(profile.toSmbUrl()).setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.delete, new DialogConfirmListener(activity, profile, 0)).show();
                break;
            }
            default: {
                NasBrowserActivity browser = (NasBrowserActivity) owner;
                SmbEntry entry = (SmbEntry) object;
                new AlertDialog.Builder(browser)
                    .setTitle(R.string.delete_entry_title).setMessage(entry.name)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.delete, new DialogConfirmListener(browser, entry, 1)).show();
                break;
            }
        }
        // Returning true consumes the long press, so the view does not also fire its normal click
        // and open the item.
        return true;
    }
}
