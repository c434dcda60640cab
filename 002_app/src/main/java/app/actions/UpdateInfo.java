package app.actions;

public final class UpdateInfo {
        public final String fallbackName;
        public final boolean mandatory;
        public final String name;
        public final String version;

        /**
         * A null name or version becomes "". A null or blank title falls back to that name, and
         * any other title is trimmed.
         */
        public UpdateInfo(String name, String version, String title, boolean mandatory) {
            this.fallbackName = name == null ? "" : name;
            this.version = version == null ? "" : version;
            this.name = title == null || title.trim().isEmpty() ? this.fallbackName : title.trim();
            this.mandatory = mandatory;
        }

    }
