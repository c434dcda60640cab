package app.actions;

/**
 * The app chosen to start after boot. When disabled, the names are empty.
 */
public final class AutostartConfig {
    public final boolean enabled;
    public final String packageName;
    public final String className;

    public AutostartConfig(boolean enabled, String packageName, String className) {
        this.enabled = enabled;
        this.packageName = packageName;
        this.className = className;
    }
}
