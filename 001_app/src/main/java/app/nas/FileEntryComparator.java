/*
 * Orders entries with directories first, then by name ignoring case, so a folder named zeta sorts
 * before a file named Alpha.
 */
package app.nas;

import java.util.Comparator;

public final class FileEntryComparator implements Comparator<SmbEntry> {
    @Override
    public int compare(SmbEntry left, SmbEntry right) {
        if (left.directory != right.directory) return left.directory ? -1 : 1;
        return left.name.compareToIgnoreCase(right.name);
    }
}
