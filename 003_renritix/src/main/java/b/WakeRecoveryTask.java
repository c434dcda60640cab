package b;

import android.util.Log;

import app.handlers.CommandResult;
import app.handlers.SystemTweaks;
import info.syvolix.steshmodifier.PowerButtonService;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Kind 0 runs on the main thread and moves the work to the executor as kind 1. Kind 1 reads the
 * box's last wake time; once the box has woken since the last run, it sends HDMI-CEC one touch play
 * (the TV comes back to this input) and clears the pending recovery. Otherwise it retries, 5 s
 * apart, three times at most.
 */
public final class WakeRecoveryTask implements Runnable {
    public final int kind;
    public final PowerButtonService service;

    public WakeRecoveryTask(PowerButtonService service, int kind) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public void run() {
        if (kind == 0) {
            service.executor.execute(new WakeRecoveryTask(service, 1));
            return;
        }
        CommandResult power = SystemTweaks.runAdbShell(service, "dumpsys power | grep -E 'mLastWakeTime|mLastSleepTime'");
        Matcher wake = Pattern.compile("mLastWakeTime=(\\d+)").matcher(power.message);
        long wakeTime = power.isSuccess() && wake.find() ? Long.parseLong(wake.group(1)) : 0L;
        if (wakeTime > service.lastWakeTime) {
            service.lastWakeTime = wakeTime;
            CommandResult play = SystemTweaks.runAdbShell(service, "cmd hdmi_control onetouchplay");
            Log.i("STESH-PowerButton", "wake recovery exit=" + play.code + " output=" + play.message);
            service.recoveryArmed = false;
            service.retryCount = 0;
            PowerButtonService.clearRecoveryPending(service);
        } else if (++service.retryCount < 3) {
            service.handler.post(() -> service.scheduleRecovery(5000L));
        } else {
            service.retryCount = 0;
        }
    }
}
