/*
 * Robolectric tests that drive NasBrowserActivity against the loopback samba. Each test starts
 * from open(): fresh share files, a cached pairing grant (the activity finishes in onCreate
 * without one) and the private share listed. The helpers read rows, press bar and dialog buttons,
 * then call Nas.idle so the executor's work and what it posted are done before asserting. The
 * ProxyFd shadow lets stream reads run under Robolectric.
 */
package info.syvolix.tvsmbmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.ProxyFileDescriptorCallback;
import android.os.storage.StorageManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.nas.NasProfileStore;
import app.nas.SmbEntry;
import app.nas.SmbProfile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

/** The browser's jobs against the loopback samba: browse, open and stream, delete, create, errors. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BrowserTest.ProxyFd.class)
public class BrowserTest {
    private NasBrowserActivity browser;

    @Before
    public void open() throws Exception {
        Nas.server();
        Nas.grant();
        browse(Nas.profile(false));
    }

    /** Saves the one share and opens the browser on it, its listing done. */
    private void browse(SmbProfile profile) throws Exception {
        new NasProfileStore(RuntimeEnvironment.getApplication()).saveProfiles(new ArrayList<>(Arrays.asList(profile)));
        // The "profile" extra is the index into the list saved just above, so 0 is its only share.
        // setup() runs onCreate, whose refresh() queues the first listing, and Nas.idle waits for
        // it.
        browser = Robolectric.buildActivity(NasBrowserActivity.class, new Intent().putExtra("profile", 0)).setup().get();
        Nas.idle(browser.executor);
    }

    @After
    public void revoke() { Nas.revoke(); }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        // Each row is read as a TextView, so the tests compare display text, icons and sizes
        // included.
        for (int i = 0; i < browser.contentLayout.getChildCount(); i++) rows.add(((TextView) browser.contentLayout.getChildAt(i)).getText().toString());
        return rows;
    }

    private void click(int row) throws Exception { Nas.click(browser.contentLayout.getChildAt(row)); Nas.idle(browser.executor); }

    /** The Up (0) and New folder (1) buttons. */
    private void bar(int button) throws Exception {
        // The content view's first child is onCreate's root layout. In it, child 0 is the URL
        // title and child 1 the bar, whose buttons were added Up then New folder.
        ViewGroup root = (ViewGroup) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        Nas.click(((ViewGroup) root.getChildAt(1)).getChildAt(button));
        Nas.idle(browser.executor);
    }

    private static AlertDialog latest() { return ShadowAlertDialog.getLatestAlertDialog(); }

    private void confirm() throws Exception {
        // Idling twice lets a task queued by the first round's UI work also finish, so the rows
        // read afterwards already show the change.
        Nas.click(latest().getButton(AlertDialog.BUTTON_POSITIVE));
        Nas.idle(browser.executor);
        Nas.idle(browser.executor);
    }

    private static void player(String pkg, String name, String label) {
        ActivityInfo info = new ActivityInfo();
        info.packageName = pkg; info.name = name; info.exported = true; info.nonLocalizedLabel = label;
        info.applicationInfo = new ApplicationInfo(); info.applicationInfo.packageName = pkg;
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try { filter.addDataType("video/*"); } catch (IntentFilter.MalformedMimeTypeException e) { throw new AssertionError(e); }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(info);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(new ComponentName(pkg, name), filter);
    }

    @Test
    public void browseIntoAFolderAndBackUp() throws Exception {
        assertTrue(Nas.share("private/Empty").mkdir());
        browser.refresh();
        Nas.idle(browser.executor);
        // Folders come before the file, and the file shows its size. Row 1 is therefore Music, and
        // Empty yields the empty-folder message.
        assertEquals(Arrays.asList("📁  Empty", "📁  Music", "▶  notes.txt  •  14 B"), rows());
        click(1);
        assertEquals("Music/", browser.currentPath);
        assertEquals(Arrays.asList("▶  song.mp3  •  11 B"), rows());
        bar(0);
        assertEquals("", browser.currentPath);
        click(0);
        assertEquals(Arrays.asList("This folder is empty."), rows());
        bar(0);
        bar(0);
        assertTrue(browser.isFinishing());
    }

    @Test
    public void openAFileInAPlayerAndReadItThroughTheProvider() throws Exception {
        // Row 1 of the private root is notes.txt; with no player installed, opening it shows "No
        // player found".
        click(1);
        assertEquals("No player found", shadowOf(latest()).getTitle().toString());

        player("org.videolan.vlc", "org.videolan.vlc.StartActivity", "VLC");
        player("org.example.player", "org.example.player.Play", "Player");
        // The two clicks enter Movies on the guest share and open clip.mp4. VLC is listed first
        // because it is among playerComponents, which are offered before resolved players.
        browse(Nas.profile(true));
        click(0);
        click(0);
        assertArrayEquals(new CharSequence[]{"VLC", "Player"}, shadowOf(latest()).getItems());
        // Choosing item 1 starts the second player with the file's URI and type video/mp4. Reading
        // that URI must give the bytes samba serves.
        shadowOf(latest()).clickOnItem(1);
        Intent view = shadowOf(browser).getNextStartedActivity();
        assertEquals("org.example.player", view.getComponent().getPackageName());
        assertEquals("video/mp4", view.getType());
        // Left open: closing a descriptor under Robolectric on Java 17 needs java.io opened to it.
        InputStream in = browser.getContentResolver().openInputStream(view.getData());
        assertArrayEquals(Files.readAllBytes(Nas.share("public/Movies/clip.mp4").toPath()), in.readAllBytes());
    }

    @Test
    public void streamsAreReadOnlyBehindPairingAndExpire() throws Exception {
        // A stream URI for the 14-byte notes.txt: its query row gives name and size. Write mode
        // must be refused, and reading must be refused once pairing is revoked. After 31 minutes
        // of main-looper time, the query must return null.
        Uri uri = CacheFileProvider.streamUri(browser.profile, new SmbEntry("notes.txt", "notes.txt", false, 14, 0));
        try (Cursor row = browser.getContentResolver().query(uri, null, null, null, null)) {
            row.moveToFirst();
            assertEquals(Arrays.asList("notes.txt", 14L), Arrays.asList(row.getString(0), row.getLong(1)));
        }
        assertEquals("text/plain", browser.getContentResolver().getType(uri));
        refused(uri, "w", "Streams can only be opened for reading.");
        Nas.revoke();
        refused(uri, "r", "Pairing is required to stream files.");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        assertNull(browser.getContentResolver().query(uri, null, null, null, null));
    }

    private void refused(Uri uri, String mode, String message) {
        // When opening succeeds, the AssertionError naming the mode is not an IOException, so it
        // escapes the catch and fails the test.
        try { browser.getContentResolver().openFileDescriptor(uri, mode).close(); throw new AssertionError(mode); }
        catch (IOException e) { assertEquals(message, e.getMessage()); }
    }

    @Test
    public void deleteAnEntryAndCreateAFolder() throws Exception {
        // A long click on row 1, notes.txt, asks to delete it. Confirming removes it from the
        // listing and from the share's files.
        browser.contentLayout.getChildAt(1).performLongClick();
        confirm();
        assertEquals(Arrays.asList("📁  Music"), rows());
        assertFalse(Nas.share("private/notes.txt").exists());

        // Confirming New folder with an empty name changes nothing. With "Made", the folder is
        // created and listed before Music.
        bar(1);
        confirm();
        assertEquals(Arrays.asList("📁  Music"), rows());
        bar(1);
        ((EditText) shadowOf(latest()).getView()).setText("Made");
        confirm();
        assertEquals(Arrays.asList("📁  Made", "📁  Music"), rows());
        assertTrue(Nas.share("private/Made").isDirectory());
    }

    @Test
    public void aFailingPathShowsItsErrorAndCanCloseTheShare() throws Exception {
        // A path the share lacks makes the listing fail. showError prefixes the message with the
        // exception's simple class name, and its negative button closes the browser.
        browser.currentPath = "missing/";
        browser.refresh();
        Nas.idle(browser.executor);
        assertTrue(shadowOf(latest()).getMessage().toString().startsWith("SmbException"));
        Nas.click(latest().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(browser.isFinishing());
    }

    /** Test stand-in for the platform's proxy descriptor: reads the callback into a file. */
    @Implements(StorageManager.class)
    public static class ProxyFd {
        @Implementation
        protected ParcelFileDescriptor openProxyFileDescriptor(int mode, ProxyFileDescriptorCallback callback, Handler handler) throws IOException {
            // Reads the whole file up front in 4096-byte chunks from offset 0 until onGetSize,
            // advancing by what onRead reports. onRelease runs in finally whether or not reading
            // failed, and an ErrnoException becomes an IOException. The copy is returned
            // read-only.
            File copy = File.createTempFile("proxy", ".bin");
            byte[] buffer = new byte[4096];
            try (FileOutputStream out = new FileOutputStream(copy)) {
                for (long offset = 0, n; offset < callback.onGetSize(); offset += n) {
                    n = callback.onRead(offset, buffer.length, buffer);
                    out.write(buffer, 0, (int) n);
                }
            } catch (android.system.ErrnoException e) {
                throw new IOException(e);
            } finally {
                callback.onRelease();
            }
            return ParcelFileDescriptor.open(copy, ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }
}
