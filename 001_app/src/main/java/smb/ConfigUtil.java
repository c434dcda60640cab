/*
 * Static helpers that read typed values from Properties and fall back to a default when the key is
 * absent.
 */
package smb;

import java.util.Properties;

public abstract class ConfigUtil {
    public static final logging.AppLogger LOG = logging.AppLoggers.forClass(ConfigUtil.class);

    public static boolean getBoolean(Properties properties, String key, boolean defaultValue) {
        String value = properties.getProperty(key);
        // Matches "true" ignoring case; any other present value, such as "yes" or "1", gives
        // false, not the default.
        return value != null ? value.toLowerCase().equals("true") : defaultValue;
    }

    public static int getInt(Properties properties, String key, int defaultValue) {
        String value = properties.getProperty(key);
        if (value != null) {
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                LOG.log("Not a number", e);
                return defaultValue;
            }
        }
        return defaultValue;
    }
}
