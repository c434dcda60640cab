package info.syvolix.steshmodifier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * At boot: the overlay service's autostart (its BOOT_COMPLETED action), the boot apply of the saved
 * settings and the power button service. The two last check the device gate themselves.
 */
public final class BootReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) return;
        context.startForegroundService(new Intent(context, InfoOverlayService.class).setAction("info.syvolix.steshmodifier.action.BOOT_COMPLETED"));
        context.startForegroundService(new Intent(context, BootApplyService.class));
        context.startForegroundService(new Intent(context, PowerButtonService.class));
    }
}
