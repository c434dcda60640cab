package app.handlers;

/**
 * The saved autostart choice: ok when one is set, its component key and its package.
 */
public final class SavedAutostart {
    public final boolean ok;
    public final String component;
    public final String packageName;

    public SavedAutostart(boolean ok, String component, String packageName) {
        this.ok = ok;
        this.component = component;
        this.packageName = packageName;
    }
}
