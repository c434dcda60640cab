/*
 * One-second tick that reschedules itself. While the overlay view exists it queues BackgroundTask
 * mode 1 on the executor, and it always reposts itself.
 */
package app.handlers;

import info.syvolix.steshmodifier.InfoOverlayService;

public final class PeriodicRefreshTask implements Runnable {
    public final InfoOverlayService overlay;

    public PeriodicRefreshTask(InfoOverlayService overlay) {
        this.overlay = overlay;
    }

    @Override
    public final void run() { if(overlay.overlayView!=null)overlay.executor.execute(new BackgroundTask(this,1));overlay.mainHandler.postDelayed(this,1000L); }
}
