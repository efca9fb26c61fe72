/*
 * Covers a widget's life as the home screen sees it: creation through WidgetSetting, drawing
 * stored weather, the refresh button and its progress state, the wifi-only rule, alarms set at
 * boot, and removal. The class runs with PartialUpdateAppWidgetManager so that partial RemoteViews
 * updates reach the views that getViewFor returns. Widgets are placed either through the configure
 * screen or directly with Host.placeWidget. Each test sends broadcasts and idles the main looper,
 * then reads the widget views, the widget table, pending jobs, scheduled alarms and
 * GlobalSettings.
 */
package ru.fenroria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import example.forecast.ForecastApiServer;
import ru.fenroria.app.activity.WeatherDetails;
import ru.fenroria.app.activity.WidgetSetting;
import ru.fenroria.app.preference.GlobalSettings;
import ru.fenroria.app.provider.settings.EncapsulatedWidgetData;
import ru.fenroria.app.provider.weather.EncapsulatedCurrentData;
import ru.fenroria.app.provider.weather.WeatherDBMeta;
import ru.fenroria.app.receiver.DrawWidgets;
import ru.fenroria.app.receiver.ForceUpdate;
import ru.fenroria.app.service.UpdateService;
import ru.fenroria.app.widget.Weather2x1Provider;
import ru.fenroria.app.widget.Weather4x1Provider;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PartialUpdateAppWidgetManager.class)
public class WidgetsTest {
    private ForecastApiServer server;
    private Application app;
    private AppWidgetManager widgets;
    /**
     * Kept in a field so a test can take the configure screen through pause, stop and destroy
     * before checking for open cursors.
     */
    private ActivityController<WidgetSetting> settingScreen;

    @Before
    public void startApi() throws Exception {
        server = ForecastApiServer.startAsProxy();
        app = RuntimeEnvironment.getApplication();
        widgets = AppWidgetManager.getInstance(app);
    }

    @After
    public void stopApi() {
        server.stop();
    }

    /**
     * Sends ForceUpdate explicitly, as the widget's refresh button does, and idles so its
     * main-looper work is done before the assertions.
     */
    private void forceUpdate(String alias, int widgetType) {
        app.sendBroadcast(new Intent(app, ForceUpdate.class).putExtra("alias", alias).putExtra("widget_type", widgetType));
        Host.idle();
    }

    private List<JobInfo> jobs() {
        return ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /**
     * Builds the configure screen as the home screen would after placing a widget. It then runs
     * the services the screen starts, so the cities list is loaded before a city is typed.
     */
    private WidgetSetting openSetting(int widgetId) throws Exception {
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(app, WidgetSetting.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        settingScreen = Robolectric.buildActivity(WidgetSetting.class, configure).setup();
        Host.runStartedServices();
        return settingScreen.get();
    }

    /**
     * Makes the active network a connected wifi network. Enabling only the wifi radio is not
     * enough for the app, as refreshWaitsForWifiWhenOnlyWifiIsSet shows.
     */
    private void onWifi() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    private int image(View widget, int id) {
        return shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void createStoresWidgetFiresUpdateSetsAlarmAndSavesSettings() throws Exception {
        // A 4x1 widget is stored as type 2. Each choice can be traced into storage: interval
        // position 1 gives a 1800000 ms (30 minute) alarm, progress 128 is stored as hex "80", the
        // color is the default "#FF1d3342", and wifi setting 1 makes the job require an unmetered
        // network.
        onWifi();
        int widgetId = shadowOf(widgets).createWidget(Weather4x1Provider.class, R.layout.weather4x1);
        WidgetSetting setting = openSetting(widgetId);
        ((AutoCompleteTextView) setting.findViewById(R.id.region)).setText("Новосибирск");
        ((Spinner) setting.findViewById(R.id.interval)).setSelection(1);
        ((SeekBar) setting.findViewById(R.id.transparency)).setProgress(128);
        ((Spinner) setting.findViewById(R.id.global_settings_theme)).setSelection(0);
        ((Spinner) setting.findViewById(R.id.global_settings_wifi)).setSelection(1);
        ((Spinner) setting.findViewById(R.id.global_refresh_open_activity)).setSelection(0);

        setting.findViewById(R.id.create).performClick();
        Host.idle();

        EncapsulatedWidgetData row = new EncapsulatedWidgetData(app, "widget_id = " + widgetId);
        assertTrue(row.moveToFirst());
        assertEquals(2, row.getType());
        assertEquals(1, row.getInterval());
        assertEquals("80", row.getTransparency());
        assertEquals("#FF1d3342", row.getColor());
        assertEquals("novosibirsk", row.getAlias());
        assertEquals("novosibirsk", jobs().get(0).getExtras().getString("alias"));
        assertEquals(JobInfo.NETWORK_TYPE_UNMETERED, jobs().get(0).getNetworkType());
        assertEquals(1, alarms().size());
        assertEquals(1800000, alarms().get(0).getIntervalMs());
        GlobalSettings settings = new GlobalSettings(app);
        assertEquals(0, settings.getTheme());
        assertEquals(1, settings.getWifi());
        assertEquals(0, settings.getRefresh());
        // RESULT_OK with the widget id is what tells the home screen to keep the configured
        // widget.
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
        assertEquals(widgetId, shadowOf(setting).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(setting.isFinishing());
        settingScreen.pause().stop().destroy();
        assertEquals("[]", Host.cursorsLeftOpen().toString());
    }

    @Test
    public void createWithUnknownCityStoresNothing() throws Exception {
        // An unknown city is refused with a toast. No row is stored, no alarm is set, and the
        // result stays RESULT_CANCELED.
        WidgetSetting setting = openSetting(shadowOf(widgets).createWidget(Weather2x1Provider.class, R.layout.weather2x1));
        ((AutoCompleteTextView) setting.findViewById(R.id.region)).setText("Атлантида");

        setting.findViewById(R.id.create).performClick();

        assertEquals("Такого региона нет", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new EncapsulatedWidgetData(app, null).getCount());
        assertEquals(0, alarms().size());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(setting).getResultCode());
    }

    @Test
    public void drawShowsStoredWeatherOrRefreshMessage() throws Exception {
        // Places two novosibirsk widgets, one of each size, and one berdsk widget. Only
        // novosibirsk gets weather, so berdsk is drawn by an explicit DrawWidgets broadcast.
        int small = Host.placeWidget(Weather2x1Provider.class, 1, 2, "novosibirsk");
        int wide = Host.placeWidget(Weather4x1Provider.class, 2, 2, "novosibirsk");
        int empty = Host.placeWidget(Weather2x1Provider.class, 1, 2, "berdsk");
        app.startService(new Intent(app, UpdateService.class).setAction(UpdateService.BROADCAST_UPDATE_SETTINGS_CITIES));
        app.startService(new Intent(app, UpdateService.class).setAction(UpdateService.BROADCAST_UPDATE_WEATHER)
                .putExtra(UpdateService.ALIAS, "novosibirsk"));
        Host.runStartedServices();
        app.sendBroadcast(new Intent(app, DrawWidgets.class).putExtra("alias", "berdsk"));
        Host.idle();

        // The 2x1 shows the stored weather. Its background 0x801d3342 is the color #FF1d3342 with
        // the alpha FF replaced by the stored transparency "80". The refresh button is visible and
        // the progress bar is hidden.
        View view = shadowOf(widgets).getViewFor(small);
        assertEquals("-11°", text(view, R.id.temperature));
        assertEquals("Новосибирск", text(view, R.id.region));
        assertEquals("пасмурно, снег", text(view, R.id.weather_title));
        assertEquals(R.drawable.weather_small_white_image_10, image(view, R.id.weather_image));
        assertEquals(R.drawable.temp_trend_up, image(view, R.id.temp_trend));
        assertEquals(0x801d3342, ((ColorDrawable) view.getBackground()).getColor());
        assertEquals(View.VISIBLE, view.findViewById(R.id.refresh_mini).getVisibility());
        assertEquals(View.INVISIBLE, view.findViewById(R.id.progress_bar).getVisibility());

        // The 4x1 also shows the four day-part temperatures of the first forecast day, the same
        // values the details screen shows.
        View wideView = shadowOf(widgets).getViewFor(wide);
        assertEquals("-11°", text(wideView, R.id.temperature));
        assertEquals("-15°", text(wideView, R.id.temperature_night));
        assertEquals("-13°", text(wideView, R.id.temperature_morning));
        assertEquals("-11°", text(wideView, R.id.temperature_day));
        assertEquals("-12°", text(wideView, R.id.temperature_evening));

        // With no weather stored, the berdsk widget has a refresh_image view.
        assertNotNull(shadowOf(widgets).getViewFor(empty).findViewById(R.id.refresh_image));
        assertEquals("[]", Host.cursorsLeftOpen().toString());

        // Clicking the refresh button sends ForceUpdate for the widget's alias. Clicking the
        // widget itself starts WeatherDetails for this widget id.
        shadowOf(app).clearBroadcastIntents();
        view.findViewById(R.id.refresh_mini).performClick();
        Intent refresh = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(ForceUpdate.class.getName(), refresh.getComponent().getClassName());
        assertEquals("novosibirsk", refresh.getStringExtra("alias"));
        view.performClick();
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(WeatherDetails.class.getName(), details.getComponent().getClassName());
        assertEquals(small, details.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }

    @Test
    public void refreshShowsProgressOnEveryWidgetOfCityAndSchedulesJob() {
        int small = Host.placeWidget(Weather2x1Provider.class, 1, 2, "novosibirsk");
        int wide = Host.placeWidget(Weather4x1Provider.class, 2, 2, "novosibirsk");
        int other = Host.placeWidget(Weather2x1Provider.class, 1, 2, "berdsk");

        // Although type 1 is passed, both novosibirsk widgets (2x1 and 4x1) show progress while
        // berdsk's does not. One job is queued with NETWORK_TYPE_ANY because the wifi-only setting
        // is off by default.
        forceUpdate("novosibirsk", 1);

        assertEquals(View.VISIBLE, shadowOf(widgets).getViewFor(small).findViewById(R.id.progress_bar).getVisibility());
        assertEquals(View.INVISIBLE, shadowOf(widgets).getViewFor(small).findViewById(R.id.refresh_mini).getVisibility());
        assertEquals(View.VISIBLE, shadowOf(widgets).getViewFor(wide).findViewById(R.id.progress_bar).getVisibility());
        assertEquals(View.INVISIBLE, shadowOf(widgets).getViewFor(other).findViewById(R.id.progress_bar).getVisibility());
        assertEquals(1, jobs().size());
        assertEquals("novosibirsk", jobs().get(0).getExtras().getString("alias"));
        assertEquals(JobInfo.NETWORK_TYPE_ANY, jobs().get(0).getNetworkType());
        assertEquals("[]", Host.cursorsLeftOpen().toString());

        // With widget type 0, the 2x1 view afterwards has no refresh_mini, while its background
        // color stays the same.
        forceUpdate("novosibirsk", 0);

        View status = shadowOf(widgets).getViewFor(small);
        assertNull(status.findViewById(R.id.refresh_mini));
        assertEquals(0x801d3342, ((ColorDrawable) status.getBackground()).getColor());
    }

    @Test
    public void refreshWaitsForWifiWhenOnlyWifiIsSet() {
        int small = Host.placeWidget(Weather2x1Provider.class, 1, 2, "novosibirsk");
        GlobalSettings settings = new GlobalSettings(app);
        // Saves theme 1 and wifi setting 1. With wifi off, no job is queued and the progress bar
        // stays hidden.
        settings.setTheme(1);
        settings.setWifi(1);
        settings.save();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);

        forceUpdate("novosibirsk", 1);

        assertEquals(0, jobs().size());
        assertEquals(View.INVISIBLE, shadowOf(widgets).getViewFor(small).findViewById(R.id.progress_bar).getVisibility());

        // Enabling wifi is still not enough. A job is queued only once the active network is a
        // connected wifi network, and that job requires an unmetered network.
        wifi.setWifiEnabled(true);
        forceUpdate("novosibirsk", 1);
        assertEquals(0, jobs().size());

        onWifi();
        forceUpdate("novosibirsk", 1);
        assertEquals(JobInfo.NETWORK_TYPE_UNMETERED, jobs().get(0).getNetworkType());
    }

    @Test
    public void bootSetsAlarmOfEveryWidgetThatRefreshesItsCity() throws Exception {
        // The two widgets have intervals 0 and 3, and boot sets one alarm for each. Interval 3
        // repeats every 10800000 ms, which is 3 hours. The alarm order is not fixed, so the berdsk
        // alarm is picked by its interval, and firing its PendingIntent queues the job for berdsk.
        Host.placeWidget(Weather2x1Provider.class, 1, 0, "novosibirsk");
        Host.placeWidget(Weather4x1Provider.class, 2, 3, "berdsk");

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.idle();

        assertEquals(2, alarms().size());
        ShadowAlarmManager.ScheduledAlarm berdsk = alarms().get(0).getIntervalMs() == 10800000 ? alarms().get(0) : alarms().get(1);
        assertEquals(10800000, berdsk.getIntervalMs());
        berdsk.operation.send();
        Host.idle();
        assertEquals("berdsk", jobs().get(0).getExtras().getString("alias"));
        assertEquals("[]", Host.cursorsLeftOpen().toString());
    }

    @Test
    public void removalDropsRowAlarmAndWeatherNoOtherWidgetShows() {
        // Two widgets show novosibirsk and one shows berdsk. Each city gets a bare current-weather
        // row, and boot sets the alarms.
        int first = Host.placeWidget(Weather2x1Provider.class, 1, 2, "novosibirsk");
        Host.placeWidget(Weather4x1Provider.class, 2, 2, "novosibirsk");
        int last = Host.placeWidget(Weather2x1Provider.class, 1, 2, "berdsk");
        for (String alias : new String[]{"novosibirsk", "berdsk"}) {
            ContentValues weather = new ContentValues();
            weather.put("alias", alias);
            app.getContentResolver().insert(WeatherDBMeta.CurrentTableMeta.CONTENT_URI, weather);
        }
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.idle();

        // Deleting one novosibirsk widget drops its row and leaves two alarms, but novosibirsk's
        // weather is kept because the 4x1 still shows it.
        delete(Weather2x1Provider.class, first);

        assertEquals(0, new EncapsulatedWidgetData(app, "widget_id = " + first).getCount());
        assertEquals(2, alarms().size());
        assertEquals(1, new EncapsulatedCurrentData(app, "alias = 'novosibirsk'").getCount());

        // Deleting the only berdsk widget leaves one alarm and removes berdsk's weather, while
        // novosibirsk's weather stays.
        delete(Weather2x1Provider.class, last);

        assertEquals(1, alarms().size());
        assertEquals(0, new EncapsulatedCurrentData(app, "alias = 'berdsk'").getCount());
        assertEquals(1, new EncapsulatedCurrentData(app, "alias = 'novosibirsk'").getCount());
        assertEquals("[]", Host.cursorsLeftOpen().toString());
    }

    /**
     * Sends the deletion broadcast straight to the provider, as the home screen does when a widget
     * is removed.
     */
    private void delete(Class<? extends AppWidgetProvider> provider, int widgetId) {
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setComponent(new ComponentName(app, provider))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        Host.idle();
    }
}
