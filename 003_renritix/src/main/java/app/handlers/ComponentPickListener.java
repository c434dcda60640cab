package app.handlers;

import android.view.View;

import info.syvolix.steshmodifier.AutostartActivity;

/**
 * Saves the clicked app as the one to start after boot and closes the list.
 */
public final class ComponentPickListener implements View.OnClickListener {
    public final int mode;
    public final AutostartActivity activity;
    public final AppEntry app;

    public ComponentPickListener(AutostartActivity activity, AppEntry app, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.app = app;
    }

    @Override
    public void onClick(View view) {
        SystemTweaks.saveAutostartConfig(activity, app);
        activity.finish();
    }
}
