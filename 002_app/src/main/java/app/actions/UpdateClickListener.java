package app.actions;

import android.view.View;

import info.syvolix.g2modifier.UpdateActivity;

public final class UpdateClickListener implements View.OnClickListener {

    public final int mode;

    public final UpdateActivity activity;

    public UpdateClickListener(UpdateActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        final UpdateActivity activity = this.activity;
        switch (mode) {
            case 0:
                activity.checkForUpdates();
                break;
            default:
                activity.checkForUpdates();
                break;
        }
    }
}
