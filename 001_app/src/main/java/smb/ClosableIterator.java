/*
 * An Iterator that is also AutoCloseable, with a close that throws no checked exception.
 */
package smb;

import java.util.Iterator;

public interface ClosableIterator extends Iterator, AutoCloseable {
    @Override // java.lang.AutoCloseable
    void close();
}
