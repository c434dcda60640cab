/*
 * Carries mutable shared-secret, private-key and public-key byte arrays with a privacy flag.
 */
package bike;

public final class KemKeys extends KemValue {
    public byte[] sharedSecret;
    public byte[] privateKey;
    public byte[] publicKey;

    public KemKeys(boolean priv, Object value) {
        super(priv, value);
    }
}
