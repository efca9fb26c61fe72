package ru.fenroria.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Does for the tests and the Launcher what Android does by itself and Robolectric only records:
 * runs the services that the app started and the jobs that it scheduled, and idles the main looper.
 */
final class Host {
    private static final long TIMEOUT_MS = 20000;

    private Host() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs each started service until it stops itself, as Android runs an IntentService. */
    @SuppressWarnings("unchecked")
    static void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
            waitFor(() -> shadowOf(service).isStoppedBySelf());
            service.onDestroy();
        }
        idle();
    }

    /** Runs each pending job until it calls jobFinished, then drops it, as JobScheduler does. */
    @SuppressWarnings("unchecked")
    static void runScheduledJobs() throws Exception {
        JobScheduler scheduler = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            Class<? extends JobService> type = (Class<? extends JobService>) Class.forName(job.getService().getClassName());
            JobService service = Robolectric.buildService(type).create().get();
            service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0,
                    true, false, false, null, null, null));
            waitFor(() -> shadowOf(service).getIsJobFinished());
            scheduler.cancel(job.getId());
        }
        idle();
    }

    private interface Condition {
        boolean met();
    }

    private static void waitFor(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.met()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the host waited too long");
            }
            idle();
            Thread.sleep(10);
        }
    }
}
