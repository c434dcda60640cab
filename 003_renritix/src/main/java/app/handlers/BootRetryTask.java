package app.handlers;

import android.app.Service;
import android.content.SharedPreferences;

import info.syvolix.steshmodifier.BootApplyService;

/**
 * Applies the stored settings after boot on its own thread. Attempt 0 first waits for the box to
 * settle; while the box's adbd is not up yet, later attempts follow 5 s apart.
 */
public final class BootRetryTask implements Runnable {
    public static final int ATTEMPTS = 6;
    public final int attempt;
    public final BootApplyService service;

    public BootRetryTask(BootApplyService service, int attempt) {
        this.attempt = attempt;
        this.service = service;
    }

    @Override
    public final void run() {
        BootApplyService bootApplyService = this.service;
        try {
            SharedPreferences sharedPreferences = bootApplyService.getSharedPreferences("stesh_modifier", 0);
            // Wait 20 s after boot before applying the stored settings, 5 s before each retry
            Thread.sleep(attempt == 0 ? 20000L : 5000L);
            CommandResult result = SystemTweaks.runBootProfile(bootApplyService, sharedPreferences);
            // A retry runs inline, so the service stops only after the last attempt.
            if (!result.isSuccess() && attempt + 1 < ATTEMPTS) new BootRetryTask(bootApplyService, attempt + 1).run();
            else BootApplyService.logBootResult(result);
        } catch (InterruptedException e) {
            // Restores the interrupt flag. The stored settings are then not applied, but the
            // finally block still runs.
            Thread.currentThread().interrupt();
        } finally {
            // Runs on success, interrupt or any other exception, so applying is cleared and the
            // service stops in every case.
            bootApplyService.applying = false;
            bootApplyService.stopForeground(Service.STOP_FOREGROUND_REMOVE);
            bootApplyService.stopSelf();
        }
    }
}
