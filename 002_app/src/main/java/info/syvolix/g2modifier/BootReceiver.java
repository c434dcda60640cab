package info.syvolix.g2modifier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.actions.DeviceUtils;

/**
 * After boot, starts the overlay service with its boot action, which schedules the app autostart.
 */
public final class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) && DeviceUtils.isSupportedDevice(context)) {
            context.startForegroundService(new Intent(context, InfoOverlayService.class)
                    .setAction("info.syvolix.g2modifier.action.BOOT_COMPLETED"));
        }
    }
}
