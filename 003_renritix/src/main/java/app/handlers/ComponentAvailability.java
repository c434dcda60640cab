package app.handlers;

/**
 * Whether the autostart activity resolved, enabled, in an enabled app.
 */
public final class ComponentAvailability {
    public final boolean available;

    public ComponentAvailability(boolean available) {
        this.available = available;
    }
}
