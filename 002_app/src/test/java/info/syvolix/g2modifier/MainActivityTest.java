/*
 * Covers MainActivity through its button labels. open() marks the device supported before building
 * the activity, and toastAfterClick() clicks a labelled view and waits for the toast the action
 * posts. Shell commands the actions send are read back from Box.calls(), and system settings from
 * Settings.Global on Robolectric's content resolver. Box is started before and stopped after every
 * test.
 */
package info.syvolix.g2modifier;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main menu's cards and audit, behind the device gate, against the adbd stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    MainActivity activity;
    View root;

    @Before
    public void setUp() throws Exception {
        Box.start();
    }

    @After
    public void tearDown() throws Exception {
        Box.stop();
    }

    void open() {
        // The gate is checked while the activity is created, so Box.supported() has to come before
        // buildActivity.
        Box.supported();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        root = activity.getWindow().getDecorView();
    }

    String toastAfterClick(String button) throws Exception {
        // Reset first so the wait below ends on this click's toast, not an earlier one.
        ShadowToast.reset();
        Box.click(root, button);
        Box.until(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void unsupportedBoxShowsOnlyTheBlockedNotice() {
        // No Box.supported() here, so the gate fails: no audit view is built and no setup button
        // is shown.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(activity.auditView);
        assertTrue(Box.find(activity.getWindow().getDecorView(), "OPEN SETUP") == null);
    }

    @Test
    public void testCardRunsOnTheBoxAndAuditRefreshes() throws Exception {
        // The model reply is set before open() so both the audit and the TEST card see it.
        Box.place("getprop ro.product.model", "SEID04RT");
        open();
        // The audit fills in after creation, so the test waits for its PROFILE= line before
        // checking its content.
        Box.until(() -> activity.auditView.getText().toString().contains("PROFILE="));
        assertTrue(activity.auditView.getText().toString().contains("/HPH"));
        String toast = toastAfterClick("TEST");
        assertTrue(toast, toast.contains("SEID04RT") && toast.contains("uid=2000"));
        assertTrue(Box.calls().contains("getprop ro.product.model"));
    }

    @Test
    public void animationScalesAndRestoreOfTheValuesBeforeTheFirstChange() throws Exception {
        // Written before open() so 1.5 is the value in place before the first change.
        Settings.Global.putFloat(RuntimeEnvironment.getApplication().getContentResolver(), "window_animation_scale", 1.5f);
        open();
        assertTrue(toastAfterClick("SET 0.5×").contains("0.5×"));
        assertEquals(0.5f, Settings.Global.getFloat(activity.getContentResolver(), "animator_duration_scale"), 0);
        toastAfterClick("DISABLE ANIMATIONS");
        assertEquals(0f, Settings.Global.getFloat(activity.getContentResolver(), "window_animation_scale"), 0);
        // After 0.5 and then 0, restore brings back 1.5, the value before the first change, not
        // the last one set.
        toastAfterClick("RESTORE");
        assertEquals(1.5f, Settings.Global.getFloat(activity.getContentResolver(), "window_animation_scale"), 0);
    }

    @Test
    public void volumeFixPressesVolumeUpThenRestoresCec() throws Exception {
        open();
        // The toast's first lines name step 1, which prepares Android volume.
        assertTrue(toastAfterClick("SET 25/25").startsWith("Step 1 · prepare Android volume\nAndroid volume"));
        String calls = Box.calls();
        assertTrue(calls.contains("cmd hdmi_control cec_setting set volume_control_enabled 0"));
        // split with limit -1 keeps trailing empty pieces, so pieces minus one equals the number
        // of occurrences: exactly 30 volume-up presses.
        assertEquals(30, calls.split("input keyevent 24", -1).length - 1);
        // The second step turns CEC volume control back on after the presses.
        assertTrue(toastAfterClick("ENABLE CEC VOLUME").contains("CEC Volume Control enabled"));
        assertEquals(1, Settings.Global.getInt(activity.getContentResolver(), "hdmi_control_volume_control_enabled"));
    }

    @Test
    public void playCardOpensTheStorePage() throws Exception {
        open();
        // The toast is awaited only to know the click's work has run; the started intent is
        // checked next.
        toastAfterClick("OPEN GOOGLE PLAY");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The card opens the store page of the file manager package through a market URI.
        assertEquals("market://details?id=com.alphainventor.filemanager", intent.getDataString());
    }

    @Test
    public void failedCommandShowsTheError() throws Exception {
        // The package lookup gets empty output, so the action reports the app as not installed.
        Box.place("pm path com.spocky.projengmenu", "");
        Box.place("pm path com.spocky.projengmenu.exit", "1");
        open();
        assertEquals("Error\nProjectivy is not installed", toastAfterClick("OPEN PROJECTIVY"));
    }
}
