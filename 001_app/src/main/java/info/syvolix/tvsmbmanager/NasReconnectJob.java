package info.syvolix.tvsmbmanager;

import android.app.job.JobParameters;
import android.app.job.JobService;

/** Compile-only shell; the reconnect job is filled in by its own issue. */
public final class NasReconnectJob extends JobService {
    public static void startReconnect(NasReconnectJob job, JobParameters params) {}
    @Override public boolean onStartJob(JobParameters params) { return false; }
    @Override public boolean onStopJob(JobParameters params) { return false; }
}
