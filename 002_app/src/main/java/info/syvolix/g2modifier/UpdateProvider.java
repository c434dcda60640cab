/*
 * A content provider that exposes files in the app cache's updates directory under content URIs
 * built from the file name. openFile serves them read-only, query reports a one-row name and size,
 * and insert, delete and update are refused.
 */
package info.syvolix.g2modifier;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves the downloaded update APKs (cache/updates) read-only to the system installer.
 */
public final class UpdateProvider extends ContentProvider {
    public static final String AUTHORITY = "info.syvolix.g2modifier.updates";

    /**
     * The URI carries only the file name; fileFor and query resolve it inside cache/updates, so
     * the APK must be placed there first.
     */
    public static Uri uriFor(Context context, File apk) {
        return new Uri.Builder().scheme("content").authority(AUTHORITY).appendPath(apk.getName()).build();
    }

    public File fileFor(Uri uri) throws FileNotFoundException {
        File file = new File(new File(getContext().getCacheDir(), "updates"), uri.getLastPathSegment());
        // A missing file or a directory raises FileNotFoundException, which openFile passes to its
        // caller.
        if (!file.isFile()) throw new FileNotFoundException(uri.toString());
        return file;
    }

    @Override public boolean onCreate() {
        return true;
    }

    @Override public String getType(Uri uri) {
        return "application/vnd.android.package-archive";
    }

    @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only mode "r" is accepted; "w" or "rw" fails before any file is opened.
        if (!"r".equals(mode)) throw new FileNotFoundException("Read-only");
        return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = new File(new File(getContext().getCacheDir(), "updates"), uri.getLastPathSegment());
        // The projection is ignored: the cursor always has the display-name and size columns.
        MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, 1);
        // File.length returns 0 for a missing file, so the row then reports size 0.
        cursor.addRow(new Object[] {file.getName(), file.length()});
        return cursor;
    }

    @Override public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
