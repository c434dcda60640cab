/*
 * Robolectric tests of the boot path. A BOOT_COMPLETED broadcast should leave a persisted job for
 * NasReconnectJob only once pairing is granted. That job should ask for a retry only when some
 * saved share's server fails to answer. The @After revoke clears the static grant so it does not
 * carry into the next test.
 */
package info.syvolix.tvsmbmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;

import app.nas.NasProfileStore;
import app.nas.SmbProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** BOOT_COMPLETED schedules job 4105 behind pairing; the job probes each saved share's server. */
@RunWith(RobolectricTestRunner.class)
public class BootReconnectTest {
    @After
    public void revoke() { Nas.revoke(); }

    /**
     * Delivers the broadcast straight to a new BootReceiver and returns whatever the scheduler now
     * holds, so an empty list means nothing was scheduled.
     */
    private static List<JobInfo> bootJobs(Application app) {
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        return app.getSystemService(JobScheduler.class).getAllPendingJobs();
    }

    @Test
    public void bootSchedulesTheJobOnlyWhenPaired() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(bootJobs(app).isEmpty());
        Nas.grant();
        JobInfo job = bootJobs(app).get(0);
        assertEquals(4105, job.getId());
        assertEquals(NasReconnectJob.class.getName(), job.getService().getClassName());
        assertTrue(job.isPersisted());
    }

    @Test
    public void theJobProbesEachSavedShareAndRetriesWhenOneFails() throws Exception {
        Nas.server();
        NasProfileStore store = new NasProfileStore(RuntimeEnvironment.getApplication());
        ArrayList<SmbProfile> profiles = new ArrayList<>(Arrays.asList(Nas.profile(false), Nas.profile(true)));
        store.saveProfiles(profiles);
        // The test passes null parameters, which startReconnect hands on only to jobFinished; the
        // shadow records the finished and reschedule flags. Nas.idle waits for the probes on the
        // job's own executor.
        NasReconnectJob job = Robolectric.buildService(NasReconnectJob.class).create().get();
        assertTrue(job.onStartJob(null));
        Nas.idle(job.executor);
        assertTrue(shadowOf(job).getIsJobFinished());
        assertFalse(shadowOf(job).getIsRescheduleNeeded());

        // Port 1 on the loopback host, rather than the samba's PORT, makes this third probe fail.
        // A fresh job instance is built because the shadow's flags belong to the earlier one.
        profiles.add(new SmbProfile("", Nas.HOST + ":1", "gone", "AUTO", true, "", "", ""));
        store.saveProfiles(profiles);
        job = Robolectric.buildService(NasReconnectJob.class).create().get();
        job.onStartJob(null);
        Nas.idle(job.executor);
        assertTrue(shadowOf(job).getIsRescheduleNeeded());
    }
}
