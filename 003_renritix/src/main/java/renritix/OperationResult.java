/*
 * Immutable outcome holding an integer code, a kind and a message; note that the constructor takes
 * code before kind. Kind 1 keeps the message exactly as given, and any other kind trims it and
 * turns null into an empty string. isSuccess is true exactly when code is 0, whatever the kind.
 */
package renritix;

public final class OperationResult {
    public final int kind;
    public final int code;
    public final String message;

    public OperationResult(int code, int kind, String message) {
        this.kind = kind;
        switch (kind) {
            case 1:
                this.code = code;
                this.message = message;
                break;
            default:
                this.code = code;
                this.message = message == null ? "" : message.trim();
                break;
        }
    }

    public boolean isSuccess() {
        switch (kind) {
            case 0:
                return code == 0;
            default:
                return code == 0;
        }
    }
}
