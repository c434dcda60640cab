package app.actions;

import android.view.View;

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
                task.run();
                break;
            default:
                task.run();
                break;
        }
    }
}
