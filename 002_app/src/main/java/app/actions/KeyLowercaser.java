package app.actions;

import java.util.Locale;
import java.util.function.Function;

public final class KeyLowercaser implements Function<AppEntry, String> {
        /**
         * Locale.ROOT keeps keys stable on devices with locales such as Turkish, where lowercasing
         * "I" differs.
         */
        @Override public String apply(AppEntry i) { return i.label.toLowerCase(Locale.ROOT); }
    }
