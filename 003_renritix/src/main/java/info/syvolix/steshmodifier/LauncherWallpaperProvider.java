/*
 * Serves the configured wallpaper file read-only through a content URI whose last path segment is
 * "current", and answers OpenableColumns metadata queries about it. Insert, delete and update
 * throw UnsupportedOperationException. The file is looked up through SystemTweaks.getWallpaperFile
 * on every request, so a replaced file is picked up without restarting the provider.
 */
package info.syvolix.steshmodifier;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.util.Log;

import app.handlers.SystemTweaks;

import java.io.File;
import java.io.FileNotFoundException;

public final class LauncherWallpaperProvider extends ContentProvider {
    /**
     * Only the last path segment is checked, so any path on this authority that ends in "current"
     * is served.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://info.syvolix.steshmodifier.wallpaper/current");

    @Override public boolean onCreate() {
        return true;
    }

    @Override public String getType(Uri uri) {
        // The type is JPEG no matter what the file actually contains. Any other URI gets null.
        return "current".equals(uri.getLastPathSegment()) ?
                "image/jpeg" : null;
    }

    @Override public ParcelFileDescriptor openFile(Uri uri, String mode)
            throws FileNotFoundException {
        Log.i("LauncherWallpaper",
                "provider openFile uri=" + uri + " mode=" + mode
                        + " caller=" + getCallingPackage());
        // Only read access to the current wallpaper is served.
        if (!"current".equals(uri.getLastPathSegment())
                || !"r".equals(mode)) throw new FileNotFoundException("Unsupported wallpaper request");
        // The location is resolved again on each open rather than cached.
        File source = SystemTweaks.getWallpaperFile(requireContext());
        // A missing path, or a path that is a directory, is reported to the caller as
        // FileNotFoundException.
        if (!source.isFile()) throw new FileNotFoundException("Wallpaper is not configured");
        return ParcelFileDescriptor.open(source, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                  String sortOrder) {
        // Any URI other than "current" gives a null cursor instead of an empty one.
        if (!"current".equals(uri.getLastPathSegment())) return null;
        File source = SystemTweaks.getWallpaperFile(requireContext());
        // A null projection falls back to the display name and size columns.
        String[] columns = projection != null ? projection :
                new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
        MatrixCursor cursor = new MatrixCursor(columns, 1);
        MatrixCursor.RowBuilder row = cursor.newRow();
        // Cells follow the order of the requested columns, and unknown columns get null. For
        // example, projection {SIZE, "_data"} gives the row [file length, null]. A missing file
        // reports size 0 rather than failing.
        for (String column : columns) {
            if (OpenableColumns.DISPLAY_NAME.equals(column)) row.add("ACME_wallpaper.jpg");
            else if (OpenableColumns.SIZE.equals(column)) row.add(source.isFile() ? source.length() : 0L);
            else row.add(null);
        }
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
