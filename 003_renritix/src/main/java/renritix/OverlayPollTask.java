package renritix;

import info.syvolix.steshmodifier.InfoOverlayService;

public final class OverlayPollTask implements Runnable {
    public final InfoOverlayService service;

    public OverlayPollTask(InfoOverlayService service) { this.service = service; }

    // Refreshes the overlay in the background and re-schedules itself every second.
    @Override public void run() {
        if (service.overlayView != null) service.backgroundExecutor.execute(new renritix.WorkerTask(this, 1));
        // Re-posts even when there is no overlay, so polling resumes as soon as overlayView is
        // set.
        service.mainHandler.postDelayed(this, 1000L);
    }
}
