/*
 * Carries an exit code and a message. Mode 0, and any mode but 1, turns a null message into an
 * empty string and trims it; mode 1 keeps it as given. isSuccess() means code 0 in every mode.
 */
package app.handlers;

public final class CommandResult {
    public final int code;
    public final String message;
    public final int mode;

    public CommandResult(int exitCode, int mode, String message) {
        this.mode = mode;
        switch (mode) {
            case 1:
                this.code = exitCode;
                this.message = message;
                return;
            case 0:
            default:
                this.code = exitCode;
                this.message = message == null ? "" : message.trim();
        }
    }

    public final boolean isSuccess() {
        switch (mode) {
            case 0:
                return this.code == 0;
            case 1:
            default:
                return this.code == 0;
        }
    }
}
