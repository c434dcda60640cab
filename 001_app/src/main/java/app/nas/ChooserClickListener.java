/*
 * Handles a pick in the "open with" list. The chosen index selects the ComponentKey at the same
 * position in targets, whose labels built the dialog, and a copy of the base view intent is
 * launched aimed at that component.
 */
package app.nas;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import info.syvolix.tvsmbmanager.NasBrowserActivity;

import java.util.ArrayList;

public final class ChooserClickListener implements DialogInterface.OnClickListener {
    public final NasBrowserActivity browser;
    public final ArrayList targets;
    public final Intent baseIntent;
    public final Uri fileUri;

    public ChooserClickListener(NasBrowserActivity browser, ArrayList targets, Intent baseIntent, Uri fileUri) {
        this.browser = browser;
        this.targets = targets;
        this.baseIntent = baseIntent;
        this.fileUri = fileUri;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final ComponentKey key = (ComponentKey) targets.get(which);
        Intent launch = new Intent(baseIntent).setComponent(key.component);
        try {
            // Read access to the file URI is granted to the chosen package before launch; if
            // granting or starting fails, the grant is withdrawn and the error is shown in the
            // browser.
            browser.grantUriPermission(key.component.getPackageName(), fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            browser.startActivity(launch);
        } catch (Exception e) {
            browser.revokeUriPermission(fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            browser.showError(e);
        }
    }
}
