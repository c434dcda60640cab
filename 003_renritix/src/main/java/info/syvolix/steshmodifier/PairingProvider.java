/*
 * Exposes call() with a two-step handshake for one fixed client package. authorize checks the
 * caller's uid, package and signing certificate, the device, the contract version, operation,
 * nonce and timestamp, then stores a short-lived session under a random token and returns that
 * token with a random capability. execute removes the token from the map on first use and requires
 * the same uid and operation, a matching capability and an unexpired session. The query, insert,
 * update, delete and getType entry points throw.
 */
package info.syvolix.steshmodifier;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import app.handlers.SystemTweaks;
import app.handlers.PairingSession;

public final class PairingProvider extends ContentProvider {
    static {
        Pattern.compile("^[A-Za-z][A-Za-z0-9._-]{2,31}$");
        "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789".getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * One shared generator for session tokens and capabilities.
     */
    public static final SecureRandom secureRandom = new SecureRandom();
    /**
     * authorize accepts these; sessionOperations is a subset, so a session for e.g. "ui.main" can
     * be issued but execute rejects it as an invalid grant.
     */
    public static final HashSet<String> allowedOperations = new HashSet<>(Arrays.asList(
            "ui.main",
            "nas.browse",
            "nas.stream",
            "documents.roots",
            "documents.read",
            "documents.write",
            "boot.reconnect",
            "server.start",
            "server.stop",
            "server.status",
            "credentials.status",
            "credentials.reveal",
            "credentials.set",
            "credentials.rotate",
            "guest.set"
    ));
    public static final HashSet<String> sessionOperations = new HashSet<>(Arrays.asList(
            "server.start",
            "server.stop",
            "server.status",
            "credentials.status",
            "credentials.reveal",
            "credentials.set",
            "credentials.rotate",
            "guest.set"
    ));
    /**
     * Sessions keyed by token; concurrent because binder calls can arrive on several threads at
     * once.
     */
    public final ConcurrentHashMap<String, PairingSession> sessions = new ConcurrentHashMap<>();

    /**
     * No setup needed; the context is fetched later through requireContext.
     */
    @Override public boolean onCreate() { return true; }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if ("authorize".equals(method)) return authorize(extras);
        if ("execute".equals(method)) return execute(extras);
        return reject("Unsupported method");
    }

    private Bundle authorize(Bundle extras) {
        // Inside call() this is the remote caller's uid, not this process's.
        int caller = Binder.getCallingUid();
        String callerPackage = validateCaller(caller);
        if (callerPackage == null) return reject("Untrusted caller");
        Context context = requireContext();
        if (!SystemTweaks.isSupportedDevice(context)) {
            return reject("Unsupported device or modifier signature");
        }
        // A missing contractVersion reads as 0 and is rejected like any version other than 1.
        if (extras == null || extras.getInt("contractVersion", 0) != 1) return reject("Unsupported contract");
        String operation = extras.getString("operation", "");
        byte[] nonce = extras.getByteArray("nonce");
        long requestedExpiry = extras.getLong("timestamp", 0L);
        long now = System.currentTimeMillis();
        if (!allowedOperations.contains(operation)) return reject("Unsupported operation");
        if (nonce == null || nonce.length != 32) return reject("Invalid nonce");
        // Accepts timestamps within 30 s either side of now; e.g. now 100000 with timestamp 75000
        // differs by 25000 and passes, 60000 differs by 40000 and fails.
        if (Math.abs(now - requestedExpiry) > 30_000L) return reject("Expired request");
        byte[] rawToken = new byte[24];
        secureRandom.nextBytes(rawToken);
        // 24 random bytes encode to 32 URL-safe Base64 characters with no padding or newline.
        String token = Base64.encodeToString(rawToken, Base64.URL_SAFE | Base64.NO_WRAP);
        // Expiry is the earlier of timestamp+30 s and now+30 s; e.g. timestamp 75000 and now
        // 100000 give 105000.
        long expiry = Math.min(requestedExpiry + 30_000L, now + 30_000L);
        byte[] capability = new byte[32];
        secureRandom.nextBytes(capability);
        byte[] installIdHash;
        try {
            // Depends only on a fixed prefix and this package's name, so every call in one install
            // returns the same hash.
            installIdHash = MessageDigest.getInstance("SHA-256").digest(
                    ("EXAMPLECO-RTG2-NOROOT:" + context.getPackageName()).getBytes(StandardCharsets.UTF_8));
        } catch (Exception exception) {
            // SHA-256 is always available on Android, so a failure here is rethrown unchecked.
            throw new IllegalStateException(exception);
        }
        // Drop sessions that have already expired
        for (String key : sessions.keySet()) {
            PairingSession current = sessions.get(key);
            // Two-argument remove drops the entry only if it still maps to the same session, so a
            // concurrent replacement survives.
            if (current != null && current.expiry < now) sessions.remove(key, current);
        }
        sessions.put(token, new PairingSession(caller, operation, expiry, capability));
        Bundle response = new Bundle();
        response.putBoolean("allowed", true);
        response.putInt("contractVersion", 1);
        // Echoes the caller's nonce so it can match this reply to its request.
        response.putByteArray("nonce", nonce);
        response.putLong("expiry", expiry);
        response.putInt("moduleVersion", 135);
        response.putByteArray("installIdHash", installIdHash);
        response.putString("session", token);
        response.putByteArray("capability", capability);
        return response;
    }

    private Bundle execute(Bundle extras) {
        int caller = Binder.getCallingUid();
        if (validateCaller(caller) == null) return reject("Untrusted caller");
        if (extras == null || extras.getInt("contractVersion", 0) != 1) return reject("Unsupported contract");
        String operation = extras.getString("operation", "");
        String token = extras.getString("session", "");
        byte[] capability = extras.getByteArray("capability");
        if (!sessionOperations.contains(operation) || token.isEmpty() || capability == null || capability.length != 32) {
            return reject("Invalid operation grant");
        }
        // A session can be used only once
        PairingSession session = sessions.remove(token);
        long now = System.currentTimeMillis();
        if (session == null || session.uid != caller || session.expiry < now || !operation.equals(session.operation)
                || !MessageDigest.isEqual(session.capability, capability)) {
            return reject("Expired or consumed session");
        }
        Context context = requireContext();
        // The device check is repeated at execute time, not just at authorize.
        if (!SystemTweaks.isSupportedDevice(context)) return reject("Pairing contract lost");
        return reject("RT-G2 no-root: SMB/CIFS client is available; local SMB server on port 445 requires root or firmware support");
    }

    /**
     * Rejects uids at or below 2000, which covers system uids and the shell, uids shared by
     * several packages, and any package other than the fixed client. Any exception gives null, and
     * only its class name is logged.
     */
    private String validateCaller(int caller) {
        try {
            if (caller <= 2000) return null;
            Context context = requireContext();
            PackageManager packageManager = context.getPackageManager();
            String[] packages = packageManager.getPackagesForUid(caller);
            if (packages == null || packages.length != 1) return null;
            String callerPackage = packages[0];
            if (!"info.syvolix.rtg2smbclient".equals(callerPackage)) return null;
            return isSignatureTrusted(packageManager) ? callerPackage : null;
        } catch (Exception exception) {
            Log.w("ExamplecoPairing", "Caller validation exception: " + exception.getClass().getSimpleName());
            return null;
        }
    }

    /**
     * Looks up the client's signer by package name, requires exactly one current signer, hashes
     * its certificate with SHA-256 and compares the uppercase hex to a fixed digest.
     * NameNotFoundException propagates to validateCaller.
     */
    public static boolean isSignatureTrusted(PackageManager packageManager) throws PackageManager.NameNotFoundException {
        Signature[] signatures;
        SigningInfo signingInfo = packageManager.getPackageInfo("info.syvolix.rtg2smbclient",
                PackageManager.GET_SIGNING_CERTIFICATES).signingInfo;
        signatures = signingInfo == null ? null : signingInfo.getApkContentsSigners();
        if (signatures == null || signatures.length != 1) return false;
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("SHA-256").digest(signatures[0].toByteArray());
        } catch (Exception exception) {
            throw new IllegalStateException(exception);
        }
        StringBuilder hex = new StringBuilder(digest.length * 2);
        // Masking with 0xff avoids sign extension, so each byte prints as two digits; e.g. byte -1
        // becomes "FF".
        for (byte item : digest) hex.append(String.format(java.util.Locale.US, "%02X", item & 0xff));
        return "A4B666B45CF1A747297B0E9F9D51772F040FD0B7180FABCE60CACF9115875C8E".equals(hex.toString());
    }

    /**
     * Every refusal is logged and replied to as allowed=false with the reason text.
     */
    public static Bundle reject(String reason) {
        Log.w("ExamplecoPairing", "Pairing rejected: " + reason);
        Bundle response = new Bundle();
        response.putBoolean("allowed", false);
        response.putString("reason", reason);
        return response;
    }

    /**
     * Only call() is supported; each data entry point throws UnsupportedOperationException.
     */
    @Override public String getType(Uri uri) { throw new UnsupportedOperationException(); }
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        throw new UnsupportedOperationException();
    }
    @Override public Uri insert(Uri uri, ContentValues values) { throw new UnsupportedOperationException(); }
    @Override public int delete(Uri uri, String selection, String[] selectionArgs) { throw new UnsupportedOperationException(); }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { throw new UnsupportedOperationException(); }
}
