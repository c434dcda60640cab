package app.actions;

/**
 * Guard flags used by CommandTask kind 0. They are read and written there only under this object's
 * monitor.
 */
public final class RunState {
        public boolean running;
        public boolean queued;
        public String text;
}
