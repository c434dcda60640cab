/*
 * Runs one of three deferred jobs chosen by kind. Kind 0 expires a cache session by its key, and
 * kind 1 removes a CacheSession from the provider's map if no descriptor has it open. Any other
 * kind resets the pairing cache, re-authorizes, and hands the result to the UI thread.
 */
package app.nas;

import info.syvolix.tvsmbmanager.CacheFileProvider;
import info.syvolix.tvsmbmanager.MainActivity;

public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public TaskRunnable(Object target, int kind) { this.target = target; this.kind = kind; }
    @Override
    public void run() {
        if (kind == 0) CacheFileProvider.expireSession((String) target);
        else if (kind == 1) {
            CacheSession session = (CacheSession) target;
            // The count is checked again here because a descriptor may have reopened the session
            // during the delay.
            if (session.openCount.get() == 0) CacheFileProvider.SESSIONS.values().remove(session);
        } else {
            MainActivity activity = (MainActivity) target;
            PairingAuthorizer.authorizedUntil = 0;
            ErrorResponse result = PairingAuthorizer.authorize(activity, "ui.main");
            activity.runOnUiThread(new NasTask(activity, result, 0));
        }
    }
}
