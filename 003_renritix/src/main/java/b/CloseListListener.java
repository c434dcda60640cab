package b;

import android.view.View;

import info.syvolix.steshmodifier.RecentAppsActivity;

/**
 * The close-list button: closes the listed apps on the executor, then shows the list again.
 */
public final class CloseListListener implements View.OnClickListener {
    public final int kind;
    public final RecentAppsActivity activity;

    public CloseListListener(int kind, RecentAppsActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.executor.execute(new RecentsLoader(kind, activity));
    }
}
