/*
 * Exposes a name and a parent of the same type, so labels can form chains.
 */
package smb;

public interface Labeled {
    String name();

    Labeled parent();
}
