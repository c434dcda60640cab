package app.actions;

import info.syvolix.g2modifier.InfoOverlayService;

/**
 * Reschedules itself every 1000 ms on the service handler. While infoText is null it keeps ticking
 * but skips the refresh.
 */
public final class StatusRefresher implements Runnable {

        public final InfoOverlayService service;

        public StatusRefresher(InfoOverlayService service) {
            this.service = service;
        }

        @Override
        public void run() {
            InfoOverlayService owner = service;

            if (owner.infoText != null) {
                owner.executor.execute(new StatusUpdateTask(this, 1));
            }

            owner.handler.postDelayed(this, 1000L);
        }
    }
