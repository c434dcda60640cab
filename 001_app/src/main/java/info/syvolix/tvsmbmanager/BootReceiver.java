/*
 * On any broadcast it receives, logs the intent's action, then asks the cached pairing check for
 * "boot.reconnect"; if that fails it logs a warning and stops, otherwise it schedules
 * NasReconnectJob through JobScheduler.
 */
package info.syvolix.tvsmbmanager;

import app.nas.PairingAuthorizer;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public final class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("TvSmbManager", "Boot event received: " + intent.getAction());
        if (!PairingAuthorizer.isAuthorizedCached(context, "boot.reconnect")) {
            Log.w("TvSmbManager", "Boot reconnect blocked: VEXORA pairing unavailable");
            return;
        }
        // The job id is fixed at 4105, so scheduling again replaces a pending job with that id; it
        // needs any network, persists across reboots and retries with exponential backoff starting
        // at 15 seconds.
        JobInfo job = new JobInfo.Builder(4105, new ComponentName(context, NasReconnectJob.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPersisted(true).setBackoffCriteria(15_000L, JobInfo.BACKOFF_POLICY_EXPONENTIAL).build();
        context.getSystemService(JobScheduler.class).schedule(job);
    }
}
