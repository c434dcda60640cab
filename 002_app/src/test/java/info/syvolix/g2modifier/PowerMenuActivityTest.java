/*
 * Tests PowerMenuActivity's buttons against Box. setUp starts Box and builds the menu, and
 * confirm() clicks a labelled button, then presses one button of the latest AlertDialog. Confirmed
 * actions must end with their shell command as the last call, and cancel must leave Box.calls()
 * empty. The screenshot and system power entries need a live InfoOverlayService whose key watcher
 * is stopped, so only menu-driven calls appear.
 */
package info.syvolix.g2modifier;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The power menu's buttons: confirmed commands reach the box, cancel sends nothing. */
@RunWith(RobolectricTestRunner.class)
public class PowerMenuActivityTest {
    PowerMenuActivity menu;

    @Before
    public void setUp() throws Exception {
        Box.start();
        menu = Robolectric.buildActivity(PowerMenuActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        Box.stop();
    }

    void confirm(String button, int which) {
        // Each confirmed action opens its own dialog, so the latest dialog is the one this click
        // opened.
        Box.click(menu.container, button);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
    }

    @Test
    public void confirmedCommandsReachTheBox() throws Exception {
        // Each row pairs a button label with the shell command it must send.
        String[][] commands = {{"Power off", "reboot -p"}, {"Reboot", "reboot"}, {"Recovery", "reboot recovery"}};
        for (String[] command : commands) {
            confirm(command[0], DialogInterface.BUTTON_POSITIVE);
            // Calls accumulate across the loop, so only the last recorded command is compared.
            Box.until(() -> Box.calls().trim().endsWith(command[1]));
            assertTrue(Box.calls(), Box.calls().trim().endsWith(command[1]));
        }
        // The menu finishes after a command is sent, and the last toast confirms it.
        Box.until(() -> menu.isFinishing());
        assertEquals("Command sent", ShadowToast.getTextOfLatestToast());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void cancelSendsNothing() throws Exception {
        confirm("Power off", DialogInterface.BUTTON_NEGATIVE);
        // Real time passes and the main looper is drained, so a command posted after cancel would
        // be recorded before the empty check.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals("", Box.calls());
    }

    @Test
    public void sleepRunsAtOnce() throws Exception {
        // Sleep has no dialog and sends its command straight away.
        Box.click(menu.container, "Sleep");
        Box.until(() -> Box.calls().contains("input keyevent 223"));
        // Comparing the whole string proves it is the only call.
        assertEquals("input keyevent 223\n", Box.calls());
    }

    @Test
    public void screenshotAndPowerDialogGoThroughTheService() throws Exception {
        // The service's key watcher is stopped the same way InfoOverlayServiceTest.quiet() does,
        // so only the menu's requests reach Box.
        Box.supported();
        InfoOverlayService service = Robolectric.buildService(InfoOverlayService.class).create().get();
        service.keyWatcher.running = false;
        service.keyWatcher.disconnect();
        service.keyWatcher.thread.join();
        Box.click(menu.container, "Screenshot");
        Box.until(() -> Box.calls().contains("screencap"));
        Box.click(menu.container, "System power menu");
        Box.until(() -> Box.calls().contains("input keyevent --longpress 26"));
        String calls = Box.calls();
        // The screenshot creates the Pictures folder first, then captures into a fixed file there.
        assertTrue(calls, calls.contains("mkdir -p /sdcard/Pictures\nscreencap -p /sdcard/Pictures/EXAMPLECO_RTG2.png\n"));
        assertTrue(calls, calls.contains("input keyevent --longpress 26\n"));
        // No controller is kept here, so onDestroy is called directly to stop the service.
        service.onDestroy();
    }
}
