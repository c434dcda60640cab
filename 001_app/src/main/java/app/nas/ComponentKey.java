/*
 * Pairs an Android ComponentName with a string tag in two final public fields.
 */
package app.nas;

import android.content.ComponentName;

public final class ComponentKey {

    public final ComponentName component;

    public final String tag;

    public ComponentKey(ComponentName component, String tag) {
        this.component = component;
        this.tag = tag;
    }
}
