package app.nas;

import android.app.AlertDialog;

import info.syvolix.tvsmbmanager.MainActivity;
import info.syvolix.tvsmbmanager.R;

import java.util.ArrayList;

/**
 * One Runnable with two roles chosen by mode. Mode 0 runs on the executor to test and store a
 * profile; mode 1 runs on the UI thread to report a failure. payload holds the profile or the
 * exception to match.
 */
public final class SaveProfileTask implements Runnable {
    public final MainActivity activity;
    public final Object payload;
    public final AlertDialog progressDialog;
    public final int mode;

    public SaveProfileTask(MainActivity activity, SmbProfile profile, AlertDialog progressDialog){
        this.mode=0; this.activity=activity; this.payload=profile;
        this.progressDialog=progressDialog;
    }
    public SaveProfileTask(MainActivity activity, AlertDialog progressDialog, Exception e){
        this.mode=1; this.activity=activity;
        this.progressDialog=progressDialog; this.payload=e;
    }
    @Override
    public final void run(){ switch(mode){
        case 0: {
            SmbProfile profile = (SmbProfile) payload;
            try {
                // Listing the root checks the connection before the profile is stored.
                ArrayList items = SmbFileOps.listRoot(profile);
                NasProfileStore store = new NasProfileStore(activity);
                synchronized (store) {
                    // Load, append and save form one read-modify-write. Duplicate URLs are not
                    // checked, so saving the same share twice adds two entries.
                    ArrayList profiles = store.loadProfiles();
                    profiles.add(profile);
                    store.saveProfiles(profiles);
                }
                activity.runOnUiThread(new ProfileSavedRunnable(activity, progressDialog, profile, items));
            } catch (final Exception e) {
                // Any exception from listing or storing ends here, so a failed connection test
                // stores nothing.
                activity.runOnUiThread(new SaveProfileTask(activity, progressDialog, e));
            }
            break;
        }
        default: {
            Exception e = (Exception) payload;
            // Re-enable the button so the user can edit the fields and retry.
            progressDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            progressDialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(R.string.test_save);
            activity.showMessage(activity.getString(R.string.connection_failed, e.getClass().getSimpleName(), e.getMessage()));
            break;
        }
    } }
}
