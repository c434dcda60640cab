package app.handlers;

import android.content.ContextWrapper;

import info.syvolix.steshmodifier.MainActivity;

/**
 * Holds a context. Users cast the context to the concrete type they expect: the remote-button card
 * runs it as its Task with a MainActivity, the key watcher holds the overlay service in it.
 */
public final class MainActivityWorker implements Task {
    public final ContextWrapper context;

    public MainActivityWorker(ContextWrapper context) {
        this.context = context;
    }

    /**
     * Opens the remote-button settings on the UI thread and reports success at once, like the other
     * UI-only cards.
     */
    @Override
    public final CommandResult run() {
        MainActivity activity = (MainActivity) context;
        activity.mainHandler.post(new MenuActionTask(activity, 3));
        return new CommandResult(0, 0, "");
    }
}
