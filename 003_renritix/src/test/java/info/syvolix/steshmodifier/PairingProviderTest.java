/*
 * Calls the pairing provider's authorize and execute methods directly with request bundles. Each
 * test varies one of the calling uid, its package, the signer answer, the device state or the
 * request fields, then checks the refusal reason or that the grant passes
 * PairingAuthorizer.isResponseValid. setUp puts every check in its passing state, so each test
 * breaks just one of them. The TrustedSigner shadow stands in for the provider's signer check by
 * returning the static signerTrusted flag, and the last test calls the real check past it.
 */
package info.syvolix.steshmodifier;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Bundle;

import app.nas.PairingAuthorizer;

import java.security.SecureRandom;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pairing provider's caller, device and request checks, and a grant 001's PairingAuthorizer accepts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PairingProviderTest.TrustedSigner.class, instrumentedPackages = "info.syvolix.steshmodifier.PairingProvider")
public class PairingProviderTest {
    /**
     * An app-range uid, set as the Binder caller and mapped to the client package in setUp.
     */
    static final int CLIENT_UID = 10123;
    /**
     * Static because the shadow method is static; setUp resets it to true before each test.
     */
    static boolean signerTrusted;
    PairingProvider provider;

    /** Answers the client's signer check (its single signer's SHA-256 is the pinned one) in test code only. */
    @Implements(PairingProvider.class)
    public static class TrustedSigner {
        @Implementation
        public static boolean isSignatureTrusted(PackageManager packageManager) {
            // Tests flip this flag to choose the signer result without installing a signed
            // package.
            return signerTrusted;
        }
    }

    @Before
    public void setUp() {
        Box.supported();
        signerTrusted = true;
        // The provider takes its caller from Binder, so the uid set here is the one it checks.
        ShadowBinder.setCallingUid(CLIENT_UID);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackagesForUid(CLIENT_UID, "info.syvolix.rtg2smbclient");
        // The provider is registered only after the caller is set up, so every call sees that
        // caller.
        provider = Robolectric.setupContentProvider(PairingProvider.class, "info.syvolix.steshmodifier.pairing");
    }

    Bundle request(byte[] nonce, long timestamp) {
        Bundle request = new Bundle();
        // Contract version 1 and the nas.stream operation form the base request; only the nonce
        // and timestamp vary between tests.
        request.putInt("contractVersion", 1);
        request.putString("operation", "nas.stream");
        request.putByteArray("nonce", nonce);
        request.putLong("timestamp", timestamp);
        return provider.call("authorize", null, request);
    }

    /** The provider's clock: Robolectric's, as PairingProvider is instrumented for the signer shadow. */
    static long now() {
        return ShadowSystem.currentTimeMillis();
    }

    static byte[] nonce() {
        byte[] nonce = new byte[32];
        // 32 random bytes is the length the provider accepts; a 16-byte nonce is refused below.
        new SecureRandom().nextBytes(nonce);
        return nonce;
    }

    @Test
    public void freshRequestGetsAGrantThatTheClientAccepts() {
        byte[] nonce = nonce();
        long now = now();
        Bundle grant = request(nonce, now);
        // The client check gets the same nonce and time that the request used, so the grant must
        // match them.
        assertTrue(grant.toString(), PairingAuthorizer.isResponseValid(grant, nonce, now));
    }

    @Test
    public void otherCallersAreRefusedWithTheirReason() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackagesForUid(CLIENT_UID, "com.example.other");
        // The uid is right, but the package mapped to it is another one.
        assertEquals("Untrusted caller", request(nonce(), now()).getString("reason"));
        // Uid 2000, the shell user, has no package mapped here and is refused as well.
        ShadowBinder.setCallingUid(2000);
        assertEquals("Untrusted caller", request(nonce(), now()).getString("reason"));
        ShadowBinder.setCallingUid(CLIENT_UID);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackagesForUid(CLIENT_UID, "info.syvolix.rtg2smbclient");
        signerTrusted = false;
        assertEquals("Untrusted caller", request(nonce(), now()).getString("reason"));
        signerTrusted = true;
        // With the caller fully trusted again, a failing device gate gives its own, different
        // reason.
        Box.productionSigned = false;
        assertEquals("Unsupported device or modifier signature", request(nonce(), now()).getString("reason"));
    }

    @Test
    public void staleTimestampAndShortNonceAreRefused() {
        // A timestamp 31 seconds old already falls outside the accepted window.
        assertEquals("Expired request", request(nonce(), now() - 31000L).getString("reason"));
        assertEquals("Invalid nonce", request(new byte[16], now()).getString("reason"));
    }

    @Test
    public void sessionIsUsedOnceAndTheServerOperationNeedsRoot() {
        Bundle request = new Bundle();
        request.putInt("contractVersion", 1);
        request.putString("operation", "server.start");
        request.putByteArray("nonce", nonce());
        request.putLong("timestamp", now());
        Bundle grant = provider.call("authorize", null, request);
        // The grant's session and capability are copied into the same bundle for execute.
        request.putString("session", grant.getString("session"));
        request.putByteArray("capability", grant.getByteArray("capability"));
        // The first execute gets the operation's own refusal, since root is absent under
        // Robolectric.
        assertTrue(provider.call("execute", null, request).getString("reason").contains("requires root"));
        // Replaying the session fails even though its first use was refused, so a session is spent
        // on its first use.
        assertEquals("Expired or consumed session", provider.call("execute", null, request).getString("reason"));
    }

    @Test
    public void signerWithAnotherDigestIsNotTrusted() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "info.syvolix.rtg2smbclient";
        info.signingInfo = new SigningInfo();
        // A three-byte signature whose SHA-256 differs from the pinned digest.
        shadowOf(info.signingInfo).setSignatures(new Signature[] {new Signature(new byte[] {1, 2, 3})});
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        // Installing the package lets the real check read this signing info.
        shadowOf(packageManager).installPackage(info);
        // the provider's own check, past the test shadow
        assertFalse(Shadow.directlyOn(PairingProvider.class, "isSignatureTrusted", ClassParameter.from(PackageManager.class, packageManager)));
    }
}
