/*
 * Immutable pair of a ContextWrapper and an integer mode, handed to classes that need both.
 */
package renritix;

import android.content.ContextWrapper;

public final class ContextHolder {
    public final int mode;
    public final ContextWrapper context;

    public ContextHolder(ContextWrapper context, int mode) {
        this.mode = mode;
        this.context = context;
    }
}
