/*
 * Shows a single-choice dialog of animation scale options and preselects the entry whose value
 * equals the stored "animation_scale" preference. The chosen index lives in a one-element array
 * that is shared by the selection listener and the apply listener, so the apply step sees the
 * user's latest choice.
 */
package info.syvolix.steshmodifier;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;

import b.CancelListener;
import b.FinishOnCancelListener;
import b.ScaleApplyListener;
import b.SelectionListener;

import app.handlers.SystemTweaks;

import java.util.Arrays;

public final class AnimationScaleActivity extends Activity {
    @Override public final void onCreate(Bundle b) {
        super.onCreate(b);
        SharedPreferences prefs = getSharedPreferences("stesh_modifier", MODE_PRIVATE);
        // Only the first six scale values are used, and index i must name the same setting here
        // and in the option strings, because the dialog index is used to look up both.
        String[] values = Arrays.copyOf(SystemTweaks.ANIMATION_SCALE_VALUES, 6);
        String[] options = getResources().getStringArray(R.array.animation_scale_options);
        String current = prefs.getString("animation_scale", "1");
        // This is an array rather than an int so the listeners can change it. It stays at
        // DEFAULT_INDEX when the stored value matches no entry.
        int[] selected = new int[] {DEFAULT_INDEX};
        for (int i = 0; i < values.length; i++) if (values[i].equals(current)) { selected[0] = i; break; }
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.animation_scale_title)
            .setSingleChoiceItems(options, selected[0], new SelectionListener(selected, 0))
            .setNegativeButton(R.string.cancel, new CancelListener(this, 0)).setPositiveButton(R.string.apply, null)
            .setOnCancelListener(new FinishOnCancelListener(this, 0)).create();
        // The apply button is wired up once the dialog is shown.
        dialog.setOnShowListener(new ScaleApplyListener(dialog, prefs, this, selected, values));
        dialog.show();
        // Scrolls the list to the preselected row once the dialog is on screen.
        dialog.getListView().setSelection(selected[0]);
    }

    /**
     * This is the row that is picked when the stored preference matches none of the scale values.
     */
    public static final int DEFAULT_INDEX = 0;
}
