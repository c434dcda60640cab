package app.handlers;

import android.view.View;

import info.syvolix.steshmodifier.UpdateActivity;

/**
 * Runs the update check again: kind 0 retries after a failure, kind 1 checks again after a result.
 */
public final class UpdateCheckListener implements View.OnClickListener {
    public final int kind;
    public final UpdateActivity activity;

    public UpdateCheckListener(UpdateActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.checkForUpdates();
    }
}
