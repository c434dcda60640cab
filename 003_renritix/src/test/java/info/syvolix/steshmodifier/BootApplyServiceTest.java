package info.syvolix.steshmodifier;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import app.handlers.BootRetryTask;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What runs at boot: the receiver's three services, the saved settings applied, the wake recovery. */
@RunWith(RobolectricTestRunner.class)
public class BootApplyServiceTest {
    Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Box.supported();
    }

    @After
    public void tearDown() throws Exception {
        Box.stop();
    }

    @Test
    public void bootBroadcastStartsAutostartBootApplyAndPowerButton() {
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent overlay = shadowOf(app).getNextStartedService();
        assertEquals("info.syvolix.steshmodifier.action.BOOT_COMPLETED", overlay.getAction());
        assertEquals(BootApplyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(PowerButtonService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void savedScaleIsAppliedThroughTheBoxOnceItsAdbdIsUp() throws Exception {
        app.getSharedPreferences("stesh_modifier", 0).edit().putString("animation_scale", "0.5").commit();
        BootApplyService service = Robolectric.buildService(BootApplyService.class).create().get();
        service.applying = true;
        Thread late = new Thread(() -> {
            try {
                Thread.sleep(6000);
                Box.start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        late.start();
        new BootRetryTask(service, 1).run();
        late.join();
        assertTrue(Box.calls().contains("settings put global window_animation_scale 0.5"));
        assertTrue(Box.calls().contains("settings put global animator_duration_scale 0.5"));
        assertFalse(service.applying);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void sleepFromTheMenuArmsTheWakeRecoveryThatRunsOnWake() throws Exception {
        Box.start();
        Box.place("dumpsys power", "  mLastWakeTime=5000 (12 ms ago)\n  mLastSleepTime=4000\n");
        PowerButtonService service = Robolectric.buildService(PowerButtonService.class).create().startCommand(0, 1).get();
        SharedPreferences prefs = app.getSharedPreferences("stesh_modifier", 0);
        app.sendBroadcast(new Intent("info.syvolix.steshmodifier.PREPARE_SLEEP").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean("hdmi_cec_wake_recovery_pending", false));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Box.until(() -> !prefs.getBoolean("hdmi_cec_wake_recovery_pending", true));
        assertTrue(Box.calls().contains("cmd hdmi_control onetouchplay"));
        assertEquals(5000L, service.lastWakeTime);
    }
}
