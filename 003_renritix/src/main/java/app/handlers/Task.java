package app.handlers;

/**
 * The work behind a main-screen card. It runs on the activity's executor, off the UI thread.
 */
public interface Task {
    CommandResult run();
}
