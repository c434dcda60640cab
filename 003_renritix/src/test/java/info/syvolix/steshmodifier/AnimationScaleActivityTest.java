package info.syvolix.steshmodifier;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The animation dialog: the chosen scale is set on the box and kept for the boot profile. */
@RunWith(RobolectricTestRunner.class)
public class AnimationScaleActivityTest {
    @Test
    public void chosenScaleIsAppliedAndSaved() {
        AnimationScaleActivity activity = Robolectric.buildActivity(AnimationScaleActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(3);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(1.5f, Settings.Global.getFloat(activity.getContentResolver(), "transition_animation_scale", 1f), 0);
        assertEquals("1.5", activity.getSharedPreferences("stesh_modifier", 0).getString("animation_scale", ""));
        assertTrue(activity.isFinishing());
    }
}
