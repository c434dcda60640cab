package b;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import info.syvolix.steshmodifier.PowerButtonService;

/**
 * The power button service's wake receiver. PREPARE_SLEEP (the power menu's Sleep) arms the wake
 * recovery and marks it pending; waking up (screen on, HDMI audio plugged) schedules it.
 */
public final class PowerEventReceiver extends BroadcastReceiver {
    public final PowerButtonService service;

    public PowerEventReceiver(PowerButtonService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("info.syvolix.steshmodifier.PREPARE_SLEEP".equals(intent.getAction())) {
            service.recoveryArmed = true;
            service.retryCount = 0;
            service.getSharedPreferences("stesh_modifier", Context.MODE_PRIVATE).edit().putBoolean("hdmi_cec_wake_recovery_pending", true).commit();
        } else {
            service.scheduleRecovery(3000L);
        }
    }
}
