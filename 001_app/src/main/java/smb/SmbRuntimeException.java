/*
 * Unchecked exception built from either a message or a cause through BaseRuntimeException.
 */
package smb;

public final class SmbRuntimeException extends errors.BaseRuntimeException {
    public SmbRuntimeException(String message) {
        super(message);
    }

    public SmbRuntimeException(Throwable cause) {
        super(cause);
    }
}
