/*
 * Handles the browser's two navigation buttons: mode 0 goes up one directory, or closes the
 * browser at the root, and any other mode asks for a new folder name and hands the EditText to
 * DialogConfirmListener mode 2.
 */
package app.nas;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import info.syvolix.tvsmbmanager.NasBrowserActivity;
import info.syvolix.tvsmbmanager.R;

public final class NavigationClickListener implements View.OnClickListener {
    public final int mode;
    public final NasBrowserActivity browser;

    public NavigationClickListener(NasBrowserActivity browser, int mode) {
        this.mode = mode;
        this.browser = browser;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                if (browser.currentPath.isEmpty()) {
                    browser.finish();
                } else {
                    // Go up one directory level
                    String path = browser.currentPath.replaceAll("/+$", "");
                    int slash = path.lastIndexOf('/');
                    browser.currentPath = slash >= 0 ? path.substring(0, slash + 1) : "";
                    browser.refresh();
                }
                break;
            default:
                EditText input = new EditText(browser);
                input.setHint(R.string.folder_name_hint);
                // Single-line input keeps Enter from putting a newline into the name.
                input.setSingleLine(true);
                new AlertDialog.Builder(browser).setTitle(R.string.new_folder).setView(input)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.create, new DialogConfirmListener(browser, input, 2)).show();
                break;
        }
    }
}
