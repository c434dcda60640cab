package renritix;

import android.view.View;

import info.syvolix.steshmodifier.MainActivity;

/**
 * Mode 0 expects a MainActivity as target; any other mode expects a Runnable and runs it on the
 * click thread.
 */
public final class DelegatingClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;

    public DelegatingClickListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override public void onClick(View view) {
        Object target = this.target;
        switch (mode) {
            case 0: {
                MainActivity self = (MainActivity) target;
                // The report is gathered only once the audit view exists.
                if (self.auditText != null) self.executor.execute(new MainActionTask(self, 0));
                return;
            }
            default:
                ((Runnable) target).run();
                return;
        }
    }
}
