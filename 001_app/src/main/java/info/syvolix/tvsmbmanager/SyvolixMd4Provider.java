package info.syvolix.tvsmbmanager;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.util.Locale;

/**
 * The MD4 MessageDigest that NTLM needs and the AES-CMAC Mac that SMB 3 signing needs, installed as
 * jcifs' crypto provider. Both are BouncyCastle's, which comes with jcifs-ng.
 */
public final class SyvolixMd4Provider extends Provider {
    /** The test suite of RFC 1320, appendix A.5: message, then its MD4 in hex. */
    private static final String[] KNOWN_ANSWERS = {
        "", "31d6cfe0d16ae931b73c59d7e0c089c0",
        "a", "bde52cb31de33e46245e05fbdbd6fb24",
        "abc", "a448017aaf21d8525fc10ae87aa6729d",
        "message digest", "d9130a8164549fe818874806e1c7014b",
        "abcdefghijklmnopqrstuvwxyz", "d79e1c308aa5bbcdeea8ed63df412da9",
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789", "043f8582f241db351ce627e153e7f0e4",
        "12345678901234567890123456789012345678901234567890123456789012345678901234567890", "e33b4ddc9c38f2199c3e7b164fcc0536",
    };

    public SyvolixMd4Provider() {
        super("SyvolixMD4", "1.0", "MD4 message digest for NTLM");
        put("MessageDigest.MD4", "org.bouncycastle.jcajce.provider.digest.MD4$Digest");
        put("Mac.AESCMAC", "org.bouncycastle.jcajce.provider.symmetric.AES$AESCMAC");
    }

    /** Throws when this provider's MD4 differs from any known answer of RFC 1320. */
    public void verifyKnownAnswer() throws NoSuchAlgorithmException {
        MessageDigest md4 = MessageDigest.getInstance("MD4", this);
        for (int i = 0; i < KNOWN_ANSWERS.length; i += 2) {
            byte[] digest = md4.digest(KNOWN_ANSWERS[i].getBytes(StandardCharsets.US_ASCII));
            String hex = String.format(Locale.ROOT, "%032x", new BigInteger(1, digest));
            if (!hex.equals(KNOWN_ANSWERS[i + 1]))
                throw new IllegalStateException("MD4 known answer mismatch for \"" + KNOWN_ANSWERS[i] + "\"");
        }
    }
}
