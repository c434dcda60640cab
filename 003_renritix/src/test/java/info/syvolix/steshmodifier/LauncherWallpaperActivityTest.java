/*
 * Drives the wallpaper screen under Robolectric with storage pointed at a temporary directory. A
 * built-in picture and a found image file are each applied and recorded under "wallpaper_source"
 * in the "stesh_modifier" preferences, and the file's bytes must come back unchanged through the
 * wallpaper provider. The rollback activity must then clear both. open waits out the search
 * message, apply picks an entry and waits for the install toast, and served reads the provider's
 * bytes; the main test calls them in that order.
 */
package info.syvolix.steshmodifier;

import android.app.Application;
import android.content.SharedPreferences;

import app.handlers.SystemTweaks;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** Wallpaper screen: found images, built-in and file applied and served to the launcher, rollback. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Box.Wallpaper.class)
public class LauncherWallpaperActivityTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is MODE_PRIVATE; the tests read "wallpaper_source" here to see what the activity
     * recorded.
     */
    final SharedPreferences preferences = app.getSharedPreferences("stesh_modifier", 0);

    LauncherWallpaperActivity open() throws Exception {
        LauncherWallpaperActivity activity = Robolectric.buildActivity(LauncherWallpaperActivity.class).setup().get();
        // The list is only checked once the "Searching for images…" row has gone, so callers see
        // the scan's result.
        Box.until(() -> Box.find(activity.listContainer, "Searching for images…") == null);
        return activity;
    }

    void apply(LauncherWallpaperActivity activity, String entry) throws Exception {
        Box.click(activity.getWindow().getDecorView(), entry);
        Box.until(() -> activity.applyButton.isEnabled());
        // Clearing toasts first means the awaited toast can only come from this click.
        ShadowToast.reset();
        activity.applyButton.performClick();
        Box.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wallpaper installed", ShadowToast.getTextOfLatestToast());
    }

    byte[] served() throws Exception {
        // Attaching the provider under its authority lets openFile answer CONTENT_URI.
        LauncherWallpaperProvider provider = Robolectric.setupContentProvider(LauncherWallpaperProvider.class, "info.syvolix.steshmodifier.wallpaper");
        // the descriptor itself stays open: closing it needs java.io opened to Robolectric
        try (FileInputStream input = new FileInputStream(provider.openFile(LauncherWallpaperProvider.CONTENT_URI, "r").getFileDescriptor())) {
            return input.readAllBytes();
        }
    }

    @Test
    public void builtInAndFoundImagesAreAppliedServedAndRolledBack() throws Exception {
        Path storage = Files.createTempDirectory("storage");
        File picture = storage.resolve("usb1/DCIM/sunset.png").toFile();
        picture.getParentFile().mkdirs();
        // The copy is a real PNG placed two folders below the storage root, so the scan has to
        // look inside subfolders to find it.
        Files.copy(Paths.get("src/main/res/drawable/cyber_stefania_orbit.png"), picture.toPath());
        ShadowEnvironment.setStorageDirectory(storage);

        LauncherWallpaperActivity activity = open();
        apply(activity, "Neon Kyiv");
        // Built-in choices are recorded as "builtin:" followed by the drawable's resource id.
        assertEquals("builtin:" + R.drawable.cyber_stefania_neon_kyiv, preferences.getString("wallpaper_source", ""));
        assertNotNull(Box.Wallpaper.system);

        activity = open();
        // Reopening the screen marks the current choice with a leading check mark.
        assertNotNull(Box.find(activity.getWindow().getDecorView(), "✓ Neon Kyiv"));
        // File entries are labelled with the file name, a newline, then the full path.
        apply(activity, "sunset.png\n" + picture.getPath());
        assertEquals("file:" + picture.getPath(), preferences.getString("wallpaper_source", ""));
        assertArrayEquals(Files.readAllBytes(picture.toPath()), served());

        Robolectric.buildActivity(RollbackActivity.class).setup();
        assertNull(Box.Wallpaper.system);
        // Rollback must also remove the wallpaper file that the provider serves.
        assertFalse(SystemTweaks.getWallpaperFile(app).exists());
        assertNotNull(Box.find(open().getWindow().getDecorView(), "✓ Restore standard wallpaper"));
    }

    @Test
    public void noImagesFound() throws Exception {
        ShadowEnvironment.setStorageDirectory(Files.createTempDirectory("empty"));
        // An empty storage root shows the empty-list message instead of rows.
        assertNotNull(Box.find(open().listContainer, "No images found"));
    }
}
