/*
 * Two-step runnable for saving a profile, picked by constructor. The profile constructor sets mode
 * 0, which lists the share root as a connection test, appends the profile to the store and posts
 * ProfileSavedRunnable. The exception constructor sets mode 1, which re-enables the dialog's save
 * button and reports the failure.
 */
package app.nas;

import android.app.AlertDialog;

import info.syvolix.tvsmbmanager.MainActivity;
import info.syvolix.tvsmbmanager.R;

import java.util.ArrayList;

public final class SaveProfileTask implements Runnable {
    public final MainActivity activity;
    public final Object payload;
    public final AlertDialog dialog;
    public final int mode;

    public SaveProfileTask(MainActivity activity, SmbProfile profile, AlertDialog dialog){
        this.mode=0; this.activity=activity; this.payload=profile;
        this.dialog=dialog;
    }
    public SaveProfileTask(MainActivity activity, AlertDialog dialog, Exception e){
        this.mode=1; this.activity=activity;
        this.dialog=dialog; this.payload=e;
    }
    @Override
    public final void run(){ switch(mode){
        case 0: {
            SmbProfile profile = (SmbProfile) payload;
            try {
                // Listing the root checks the connection before the profile is stored.
                ArrayList items = SmbFileOps.listRoot(profile);
                NasProfileStore store = new NasProfileStore(activity);
                // Load, append and save run as one block; if listing or storing throws, nothing is
                // posted as saved and the error step runs instead.
                synchronized (store) {
                    ArrayList profiles = store.loadProfiles();
                    profiles.add(profile);
                    store.saveProfiles(profiles);
                }
                activity.runOnUiThread(new ProfileSavedRunnable(activity, dialog, profile, items));
            } catch (final Exception e) {
                // The same class is reused for the error step and posted to the UI thread because
                // that step changes the dialog's buttons.
                activity.runOnUiThread(new SaveProfileTask(activity, dialog, e));
            }
            break;
        }
        default: {
            Exception e = (Exception) payload;
            // Restores the button that ProfileSaveListener disabled and relabelled during the
            // test, so the user can try again.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(R.string.test_save);
            activity.showMessage(activity.getString(R.string.connection_failed, e.getClass().getSimpleName(), e.getMessage()));
            break;
        }
    } }
}
