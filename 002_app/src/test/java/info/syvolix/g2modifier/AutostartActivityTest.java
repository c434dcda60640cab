/*
 * Robolectric test that registers fake launchable activities with the shadow package manager,
 * opens AutostartActivity and works through its rows by text. It checks that a chosen app is saved
 * and marked on reopen, that the overlay service's task starts it, and that DISABLED turns
 * autostart off.
 */
package info.syvolix.g2modifier;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import app.actions.AutostartConfig;
import app.actions.DeviceUtils;
import app.actions.OverlayTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Autostart screen: launchable apps listed, a choice and DISABLED saved, the service reads it. */
@RunWith(RobolectricTestRunner.class)
public class AutostartActivityTest {
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * The activity is registered both as an answer to ACTION_MAIN with the category and as a known
     * component, so listing and starting can both resolve it.
     */
    void launchable(String category, String packageName, String className, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = className;
        info.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(category), info);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(packageName, className));
    }

    Activity open() {
        return Robolectric.buildActivity(AutostartActivity.class).setup().get();
    }

    @Test
    public void choiceAndDisabledAreSavedAndTheServiceLaunchesTheChoice() {
        // The same app is registered under both launcher categories; the assertions only check
        // that its row exists.
        launchable(Intent.CATEGORY_LEANBACK_LAUNCHER, "com.example.tv", "com.example.tv.Home", "TV Player");
        launchable(Intent.CATEGORY_LAUNCHER, "com.example.tv", "com.example.tv.Home", "TV Player");
        launchable(Intent.CATEGORY_LAUNCHER, "com.example.music", "com.example.music.Main", "Music");
        Activity list = open();
        // Row text is the label, a newline, then package/class.
        assertNotNull(Box.find(list.getWindow().getDecorView(), "Music\ncom.example.music/com.example.music.Main"));
        assertNotNull(Box.find(list.getWindow().getDecorView(), "TV Player\ncom.example.tv/com.example.tv.Home"));

        Box.click(list.getWindow().getDecorView(), "TV Player\ncom.example.tv/com.example.tv.Home");
        AutostartConfig saved = DeviceUtils.loadAutostartConfig(app);
        assertTrue(saved.enabled);
        assertEquals("com.example.tv.Home", saved.className);
        // A newly opened activity reads the saved choice and prefixes its row with a check mark.
        assertNotNull(Box.find(open().getWindow().getDecorView(), "✓  TV Player\ncom.example.tv/com.example.tv.Home"));

        // Sets the box's Build values and a production signer before the service is created.
        Box.supported();
        InfoOverlayService service = Robolectric.buildService(InfoOverlayService.class).create().get();
        // Clearing the key watcher's running flag keeps its reconnect loop from running during the
        // test.
        service.keyWatcher.running = false;
        // Running OverlayTask kind 0 directly on the test thread is expected to start the saved
        // component, which the next line reads back.
        new OverlayTask(service, 0).run();
        assertEquals(new ComponentName("com.example.tv", "com.example.tv.Home"), shadowOf(app).getNextStartedActivity().getComponent());
        service.onDestroy();

        // A fresh activity is opened for the DISABLED row, then the stored config is checked.
        Box.click(open().getWindow().getDecorView(), "DISABLED");
        assertFalse(DeviceUtils.loadAutostartConfig(app).enabled);
    }
}
