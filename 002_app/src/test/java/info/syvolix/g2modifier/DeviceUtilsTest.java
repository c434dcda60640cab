/*
 * Checks with Robolectric the two guards that installs rest on. DeviceUtils.isSupportedDevice must
 * turn false when any one of the Android release, device, model or production-signature flag
 * differs from what Box.supported() sets. DeviceUtils.installApk must accept the bundled archive
 * only when package name, version code and signer all match the UpdateDetails. Each negative case
 * starts again from Box.supported(), so exactly one property is off at a time.
 */
package info.syvolix.g2modifier;

import android.content.Context;

import app.actions.DeviceUtils;
import app.actions.UpdateDetails;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The device gate and the archive check that installs rest on. */
@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {
    /**
     * Relative to the module directory, so the test must run with that as its working directory;
     * the same file is hashed and archived below.
     */
    static final String SMB = "src/main/assets/payload/rtg2/apps/SYVOLIX_RTG2_SMB_Client_v1.4.0.apk";
    /**
     * Signer digest that the accepting install case passes as the matching signer.
     */
    static final String SIGNER = "79F25E779B6CC0EB357F3BEDF6402F9978C68DDEFE92E979C65452456172A2EC";
    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void gateNeedsModelDeviceAndroid14AndProductionSignature() {
        Box.supported();
        assertTrue(DeviceUtils.isSupportedDevice(context));
        ShadowBuild.setVersionRelease("13");
        assertFalse(DeviceUtils.isSupportedDevice(context));
        // Box.supported() is called again before each change so earlier overrides do not stack;
        // without it a later assert could fail for an earlier reason.
        Box.supported();
        ShadowBuild.setDevice("YYJ");
        assertFalse(DeviceUtils.isSupportedDevice(context));
        Box.supported();
        ShadowBuild.setModel("SEI804RT");
        assertFalse(DeviceUtils.isSupportedDevice(context));
        Box.supported();
        Box.productionSigned = false;
        assertFalse(DeviceUtils.isSupportedDevice(context));
    }

    @Test
    public void archiveMustMatchPackageVersionAndSigner() throws Exception {
        File apk = new File(SMB);
        // Pins the archive's SHA-256, so a changed bundled file fails here before the install
        // checks run.
        assertEquals("8DD902595553B4389C2B4B0A2527AEBAB599787EAB7610D4C2E3193C7E1BB210", DeviceUtils.sha256(apk));
        // Gives Robolectric the archive at its own path with package name and version code 140,
        // the values the accepting call below names.
        Box.archive(context, apk.getPath(), "info.syvolix.rtg2smbclient", 140, apk);
        DeviceUtils.installApk(context, apk, details("info.syvolix.rtg2smbclient", 140, SIGNER));
        // Three mismatches, one field each: version 141 instead of 140, another package name, and
        // PRODUCTION_SIGNER instead of SIGNER. Each must throw SecurityException; reaching fail()
        // means that check let the archive through.
        for (UpdateDetails wrong : new UpdateDetails[] {details("info.syvolix.rtg2smbclient", 141, SIGNER),
                details("info.syvolix.g2svision", 140, SIGNER), details("info.syvolix.rtg2smbclient", 140, DeviceUtils.PRODUCTION_SIGNER)}) {
            try {
                DeviceUtils.installApk(context, apk, wrong);
                fail(wrong.packageName + " " + wrong.versionCode);
            } catch (SecurityException expected) {
            }
        }
    }

    /**
     * Only package name, version code and signer vary between calls; id, version name, size and
     * changelog stay fixed.
     */
    static UpdateDetails details(String packageName, int versionCode, String signer) {
        return new UpdateDetails("bundled", packageName, versionCode, "1.4.0", "", "", signer, 0, Map.of());
    }
}
