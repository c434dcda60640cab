package b;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Toast;

import app.handlers.CommandResult;
import app.handlers.SystemTweaks;

/**
 * Wires the dialog's apply button once it is shown: the chosen scale is set on the box and saved
 * as "animation_scale" (the boot profile applies it again), then the activity closes.
 */
public final class ScaleApplyListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final SharedPreferences prefs;
    public final Activity activity;
    public final int[] selected;
    public final String[] values;

    public ScaleApplyListener(AlertDialog dialog, SharedPreferences prefs, Activity activity, int[] selected, String[] values) {
        this.dialog = dialog;
        this.prefs = prefs;
        this.activity = activity;
        this.selected = selected;
        this.values = values;
    }

    @Override
    public void onShow(DialogInterface shown) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view -> {
            String value = values[selected[0]];
            CommandResult result = SystemTweaks.applyAnimationScale(activity, Float.parseFloat(value));
            if (result.isSuccess()) prefs.edit().putString("animation_scale", value).apply();
            Toast.makeText(activity, result.message, Toast.LENGTH_LONG).show();
            dialog.dismiss();
            activity.finish();
        });
    }
}
