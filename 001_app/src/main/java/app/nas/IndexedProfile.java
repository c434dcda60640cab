/*
 * Bundles an integer index, an SmbProfile and a label string into final fields.
 */
package app.nas;

public final class IndexedProfile {
    public final int index;
    public final SmbProfile profile;
    public final String label;

    public IndexedProfile(int index, SmbProfile profile, String label) {
        this.index = index;
        this.profile = profile;
        this.label = label;
    }
}
