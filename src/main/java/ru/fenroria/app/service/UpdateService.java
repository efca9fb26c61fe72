/*
 * Fetches city lists and weather data from a web API on a background worker and stores them
 * through the content resolver. onHandleIntent chooses the work by intent action. The cities
 * action replaces the whole cities table. The weather action, for one alias, refreshes that
 * alias's current-conditions row and its daily and hourly forecast rows, then notifies the widget
 * receiver and any listener for the completion action. The gson, contentResolver and deviceId
 * fields are reset at the start of each intent and read by the helper methods, so the helpers only
 * work after onHandleIntent has set them. Errors inside the helpers' try blocks are caught there,
 * so the weather completion broadcasts go out whether or not the refresh succeeded.
 */
package ru.fenroria.app.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

import ru.fenroria.app.net.HTTPClient;
import ru.fenroria.app.provider.settings.EncapsulatedCitiesData;
import ru.fenroria.app.provider.settings.SettingsDBMeta;
import ru.fenroria.app.provider.weather.WeatherDBMeta;
import ru.fenroria.app.receiver.DrawWidgets;
import ru.fenroria.app.service.meta.CitiesJsonMeta;
import ru.fenroria.app.service.meta.CurrentJsonMeta;
import ru.fenroria.app.service.meta.ForecastJsonMeta;
import ru.fenroria.app.service.meta.OtherTownsJsonMeta;

/**
 * As an IntentService, onHandleIntent runs on a single worker thread and handles queued intents
 * one after another, which is what lets the helpers share the three mutable fields below.
 */
public class UpdateService extends IntentService {
    /**
     * Extra key holding the city alias, used on incoming weather intents and on both outgoing
     * weather broadcasts.
     */
    public static final String ALIAS = "alias";
    /**
     * Action asking for a weather refresh of one alias; an intent with this action but no extras
     * at all is ignored.
     */
    public static final String BROADCAST_UPDATE_WEATHER = "ru.fenroria.app.weather";
    /**
     * Sent after each weather refresh attempt with the alias attached, even when the requests
     * failed.
     */
    public static final String BROADCAST_UPDATE_WEATHER_COMPLETE = "ru.fenroria.app.weather.update.COMPLETE";
    public static final String BROADCAST_UPDATE_SETTINGS_CITIES = "ru.fenroria.app.settings.cities";
    /**
     * Sent only when the city list came back with status 200 and every row was stored without an
     * exception.
     */
    public static final String BROADCAST_UPDATE_SETTINGS_CITIES_COMPLETE = "ru.fenroria.app.settings.cities.COMPLETE";
    public static final String EXTRA_WIDGET_TYPE = "widget_type";
    ContentResolver contentResolver;
    /**
     * Random identifier made fresh for each handled intent and given to every HTTPClient created
     * while handling it, so all requests of one refresh share the same value.
     */
    String deviceId;
    Gson gson;

    public UpdateService() {
        super("UpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Recreated per intent rather than once in a constructor; the helpers read these fields,
        // so they must be assigned before any helper runs.
        gson = new Gson();
        contentResolver = getContentResolver();

        final String action = intent.getAction();

        // Intents without an action make no request and send no broadcast.
        if (action != null) {
            deviceId = UUID.randomUUID().toString();

            if (action.equals(BROADCAST_UPDATE_SETTINGS_CITIES)) {
                citiesUpdate();
            } else if (action.equals(BROADCAST_UPDATE_WEATHER)) {
                final Bundle args = intent.getExtras();
                // Without extras nothing is fetched or broadcast; with extras but no alias entry,
                // alias is null and the helpers still run with it.
                if (args != null) {
                    final String alias = intent.getExtras().getString(ALIAS);
                    // Current conditions are stored before the forecast; the two requests are
                    // independent, and an error in the request or parsing of one does not stop the
                    // other because each helper catches its own.
                    currentUpdate(alias);
                    forecastUpdate(alias);

                    // Explicit broadcast to the DrawWidgets receiver so widgets redraw from the
                    // rows just stored for this alias.
                    final Intent broadcast = new Intent(this, DrawWidgets.class);
                    broadcast.putExtra(ALIAS, alias);
                    sendBroadcast(broadcast);

                    // Implicit broadcast for any registered UI listener, sent after the widget
                    // broadcast.
                    final Intent updateBroadcast = new Intent(BROADCAST_UPDATE_WEATHER_COMPLETE);
                    updateBroadcast.putExtra(ALIAS, alias);
                    sendBroadcast(updateBroadcast);
                }
            }
        }
    }

    /**
     * Replaces the whole cities table with the server's list. The delete runs only after a 200
     * response has been parsed, so a failed request keeps the old rows. An exception inside the
     * insert loop leaves the table partly filled and skips the completion broadcast.
     */
    private void citiesUpdate() {

        try {
            HTTPClient apiHttpClient = new HTTPClient();
            apiHttpClient.setDeviceId(deviceId);
            apiHttpClient.setMethod("GET");
            apiHttpClient.setRequestURL("http://forecast-api.example/api/v1/cities");
            apiHttpClient.send();

            if (apiHttpClient.getResponseCode() == 200) {

                CitiesJsonMeta cities = gson.fromJson(apiHttpClient.getResponse(), CitiesJsonMeta.class);

                Collection<CitiesJsonMeta.City> citiesData = cities.getCities();

                // No selection, so every row goes, including cities missing from the new list.
                contentResolver.delete(SettingsDBMeta.CitiesTableMeta.CONTENT_URI, null, null);

                for (CitiesJsonMeta.City item : citiesData) {
                    ContentValues values = new ContentValues();

                    // Columns map one to one onto City fields, except that the server id is stored
                    // as city_id.
                    values.put("city_id", item.id);
                    values.put("region", item.region);
                    values.put("position", item.position);
                    values.put("title", item.title);
                    values.put("alias", item.alias);
                    values.put("project_name", item.project_name);
                    values.put("timezone", item.timezone);
                    values.put("url", item.url);

                    contentResolver.insert(SettingsDBMeta.CitiesTableMeta.CONTENT_URI, values);
                }

                Intent broadcast = new Intent(BROADCAST_UPDATE_SETTINGS_CITIES_COMPLETE);
                sendBroadcast(broadcast);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fetches current conditions for one alias and replaces that alias's row in the current table.
     * The city title comes from the local cities table rather than the response, so a city not yet
     * synced gets an empty title. Nested response objects are null-checked, and a missing one just
     * leaves its columns out of the inserted row.
     */
    private void currentUpdate(String alias) {
        String selection = aliasSelection(alias);

        // Opened before the try so the finally block always closes it; it is read only after a 200
        // response.
        EncapsulatedCitiesData cityData = new EncapsulatedCitiesData(this, selection);

        HTTPClient apiHttpClient = new HTTPClient();

        try {
            apiHttpClient.setDeviceId(deviceId);
            apiHttpClient.setMethod("GET");
            apiHttpClient.setRequestURL("http://forecast-api.example/api/v1/forecasts/current?city=" + alias + "&include=cities");
            apiHttpClient.send();

            if (apiHttpClient.getResponseCode() == 200) {

                CurrentJsonMeta current = gson.fromJson(apiHttpClient.getResponse(), CurrentJsonMeta.class);

                CurrentJsonMeta.Forecasts currentData = current.getCurrent();

                ContentValues currentValues = new ContentValues();

                currentValues.put("date", currentData.date);

                currentValues.put("alias", alias);

                if (cityData.moveToFirst()) {
                    currentValues.put("city", cityData.getTitle());
                } else {
                    currentValues.put("city", "");
                }

                if (currentData.astronomy != null) {
                    currentValues.put("sunrise", currentData.astronomy.sunrise);
                    currentValues.put("sunset", currentData.astronomy.sunset);
                    currentValues.put("longitude_day", currentData.astronomy.length_day_human);
                    currentValues.put("moon_illuminated", currentData.astronomy.moon_illuminated);
                    currentValues.put("moon_phase", currentData.astronomy.moon_phase);
                }

                currentValues.put("image_key", currentData.icon);
                if (currentData.precipitation != null) {
                    currentValues.put("precipitation", currentData.precipitation.value);
                }
                if (currentData.cloud != null) {
                    currentValues.put("cloud", currentData.cloud.value);
                }
                currentValues.put("temperature", currentData.temperature);
                currentValues.put("temperature_trend", currentData.temperature_trend);
                currentValues.put("pressure", currentData.pressure);
                currentValues.put("humidity", currentData.humidity);
                if (currentData.wind != null) {
                    currentValues.put("wind", currentData.wind.speed);
                    if (currentData.wind.direction != null) {
                        currentValues.put("wind_direction", currentData.wind.direction.value);
                    }
                }
                currentValues.put("uv_index", currentData.uv_index);
                currentValues.put("solar_radiation", currentData.solar_radiation);

                // The neighbour requests run here, before the delete below, so the old row stays
                // in place while they are in flight; getOtherTown turns any error into an empty
                // string.
                currentValues.put("other_towns", getOtherTown(alias));

                // Delete then insert replaces the alias's row; the bound argument keeps the alias
                // text out of the SQL itself.
                selection = "alias = ?";

                contentResolver.delete(WeatherDBMeta.CurrentTableMeta.CONTENT_URI, selection,
                        new String[]{String.valueOf(alias)});

                contentResolver.insert(WeatherDBMeta.CurrentTableMeta.CONTENT_URI, currentValues);
            }
        } catch (Exception e) {
        } finally {
            cityData.close();
        }
    }

    /**
     * Builds a literal WHERE clause for EncapsulatedCitiesData, which takes a selection string
     * rather than bound arguments. sqlEscapeString wraps the value in single quotes and doubles
     * inner quotes, so alias O'Hare becomes alias = 'O''Hare', and a null alias becomes the text
     * 'null'.
     */
    private static String aliasSelection(String alias) {
        return "alias = " + DatabaseUtils.sqlEscapeString(String.valueOf(alias));
    }

    /**
     * Builds the neighbouring-towns text, one line per other city in the same region, as title,
     * colon and temperature. It looks up the alias's region locally, fetches that region's city
     * list, then asks for the temperatures of all those cities in one request. The result is an
     * empty string when the alias is not stored locally, when the region is 100, when no other
     * city shares the region, when either response is not 200, or on any exception.
     */
    private String getOtherTown(String alias) {
        String otherTown = "";
        EncapsulatedCitiesData cityData = null;

        try {
            String selection = aliasSelection(alias);

            cityData = new EncapsulatedCitiesData(this, selection);

            if (cityData.moveToFirst()) {
                if (cityData.getRegion() == 100) {
                    return "";
                }

                HTTPClient apiHttpClient = new HTTPClient();
                apiHttpClient.setDeviceId(deviceId);
                apiHttpClient.setMethod("GET");
                apiHttpClient.setRequestURL("http://forecast-api.example/api/v1/cities?region="
                        + cityData.getRegion());
                apiHttpClient.send();

                if (apiHttpClient.getResponseCode() == 200) {

                    CitiesJsonMeta cities = gson.fromJson(apiHttpClient.getResponse(), CitiesJsonMeta.class);

                    Collection<CitiesJsonMeta.City> citiesData = cities.getCities();

                    String otherTowns = "";

                    ArrayList<String> titles = new ArrayList<>();

                    // The alias itself is skipped, and titles and the comma-joined alias list grow
                    // in the same order: cities a, b, c with alias b give titles [A, C] and the
                    // list "a,c".
                    for (CitiesJsonMeta.City item : citiesData) {
                        if (!item.alias.equals(alias)) {
                            titles.add(item.title);

                            if (otherTowns.equals("")) {
                                otherTowns += item.alias;
                            } else {
                                otherTowns += "," + item.alias;
                            }
                        }
                    }

                    if (otherTowns.equals("")) {
                        return "";
                    }

                    HTTPClient httpClient = new HTTPClient();
                    httpClient.setDeviceId(deviceId);

                    httpClient.setMethod("GET");
                    httpClient.setRequestURL("http://forecast-api.example/api/v1/forecasts/current?city=" + otherTowns
                            + "&fields=temperature");
                    httpClient.send();

                    if (httpClient.getResponseCode() == 200) {
                        OtherTownsJsonMeta others = gson.fromJson(httpClient.getResponse(), OtherTownsJsonMeta.class);

                        Collection<OtherTownsJsonMeta.Town> forecastsData = others.getForecasts();

                        // Temperatures are matched to titles by position, so the text depends on
                        // the server answering in the order the aliases were sent. A reply longer
                        // than titles throws, and the catch returns an empty string. With titles
                        // [A, C] and temperatures 5 and 7 the result is "A: 5\nC: 7\n".
                        int index = 0;

                        for (OtherTownsJsonMeta.Town item : forecastsData) {
                            otherTown += titles.get(index) + ": " + item.temperature + "\n";
                            index++;
                        }
                    }
                }
            }
        } catch (Exception e) {
            return "";
        } finally {
            if (cityData != null) cityData.close();
        }

        return otherTown;
    }

    /**
     * Replaces all daily and hourly forecast rows for one alias. Both tables are cleared for the
     * alias only after a 200 response has been parsed. Each day row is then inserted, followed by
     * that day's hour rows.
     */
    private void forecastUpdate(String alias) {
        String selection = aliasSelection(alias);

        EncapsulatedCitiesData cityData = new EncapsulatedCitiesData(this, selection);

        cityData.moveToFirst();
        cityData.close();

        HTTPClient apiHttpClient = new HTTPClient();

        try {
            apiHttpClient.setDeviceId(deviceId);
            apiHttpClient.setMethod("GET");
            apiHttpClient.setRequestURL("http://forecast-api.example/api/v1/forecasts/forecast?city=" + alias);
            apiHttpClient.send();

            if (apiHttpClient.getResponseCode() == 200) {
                ForecastJsonMeta forecast = gson.fromJson(apiHttpClient.getResponse(), ForecastJsonMeta.class);

                Collection<ForecastJsonMeta.Forecasts> forecastsData = forecast.getForecast();

                selection = "alias = ?";

                contentResolver.delete(WeatherDBMeta.ForecastTableMeta.CONTENT_URI, selection,
                        new String[]{String.valueOf(alias)});

                selection = "alias = ?";

                contentResolver.delete(WeatherDBMeta.ForecastHourTableMeta.CONTENT_URI, selection,
                        new String[]{String.valueOf(alias)});

                // An exception midway, such as a day with no hours list or an hour without
                // temperature, ends the loop and keeps the rows inserted so far.
                for (ForecastJsonMeta.Forecasts item : forecastsData) {
                    ContentValues values = new ContentValues();

                    values.put("date", item.date);

                    values.put("alias", alias);

                    if (item.astronomy != null) {
                        values.put("sunrise", item.astronomy.sunrise);
                        values.put("sunset", item.astronomy.sunset);
                        values.put("moon_illuminated", item.astronomy.moon_illuminated);
                        values.put("moon_phase", item.astronomy.moon_phase);
                    }

                    contentResolver.insert(WeatherDBMeta.ForecastTableMeta.CONTENT_URI, values);

                    Collection<ForecastJsonMeta.Hour> hoursItems = item.getHours();

                    for (ForecastJsonMeta.Hour hour : hoursItems) {
                        values = new ContentValues();
                        // Hour rows repeat the parent day's date and the alias, which is how they
                        // relate to their day row.
                        values.put("date", item.date);
                        values.put("alias", alias);
                        values.put("hour", hour.hour);
                        values.put("image_key", hour.icon);
                        values.put("temperature", hour.temperature.avg);
                        values.put("pressure", hour.pressure.avg);
                        values.put("humidity", hour.humidity.avg);

                        // Wind columns are left out of an hour row when absent; temperature,
                        // pressure and humidity are read without checks.
                        if (hour.wind != null && hour.wind.speed != null) {
                            values.put("wind", hour.wind.speed.avg);
                        }
                        if (hour.wind != null && hour.wind.direction != null) {
                            values.put("wind_direction", hour.wind.direction.value);
                        }
                        contentResolver.insert(WeatherDBMeta.ForecastHourTableMeta.CONTENT_URI, values);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

}
