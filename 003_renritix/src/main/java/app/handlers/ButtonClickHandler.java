package app.handlers;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import info.syvolix.steshmodifier.LauncherWallpaperActivity;
import info.syvolix.steshmodifier.UpdateActivity;

import java.util.Locale;

/**
 * Kind 0 selects a wallpaper file; any other kind asks for confirmation before installing an
 * update.
 */
public final class ButtonClickHandler implements View.OnClickListener {
    public final int kind;
    public final Activity activity;
    public final Object payload;
    public final Button button;

    public ButtonClickHandler(Activity activity, Object payload, Button button, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.payload = payload;
        this.button = button;
    }

    /**
     * Kind 0 clears the built-in choice and disables apply and the clicked button until decoding
     * finishes on the executor. The default kind shows the notes for the device language. Cancel
     * only dismisses, and install passes the button on to DownloadConfirmListener.
     */
    @Override
    public final void onClick(View view) { switch (kind) { case 0: LauncherWallpaperActivity wallpaper=(LauncherWallpaperActivity) activity;wallpaper.selectedSource=(String)payload;wallpaper.selectedDrawable=0;wallpaper.sourceLabel.setText((String)payload);wallpaper.applyButton.setEnabled(false);button.setEnabled(false);wallpaper.executor.execute(new ButtonUpdateTask(wallpaper,payload,button,1));return;
            default: {final UpdateActivity updateActivity = (UpdateActivity) activity;final UpdateEntry updateEntry=(UpdateEntry) payload;new AlertDialog.Builder(updateActivity).setTitle(UpdateActivity.pickLocalized("Установить обновление?","Встановити оновлення?","Install update?")).setMessage(updateEntry.packageName+"\n"+updateEntry.versionName+" ("+updateEntry.versionCode+")\n\n"+updateEntry.localizedNotes(Locale.getDefault().getLanguage())).setNegativeButton(UpdateActivity.pickLocalized("ОТМЕНА","СКАСУВАТИ","CANCEL"),null).setPositiveButton(UpdateActivity.pickLocalized("УСТАНОВИТЬ","ВСТАНОВИТИ","INSTALL"),new DownloadConfirmListener(updateActivity,updateEntry,button)).show();return;}
        }}
}
