package app.actions;

public final class AppEntry {
        public final String key;
        public final boolean enabled;
        public final String label;
        public final String packageName;

        /**
         * A null key or package name becomes "". A null or blank label falls back to that key, and
         * any other label is trimmed.
         */
        public AppEntry(String key, String packageName, String label, boolean enabled) {
            this.key = key == null ? "" : key;
            this.packageName = packageName == null ? "" : packageName;
            this.label = label == null || label.trim().isEmpty() ? this.key : label.trim();
            this.enabled = enabled;
        }

    }
