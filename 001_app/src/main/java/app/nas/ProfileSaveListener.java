package app.nas;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import info.syvolix.tvsmbmanager.MainActivity;
import info.syvolix.tvsmbmanager.R;

/**
 * Click handler for the add-share dialog's positive button. Every field is read at the moment of
 * the click, not when the listener is built.
 */
public final class ProfileSaveListener implements View.OnClickListener {
    public final MainActivity activity;
    public final EditText hostField;
    public final EditText userField;
    public final EditText domainField;
    public final Spinner typeSpinner;
    public final CheckBox anonymousCheck;
    public final EditText passwordField;
    public final EditText sharePathField;
    public final EditText portField;
    public final AlertDialog dialog;

    public ProfileSaveListener(AlertDialog dialog, CheckBox anonymousCheck,
                        EditText hostField, EditText userField,
                        EditText domainField, EditText passwordField,
                        EditText sharePathField, EditText portField,
                        Spinner typeSpinner, MainActivity activity) {
        this.activity = activity;
        this.hostField = hostField;
        this.userField = userField;
        this.domainField = domainField;
        this.typeSpinner = typeSpinner;
        this.anonymousCheck = anonymousCheck;
        this.passwordField = passwordField;
        this.sharePathField = sharePathField;
        this.portField = portField;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Both required fields must be filled; the profile is then tested and saved off the UI thread.
        if (!hostField.getText().toString().trim().isEmpty()
                && !userField.getText().toString().trim().isEmpty()) {
            // Host, port, domain and user are trimmed. Password and share path are stored exactly
            // as typed. The form has no name field, so the name stays empty; a given port rides
            // on the host ("host:port") into the URL.
            String port = portField.getText().toString().trim();
            SmbProfile profile = new SmbProfile("",
                    hostField.getText().toString().trim() + (port.isEmpty() ? "" : ":" + port),
                    sharePathField.getText().toString(),
                    typeSpinner.getSelectedItem().toString(), anonymousCheck.isChecked(),
                    domainField.getText().toString().trim(), userField.getText().toString().trim(),
                    passwordField.getText().toString());
            // Disabling the button blocks a second submit while the task runs. SaveProfileTask
            // re-enables it only on failure.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(R.string.testing);
            activity.executor.execute(new SaveProfileTask(activity, profile, dialog));
            return;
        }
        // Reached when host or user is blank after trimming. Nothing is saved and the button is
        // left as it was.
        activity.showMessage(activity.getString(R.string.host_user_required));
    }
}
