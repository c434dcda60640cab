package app.actions;

import android.view.View;
import android.widget.Button;

public final class FocusHighlightListener implements View.OnFocusChangeListener {

    public final int mode;

    public FocusHighlightListener(int mode) {
        this.mode = mode;
    }

    @Override
    public void onFocusChange(View view, boolean focused) {
        switch (mode) {
            case 0: {
                view.setBackgroundColor(focused ? 0xFF28CFE0 : 0xFF243237);
                ((Button) view).setTextColor(focused ? 0xFF07191D : 0xFFFFFFFF);
                break;
            }
            case 1: {
                // A focused view grows to 1.05 over 90 ms and shrinks back to 1.0 on focus loss;
                // the animation runs asynchronously while the colors change at once.
                float factor = focused ? 1.05f : 1.0f;
                view.animate()
                    .scaleX(factor)
                    .scaleY(factor)
                    .setDuration(90)
                    .start();
                // Alpha is reset to fully opaque on every focus change in this mode.
                view.setAlpha(1.0f);
                view.setBackgroundColor(focused ? 0xFF28CFE0 : 0xFF243237);
                ((Button) view).setTextColor(focused ? 0xFF07191D : 0xFFFFFFFF);
                break;
            }
            default: {
                view.setBackgroundColor(focused ? 0xFF28CFE0 : 0xFF243237);
                ((Button) view).setTextColor(focused ? 0xFF07191D : 0xFFFFFFFF);
                break;
            }
        }
    }
}
