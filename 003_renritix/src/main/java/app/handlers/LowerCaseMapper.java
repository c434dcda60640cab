/*
 * Maps an AppEntry to its label, lowercased under Locale.ROOT, so comparisons do not depend on the
 * device locale.
 */
package app.handlers;

import java.util.Locale;
import java.util.function.Function;

public final class LowerCaseMapper implements Function {
    @Override
    public final Object apply(Object value) {
        return ((AppEntry) value).label.toLowerCase(Locale.ROOT);
    }
}
