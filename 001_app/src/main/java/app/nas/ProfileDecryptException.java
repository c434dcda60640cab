/*
 * Unchecked IllegalStateException subtype thrown by loadProfiles, carrying the underlying failure
 * as its cause.
 */
package app.nas;

public final class ProfileDecryptException extends IllegalStateException {
    public ProfileDecryptException(String message, Throwable cause) {
        super(message, cause);
    }
}
