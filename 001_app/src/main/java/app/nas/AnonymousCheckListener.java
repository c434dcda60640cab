/*
 * Disables the user, password and port fields while the anonymous box is checked and enables them
 * again when it is unchecked, so all three always take the opposite of the box's state.
 */
package app.nas;

import android.widget.CompoundButton;
import android.widget.EditText;

public final class AnonymousCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final EditText userField;
    public final EditText passwordField;
    public final EditText portField;

    public AnonymousCheckListener(EditText userField, EditText passwordField,
                           EditText portField) {
        this.userField = userField;
        this.passwordField = passwordField;
        this.portField = portField;
    }

    @Override
    public final void onCheckedChanged(CompoundButton view, boolean checked) {
        // Checked means anonymous access, so credentials and port become read-only.
        boolean enabled = !checked;
        userField.setEnabled(enabled);
        passwordField.setEnabled(enabled);
        portField.setEnabled(enabled);
    }
}
