/*
 * Checks isResponseValid on a response built to pass, then on copies each changed in one field and
 * each expected to fail.
 */
package info.syvolix.tvsmbmanager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import app.nas.PairingAuthorizer;

import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PairingAuthorizerTest {
    private static final long NOW = 1_000_000L;
    /**
     * Setting the first byte makes NONCE differ from a fresh zeroed array, which the nonce case
     * uses as a mismatching nonce.
     */
    private static final byte[] NONCE = new byte[32];
    static { NONCE[0] = 7; }

    /**
     * Builds the passing response for NONCE at NOW, applies one change and validates it. The
     * response holds a clone, so a change cannot alter NONCE.
     */
    private static boolean valid(Consumer<Bundle> change) {
        Bundle response = new Bundle();
        response.putBoolean("allowed", true);
        response.putByteArray("nonce", NONCE.clone());
        response.putLong("expiry", NOW + 30_000L);
        response.putInt("contractVersion", 1);
        response.putInt("moduleVersion", 135);
        response.putString("session", "s");
        response.putByteArray("capability", new byte[32]);
        response.putByteArray("installIdHash", new byte[32]);
        change.accept(response);
        return PairingAuthorizer.isResponseValid(response, NONCE, NOW);
    }

    @Test
    public void responseRules() {
        assertTrue(valid(r -> { }));
        assertFalse(PairingAuthorizer.isResponseValid(null, NONCE, NOW));
        assertFalse(valid(r -> r.putBoolean("allowed", false)));
        assertFalse(valid(r -> r.putByteArray("nonce", new byte[32])));
        // The expiry must lie after NOW and at most 30 seconds ahead: NOW fails, NOW + 30000
        // passes, and NOW + 30001 fails.
        assertFalse(valid(r -> r.putLong("expiry", NOW)));
        assertFalse(valid(r -> r.putLong("expiry", NOW + 30_001L)));
        assertFalse(valid(r -> r.putInt("contractVersion", 2)));
        assertFalse(valid(r -> r.putInt("moduleVersion", 134)));
        assertFalse(valid(r -> r.putString("session", "")));
        assertFalse(valid(r -> r.putByteArray("capability", new byte[31])));
        assertFalse(valid(r -> r.remove("installIdHash")));
    }

}
