/*
 * Broadcast receiver bound to one InfoOverlayService that maps action strings to service
 * operations. Toggle and power-menu actions call the service directly. The power dialog,
 * screenshot and local ADB test actions queue AdbCommandTask with codes 0, 1 and 2 on the
 * service's background executor, and remote-button navigation posts RemoteTask code 2 on the main
 * handler after 900 ms.
 */
package renritix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import info.syvolix.steshmodifier.InfoOverlayService;

public final class OverlayActionReceiver extends BroadcastReceiver {
    public final InfoOverlayService service;

    public OverlayActionReceiver(InfoOverlayService service) { this.service = service; }

    @Override public void onReceive(Context context, Intent intent) {
        // Both spellings of the toggle action, with and without the ".action" segment, toggle the
        // overlay. The checks are independent ifs, but each action string matches at most one of
        // them.
        if ("info.syvolix.steshmodifier.action.TOGGLE_OVERLAY".equals(intent.getAction()) ||
                "info.syvolix.steshmodifier.TOGGLE_OVERLAY".equals(intent.getAction())) service.toggleOverlay();

        if ("info.syvolix.steshmodifier.POWER_MENU".equals(intent.getAction())) service.openPowerMenu();

        if ("info.syvolix.steshmodifier.GLOBAL_POWER_DIALOG".equals(intent.getAction()))
            service.backgroundExecutor.execute(new AdbCommandTask(this, 0));

        if ("info.syvolix.steshmodifier.TAKE_SCREENSHOT".equals(intent.getAction()))
            service.backgroundExecutor.execute(new AdbCommandTask(this, 1));

        if ("info.syvolix.steshmodifier.NAVIGATE_REMOTE_BUTTONS".equals(intent.getAction()))
            service.mainHandler.postDelayed(new RemoteTask(service, 2), 900L);

        if ("info.syvolix.steshmodifier.TEST_LOCAL_ADB".equals(intent.getAction()))
            service.backgroundExecutor.execute(new AdbCommandTask(this, 2));
    }
}
