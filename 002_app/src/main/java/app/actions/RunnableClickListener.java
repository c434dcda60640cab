package app.actions;

import android.view.View;

import info.syvolix.g2modifier.PowerMenuActivity;
import info.syvolix.g2modifier.SetupActivity;

public final class RunnableClickListener implements View.OnClickListener {

    public final int mode;

    public final Runnable task;

    public RunnableClickListener(Runnable task, int mode) {
        this.mode = mode;
        this.task = task;
    }

    @Override
    public void onClick(View view) {
        Runnable task = this.task;
        switch (mode) {
            case 0:
                int logger = PowerMenuActivity.DEFAULT_FLAG;
                task.run();
                break;
            default:
                int traceMode = SetupActivity.DEFAULT_FLAGS;
                task.run();
                break;
        }
    }
}
