/*
 * Immutable app record that normalizes its inputs: a null key or package becomes empty, and a null
 * or blank label falls back to the key.
 */
package app.handlers;

public final class AppEntry {
    public final String key;
    public final String packageName;
    public final String label;
    public final boolean enabled;

    public AppEntry(String key, String packageName, String label, boolean enabled) {
        if(key==null)key="";this.key=key;this.packageName=packageName==null?"":packageName;
        this.label=label!=null&&!label.trim().isEmpty()?label.trim():key;this.enabled=enabled;
    }
}
