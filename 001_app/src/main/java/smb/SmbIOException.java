/*
 * IOException subtype with the four standard constructor forms, so callers can attach a message, a
 * cause, both or neither.
 */
package smb;

import java.io.IOException;

public class SmbIOException extends IOException {
    public SmbIOException() {
    }

    public SmbIOException(String message) {
        super(message);
    }

    public SmbIOException(String message, Throwable cause) {
        super(message, cause);
    }

    public SmbIOException(Throwable cause) {
        super(cause);
    }
}
