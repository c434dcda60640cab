/*
 * Checks that the recent-apps list is built from the "dumpsys activity recents" output placed in
 * Box, leaving out this app's own task. Clicking a row must start that row's component, and Close
 * list must force-stop every listed package in row order.
 */
package info.syvolix.steshmodifier;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Recent apps: rows parsed from the box's recent tasks; a row brings its app back, close list closes them. */
@RunWith(RobolectricTestRunner.class)
public class RecentAppsActivityTest {
    /**
     * Three tasks, each giving its package after "A=uid:" and its component on the next line; the
     * middle task is this app.
     */
    static final String RECENTS = "  Recent tasks:\n"
            + "  * Recent #0: Task{8bcf1c8 #1034 type=standard A=10094:com.example.player U=0 visible=true}\n"
            + "    mActivityComponent=com.example.player/.Main\n"
            + "  * Recent #1: Task{1d2e3f4 #1020 type=standard A=10070:info.syvolix.steshmodifier U=0}\n"
            + "    mActivityComponent=info.syvolix.steshmodifier/.MainActivity\n"
            + "  * Recent #2: Task{5a6b7c8 #1007 type=standard A=10051:org.example.tv U=0}\n"
            + "    mActivityComponent=org.example.tv/org.example.tv.Home\n";

    @Before
    public void setUp() throws Exception {
        Box.start();
    }

    @After
    public void tearDown() throws Exception {
        Box.stop();
    }

    @Test
    public void rowsComeFromTheBoxAndActThroughIt() throws Exception {
        Box.place("dumpsys activity recents", RECENTS);
        RecentAppsActivity activity = Robolectric.buildActivity(RecentAppsActivity.class).setup().get();
        // Three tasks give two rows once the app's own entry is dropped.
        Box.until(() -> activity.listLayout.getChildCount() == 2);
        assertEquals(2, activity.listLayout.getChildCount());
        View root = activity.getWindow().getDecorView();
        // A row's text is the package, a newline, then the component.
        Box.click(root, "com.example.player\ncom.example.player/.Main");
        Box.until(() -> Box.calls().contains("am start"));
        assertTrue(Box.calls().contains("am start -n com.example.player/.Main"));
        Box.click(root, "Close list");
        Box.until(() -> Box.calls().contains("force-stop org.example.tv"));
        // Both force-stops run in row order, and the app itself is not stopped.
        assertTrue(Box.calls().contains("am force-stop com.example.player\nam force-stop org.example.tv"));
    }

    @Test
    public void noRecentTasks() throws Exception {
        RecentAppsActivity activity = Robolectric.buildActivity(RecentAppsActivity.class).setup().get();
        // With no output placed, statusText stays null until the empty result is shown.
        Box.until(() -> activity.statusText != null);
        assertEquals("No recent apps", activity.statusText.getText().toString());
    }
}
