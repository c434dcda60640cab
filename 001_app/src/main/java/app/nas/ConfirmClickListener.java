/*
 * Positive-button handler whose mode decides the owner's type: mode 0 treats it as MainActivity,
 * archives profiles that can't be read, redraws the share list and reopens the add-share dialog;
 * any other mode closes the browser activity.
 */
package app.nas;

import android.app.Activity;
import android.content.DialogInterface;

import info.syvolix.tvsmbmanager.MainActivity;
import info.syvolix.tvsmbmanager.NasBrowserActivity;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Activity activity;

    public ConfirmClickListener(Activity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Activity owner = activity;
        switch (mode) {
        case 0: {
            MainActivity activity = (MainActivity) owner;
            try {
                // A failure at any step skips the steps after it and is shown as the exception's
                // message.
                new NasProfileStore(activity).archiveUnreadableProfiles();
                activity.refreshShares();
                activity.showAddShareDialog();
            } catch (Exception e) {
                activity.showMessage(e.getMessage());
            }
            break;
        }
        default:
            ((NasBrowserActivity) owner).finish();
            break;
        }
    }
}
