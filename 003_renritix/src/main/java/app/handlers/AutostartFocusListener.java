package app.handlers;

import android.view.View;
import android.widget.Button;

import info.syvolix.steshmodifier.AutostartActivity;

/**
 * Focus colours of an autostart row: the focused row is lit, and on leaving it the row goes back to
 * its selected or plain colours.
 */
public final class AutostartFocusListener implements View.OnFocusChangeListener {
    public final AutostartActivity activity;
    public final boolean selected;

    public AutostartFocusListener(AutostartActivity activity, boolean selected) {
        this.activity = activity;
        this.selected = selected;
    }

    @Override
    public void onFocusChange(View view, boolean focused) {
        view.setBackgroundColor(focused ? 0xFFFFFFFF : selected ? 0xFF28CFE0 : 0xFF243237);
        ((Button) view).setTextColor(focused || selected ? 0xFF07191D : 0xFFFFFFFF);
    }
}
