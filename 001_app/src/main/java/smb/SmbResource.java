/*
 * Marker interface: an AutoCloseable with no added members, usable in try-with-resources.
 */
package smb;

public interface SmbResource extends AutoCloseable {
}
