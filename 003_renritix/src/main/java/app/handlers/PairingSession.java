package app.handlers;

/**
 * One grant of the pairing provider: the caller's uid, the operation it was granted for, when it
 * expires (wall-clock millis) and its capability bytes.
 */
public final class PairingSession {
    public final int uid;
    public final String operation;
    public final long expiry;
    public final byte[] capability;

    public PairingSession(int uid, String operation, long expiry, byte[] capability) {
        this.uid = uid;
        this.operation = operation;
        this.expiry = expiry;
        this.capability = capability;
    }
}
