/*
 * Marker sub-interface of Labeled that adds no members of its own.
 */
package smb;

public interface Tagged extends Labeled {
}
