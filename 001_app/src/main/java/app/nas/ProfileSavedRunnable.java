/*
 * Runs on the UI thread after a profile passes its connection test and is stored: it closes the
 * add dialog, redraws the share list and shows the root listing from the test, one name per line.
 */
package app.nas;

import android.app.AlertDialog;

import info.syvolix.tvsmbmanager.MainActivity;
import info.syvolix.tvsmbmanager.R;

import java.util.ArrayList;

public final class ProfileSavedRunnable implements Runnable {
    public final MainActivity activity;
    public final AlertDialog dialog;
    public final SmbProfile profile;
    public final ArrayList names;

    public ProfileSavedRunnable(MainActivity activity, AlertDialog dialog,
                         SmbProfile profile, ArrayList names) {
        this.activity = activity;
        this.dialog = dialog;
        this.profile = profile;
        this.names = names;
    }
    @Override
    public final void run() {
        dialog.dismiss();
        activity.refreshShares();
        String body = activity.getString(R.string.connected_to,
                profile.toSmbUrl()) + "\n\n";
        // An empty listing shows the empty-folder text instead of names.
        if (names.isEmpty()) body += activity.getString(R.string.empty_folder);
        else for (Object o : names) body += ((String) o) + '\n';
        // Profiles saved from the form have an empty name, so the title falls back to "NAS".
        new AlertDialog.Builder(activity)
            .setTitle(profile.name.isEmpty() ? "NAS" : profile.name)
            .setMessage(body).setPositiveButton(R.string.close, null).show();
    }
}
