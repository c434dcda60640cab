/*
 * Drives InfoOverlayService under Robolectric. Each test builds the service with create(), and
 * most then stop its key watcher with quiet() and feed intents or raw getevent lines by hand. The
 * overlay toggle, the red and yellow remote keys, the receiver's export flag and the delayed boot
 * launch are read back through Robolectric's shadows of the application, main looper and system
 * clock. tearDown destroys the controller, so every test has to call create() first.
 */
package info.syvolix.g2modifier;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import app.actions.AutostartConfig;
import app.actions.DeviceUtils;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The overlay service: foreground overlay, remote keys over getevent, boot autostart. */
@RunWith(RobolectricTestRunner.class)
public class InfoOverlayServiceTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by create(); tearDown destroys it after each test.
     */
    ServiceController<InfoOverlayService> controller;
    InfoOverlayService service;

    @Before
    public void setUp() throws Exception {
        Box.start();
        Box.supported();
    }

    @After
    public void tearDown() throws Exception {
        controller.destroy();
        Box.stop();
    }

    /**
     * buildService(...).create() runs onCreate, which already posts the foreground notification
     * and starts the key watcher.
     */
    void create() {
        controller = Robolectric.buildService(InfoOverlayService.class).create();
        service = controller.get();
    }

    /** Stops the key watcher, whose reconnect sleeps move Robolectric's clock. */
    void quiet() throws Exception {
        // running is cleared before disconnect so the loop does not reconnect once the disconnect
        // wakes it; join then waits until the thread has exited, leaving handleLine calls as the
        // only key input.
        service.keyWatcher.running = false;
        service.keyWatcher.disconnect();
        service.keyWatcher.thread.join();
    }

    void start(String action) {
        // Calls onStartCommand directly with no flags and start id 1, so the action is handled on
        // the test thread instead of going through startService.
        service.onStartCommand(new Intent(action), 0, 1);
    }

    @Test
    public void foregroundOverlayShowsTheBoxStatusAndToggles() throws Exception {
        create();
        // The notification must already exist right after onCreate, before any start command.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // A box has been up longer than the 3.5 s between shell snapshots; Robolectric's clock starts near 0.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
        // First toggle shows the overlay; the text is filled afterwards, so the next line waits
        // for it.
        start("info.syvolix.g2modifier.action.TOGGLE_OVERLAY");
        Box.until(() -> service.infoText.getText().toString().startsWith("NORTHWAVE · G2\nOUT  "));
        assertTrue(service.infoText.getText().toString(), service.infoText.getText().toString().contains("\nCPU  "));
        // The CPU line must come from a shell call to the hardware properties dump, recorded by
        // Box.
        assertTrue(Box.calls().contains("dumpsys hardware_properties"));
        start("info.syvolix.g2modifier.action.TOGGLE_OVERLAY");
        // A second toggle removes the overlay, and the service drops its text view reference.
        assertNull(service.infoText);
    }

    @Test
    public void powerMenuStartIntentOpensTheMenu() {
        create();
        start("info.syvolix.g2modifier.POWER_MENU");
        assertEquals(PowerMenuActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void commandBroadcastsAreTakenFromThisAppOnly() throws Exception {
        create();
        quiet();
        // Picks the registration of the service's own receiver among all the app registered; get()
        // throws if it was never registered.
        int flags = shadowOf(app).getRegisteredReceivers().stream().filter(w -> w.broadcastReceiver == service.receiver).findFirst().get().flags;
        // Masking with both flags isolates the export choice, so other flag bits do not affect the
        // comparison.
        assertEquals(Context.RECEIVER_NOT_EXPORTED, flags & (Context.RECEIVER_EXPORTED | Context.RECEIVER_NOT_EXPORTED));
    }

    @Test
    public void redKeyFromGeteventOpensThePowerMenu() throws Exception {
        // The key line is in place before create(), and quiet() is not called, because the watcher
        // started in onCreate has to read it itself.
        Box.place("getevent -lt", "[   42.100] /dev/input/event2: EV_KEY       KEY_PROG_RED         DOWN\n");
        create();
        // peek leaves the intent in place, so the next line can still take it.
        Box.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(PowerMenuActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void yellowKeyTogglesTheOverlayOncePerPress() throws Exception {
        create();
        quiet();
        String yellow = "[   43.000] /dev/input/event2: EV_KEY       KEY_PROG_YELLOW      DOWN";
        // DOWN, UP and DOWN again at the same clock time: if both DOWN lines toggled, the overlay
        // would end hidden, so the assert below shows the repeat is dropped.
        service.keyWatcher.handleLine(yellow);
        service.keyWatcher.handleLine(yellow.replace("DOWN", "UP"));
        service.keyWatcher.handleLine(yellow);
        // The toggle reaches the overlay only after the main looper runs, so the posted work is
        // drained here.
        ShadowLooper.idleMainLooper();
        assertNotNull(service.infoText);
        // 700 ms later a DOWN counts as a new press, so the window that drops repeats is shorter
        // than that.
        ShadowSystemClock.advanceBy(Duration.ofMillis(700));
        service.keyWatcher.handleLine(yellow);
        ShadowLooper.idleMainLooper();
        assertNull(service.infoText);
    }

    @Test
    public void bootLaunchesTheChosenAppThirtySecondsLater() throws Exception {
        ComponentName player = new ComponentName("com.example.player", "com.example.player.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(player);
        // Autostart on, pointing at an activity registered with the shadow package manager so the
        // launch can resolve it.
        DeviceUtils.saveAutostartConfig(app, new AutostartConfig(true, player.getPackageName(), player.getClassName()));
        // BootReceiver does not launch the app itself; it starts the service with the service's
        // own boot action, read back on the next line.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent boot = shadowOf(app).getNextStartedService();
        assertEquals("info.syvolix.g2modifier.action.BOOT_COMPLETED", boot.getAction());
        create();
        quiet();
        // The recorded intent is delivered by hand, since Robolectric only records started
        // services.
        service.onStartCommand(boot, 0, 1);
        // After 29 s nothing has started and after the 30th second the player has, so the delay is
        // more than 29 s and at most 30 s.
        ShadowLooper.idleMainLooper(29, java.util.concurrent.TimeUnit.SECONDS);
        assertNull(shadowOf(app).peekNextStartedActivity());
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(player, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void bootLaunchesNothingWhenAutostartIsDisabled() throws Exception {
        DeviceUtils.saveAutostartConfig(app, new AutostartConfig(false, "", ""));
        create();
        quiet();
        start("info.syvolix.g2modifier.action.BOOT_COMPLETED");
        // 31 s passes the point where an enabled config would have launched, so nothing started
        // means the disabled flag was honoured.
        ShadowLooper.idleMainLooper(31, java.util.concurrent.TimeUnit.SECONDS);
        assertNull(shadowOf(app).peekNextStartedActivity());
    }
}
