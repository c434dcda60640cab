package app.handlers;

/**
 * The saved autostart choice: ok when one is set, message the component key and detail its package.
 */
public final class ResultMessage {
    public final boolean ok;
    public final String message;
    public final String detail;

    public ResultMessage(boolean ok, String message, String detail) {
        this.ok = ok;
        this.message = message;
        this.detail = detail;
    }
}
