/*
 * Wraps one open SMB random-access handle and remembers the current position, so sequential reads
 * skip the seek. read is synchronized, and SmbProxyCallback sets closed under the same lock.
 */
package app.nas;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbRandomAccessFile;

public final class SmbStreamReader {
    public final SmbFile file;
    public final SmbRandomAccessFile input;
    public long position;
    public boolean closed;

    public SmbStreamReader(SmbFile file, SmbRandomAccessFile input) {
        this.file = file;
        this.input = input;
    }

    public synchronized int read(long offset, int requested, byte[] destination) throws SmbException {
        if (closed) throw new IllegalStateException("SMB reader closed");
        if (position != offset) {
            input.seek(offset);
            position = offset;
        }
        int result = input.read(destination, 0, Math.min(requested, destination.length));
        if (result > 0) position += result;
        // End of file (-1) is returned as 0 bytes, while a short tail is returned as is; for
        // example, asking for 100 bytes with 40 left returns 40.
        return Math.max(result, 0);
    }
}
