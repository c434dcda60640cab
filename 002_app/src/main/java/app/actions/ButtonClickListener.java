package app.actions;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import info.syvolix.g2modifier.LauncherWallpaperActivity;
import info.syvolix.g2modifier.UpdateActivity;

import java.util.Locale;

/**
 * Kind 0 is a wallpaper file entry with a String path payload. Any other kind is an update entry
 * with an UpdateDetails payload.
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final Activity activity;

    public final Button button;

    public final Object payload;

    public ButtonClickListener(Activity activity, Object payload, Button button, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.payload = payload;
        this.button = button;
    }

    public final int kind;
    @Override public void onClick(View view) {
        Button b = button;
        Object p = payload;
        Activity a = activity;

        switch (kind) {
            case 0:
                LauncherWallpaperActivity activity = (LauncherWallpaperActivity) a;
                activity.selectedPath = (String) p;
                // Picking a file clears the resource id, so a later apply uses the path.
                activity.selectedResId = 0;
                activity.detailText.setText(activity.selectedPath);
                // Both apply and this entry stay disabled until the load result re-enables them,
                // which blocks a second load of the same entry.
                activity.applyButton.setEnabled(false);
                b.setEnabled(false);
                activity.executor.execute(new ButtonUpdateTask(activity, (String) p, b, 0));
                break;
            default:
                UpdateActivity update = (UpdateActivity) a;

                // Cancel only dismisses the dialog. Install passes the details and button to
                // UpdateConfirmListener. Notes are chosen by the device's language code, such as
                // "ru".
                new AlertDialog.Builder(update)
                        .setTitle(UpdateActivity.pickByLocale("Установить обновление?", "Встановити оновлення?", "Install update?"))
                        .setMessage(((UpdateDetails) p).packageName + "\n" + ((UpdateDetails) p).versionName + "\n\n" + ((UpdateDetails) p).getDescription(Locale.getDefault().getLanguage()))
                        .setNegativeButton(UpdateActivity.pickByLocale("ОТМЕНА", "СКАСУВАТИ", "CANCEL"), null)
                        .setPositiveButton(UpdateActivity.pickByLocale("УСТАНОВИТЬ", "ВСТАНОВИТИ", "INSTALL"), new UpdateConfirmListener(update, (UpdateDetails) p, b))
                        .show();
                break;
        }

    }
}
