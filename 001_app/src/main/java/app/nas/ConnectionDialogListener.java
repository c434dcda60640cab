/*
 * Wires the connection dialog's save button once the dialog is shown. AlertDialog.getButton only
 * returns the button after show, so attaching the listener in onShow is what lets
 * ProfileSaveListener take the click instead of the default positive-button handler, which would
 * dismiss the dialog.
 */
package app.nas;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import info.syvolix.tvsmbmanager.MainActivity;

public final class ConnectionDialogListener implements DialogInterface.OnShowListener {
    public final MainActivity activity;
    public final AlertDialog dialog;
    public final CheckBox guestCheckBox;
    public final EditText hostInput, portInput, userInput, passwordInput, domainInput, pathInput;
    public final Spinner protocolSpinner;
    public ConnectionDialogListener(AlertDialog dialog, CheckBox guestCheckBox, EditText hostInput,
                             EditText portInput, EditText userInput, EditText passwordInput,
                             EditText domainInput, EditText pathInput, Spinner protocolSpinner,
                             MainActivity activity) {
        this.activity = activity;
        this.dialog = dialog; this.hostInput = hostInput; this.portInput = portInput;
        this.userInput = userInput; this.protocolSpinner = protocolSpinner;
        this.guestCheckBox = guestCheckBox; this.passwordInput = passwordInput;
        this.domainInput = domainInput; this.pathInput = pathInput;
    }
    @Override
    public void onShow(DialogInterface ignored) {
        View save = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Arguments go in ProfileSaveListener's own order, which differs from this constructor's
        // (user before domain, port near the end). A swapped EditText would still compile but save
        // the wrong field.
        save.setOnClickListener(new ProfileSaveListener(
            dialog, guestCheckBox, hostInput, userInput, domainInput,
            passwordInput, pathInput, portInput, protocolSpinner, activity));
    }
}
