package info.syvolix.steshmodifier;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;

import app.handlers.SystemTweaks;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Autostart: the launchable apps, a saved choice and DISABLED, shown on the main card, started at boot. */
@RunWith(RobolectricTestRunner.class)
public class AutostartActivityTest {
    final Application app = RuntimeEnvironment.getApplication();
    final ComponentName player = new ComponentName("com.example.player", "com.example.player.Main");

    @Before
    public void setUp() throws Exception {
        Box.start();
        PackageInfo info = new PackageInfo();
        info.packageName = player.getPackageName();
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = player.getPackageName();
        info.applicationInfo.nonLocalizedLabel = "Player";
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = player.getPackageName();
        activity.name = player.getClassName();
        activity.applicationInfo = info.applicationInfo;
        info.activities = new ActivityInfo[] {activity};
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = activity;
        resolve.nonLocalizedLabel = "Player";
        for (String category : new String[] {Intent.CATEGORY_LEANBACK_LAUNCHER, Intent.CATEGORY_LAUNCHER}) {
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(category), resolve);
        }
    }

    @After
    public void tearDown() throws Exception {
        Box.stop();
    }

    View open() {
        return Robolectric.buildActivity(AutostartActivity.class).setup().get().getWindow().getDecorView();
    }

    @Test
    public void choiceIsSavedShownOnTheMainCardAndDisabledClearsIt() {
        View list = open();
        Box.click(list, "Player\ncom.example.player/.Main");
        assertEquals("com.example.player", SystemTweaks.loadAutostartConfig(app).packageName);
        assertNotNull(Box.find(open(), "✓  Player\ncom.example.player/.Main"));
        Box.supported();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(Box.find(main.getWindow().getDecorView(), "30 seconds after boot: Player"));
        Box.click(open(), "DISABLED");
        assertFalse(SystemTweaks.loadAutostartConfig(app).ok);
    }

    @Test
    public void bootStartsTheSavedAppThirtySecondsLater() {
        Box.click(open(), "Player\ncom.example.player/.Main");
        InfoOverlayService service = Robolectric.buildService(InfoOverlayService.class).create().get();
        service.keyWatcher.running = false;
        service.keyWatcher.closeConnections();
        service.onStartCommand(new Intent("info.syvolix.steshmodifier.action.BOOT_COMPLETED"), 0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertNull(shadowOf(app).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(player, shadowOf(app).getNextStartedActivity().getComponent());
        service.onDestroy();
    }
}
