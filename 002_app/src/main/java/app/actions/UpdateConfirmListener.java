package app.actions;

import android.content.DialogInterface;
import android.widget.Button;

import info.syvolix.g2modifier.UpdateActivity;

public final class UpdateConfirmListener implements DialogInterface.OnClickListener {

    public final UpdateActivity activity;

    public final UpdateDetails info;

    public final Button button;

    public UpdateConfirmListener(UpdateActivity activity, UpdateDetails info, Button button) {
        this.activity = activity;
        this.info = info;
        this.button = button;
    }

    @Override
    public void onClick(
        DialogInterface dialogInterface,
        int which) {
        final UpdateActivity activity = this.activity;
        // Disabling the button before queuing stops another press from starting a second download
        // while this one is pending.
        button.setEnabled(false);
        button.setText(UpdateActivity.pickByLocale("ЗАГРУЗКА И ПРОВЕРКА…", // RU
            "ЗАВАНТАЖЕННЯ ТА ПЕРЕВІРКА…", // UK
            "DOWNLOADING AND VERIFYING…")) // EN
        ;
        ButtonUpdateTask task = new ButtonUpdateTask(activity, info, button, 3);
        activity.executor.execute(task);
    }
}
