/*
 * Drives the weather details screen that a tap on a widget opens, over data that a real update
 * stored. Each test places a widget through Host and lets UpdateService load the cities and the
 * weather from the forecast API server that the @Before step starts. It then builds WeatherDetails
 * for that widget id and reads its views. The tests cover the dark and light themes, the refresh
 * broadcast sent on opening, expanding and collapsing rows and days, redrawing after a completed
 * update, closing for a widget without weather, and the path from the settings button into
 * WidgetSetting.
 */
package ru.fenroria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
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

import example.forecast.ForecastApiServer;
import ru.fenroria.app.activity.WeatherDetails;
import ru.fenroria.app.activity.WidgetSetting;
import ru.fenroria.app.preference.GlobalSettings;
import ru.fenroria.app.provider.settings.EncapsulatedWidgetData;
import ru.fenroria.app.provider.weather.EncapsulatedCurrentData;
import ru.fenroria.app.provider.weather.WeatherDBMeta;
import ru.fenroria.app.receiver.ForceUpdate;
import ru.fenroria.app.service.UpdateService;
import ru.fenroria.app.widget.Weather2x1Provider;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {
    private ForecastApiServer server;
    private Application app;

    @Before
    public void startApi() throws Exception {
        // Each test gets its own server from startAsProxy, and stopApi stops it after every test
        // because @After runs whether the test passes or fails.
        server = ForecastApiServer.startAsProxy();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopApi() {
        server.stop();
    }

    /** A 2x1 widget of the city, with the weather that an update stored for it. */
    private int widgetWithWeather(String alias) throws Exception {
        // Stores a 2x1 row with interval 2. The cities service and the weather service are then
        // started, and runStartedServices runs them in the order they were started, so the weather
        // update for the alias runs after the cities are loaded.
        int widgetId = Host.placeWidget(Weather2x1Provider.class, 1, 2, alias);
        app.startService(new Intent(app, UpdateService.class).setAction(UpdateService.BROADCAST_UPDATE_SETTINGS_CITIES));
        app.startService(new Intent(app, UpdateService.class).setAction(UpdateService.BROADCAST_UPDATE_WEATHER)
                .putExtra(UpdateService.ALIAS, alias));
        Host.runStartedServices();
        // Clears the broadcasts that the update sent, so a test reading
        // getBroadcastIntents().get(0) gets the first broadcast sent after this point, such as the
        // refresh sent when details open.
        shadowOf(app).clearBroadcastIntents();
        return widgetId;
    }

    private WeatherDetails open(int widgetId) {
        Intent tap = new Intent(app, WeatherDetails.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // setup() takes the activity through create, start and resume. Idling the main looper
        // afterwards runs whatever the activity posted during those steps.
        WeatherDetails details = Robolectric.buildActivity(WeatherDetails.class, tap).setup().get();
        Host.idle();
        return details;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int image(View parent, int id) {
        // Returns the resource id that Robolectric recorded for the drawable, so a test can
        // compare it against R.drawable constants instead of bitmaps.
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String row(ViewGroup list, int index) {
        View item = list.getChildAt(index);
        // Joins the item's title and value as title + ": " + value, which is the form the row
        // assertions below expect.
        return text(item, R.id.title) + ": " + text(item, R.id.value);
    }

    @Test
    public void detailsShowCurrentAndForecastInDarkThemeAndRedrawOnUpdate() throws Exception {
        int widgetId = widgetWithWeather("novosibirsk");

        WeatherDetails details = open(widgetId);

        // With the default settings, opening details first sends an explicit ForceUpdate broadcast
        // for the widget's alias. The light-theme test turns refresh off and sees no broadcast.
        Intent refresh = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(ForceUpdate.class.getName(), refresh.getComponent().getClassName());
        assertEquals("novosibirsk", refresh.getStringExtra("alias"));
        // The default theme is dark, so the body background is the dark activity color and the
        // settings icon uses the dark-theme drawable.
        assertEquals(app.getColor(R.color.dark_activity_background_color),
                ((ColorDrawable) details.findViewById(R.id.body_details_activity).getBackground()).getColor());
        assertEquals(R.drawable.settings_dark_theme, image(details.findViewById(R.id.action_bar), R.id.setting_button_action_bar));

        View current = details.findViewById(R.id.current);
        assertEquals("-11°", text(current, R.id.temperature));
        assertEquals("пасмурно, снег", text(current, R.id.weather_title));
        assertEquals("Бердск: -9\nИскитим: -13\n", text(current, R.id.other_towns));
        assertEquals(R.drawable.weather_big_white_image_10, image(current, R.id.current_image));
        // The current block holds a shown list and a hidden list. open_close toggles only the
        // hidden list between GONE and VISIBLE, so two clicks bring it back to GONE.
        ViewGroup shown = current.findViewById(R.id.show_view);
        assertEquals("Ветер: 2 м/c, северный", row(shown, 0));
        assertEquals("Давление: 740 мм рс. ст.", row(shown, 1));
        ViewGroup hidden = current.findViewById(R.id.hide_view);
        assertEquals(View.GONE, hidden.getVisibility());
        assertEquals("Влажность: 70%", row(hidden, 0));
        assertEquals("Солнечная радиация: 0 Вт/м2", row(hidden, 1));
        // Index 4 is checked here; rows 2 and 3 of the hidden list exist but are not checked.
        assertEquals("Долгота дня: 7 ч 50 мин", row(hidden, 4));
        current.findViewById(R.id.open_close).performClick();
        assertEquals(View.VISIBLE, hidden.getVisibility());
        current.findViewById(R.id.open_close).performClick();
        assertEquals(View.GONE, hidden.getVisibility());

        ViewGroup days = details.findViewById(R.id.forecast_list);
        // There are three day items, matching the three forecast rows that an update stores for
        // each city.
        assertEquals(3, days.getChildCount());
        // Only the first day starts with its details view open; the other days show their
        // minimized view. Clicking day one's open details hides them. Clicking day two's minimized
        // view hides it and opens day two's details.
        View first = days.getChildAt(0).findViewById(R.id.details);
        assertEquals(View.VISIBLE, first.getVisibility());
        assertEquals("10 декабря,\nчетверг", text(first, R.id.day_title));
        assertEquals("Восход: 09:05\nЗакат: 16:55", text(first, R.id.sun_rise_set));
        assertEquals(R.drawable.moon_white_3_waning, image(first, R.id.moon_image));
        assertEquals("-15°", text(first.findViewById(R.id.night), R.id.temperature));
        assertEquals("-13°", text(first.findViewById(R.id.morning), R.id.temperature));
        assertEquals("-11°", text(first.findViewById(R.id.day), R.id.temperature));
        assertEquals("-12°", text(first.findViewById(R.id.evening), R.id.temperature));
        assertEquals("2 м/c, ЮЗ", text(first.findViewById(R.id.morning), R.id.wind));
        View second = days.getChildAt(1).findViewById(R.id.minimized);
        assertEquals("11 декабря,\nпятница", text(second, R.id.day_title));
        assertEquals("-12°", text(second.findViewById(R.id.night), R.id.temperature));
        first.performClick();
        assertEquals(View.GONE, first.getVisibility());
        second.performClick();
        assertEquals(View.GONE, second.getVisibility());
        assertEquals(View.VISIBLE, days.getChildAt(1).findViewById(R.id.details).getVisibility());

        // Writes -30 straight into the current and hourly tables for the city, then sends the
        // completion broadcast that an update sends. The open screen redraws from the tables, so
        // both the current temperature and day one's night temperature read -30°.
        ContentValues colder = new ContentValues();
        colder.put("temperature", "-30");
        app.getContentResolver().update(WeatherDBMeta.CurrentTableMeta.CONTENT_URI, colder, "alias = 'novosibirsk'", null);
        app.getContentResolver().update(WeatherDBMeta.ForecastHourTableMeta.CONTENT_URI, colder, "alias = 'novosibirsk'", null);
        app.sendBroadcast(new Intent(UpdateService.BROADCAST_UPDATE_WEATHER_COMPLETE).putExtra("alias", "novosibirsk"));
        Host.idle();
        assertEquals("-30°", text(current, R.id.temperature));
        assertEquals("-30°", text(days.getChildAt(0).findViewById(R.id.details).findViewById(R.id.night), R.id.temperature));
        // An empty list means that no app code outside the provider package left a cursor open
        // during the test.
        assertEquals("[]", Host.cursorsLeftOpen().toString());
    }

    @Test
    public void detailsInLightThemeWithCalmWindAndNoRefresh() throws Exception {
        int widgetId = widgetWithWeather("iskitim");
        // Theme 0 is the light theme and refresh 0 turns off the refresh on opening. save() stores
        // both before the screen is built.
        GlobalSettings settings = new GlobalSettings(app);
        settings.setTheme(0);
        settings.setRefresh(0);
        settings.save();

        WeatherDetails details = open(widgetId);

        // No refresh broadcast is sent. The light theme leaves the body with no background, and
        // the forecast uses gray moon images and color small weather images instead of the white
        // ones.
        assertEquals(0, shadowOf(app).getBroadcastIntents().size());
        assertEquals(null, details.findViewById(R.id.body_details_activity).getBackground());
        // Iskitim's stored wind is shown as the calm label with no speed.
        assertEquals("Ветер: Штиль", row((ViewGroup) details.findViewById(R.id.show_view), 0));
        View first = ((ViewGroup) details.findViewById(R.id.forecast_list)).getChildAt(0);
        assertEquals(R.drawable.moon_gray_3_waning, image(first, R.id.moon_image));
        assertEquals(R.drawable.weather_small_color_image_10, image(first.findViewById(R.id.details).findViewById(R.id.night), R.id.weather_image));
    }

    @Test
    public void detailsOfWidgetWithoutWeatherClose() {
        // berdsk gets a widget row but no update runs for it, so it has no weather and the screen
        // finishes at once. The screen also finishes for an id with no widget row at all (widgetId
        // + 100).
        int widgetId = Host.placeWidget(Weather2x1Provider.class, 1, 2, "berdsk");

        assertTrue(open(widgetId).isFinishing());
        assertTrue(open(widgetId + 100).isFinishing());
    }

    @Test
    public void settingsButtonOpensWidgetSettingAndUpdateStoresNewCity() throws Exception {
        int widgetId = widgetWithWeather("novosibirsk");
        WeatherDetails details = open(widgetId);

        // The settings button starts WidgetSetting with an intent that Robolectric only records.
        // The test therefore builds the screen from that intent and runs the services the screen
        // starts, which load the cities list.
        details.findViewById(R.id.setting_button).performClick();
        Intent started = shadowOf(details).getNextStartedActivity();
        assertEquals(WidgetSetting.class.getName(), started.getComponent().getClassName());
        ActivityController<WidgetSetting> settingScreen = Robolectric.buildActivity(WidgetSetting.class, started).setup();
        WidgetSetting setting = settingScreen.get();
        Host.runStartedServices();

        AutoCompleteTextView region = setting.findViewById(R.id.region);
        // An existing widget opens prefilled. The city title comes from its alias, the
        // transparency of 128 comes from the stored hex "80" (0x80 = 128), the interval is at
        // position 2 as stored, and the update button replaces create.
        assertEquals("Новосибирск", region.getText().toString());
        assertEquals(128, ((SeekBar) setting.findViewById(R.id.transparency)).getProgress());
        assertEquals(2, ((Spinner) setting.findViewById(R.id.interval)).getSelectedItemPosition());
        assertEquals(View.VISIBLE, setting.findViewById(R.id.update).getVisibility());
        assertEquals(View.GONE, setting.findViewById(R.id.create).getVisibility());

        // Picks another city, interval position 0 and wifi setting 1, then idles the main looper
        // so the update's posted work finishes.
        region.setText("Бердск");
        ((Spinner) setting.findViewById(R.id.interval)).setSelection(0);
        ((Spinner) setting.findViewById(R.id.global_settings_wifi)).setSelection(1);
        setting.findViewById(R.id.update).performClick();
        Host.idle();

        EncapsulatedWidgetData stored = new EncapsulatedWidgetData(app, "widget_id = " + widgetId);
        assertTrue(stored.moveToFirst());
        // The row keeps type 1 and takes the new alias and interval. novosibirsk's current weather
        // is deleted because no widget shows it any more. A single alarm repeats every 900000 ms,
        // which is 15 minutes for interval 0, and the wifi choice is saved globally.
        assertEquals("berdsk", stored.getAlias());
        assertEquals(0, stored.getInterval());
        assertEquals(1, stored.getType());
        assertEquals(0, new EncapsulatedCurrentData(app, "alias = 'novosibirsk'").getCount());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(900000, shadowOf(alarms).getScheduledAlarms().get(0).getIntervalMs());
        assertEquals(1, new GlobalSettings(app).getWifi());
        assertTrue(setting.isFinishing());
        // The screen goes through pause, stop and destroy before the cursor check, so only cursors
        // still open after its full teardown are reported.
        settingScreen.pause().stop().destroy();
        assertEquals("[]", Host.cursorsLeftOpen().toString());
    }
}
