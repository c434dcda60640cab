/*
 * Runs SetupActivity's buttons to completion. run() marks the device supported, builds the
 * activity, clicks a labelled button, waits until every button is enabled again and returns the
 * status text. granted() sets the permissions a successful activation leaves behind, so later
 * steps see an activated app. Expected shell commands are read from Box.calls(), and Box is
 * started and stopped around each test.
 */
package info.syvolix.g2modifier;

import android.Manifest;
import android.content.Intent;
import android.provider.Settings;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SetupActivity's four buttons running SetupRunner to its result against the adbd stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest {
    SetupActivity activity;

    @Before
    public void setUp() throws Exception {
        Box.start();
    }

    @After
    public void tearDown() throws Exception {
        Box.stop();
    }

    String run(String button) throws Exception {
        Box.supported();
        activity = Robolectric.buildActivity(SetupActivity.class).setup().get();
        Box.click(activity.getWindow().getDecorView(), button);
        // The wait relies on the buttons being disabled while a step runs; otherwise it would
        // return before the step finishes.
        Box.until(() -> activity.buttons.stream().allMatch(b -> ((android.view.View) b).isEnabled()));
        return activity.statusView.getText().toString();
    }

    /** The box after a successful ACTIVATE: the grants that `pm grant`/`appops` give. */
    void granted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_SECURE_SETTINGS);
        ShadowSettings.setCanDrawOverlays(true);
    }

    @Test
    public void unsupportedBoxClosesSetup() {
        // Without Box.supported() the gate fails and the activity finishes during setup.
        assertTrue(Robolectric.buildActivity(SetupActivity.class).setup().get().isFinishing());
    }

    @Test
    public void developerSettingsOpen() throws Exception {
        Box.supported();
        activity = Robolectric.buildActivity(SetupActivity.class).setup().get();
        // Opening developer settings starts an activity at once, so no wait is needed.
        Box.click(activity.getWindow().getDecorView(), "DEVELOPER SETTINGS");
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void activateGrantsThroughLocalAdbAndStartsTheService() throws Exception {
        // The grants are set before ACTIVATE so the status reads ACTIVATED after the shell
        // commands run.
        granted();
        String status = run("ACTIVATE");
        assertTrue(status, status.startsWith("ACTIVATED\nModel: SEID04RT"));
        // The three grant commands must appear in this order, each on its own line.
        assertTrue(Box.calls().contains("pm grant info.syvolix.g2modifier android.permission.WRITE_SECURE_SETTINGS\n"
                + "appops set info.syvolix.g2modifier SYSTEM_ALERT_WINDOW allow\n"
                + "appops set info.syvolix.g2modifier REQUEST_INSTALL_PACKAGES allow"));
        // A successful activation also starts the overlay service.
        assertEquals(InfoOverlayService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void installComponentsRequiresActivation() throws Exception {
        // Without granted() the install step refuses before touching the box.
        assertEquals("Error: Activate Modifier first", run("INSTALL / UPDATE COMPONENTS"));
    }

    @Test
    public void installComponentsRunsPmInstallOnTheBox() throws Exception {
        granted();
        // pm install gets the reply Success, so any failure below comes from a later step.
        Box.place("pm install", "Success");
        String apk = RuntimeEnvironment.getApplication().getExternalFilesDir("components") + "/SYVOLIX_RTG2_SMB_Client_v1.4.0.apk";
        // The bundled archive is registered at the components path with package name and version
        // code 140.
        Box.archive(RuntimeEnvironment.getApplication(), apk, "info.syvolix.rtg2smbclient", 140, new File("src/main/assets/payload/rtg2/apps/SYVOLIX_RTG2_SMB_Client_v1.4.0.apk"));
        String status = run("INSTALL / UPDATE COMPONENTS");
        // The archive is copied to /data/local/tmp with a tz-g2- prefix, then installed with -r to
        // replace an existing copy.
        assertTrue(status, Box.calls().contains("pm install -r /data/local/tmp/tz-g2-SYVOLIX_RTG2_SMB_Client_v1.4.0.apk"));
        // The box's package manager is not Robolectric's, so the version read back here stays 0.
        assertEquals("Error: Installed version readback failed: info.syvolix.rtg2smbclient", status);
    }

    @Test
    public void checkStatusShowsTheDeviceInfo() throws Exception {
        String status = run("CHECK STATUS");
        // The status starts with the model and profile and lists the SMB / NAS component line.
        assertTrue(status, status.startsWith("Model: SEID04RT\nProfile: ") && status.contains("\nNORTHWAVE TV SMB / NAS: "));
    }
}
