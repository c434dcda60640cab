/*
 * Receiver bound to an InfoOverlayService that dispatches on the intent action. Two toggle actions
 * flip the overlay and one opens the power menu. The power dialog, screenshot and local ADB test
 * actions run ShellCommandTask modes 0, 1 and 2 on the service executor. The remote-buttons action
 * posts OverlayTask mode 3 on the main handler after 900 ms.
 */
package app.handlers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import info.syvolix.steshmodifier.InfoOverlayService;

public final class OverlayActionReceiver extends BroadcastReceiver {
    public final InfoOverlayService service;

    public OverlayActionReceiver(InfoOverlayService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) { if("info.syvolix.steshmodifier.action.TOGGLE_OVERLAY".equals(intent.getAction())||"info.syvolix.steshmodifier.TOGGLE_OVERLAY".equals(intent.getAction())){service.toggleOverlay();}if("info.syvolix.steshmodifier.POWER_MENU".equals(intent.getAction())){service.launchPowerMenu();}if("info.syvolix.steshmodifier.GLOBAL_POWER_DIALOG".equals(intent.getAction()))service.executor.execute(new ShellCommandTask(this,0));if("info.syvolix.steshmodifier.TAKE_SCREENSHOT".equals(intent.getAction()))service.executor.execute(new ShellCommandTask(this,1));if("info.syvolix.steshmodifier.NAVIGATE_REMOTE_BUTTONS".equals(intent.getAction()))service.mainHandler.postDelayed(new OverlayTask(service,3),900L);if("info.syvolix.steshmodifier.TEST_LOCAL_ADB".equals(intent.getAction()))service.executor.execute(new ShellCommandTask(this,2)); }
}
