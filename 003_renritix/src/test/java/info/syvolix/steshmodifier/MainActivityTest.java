/*
 * Runs the main screen under Robolectric, with Box.start before each test and Box.stop after. It
 * checks the device gate, the audit text, the toast each card click produces and the commands each
 * card sends, which Box.calls returns. Box.place sets the output a command should get and is
 * called before the screen opens when the screen needs it on start. open marks the device
 * supported and builds the activity. toastAfterClick clicks a labelled button and returns the
 * toast that click produced.
 */
package info.syvolix.steshmodifier;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import app.handlers.SystemTweaks;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's gate, cards and audit, behind the device gate, against the adbd stand-in. */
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
        // Without this the gate hides the cards and auditText stays null, as the unsupported-box
        // test shows.
        Box.supported();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        root = activity.getWindow().getDecorView();
    }

    String toastAfterClick(String button) throws Exception {
        // Resetting first means a toast left over from an earlier click cannot satisfy the wait.
        ShadowToast.reset();
        Box.click(root, button);
        Box.until(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void gateNeedsTheBoxAndTheProductionSignature() {
        // Dropping the production signature, or changing Build.DEVICE to another name, each turns
        // a passing gate into a failing one.
        Box.supported();
        assertTrue(SystemTweaks.isSupportedDevice(RuntimeEnvironment.getApplication()));
        Box.productionSigned = false;
        assertFalse(SystemTweaks.isSupportedDevice(RuntimeEnvironment.getApplication()));
        Box.supported();
        ShadowBuild.setDevice("HPH");
        assertFalse(SystemTweaks.isSupportedDevice(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void unsupportedBoxShowsOnlyTheBlockedNotice() {
        Box.productionSigned = false;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(activity.auditText);
        // No card buttons are built, so the TEST label cannot be found.
        assertNull(Box.find(activity.getWindow().getDecorView(), "TEST"));
    }

    @Test
    public void auditAndTestCardReachTheBox() throws Exception {
        Box.place("getprop ro.product.model", "SEI804RT");
        open();
        // The audit text is awaited until OVERLAY= appears, and only then is PROFILE= checked.
        Box.until(() -> activity.auditText.getText().toString().contains("OVERLAY="));
        assertTrue(activity.auditText.getText().toString().contains("PROFILE="));
        String toast = toastAfterClick("TEST");
        // The toast carries the model placed above and uid=2000, the Android shell user id.
        assertTrue(toast, toast.startsWith("Test local ADB\nSEI804RT") && toast.contains("uid=2000"));
        assertTrue(Box.calls().contains("getprop ro.product.model"));
    }

    @Test
    public void exitStatusOfTheBoxDecidesTheResult() throws Exception {
        Box.place("pm path com.spocky.projengmenu", "");
        // An empty path together with status 1 must make the card report the app as missing and
        // never launch it.
        Box.place("pm path com.spocky.projengmenu.exit", "1");
        open();
        assertEquals("Error\nProjectivy is not installed", toastAfterClick("OPEN PROJECTIVY"));
        assertFalse(Box.calls().contains("am start"));
    }

    @Test
    public void unreachableAdbdShowsItsError() throws Exception {
        open();
        // Stopping Box after the screen is open makes the next command fail to connect.
        Box.stop();
        String toast = toastAfterClick("TEST");
        assertTrue(toast, toast.startsWith("Error\nLocal ADB: java.net.ConnectException"));
    }

    @Test
    public void animationScalesAndRestoreOfTheValuesBeforeTheFirstChange() throws Exception {
        // 1.5 is set before the screen opens, so it is the value RESTORE has to bring back.
        Settings.Global.putFloat(RuntimeEnvironment.getApplication().getContentResolver(), "window_animation_scale", 1.5f);
        open();
        assertTrue(toastAfterClick("SET 0.5×").contains("0.5×"));
        toastAfterClick("DISABLE ANIMATIONS");
        assertEquals(0f, Settings.Global.getFloat(activity.getContentResolver(), "window_animation_scale"), 0);
        // Restore returns 1.5, the value before the first change, not 0.5 or 0;
        // animator_duration_scale, never preset here, comes back as 1.
        toastAfterClick("RESTORE");
        assertEquals(1.5f, Settings.Global.getFloat(activity.getContentResolver(), "window_animation_scale"), 0);
        assertEquals(1f, Settings.Global.getFloat(activity.getContentResolver(), "animator_duration_scale"), 0);
    }

    @Test
    public void cardsThatOpenOtherAppsSendTheirIntents() throws Exception {
        open();
        toastAfterClick("OPEN NOVAREX");
        // Each card's intent is taken from the shadow's queue in click order.
        assertEquals("https://vendor.example/rt-g2/", shadowOf(activity).getNextStartedActivity().getDataString());
        toastAfterClick("OPEN FILE");
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(activity).getNextStartedActivity().getAction());
        toastAfterClick("CHECK UPDATES");
        assertEquals(UpdateActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void volumeFixPressesVolumeUpThenRestoresCec() throws Exception {
        open();
        // The first step turns CEC volume control off before any key is pressed.
        assertTrue(toastAfterClick("SET 25/25").contains("CEC Volume Control disabled temporarily."));
        String calls = Box.calls();
        assertTrue(calls.contains("cmd hdmi_control cec_setting set volume_control_enabled 0"));
        // Splitting with limit -1 keeps the trailing empty piece, so the piece count minus one
        // equals the number of matches: two "input keyevent 24" calls give three pieces and a
        // count of 2. Here volume up, keycode 24, must be sent 30 times.
        assertEquals(30, calls.split("input keyevent 24", -1).length - 1);
        assertEquals("Step 2 · restore HDMI CEC\nCEC Volume Control enabled", toastAfterClick("ENABLE CEC VOLUME"));
    }

    @Test
    public void bundledClientInstallsThroughTheBoxPm() throws Exception {
        open();
        // Placed after open, so only the install click meets this output.
        Box.place("pm install", "Success");
        assertEquals("NOVAREX TV SMB / NAS\nSuccess", toastAfterClick("INSTALL CLIENT"));
        // (?s) lets .* cross newlines in the call log; -r replaces an installed copy, and the path
        // must end in payload/ followed by the bundled APK name.
        assertTrue(Box.calls().matches("(?s).*pm install -r \\S*/payload/SYVOLIX_RTG2_SMB_Client_v1\\.4\\.0\\.apk.*"));
    }
}
