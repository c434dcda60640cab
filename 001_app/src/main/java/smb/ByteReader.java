/*
 * Reads bytes into a slice of a caller's buffer and reports failure with DecodeException.
 */
package smb;

import core.DecodeException;

public interface ByteReader {
    int read(byte[] buffer, int offset, int length) throws DecodeException;
}
