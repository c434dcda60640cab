package app.handlers;

import android.content.DialogInterface;
import android.widget.Button;

import info.syvolix.steshmodifier.UpdateActivity;

/**
 * The install confirmation: disables the entry's button and downloads the update on the executor
 * (ButtonUpdateTask's download kind).
 */
public final class DownloadConfirmListener implements DialogInterface.OnClickListener {
    public final UpdateActivity activity;
    public final UpdateEntry entry;
    public final Button button;

    public DownloadConfirmListener(UpdateActivity activity, UpdateEntry entry, Button button) {
        this.activity = activity;
        this.entry = entry;
        this.button = button;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        button.setEnabled(false);
        activity.executor.execute(new ButtonUpdateTask(activity, entry, button, 3));
    }
}
