package info.syvolix.steshmodifier;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The overlay service: its three toggle entries, live figures, power-menu start and colour keys. */
@RunWith(RobolectricTestRunner.class)
public class InfoOverlayServiceTest {
    static final String TOGGLE = "info.syvolix.steshmodifier.action.TOGGLE_OVERLAY";
    Application app;
    InfoOverlayService service;

    @Before
    public void setUp() throws Exception {
        Box.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        if (service != null) service.onDestroy();
        Box.stop();
    }

    /** The service as created, its key watcher stopped unless a test wants the remote keys. */
    void create(boolean keys) {
        service = Robolectric.buildService(InfoOverlayService.class).create().get();
        if (!keys) stopKeys();
    }

    void stopKeys() {
        service.keyWatcher.running = false;
        service.keyWatcher.closeConnections();
    }

    Intent nextService() {
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void eachEntrySendsTheToggleAndTheOverlayShowsTheBoxFigures() throws Exception {
        Box.place("dumpsys hardware_properties", "CPU temperatures: [47.6]");
        Robolectric.buildActivity(OverlayToggleActivity.class).setup();
        assertEquals(TOGGLE, nextService().getAction());
        new OverlayToggleReceiver().onReceive(app, new Intent(TOGGLE));
        assertEquals(TOGGLE, nextService().getAction());
        Box.supported();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(nextService().getAction());
        Box.click(main.getWindow().getDecorView(), "SHOW / HIDE");
        Box.until(() -> shadowOf(app).peekNextStartedService() != null);
        Intent toggle = nextService();
        assertEquals(TOGGLE, toggle.getAction());

        create(false);
        service.onStartCommand(toggle, 0, 1);
        assertNotNull(service.overlayView);
        for (int i = 0; i < 100 && !service.overlayView.getText().toString().contains("TEMP 48°C"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
        }
        String text = service.overlayView.getText().toString();
        assertTrue(text, text.contains("TEMP 48°C") && text.contains("\nOUT  ") && text.contains("\nRAM  "));
        service.onStartCommand(toggle, 0, 2);
        assertNull(service.overlayView);
    }

    @Test
    public void powerMenuStartIntentOpensTheMenu() {
        create(false);
        service.onStartCommand(new Intent(app, InfoOverlayService.class).setAction("info.syvolix.steshmodifier.POWER_MENU"), 0, 1);
        assertEquals(PowerMenuActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void commandBroadcastsAreTakenFromThisAppOnly() {
        create(false);
        int flags = shadowOf(app).getRegisteredReceivers().stream().filter(w -> w.broadcastReceiver == service.receiver).findFirst().get().flags;
        assertEquals(Context.RECEIVER_NOT_EXPORTED, flags & (Context.RECEIVER_EXPORTED | Context.RECEIVER_NOT_EXPORTED));
    }

    @Test
    public void redKeyOpensThePowerMenuAndYellowTogglesTheOverlay() throws Exception {
        Box.place("getevent -lt", "[   12.5] /dev/input/event2: EV_KEY       KEY_RED              DOWN\n");
        create(true);
        Box.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        stopKeys();
        assertEquals(PowerMenuActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Box.read("shell.log").contains("getevent -lt"));

        service.keyWatcher.handleKeyEvent("[   13.0] /dev/input/event2: EV_KEY       KEY_PROG_YELLOW      DOWN");
        service.keyWatcher.handleKeyEvent("[   13.1] /dev/input/event2: EV_KEY       KEY_PROG_YELLOW      UP");
        Box.until(() -> service.overlayView != null);
        assertNotNull(service.overlayView);
    }
}
