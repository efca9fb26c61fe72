package ru.fenroria.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

import java.util.ArrayList;
import java.util.List;

import ru.fenroria.app.provider.settings.SettingsDBMeta;

/**
 * Does for the tests and the Launcher what Android and the home screen do and Robolectric only records:
 * places widgets, runs the services that the app started and the jobs that it scheduled, idles the main looper.
 */
final class Host {
    /**
     * waitFor fails the test with an AssertionError after this long.
     */
    private static final long TIMEOUT_MS = 20000;

    private Host() {
    }

    /** A widget placed on the home screen, with the row that WidgetSetting stores for it. */
    static int placeWidget(Class<? extends AppWidgetProvider> provider, int type, int interval, String alias) {
        // Type 2 gets the 4x1 layout and any other type the 2x1 one. Transparency "80" is a hex
        // alpha (128), and the interval is the position in WidgetSetting's interval list.
        Context app = RuntimeEnvironment.getApplication();
        int widgetId = shadowOf(AppWidgetManager.getInstance(app))
                .createWidget(provider, type == 2 ? R.layout.weather4x1 : R.layout.weather2x1);
        ContentValues row = new ContentValues();
        row.put("widget_id", widgetId);
        row.put("type", type);
        row.put("interval", interval);
        row.put("transparency", "80");
        row.put("color", "#FF1d3342");
        row.put("alias", alias);
        app.getContentResolver().insert(SettingsDBMeta.WidgetsTableMeta.CONTENT_URI, row);
        return widgetId;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs each started service until it stops itself, as Android runs an IntentService. */
    @SuppressWarnings("unchecked")
    static void runStartedServices() throws Exception {
        Intent intent;
        // Services started while another runs join the queue and are run in turn; the loop ends
        // only when none is left.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
            // The loop idles between polls so the service's main-thread posts can run; onDestroy
            // is called by hand because nothing else ends the service.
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
            // Only the job id and extras are filled; the other parameters stay null or default.
            service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0,
                    true, false, false, null, null, null));
            waitFor(() -> shadowOf(service).getIsJobFinished());
            // Drops the job, so later checks of the pending jobs and later runs no longer see it.
            scheduler.cancel(job.getId());
        }
        idle();
    }

    /** Where the app's own code (not a test's) opened a cursor that it left open: its CursorWindow is still open. */
    static List<String> cursorsLeftOpen() {
        List<String> open = new ArrayList<>();
        for (Throwable guard : ShadowCloseGuard.getErrors()) {
            // String.valueOf turns a null message into "null", so a guard without a message is
            // skipped rather than throwing.
            if (!String.valueOf(guard.getMessage()).contains("CursorWindow")) continue;
            for (StackTraceElement frame : guard.getStackTrace()) {
                String name = frame.getClassName();
                // Provider frames are skipped because the provider opens cursors for its callers;
                // the first app frame outside it is the caller that asked. Only that first frame
                // is looked at for each guard.
                if (name.startsWith("ru.fenroria.app.") && !name.startsWith("ru.fenroria.app.provider.")) {
                    // tests stand in the app's root package, its own code in the subpackages
                    if (name.indexOf('.', "ru.fenroria.app.".length()) > 0) open.add(frame.toString());
                    break;
                }
            }
        }
        return open;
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
