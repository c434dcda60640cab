/*
 * Shared claim flags; ShellActionTask kind 0 locks on this object before changing them.
 */
package app.handlers;

public final class TaskState {
    public String token;
    public boolean pending;
    public boolean claimed;
}
