/*
 * Checks the two update paths against the forecast API server that each test starts. One path runs
 * UpdateService directly; the other sends a ForceUpdate broadcast that schedules a job, which Host
 * then runs. Tests read the stored rows back through the Encapsulated*Data cursors and inspect the
 * recorded broadcasts. They check that the cities list, the current weather, three forecast days
 * and twelve hourly rows are written, that widgets are drawn, and that a city the API does not
 * know keeps what was already stored.
 */
package ru.fenroria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import example.forecast.ForecastApiServer;
import ru.fenroria.app.activity.WidgetSetting;
import ru.fenroria.app.provider.settings.EncapsulatedCitiesData;
import ru.fenroria.app.provider.weather.EncapsulatedCurrentData;
import ru.fenroria.app.provider.weather.EncapsulatedForecastData;
import ru.fenroria.app.provider.weather.EncapsulatedForecastHourData;
import ru.fenroria.app.provider.weather.WeatherDBMeta;
import ru.fenroria.app.receiver.DrawWidgets;
import ru.fenroria.app.receiver.ForceUpdate;
import ru.fenroria.app.service.UpdateService;
import ru.fenroria.app.widget.Weather2x1Provider;

@RunWith(RobolectricTestRunner.class)
public class WeatherUpdateTest {
    private ForecastApiServer server;
    private Application app;

    @Before
    public void startApi() throws Exception {
        server = ForecastApiServer.startAsProxy();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopApi() {
        server.stop();
    }

    /**
     * Fills the cities table. The weather tests call this before asking for a city's update.
     */
    private void loadCities() throws Exception {
        app.startService(new Intent(app, UpdateService.class).setAction(UpdateService.BROADCAST_UPDATE_SETTINGS_CITIES));
        Host.runStartedServices();
    }

    /**
     * Returns true when any recorded broadcast has the given action or is sent explicitly to the
     * given receiver class. A null argument skips that check, and getComponent() is null for
     * implicit broadcasts.
     */
    private boolean broadcast(String action, Class<?> receiver) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action != null && action.equals(intent.getAction())) return true;
            if (receiver != null && intent.getComponent() != null
                    && receiver.getName().equals(intent.getComponent().getClassName())) return true;
        }
        return false;
    }

    @Test
    public void citiesUpdateFillsTableAndRefreshesOpenSetting() throws Exception {
        // Widget id 3 has no widget and no row. Opening the screen on its own starts the cities
        // service, which Host.runStartedServices then runs.
        WidgetSetting setting = Robolectric.buildActivity(WidgetSetting.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 3)).setup().get();

        Host.runStartedServices();

        assertTrue(broadcast(UpdateService.BROADCAST_UPDATE_SETTINGS_CITIES_COMPLETE, null));
        // Six cities come back, and after the completion broadcast the open screen's city adapter
        // holds all six as well.
        assertEquals(6, new EncapsulatedCitiesData(app, null).getCount());
        EncapsulatedCitiesData berdsk = new EncapsulatedCitiesData(app, "alias = 'berdsk'");
        berdsk.moveToFirst();
        assertEquals("Бердск", berdsk.getTitle());
        assertEquals(54, berdsk.getRegion());
        AutoCompleteTextView region = setting.findViewById(R.id.region);
        assertEquals(6, region.getAdapter().getCount());
    }

    @Test
    public void jobStoresWeatherOfCityThenDrawsAndBroadcasts() throws Exception {
        loadCities();
        int widgetId = Host.placeWidget(Weather2x1Provider.class, 1, 2, "novosibirsk");

        // The broadcast does not fetch weather at once. It leaves exactly one pending job that
        // carries the alias, and runScheduledJobs runs that job until it calls jobFinished.
        app.sendBroadcast(new Intent(app, ForceUpdate.class).putExtra("alias", "novosibirsk").putExtra("widget_type", 1));
        Host.idle();
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        List<JobInfo> jobs = scheduler.getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals("novosibirsk", jobs.get(0).getExtras().getString("alias"));

        Host.runScheduledJobs();

        EncapsulatedCurrentData current = new EncapsulatedCurrentData(app, "alias = 'novosibirsk'");
        assertTrue(current.moveToFirst());
        assertEquals("Новосибирск", current.getCity());
        assertEquals("-11°", current.getTemperature());
        assertEquals("Бердск: -9\nИскитим: -13\n", current.getOtherTown());
        assertEquals(3, new EncapsulatedForecastData(app, "alias = 'novosibirsk'").getCount());
        assertEquals(12, new EncapsulatedForecastHourData(app, "alias = 'novosibirsk'").getCount());
        // After storing the weather, the job sends an explicit DrawWidgets broadcast and the
        // completion broadcast, and the placed widget's view shows the new temperature.
        assertTrue(broadcast(null, DrawWidgets.class));
        assertTrue(broadcast(UpdateService.BROADCAST_UPDATE_WEATHER_COMPLETE, null));
        TextView temperature = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId).findViewById(R.id.temperature);
        assertEquals("-11°", temperature.getText().toString());
        assertEquals("[]", Host.cursorsLeftOpen().toString());

        // A second city goes through the same path. For kemerovo, getWindWithCalm ends with ", "
        // and has no text after it.
        app.sendBroadcast(new Intent(app, ForceUpdate.class).putExtra("alias", "kemerovo").putExtra("widget_type", 1));
        Host.idle();
        Host.runScheduledJobs();
        current = new EncapsulatedCurrentData(app, "alias = 'kemerovo'");
        assertTrue(current.moveToFirst());
        assertEquals("5 м/c, ", current.getWindWithCalm());
    }

    @Test
    public void updateServiceStoresWeatherOfCityWithoutOtherTowns() throws Exception {
        loadCities();

        app.startService(new Intent(app, UpdateService.class).setAction(UpdateService.BROADCAST_UPDATE_WEATHER)
                .putExtra(UpdateService.ALIAS, "moscow"));
        Host.runStartedServices();

        EncapsulatedCurrentData current = new EncapsulatedCurrentData(app, "alias = 'moscow'");
        assertTrue(current.moveToFirst());
        assertEquals("Москва", current.getCity());
        // Moscow has no other towns, so this field is an empty string rather than null.
        assertEquals("", current.getOtherTown());
        assertEquals(3, new EncapsulatedForecastData(app, "alias = 'moscow'").getCount());
        assertEquals(12, new EncapsulatedForecastHourData(app, "alias = 'moscow'").getCount());
        assertTrue(broadcast(UpdateService.BROADCAST_UPDATE_WEATHER_COMPLETE, null));
    }

    @Test
    public void cityUnknownToApiKeepsStoredWeather() throws Exception {
        // Seeds a current-weather row with temperature 5. After that key is removed, the same
        // ContentValues inserts a forecast row that holds only the alias.
        ContentValues stored = new ContentValues();
        stored.put("alias", "atlantis");
        stored.put("temperature", "5");
        app.getContentResolver().insert(WeatherDBMeta.CurrentTableMeta.CONTENT_URI, stored);
        stored.remove("temperature");
        app.getContentResolver().insert(WeatherDBMeta.ForecastTableMeta.CONTENT_URI, stored);

        app.sendBroadcast(new Intent(app, ForceUpdate.class).putExtra("alias", "atlantis").putExtra("widget_type", 1));
        Host.idle();
        // The API has no such city, so the job leaves the rows untouched. The temperature still
        // reads "5°" and the forecast table still has its one row.
        Host.runScheduledJobs();

        EncapsulatedCurrentData current = new EncapsulatedCurrentData(app, "alias = 'atlantis'");
        assertTrue(current.moveToFirst());
        assertEquals("5°", current.getTemperature());
        assertEquals(1, new EncapsulatedForecastData(app, "alias = 'atlantis'").getCount());
    }
}
