package app.actions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import info.syvolix.g2modifier.InfoOverlayService;

/**
 * Maps broadcast actions to service actions. Each action is tested on its own, so an unknown or
 * null action does nothing.
 */
public final class OverlayReceiver extends BroadcastReceiver {
        public OverlayReceiver(InfoOverlayService service) {
            this.service = service;
        }

        public final InfoOverlayService service;

        @Override
        public void onReceive(Context context, Intent intent) {
            InfoOverlayService owner = service;

            // Two action spellings are accepted, and both toggle the overlay.
            if ("info.syvolix.g2modifier.action.TOGGLE_OVERLAY".equals(intent.getAction()) || "info.syvolix.g2modifier.TOGGLE_OVERLAY".equals(intent.getAction())) {
                owner.toggleOverlay();
            }
            if ("info.syvolix.g2modifier.POWER_MENU".equals(intent.getAction())) owner.showPowerMenu();

            // Shell work goes to the executor so onReceive returns without waiting on commands.
            if ("info.syvolix.g2modifier.GLOBAL_POWER_DIALOG".equals(intent.getAction()))
                owner.executor.execute(new ReceiverTask(OverlayReceiver.this, 0));
            if ("info.syvolix.g2modifier.TAKE_SCREENSHOT".equals(intent.getAction()))
                owner.executor.execute(new ReceiverTask(OverlayReceiver.this, 1));

            // Waits 900 ms on the handler before the UI dump. OverlayTask kind 3 then moves the
            // work to the executor.
            if ("info.syvolix.g2modifier.NAVIGATE_REMOTE_BUTTONS".equals(intent.getAction()))
                owner.handler.postDelayed(new OverlayTask(owner, 3), 900);

            if ("info.syvolix.g2modifier.TEST_LOCAL_ADB".equals(intent.getAction()))
                owner.executor.execute(new ReceiverTask(OverlayReceiver.this, 2));
        }
    }
