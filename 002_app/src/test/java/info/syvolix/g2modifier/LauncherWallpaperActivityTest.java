/*
 * Exercises LauncherWallpaperActivity with Box.Wallpaper as the wallpaper shadow and a temporary
 * directory as external storage. open() builds the activity and waits until the image search has
 * filled the list. apply() selects an entry, waits for its preview and presses apply. The applied
 * choice is read back from wallpaper_source in the stesh_modifier preferences, stored as builtin:
 * plus a resource id or file: plus a path. Restoring the standard wallpaper removes that key and
 * clears Box.Wallpaper.system.
 */
package info.syvolix.g2modifier;

import android.app.Application;
import android.content.SharedPreferences;

import java.io.File;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Wallpaper screen: images found on storage, built-in and file previews applied, standard restored. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Box.Wallpaper.class)
public class LauncherWallpaperActivityTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Same preference file and key the activity writes, opened in private mode.
     */
    final SharedPreferences preferences = app.getSharedPreferences("stesh_modifier", 0);

    LauncherWallpaperActivity open() throws Exception {
        LauncherWallpaperActivity activity = Robolectric.buildActivity(LauncherWallpaperActivity.class).setup().get();
        // A first child alone is not enough: while the search runs the list shows a searching row,
        // so the wait also needs that row to be gone.
        Box.until(() -> activity.listContainer.getChildAt(0) != null && Box.find(activity.listContainer, "Searching for images…") == null);
        return activity;
    }

    void apply(LauncherWallpaperActivity activity, String entry) throws Exception {
        Box.click(activity.getWindow().getDecorView(), entry);
        // The apply button turns enabled only after the clicked entry's preview is ready, which
        // the drawable check then confirms.
        Box.until(() -> activity.applyButton.isEnabled());
        assertNotNull(activity.preview.getDrawable());
        // Cleared so the toast read afterwards is the one this press produced, not one from an
        // earlier apply.
        ShadowToast.reset();
        activity.applyButton.performClick();
        Box.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wallpaper installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void builtInAndFoundImagesAreAppliedAndStandardRestored() throws Exception {
        Path storage = Files.createTempDirectory("storage");
        // The picture sits two directories down (usb1/DCIM), so it is found only if the scan
        // descends into subdirectories.
        File picture = storage.resolve("usb1/DCIM/sunset.png").toFile();
        picture.getParentFile().mkdirs();
        // A real PNG from the app's resources is copied so the preview can decode it.
        Files.copy(Paths.get("src/main/res/drawable/cyber_stefania_orbit.png"), picture.toPath());
        ShadowEnvironment.setStorageDirectory(storage);

        LauncherWallpaperActivity activity = open();
        apply(activity, "Neon Kyiv");
        // Built-in choices are stored as builtin: followed by the drawable's resource id.
        assertEquals("builtin:" + R.drawable.cyber_stefania_neon_kyiv, preferences.getString("wallpaper_source", ""));
        assertNotNull(Box.Wallpaper.system);

        activity = open();
        // Reopening marks the current built-in choice with a check sign.
        assertNotNull(Box.find(activity.getWindow().getDecorView(), "✓ Neon Kyiv"));
        // File entries are labelled with the file name, a newline and the full path.
        apply(activity, "sunset.png\n" + picture.getPath());
        assertEquals("file:" + picture.getPath(), preferences.getString("wallpaper_source", ""));

        // A fresh activity restores, so the restore path does not rely on state from the previous
        // screen.
        LauncherWallpaperActivity restored = open();
        ShadowToast.reset();
        Box.click(restored.getWindow().getDecorView(), "Restore standard wallpaper");
        Box.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Standard wallpaper restored", ShadowToast.getTextOfLatestToast());
        assertEquals("Standard wallpaper installed", restored.detailText.getText().toString());
        // Restoring removes the key rather than writing an empty value, so the null default comes
        // back.
        assertNull(preferences.getString("wallpaper_source", null));
        assertNull(Box.Wallpaper.system);
    }

    @Test
    public void noImagesFound() throws Exception {
        // An empty storage tree makes the search finish with the no-images row.
        ShadowEnvironment.setStorageDirectory(Files.createTempDirectory("empty"));
        assertTrue(Box.find(open().listContainer, "No images found") != null);
    }
}
