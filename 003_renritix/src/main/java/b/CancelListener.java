package b;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * The dialog's cancel button: closes the activity behind the dialog.
 */
public final class CancelListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Activity activity;

    public CancelListener(Activity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
