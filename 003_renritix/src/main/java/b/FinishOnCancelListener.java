package b;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * A dialog cancelled with Back closes the activity behind it.
 */
public final class FinishOnCancelListener implements DialogInterface.OnCancelListener {
    public final int mode;
    public final Activity activity;

    public FinishOnCancelListener(Activity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
