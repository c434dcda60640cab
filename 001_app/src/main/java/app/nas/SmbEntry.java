/*
 * Immutable listing row for one remote item. Its path is relative to the profile's base URL and,
 * as listDirectory builds it, ends in a slash for directories.
 */
package app.nas;

public final class SmbEntry {
    public final String name;
    public final String path;
    public final boolean directory;
    public final long size;
    public final long modified;
    public SmbEntry(String name, String path, boolean directory, long size, long modified) { this.name = name; this.path = path; this.directory = directory; this.size = size; this.modified = modified; }
}
