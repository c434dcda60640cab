/*
 * Recolours a Button as it gains or loses focus, and every mode does so. Any mode other than 0
 * also animates a 5% scale-up on focus and a return to normal size on blur. The view passed in
 * must be a Button, since its text colour is set through a cast.
 */
package app.handlers;

import android.view.View;
import android.widget.Button;

public final class FocusHighlightListener implements View.OnFocusChangeListener {
    public final int mode;

    public FocusHighlightListener(int mode) {
        this.mode = mode;
    }

    @Override public void onFocusChange(View view, boolean focused) {
        switch (mode) {
            case 0:
                view.setBackgroundColor(focused ? 0xFF28CFE0 : 0xFF243237);
                ((Button) view).setTextColor(focused ? 0xFF07191D : 0xFFFFFFFF);
                return;
            default:
                // Slightly enlarge the focused button.
                view.animate().scaleX(focused ? 1.05f : 1f).scaleY(focused ? 1.05f : 1f)
                        .setDuration(90).start();
                // Alpha is reset to fully opaque on every focus change, gained or lost.
                view.setAlpha(1f);
                view.setBackgroundColor(focused ? 0xFF28CFE0 : 0xFF243237);
                ((Button) view).setTextColor(focused ? 0xFF07191D : 0xFFFFFFFF);
                return;
        }
    }
}
