/*
 * Exercises the power menu against Box. Power off, Reboot and Recovery open a confirmation dialog;
 * once confirmed, each writes its command to shell.log, toasts "Command sent" and finishes the
 * menu, while the negative button leaves both the log and the menu untouched. Sleep sends a key
 * event and a broadcast without a dialog, and Screenshot sends a broadcast. The shortcut activity
 * must forward to the menu and finish itself.
 */
package info.syvolix.steshmodifier;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The power menu: confirmed commands reach the box, cancel sends none, the others act at once. */
@RunWith(RobolectricTestRunner.class)
public class PowerMenuActivityTest {
    PowerMenuActivity activity;
    View root;

    @Before
    public void setUp() throws Exception {
        Box.start();
        // Builds a fresh menu for each test; the loop test builds its own because each confirmed
        // command finishes the menu.
        activity = Robolectric.buildActivity(PowerMenuActivity.class).setup().get();
        root = activity.getWindow().getDecorView();
    }

    @After
    public void tearDown() throws Exception {
        Box.stop();
    }

    void confirm(String button, int which) throws Exception {
        Box.click(root, button);
        // The latest dialog is the one the click just opened.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(which).performClick();
    }

    List<Intent> broadcasts() {
        // The shadow application records each sent broadcast in send order.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }

    @Test
    public void confirmedCommandsReachTheBoxAndCloseTheMenu() throws Exception {
        // Each row pairs a button label with the command it must send; "reboot -p" powers the
        // device off.
        String[][] commands = {{"Power off", "reboot -p"}, {"Reboot", "reboot"}, {"Recovery", "reboot recovery"}};
        for (String[] command : commands) {
            activity = Robolectric.buildActivity(PowerMenuActivity.class).setup().get();
            root = activity.getWindow().getDecorView();
            ShadowToast.reset();
            confirm(command[0], DialogInterface.BUTTON_POSITIVE);
            Box.until(activity::isFinishing);
            assertEquals("Command sent", ShadowToast.getTextOfLatestToast());
            // The log wraps each command in parentheses with a trailing newline, so "(reboot\n)"
            // cannot match inside "(reboot recovery\n)".
            assertTrue(Box.read("shell.log").contains("(" + command[1] + "\n)"));
        }
    }

    @Test
    public void cancelSendsNothing() throws Exception {
        confirm("Power off", DialogInterface.BUTTON_NEGATIVE);
        // Gives any command time to arrive before the log is checked for being empty.
        Thread.sleep(300);
        assertEquals("", Box.read("shell.log"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void sleepRunsAtOnceAndScreenshotGoesToTheService() throws Exception {
        Box.click(root, "Sleep");
        // 223 is KEYCODE_SLEEP.
        Box.until(() -> Box.calls().contains("input keyevent 223"));
        assertTrue(Box.calls().contains("input keyevent 223"));
        // Sleep also sends PREPARE_SLEEP, which is the first broadcast.
        assertEquals("info.syvolix.steshmodifier.PREPARE_SLEEP", broadcasts().get(0).getAction());
        Box.click(root, "Screenshot");
        // Screenshot is the second broadcast, and it closes the menu.
        assertEquals("info.syvolix.steshmodifier.TAKE_SCREENSHOT", broadcasts().get(1).getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shortcutForwardsToTheMenu() {
        PowerMenuShortcutActivity shortcut = Robolectric.buildActivity(PowerMenuShortcutActivity.class).setup().get();
        assertEquals(PowerMenuActivity.class.getName(), shadowOf(shortcut).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shortcut.isFinishing());
    }
}
