package app.handlers;

import android.view.View;

import info.syvolix.steshmodifier.AutostartActivity;
import info.syvolix.steshmodifier.MainActivity;

/**
 * Mode 0 expects an AutostartActivity as target and turns autostart off, mode 1 expects a
 * MainActivity and refreshes its audit; any other mode expects a Runnable and runs it on the click
 * thread.
 */
public final class ActionDispatchListener implements View.OnClickListener {
    public final int mode;
    public final Object target;

    public ActionDispatchListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override public void onClick(View view) {
        switch (mode) {
            case 0: {
                AutostartActivity self = (AutostartActivity) target;
                SystemTweaks.saveAutostartConfig(self, null);
                self.finish();
                return;
            }
            case 1: {
                MainActivity self = (MainActivity) target;
                // The report is gathered only once the audit view exists.
                if (self.auditText != null) self.executor.execute(new MenuActionTask(self, 0));
                return;
            }
            default:
                ((Runnable) target).run();
                return;
        }
    }
}
