/*
 * An object that writes itself into a buffer at an offset and reports its size.
 */
package smb;

public interface WireObject {
    int writeTo(byte[] buffer, int offset);

    int size();
}
