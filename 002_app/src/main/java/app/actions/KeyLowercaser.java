package app.actions;

import java.util.Locale;
import java.util.function.Function;

public final class KeyLowercaser implements Function<UpdateInfo, String> {
        /**
         * Locale.ROOT keeps keys stable on devices with locales such as Turkish, where lowercasing
         * "I" differs.
         */
        @Override public String apply(UpdateInfo i) { return i.name.toLowerCase(Locale.ROOT); }
    }
