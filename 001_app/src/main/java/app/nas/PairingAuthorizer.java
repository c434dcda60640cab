/*
 * Asks another package's content provider whether an operation may run. authorize first checks
 * that both this app and the provider's package carry the single expected signing certificate. It
 * then sends a fresh random nonce and timestamp, and accepts only a reply that echoes the nonce
 * with an expiry inside a 30-second window. isAuthorizedCached wraps this with a 10-second grace
 * period held in the shared volatile authorizedUntil, which TaskRunnable zeroes to force a fresh
 * check.
 */
package app.nas;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;

import info.syvolix.tvsmbmanager.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Locale;

public abstract class PairingAuthorizer {
    public static final Uri pairingUri = Uri.parse("content://info.syvolix.steshmodifier.pairing");
    public static final SecureRandom random = new SecureRandom();
    /**
     * elapsedRealtime deadline in ms, where 0 means no cached approval; it is volatile so a reset
     * from a worker thread is seen by other threads.
     */
    public static volatile long authorizedUntil;

    public static ErrorResponse authorize(Context context, String operation) {
        try {
            PackageManager pm = context.getPackageManager();
            // The provider is only looked up when this app's own signature matches, so an app
            // signed with a different key never reaches the call.
            boolean trusted = isSignatureTrusted(pm, context.getPackageName());
            ProviderInfo provider = trusted
                ? pm.resolveContentProvider("info.syvolix.steshmodifier.pairing",
                    PackageManager.MATCH_DISABLED_COMPONENTS)
                : null;
            // The provider must be exported and belong to the expected package, and that package
            // must pass the same signature check.
            boolean providerTrusted = provider != null && provider.exported
                && "info.syvolix.steshmodifier".equals(provider.packageName)
                && isSignatureTrusted(pm, "info.syvolix.steshmodifier");
            if (!providerTrusted)
                return new ErrorResponse(context.getString(R.string.pairing_provider_untrusted), false);
            byte[] nonce = new byte[32];
            random.nextBytes(nonce);
            long requestTime = System.currentTimeMillis();
            Bundle request = new Bundle();
            request.putInt("contractVersion", 1);
            request.putString("operation", operation);
            request.putByteArray("nonce", nonce);
            request.putLong("timestamp", requestTime);
            Bundle response = context.getContentResolver().call(pairingUri, "authorize", null, request);
            // On rejection, the provider's own reason string is shown when present, else a generic
            // denied message.
            if (!isResponseValid(response, nonce, requestTime)) {
                String message = response == null ? context.getString(R.string.pairing_no_response)
                    : response.getString("reason", context.getString(R.string.pairing_denied));
                return new ErrorResponse(message, false);
            }
            // An empty message with allowed set to true signals success.
            return new ErrorResponse("", true);
        } catch (Exception e) {
            // Any exception, including NameNotFoundException when a package is not installed,
            // becomes a denial carrying the exception's class and message.
            return new ErrorResponse(e.getClass().getSimpleName() + ": " + e.getMessage(), false);
        }
    }

    public static boolean isSignatureTrusted(PackageManager pm, String packageName)
            throws PackageManager.NameNotFoundException, NoSuchAlgorithmException {
        PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
        Signature[] signers = info.signingInfo == null
            ? null : info.signingInfo.getApkContentsSigners();
        // Packages with no signing info or with more than one signer are refused outright.
        if (signers == null || signers.length != 1) return false;
        // The single signer certificate is hashed with SHA-256 and written as uppercase hex, two
        // characters per byte, for comparison with the pinned fingerprint.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(signers[0].toByteArray());
        StringBuilder hex = new StringBuilder(digest.length * 2);
        for (byte b : digest) hex.append(String.format(Locale.US, "%02X", b));
        return "A4B666B45CF1A747297B0E9F9D51772F040FD0B7180FABCE60CACF9115875C8E".equals(hex.toString());
    }

    public static boolean isAuthorizedCached(Context context, String operation) {
        if (SystemClock.elapsedRealtime() < authorizedUntil) return true;
        ErrorResponse result = authorize(context, operation);
        // Only approvals are cached; a denial leaves authorizedUntil unchanged, so the next call
        // asks the provider again.
        if (result.allowed) authorizedUntil = SystemClock.elapsedRealtime() + 10000L;
        return result.allowed;
    }

    public static boolean isResponseValid(Bundle response, byte[] nonce, long requestTime) {
        if (response == null || !response.getBoolean("allowed", false)) return false;
        if (!Arrays.equals(nonce, response.getByteArray("nonce"))) return false;
        long expiry = response.getLong("expiry", 0L);
        // Expiry must lie after the request time and at most 30 s later. For example, a request at
        // 1,000,000 accepts an expiry from 1,000,001 through 1,030,000.
        if (expiry <= requestTime || expiry > requestTime + 30000L) return false;
        if (response.getInt("contractVersion", 0) != 1) return false;
        if (response.getInt("moduleVersion", 0) < 135) return false;
        String session = response.getString("session");
        byte[] capability = response.getByteArray("capability");
        byte[] installId = response.getByteArray("installIdHash");
        // Session must be non-empty, and capability and installIdHash must each be exactly 32
        // bytes; their contents are not otherwise checked here.
        return session != null && !session.isEmpty() && capability != null && capability.length == 32
            && installId != null && installId.length == 32;
    }
}
