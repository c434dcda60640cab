/*
 * Holds one immutable flag telling whether a component is available.
 */
package app.actions;

public final class ComponentStatus {
    public final boolean available;

    public ComponentStatus(boolean available) {
        this.available = available;
    }
}
