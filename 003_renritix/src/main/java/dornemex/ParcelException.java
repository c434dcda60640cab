/*
 * Unchecked exception carrying either a message or an underlying cause.
 */
package dornemex;

public final class ParcelException extends RuntimeException {
    public ParcelException(String message) {
        super(message);
    }

    public ParcelException(Throwable cause) {
        super(cause);
    }
}
