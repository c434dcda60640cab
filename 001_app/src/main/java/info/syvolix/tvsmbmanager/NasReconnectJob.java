package info.syvolix.tvsmbmanager;

import app.nas.NasProfileStore;
import app.nas.NasTask;
import app.nas.ProfileDecryptException;
import app.nas.SmbFileOps;
import app.nas.SmbProfile;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Job 4105, scheduled by BootReceiver: after boot, checks that each saved share's server answers. */
public final class NasReconnectJob extends JobService {
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    @Override public boolean onStartJob(JobParameters params) { executor.execute(new NasTask(this, params, 4)); return true; }
    @Override public boolean onStopJob(JobParameters params) { return true; }
    /** Probes every saved profile; the job asks for a retry (with its backoff) when one failed. */
    public static void startReconnect(NasReconnectJob job, JobParameters params) {
        ArrayList profiles;
        try { profiles = new NasProfileStore(job).loadProfiles(); }
        catch (ProfileDecryptException error) { profiles = new ArrayList(); }
        boolean failed = false;
        for (Object value : profiles) {
            SmbProfile profile = (SmbProfile) value;
            try { SmbFileOps.listRoot(profile); }
            catch (Exception error) { failed = true; Log.w("TvSmbManager", "Reconnect failed: " + profile.toSmbUrl(), error); }
        }
        job.jobFinished(params, failed);
    }
}
