/*
 * Gives the shell or root user a write-only file endpoint for handing the app a key file. The
 * calling uid is checked first, then the mode and path. Only after those checks pass are the
 * stored key files removed, so a rejected call leaves them in place. The caller then writes the
 * key into the returned descriptor.
 */
package info.syvolix.steshmodifier;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

public final class AdbKeyImportProvider extends ContentProvider{
@Override public boolean onCreate(){return true;}
@Override public ParcelFileDescriptor openFile(Uri uri,String mode)throws FileNotFoundException{
int uid=Binder.getCallingUid();
// only the shell (2000) or root (0) may import a key
if(uid!=2000&&uid!=0)throw new SecurityException("ADB key import is restricted to the installer shell");
// Requests opened without write access, or for any last path segment other than key, are refused.
if(mode==null||!mode.contains("w")||!"key".equals(uri.getLastPathSegment()))throw new FileNotFoundException("Write-only key endpoint");
File dir=getContext().getFilesDir();
new File(dir,"rtg2_adb.key").delete();new File(dir,"rtg2_adb.pub").delete();
return ParcelFileDescriptor.open(new File(dir,"rtg2_adb_import.pem"),ParcelFileDescriptor.MODE_WRITE_ONLY|ParcelFileDescriptor.MODE_CREATE|ParcelFileDescriptor.MODE_TRUNCATE);
}
/**
 * The provider serves no rows or MIME types, so every table operation is a no-op.
 */
@Override public Cursor query(Uri u,String[]p,String s,String[]a,String o){return null;}
@Override public String getType(Uri u){return null;}
@Override public Uri insert(Uri u,ContentValues v){return null;}
@Override public int delete(Uri u,String s,String[]a){return 0;}
@Override public int update(Uri u,ContentValues v,String s,String[]a){return 0;}
}
