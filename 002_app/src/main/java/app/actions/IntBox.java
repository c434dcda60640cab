/*
 * Immutable holder for a single int, set once by the constructor.
 */
package app.actions;

public final class IntBox {
    public final int value;

    public IntBox(int value) {
        this.value = value;
    }
}
