package app.handlers;

/**
 * The autostart decision: 1 DISABLED, 2 READY, 3 UNAVAILABLE, 4 ALREADY_LAUNCHED, 5 FORBIDDEN.
 */
public final class LaunchStatus {
    public final int state;

    public LaunchStatus(int state) {
        this.state = state;
    }
}
