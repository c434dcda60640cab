/*
 * Drives MainActivity's saved-share screen under Robolectric against the loopback samba server
 * that Nas starts once per class. The add helper fills the add dialog by child index, taps save
 * and drains the activity's executor, so each test can then read the resulting dialog through
 * ShadowAlertDialog's latest dialog and the rows of shareList. Tests cover saving user and guest
 * shares, refusal on a wrong password or blank host, deletion by long press, and archiving
 * profiles that no longer decrypt.
 */
package info.syvolix.tvsmbmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.nas.NasProfileStore;
import app.nas.SmbProfile;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main screen's saved-share jobs against the loopback samba. */
@RunWith(RobolectricTestRunner.class)
public class SavedSharesTest {
    @BeforeClass
    public static void server() throws Exception { Nas.server(); }

    private static AlertDialog latest() { return ShadowAlertDialog.getLatestAlertDialog(); }

    private static String text(LinearLayout list, int i) { return ((TextView) list.getChildAt(i)).getText().toString(); }

    /** Fills the add dialog the way a user does (host, port, user, protocol, guest box, password, share) and saves. */
    private static AlertDialog add(MainActivity activity, String host, String user, String protocol, boolean guest, String password, String share) throws Exception {
        // The seventh child of mainLayout opens the add form; the form's child 5 is never touched
        // here.
        Nas.click(activity.mainLayout.getChildAt(6));
        AlertDialog dialog = latest();
        LinearLayout form = (LinearLayout) shadowOf(dialog).getView();
        ((EditText) form.getChildAt(0)).setText(host);
        ((EditText) form.getChildAt(1)).setText(Nas.PORT);
        ((EditText) form.getChildAt(2)).setText(user);
        Spinner protocols = (Spinner) form.getChildAt(3);
        // The protocol is chosen by its label's position in the spinner's adapter, so the label
        // must be one of the spinner's entries.
        protocols.setSelection(((ArrayAdapter) protocols.getAdapter()).getPosition(protocol));
        ((CheckBox) form.getChildAt(4)).setChecked(guest);
        ((EditText) form.getChildAt(6)).setText(password);
        ((EditText) form.getChildAt(7)).setText(share);
        Nas.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        // The connection test runs on the activity's executor; draining it here lets the result
        // dialog exist before the caller reads latest().
        Nas.idle(activity.executor);
        // The form itself is returned so callers can check whether it stayed open, while latest()
        // now gives the result dialog.
        return dialog;
    }

    @Test
    public void addUserAndGuestSharesAndListThem() throws Exception {
        MainActivity activity = Nas.mainScreen();
        assertEquals("No shared folders saved yet.", text(activity.shareList, 0));

        AlertDialog form = add(activity, Nas.HOST, Nas.USER, "AUTO", false, Nas.PASSWORD, "private");
        assertFalse(form.isShowing());
        LinearLayout fields = (LinearLayout) shadowOf(form).getView();
        // The password field masks its text, while the share field at index 7 carries no input
        // variation.
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, ((EditText) fields.getChildAt(6)).getInputType() & InputType.TYPE_MASK_VARIATION);
        assertEquals(0, ((EditText) fields.getChildAt(7)).getInputType() & InputType.TYPE_MASK_VARIATION);
        String shown = shadowOf(latest()).getMessage().toString();
        // On success the message is the share URL built from host, port and share, then a blank
        // line and the listing, where folders end in a slash.
        assertTrue(shown, shown.startsWith("Connected to smb://127.0.0.1:14455/private/\n\n"));
        assertTrue(shown, shown.contains("Music/\n") && shown.contains("notes.txt\n"));

        // A guest share is saved with the guest box ticked and an empty password.
        add(activity, Nas.HOST, "guest", "AUTO", true, "", "public");
        assertTrue(shadowOf(latest()).getMessage().toString().contains("Movies/\n"));

        // SMB 3 with a user signs its session (AES-CMAC from the installed crypto provider).
        add(activity, Nas.HOST, Nas.USER, "SMB3", false, Nas.PASSWORD, "private");
        shown = shadowOf(latest()).getMessage().toString();
        assertTrue(shown, shown.startsWith("Connected to smb://127.0.0.1:14455/private/\n\n") && shown.contains("notes.txt\n"));

        // The first two rows follow save order, private before public.
        assertEquals(3, activity.shareList.getChildCount());
        assertEquals("smb://127.0.0.1:14455/private/", text(activity.shareList, 0));
        assertEquals("smb://127.0.0.1:14455/public/", text(activity.shareList, 1));
        SmbProfile saved = (SmbProfile) new NasProfileStore(activity).loadProfiles().get(0);
        // Profile 0 is the first save: domain stays empty and anonymous is false because the guest
        // box was unticked.
        assertEquals(Arrays.asList(Nas.USER, Nas.PASSWORD, "private", "", false),
                Arrays.asList(saved.user, saved.password, saved.share, saved.domain, saved.anonymous));
    }

    @Test
    public void refusedConnectionOrBlankHostSavesNothing() throws Exception {
        MainActivity activity = Nas.mainScreen();
        AlertDialog form = add(activity, Nas.HOST, Nas.USER, "AUTO", false, "wrong", "private");
        // A refused login keeps the form open with save re-enabled, so the user can correct the
        // entry and retry.
        assertTrue(form.isShowing());
        Button save = form.getButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(save.isEnabled());
        assertEquals("Test and save", save.getText().toString());
        // The failure message names the exception class, here the SMB authentication error.
        assertTrue(shadowOf(latest()).getMessage().toString().startsWith("Connection failed (SmbAuthException)"));

        // A host of one space counts as blank, so nothing is tested or saved.
        add(activity, " ", Nas.USER, "AUTO", false, Nas.PASSWORD, "private");
        assertEquals("Host and user name are required.", shadowOf(latest()).getMessage().toString());
        assertTrue(new NasProfileStore(activity).loadProfiles().isEmpty());
    }

    @Test
    public void longPressDeletesOneSavedShare() throws Exception {
        MainActivity activity = Nas.mainScreen();
        ArrayList<SmbProfile> profiles = new ArrayList<>();
        profiles.add(new SmbProfile("", "one", "a", "AUTO", true, "", "", ""));
        profiles.add(new SmbProfile("", "two", "b", "AUTO", true, "", "", ""));
        new NasProfileStore(activity).saveProfiles(profiles);
        // Rebuilds the rows from the store so the two directly written profiles appear.
        activity.refreshShares();

        activity.shareList.getChildAt(0).performLongClick();
        assertEquals("Delete this saved share?", shadowOf(latest()).getTitle().toString());
        Nas.click(latest().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(1, activity.shareList.getChildCount());
        // The row text shows the second and third constructor arguments as host and share.
        assertEquals("smb://two/b/", text(activity.shareList, 0));
    }

    @Test
    public void unreadableProfilesAreArchivedOnRequest() throws Exception {
        MainActivity activity = Nas.mainScreen();
        NasProfileStore store = new NasProfileStore(activity);
        store.saveProfiles(new ArrayList<>(Arrays.asList(new SmbProfile("", "h", "s", "AUTO", true, "", "", ""))));
        // Replacing the key file leaves the stored profiles unreadable with the new key.
        Files.write(store.keyFile.toPath(), new byte[32]);
        activity.refreshShares();

        assertEquals("The saved shares can't be decrypted: their key no longer fits.", text(activity.shareList, 0));
        // Row 1 offers archiving; confirming it clears the list.
        Nas.click(activity.shareList.getChildAt(1));
        Nas.click(latest().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("No shared folders saved yet.", text(activity.shareList, 0));
        assertNotNull(activity.getSharedPreferences("nas", Context.MODE_PRIVATE).getString("profiles_unreadable", null));
        // The encrypted data moves from the profiles key to profiles_unreadable, and the add form
        // then opens.
        assertNull(activity.getSharedPreferences("nas", Context.MODE_PRIVATE).getString("profiles", null));
        assertEquals("Add shared folder", shadowOf(latest()).getTitle().toString());
    }
}
