/*
 * Click handler that disables its button and queues a ShellActionTask on the MainActivity's
 * executor, passing along the button, activity, label and ContextHolder. Nothing here re-enables
 * the button, so repeated presses cannot queue duplicate tasks while it stays disabled.
 */
package renritix;

import android.view.View;
import android.widget.Button;

import info.syvolix.steshmodifier.MainActivity;

public final class MainButtonListener implements View.OnClickListener {
    public final MainActivity activity;
    public final String label;
    public final Button button;
    public final ContextHolder holder;

    public MainButtonListener(Button button, MainActivity activity, String label, ContextHolder holder) {
        this.activity = activity;
        this.label = label;
        this.button = button;
        this.holder = holder;
    }

    @Override public void onClick(View view) {
        MainActivity activity = this.activity;
        Button button = this.button;
        button.setEnabled(false);
        activity.executor.execute(new ShellActionTask(button, activity, label, holder));
    }
}
