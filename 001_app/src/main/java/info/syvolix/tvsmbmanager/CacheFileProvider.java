/*
 * Serves NAS files as read-only content streams. streamUri stores a CacheSession under a random
 * UUID token in the static SESSIONS map, posts a TaskRunnable for that token with a 30-minute
 * delay, and puts the token in the returned URI. openFile checks pairing, resolves the token,
 * opens an SmbStreamReader and returns a proxy descriptor whose reads SmbProxyCallback serves on a
 * dedicated handler thread. query and getType answer from the same session. A session leaves the
 * map when resolve finds it expired, or when removeIdleSession finds no open readers.
 */
package info.syvolix.tvsmbmanager;

import app.nas.CacheSession;
import app.nas.PairingAuthorizer;
import app.nas.SmbEntry;
import app.nas.SmbFileOps;
import app.nas.SmbProfile;
import app.nas.SmbProxyCallback;
import app.nas.SmbStreamReader;
import app.nas.TaskRunnable;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.storage.StorageManager;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.FileNotFoundException;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class CacheFileProvider extends ContentProvider {
    /**
     * Keyed by the token in the URI path; static, so streamUri, expireSession and every provider
     * instance share it.
     */
    public static final ConcurrentHashMap<String, CacheSession> SESSIONS = new ConcurrentHashMap<>();
    private static final String AUTHORITY = "info.syvolix.rtg2smbclient.files";
    private static final long SESSION_TTL_MS = 30 * 60_000L;
    public static final Handler CLEANUP = new Handler(Looper.getMainLooper());
    private static Handler callbackHandler;
    /**
     * Every proxy callback runs on this one background looper, so reads from all open streams are
     * handled one at a time.
     */
    @Override public boolean onCreate() { HandlerThread thread = new HandlerThread("smb-stream-proxy"); thread.start(); callbackHandler = new Handler(thread.getLooper()); return true; }
    /**
     * An unknown or expired token falls back to the generic binary type instead of failing.
     */
    @Override public String getType(Uri uri) { try { return resolve(uri).mimeType; } catch (FileNotFoundException error) { return "application/octet-stream"; } }
    @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException { return openFile(uri, mode, null); }
    @Override public ParcelFileDescriptor openFile(Uri uri, String mode, CancellationSignal signal) throws FileNotFoundException {
        // Any mode other than exactly "r", including "rw", is rejected.
        if (!"r".equals(mode)) throw new FileNotFoundException(getContext().getString(R.string.readonly_proxy_error));
        // The pairing check runs under the provider's own identity, not the caller's.
        long token = Binder.clearCallingIdentity();
        boolean authorized;
        try { authorized = PairingAuthorizer.isAuthorizedCached(getContext(), "nas.stream"); }
        finally { Binder.restoreCallingIdentity(token); }
        if (!authorized) throw new FileNotFoundException(getContext().getString(R.string.pairing_required));
        CacheSession session = resolve(uri);
        SmbProxyCallback callback = null;
        try {
            SmbStreamReader reader = SmbFileOps.openReader(session.config, session.path);
            // The count goes up only after the reader opens, so a failed open leaves it unchanged.
            session.openCount.incrementAndGet();
            callback = new SmbProxyCallback(session, signal, reader);
            return getContext().getSystemService(StorageManager.class)
                    .openProxyFileDescriptor(ParcelFileDescriptor.MODE_READ_ONLY, callback, callbackHandler);
        } catch (Exception error) {
            // A reader that got no descriptor is released here: it closes and the count drops.
            if (callback != null) callback.onRelease();
            throw new FileNotFoundException(getContext().getString(R.string.stream_start_failed, error.getMessage()));
        }
    }
    @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
        // Returns one row holding the display name and size; an invalid or expired URI yields null
        // rather than an exception.
        try { CacheSession session = resolve(uri); MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}); cursor.addRow(new Object[]{session.name, session.size}); return cursor; }
        catch (FileNotFoundException error) { return null; }
    }
    @Override public Uri insert(Uri u, ContentValues v) { throw new UnsupportedOperationException(); }
    @Override public int delete(Uri u, String s, String[] a) { throw new UnsupportedOperationException(); }
    @Override public int update(Uri u, ContentValues v, String s, String[] a) { throw new UnsupportedOperationException(); }
    public static void expireSession(String id) { removeIdleSession(id); }
    private static void removeIdleSession(String id) {
        CacheSession session = SESSIONS.get(id);
        // The two-argument remove deletes only if the map still holds this same session, and only
        // when no descriptor is open; a session that is still being read stays.
        if (session != null && session.openCount.get() == 0) SESSIONS.remove(id, session);
    }
    private static String mimeFor(String name) {
        // Example: "Movie.MKV" gives "mkv"; a name with no dot gives "", which finds no type and
        // so yields application/octet-stream.
        int dot = name.lastIndexOf('.'); String extension = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return mime == null ? "application/octet-stream" : mime;
    }
    private CacheSession resolve(Uri uri) throws FileNotFoundException {
        // A valid path is stream/<token>/..., for example /stream/abc/movie.mkv; any segments
        // after the token are ignored here.
        if (uri.getPathSegments().size() < 2 || !"stream".equals(uri.getPathSegments().get(0))) throw new FileNotFoundException("Invalid stream URI");
        CacheSession session = SESSIONS.get(uri.getPathSegments().get(1));
        if (session == null || session.expiresAt < System.currentTimeMillis()) {
            // Expiry drops the session whatever its openCount, so every later lookup of that token
            // fails.
            if (session != null) SESSIONS.values().remove(session);
            throw new FileNotFoundException("Stream session expired");
        }
        return session;
    }
    public static Uri streamUri(SmbProfile profile, SmbEntry entry) {
        String token = UUID.randomUUID().toString();
        String mime = mimeFor(entry.name);
        // The session is stored before the URI is returned, so it can be opened at once; each call
        // makes a new token, even for the same entry.
        SESSIONS.put(token, new CacheSession(profile, entry, mime));
        CLEANUP.postDelayed(new TaskRunnable(token, 0), SESSION_TTL_MS);
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY).appendPath("stream")
                .appendPath(token).appendPath(entry.name).build();
    }
}
