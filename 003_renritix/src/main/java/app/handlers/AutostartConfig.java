package app.handlers;

/**
 * The app to start after boot: enabled with its package and activity class, or not enabled.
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
