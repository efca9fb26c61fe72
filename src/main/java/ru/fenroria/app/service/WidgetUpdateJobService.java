/*
 * Refreshes weather for one widget's city as a scheduled job, doing the same network-to-database
 * work as the weather path of UpdateService. onStartJob reads the alias from the job extras and
 * runs the current-conditions and forecast refresh in a callable on an RxJava io thread. The
 * callable then broadcasts to DrawWidgets and to the shared completion action, and the subscriber
 * reports the job finished on the main thread. The gson, contentResolver and deviceId fields are
 * assigned inside that callable before the helpers read them.
 */
package ru.fenroria.app.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;
import java.util.concurrent.Callable;

import ru.fenroria.app.net.HTTPClient;
import ru.fenroria.app.provider.settings.EncapsulatedCitiesData;
import ru.fenroria.app.provider.weather.WeatherDBMeta;
import ru.fenroria.app.receiver.DrawWidgets;
import ru.fenroria.app.service.meta.CitiesJsonMeta;
import ru.fenroria.app.service.meta.CurrentJsonMeta;
import ru.fenroria.app.service.meta.ForecastJsonMeta;
import ru.fenroria.app.service.meta.OtherTownsJsonMeta;

/**
 * Requires API 21, the level at which JobService became available.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class WidgetUpdateJobService extends JobService {


    /**
     * Key for the alias in the job extras and in both broadcasts; same text as
     * UpdateService.ALIAS.
     */
    public static final String ALIAS = "alias";

    ContentResolver contentResolver;
    /**
     * New random value for each job run, passed to every HTTPClient of that run.
     */
    String deviceId;
    Gson gson;

    /**
     * Holds the running refresh so onStopJob can cancel it; it is assigned in onStartJob, which
     * must have run first.
     */
    private Disposable disposable;

    /**
     * Returning true tells the scheduler the work goes on off the main thread, and the job stays
     * active until jobFinished is called from the subscriber.
     */
    @Override
    public boolean onStartJob(final JobParameters params) {
        Log.d("broadcast_error", "job started");

        // Used only in the finish log; it is 0 when the extra is absent.
        final int widgetId = params.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);

        disposable = Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {

                // Fields are set on the io thread right before the helpers use them.
                gson = new Gson();
                contentResolver = getContentResolver();

                deviceId = UUID.randomUUID().toString();

                // A missing alias extra yields null, which the helpers put into the request and
                // into a selection matching the text 'null'.
                String alias = params.getExtras().getString(ALIAS);
                currentUpdate(alias);
                forecastUpdate(alias);

                Intent broadcast = new Intent(WidgetUpdateJobService.this, DrawWidgets.class);
                broadcast.putExtra(ALIAS, alias);
                Log.d("broadcast_error", "broadcast job sent");

                sendBroadcast(broadcast);

                // send updated broadcast to the UI
                broadcast = new Intent(UpdateService.BROADCAST_UPDATE_WEATHER_COMPLETE);
                broadcast.putExtra(ALIAS, alias);
                sendBroadcast(broadcast);

                // The value is not used; emitting it is what triggers the subscriber.
                return true;
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    // Runs on the main thread after the callable returns; false asks the scheduler
                    // not to reschedule this run.
                    @Override
                    public void accept(Boolean aBoolean) {
                        Log.d("job_scheduling", "finishedJob " + widgetId);
                        jobFinished(params, false);
                    }
                });
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Cancels the pending result so the subscriber no longer runs for a stopped job; returning
        // false means the stopped job is not retried.
        disposable.dispose();
        return false;
    }

    /**
     * Replaces the alias's current row as in UpdateService, but astronomy, precipitation, cloud
     * and wind are read without null checks. If the response lacks any of them, the
     * NullPointerException is caught below and the stored row stays as it was.
     */
    private void currentUpdate(String alias) {
        String selection = aliasSelection(alias);

        // Opened before the try so the finally block always closes it.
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

                currentValues.put("sunrise", currentData.astronomy.sunrise);
                currentValues.put("sunset", currentData.astronomy.sunset);
                currentValues.put("longitude_day", currentData.astronomy.length_day_human);
                currentValues.put("moon_illuminated", currentData.astronomy.moon_illuminated);
                currentValues.put("moon_phase", currentData.astronomy.moon_phase);
                currentValues.put("image_key", currentData.icon);
                currentValues.put("precipitation", currentData.precipitation.value);
                currentValues.put("cloud", currentData.cloud.value);
                currentValues.put("temperature", currentData.temperature);
                currentValues.put("temperature_trend", currentData.temperature_trend);
                currentValues.put("pressure", currentData.pressure);
                currentValues.put("humidity", currentData.humidity);
                currentValues.put("wind", currentData.wind.speed);
                if (currentData.wind.direction != null) {
                    currentValues.put("wind_direction", currentData.wind.direction.value);
                }
                currentValues.put("uv_index", currentData.uv_index);
                currentValues.put("solar_radiation", currentData.solar_radiation);

                // Runs before the delete, so the neighbour requests finish before the alias's row
                // is replaced; errors there give an empty string.
                currentValues.put("other_towns", getOtherTown(alias));

                // Bound argument here, unlike the escaped literal used for the cities query.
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
     * Quotes the alias as a SQL literal for EncapsulatedCitiesData: O'Hare becomes alias =
     * 'O''Hare', and null becomes 'null'.
     */
    private static String aliasSelection(String alias) {
        return "alias = " + DatabaseUtils.sqlEscapeString(String.valueOf(alias));
    }

    /**
     * Returns lines of title and temperature for the other cities in the alias's region, built
     * from the region's city list and one batched temperature request. It yields an empty string
     * when the alias is not stored locally, its region is 100, no other city is listed, either
     * response is not 200, or anything throws.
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
                apiHttpClient.setRequestURL("http://forecast-api.example/api/v1/cities?region=" + cityData.getRegion());
                apiHttpClient.send();

                if (apiHttpClient.getResponseCode() == 200) {

                    CitiesJsonMeta cities = gson.fromJson(
                                                    apiHttpClient.getResponse(), CitiesJsonMeta.class);

                    Collection<CitiesJsonMeta.City> citiesData = cities.getCities();

                    String otherTowns = "";

                    ArrayList<String> titles = new ArrayList<>();

                    // The alias itself is skipped: cities a, b, c with alias b give titles [A, C]
                    // and the request list "a,c", in matching order.
                    for (CitiesJsonMeta.City item: citiesData) {
                        if ( !item.alias.equals(alias)) {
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
                    httpClient.setRequestURL("http://forecast-api.example/api/v1/forecasts/current?city="
                                                    + otherTowns + "&fields=temperature");
                    httpClient.send();

                    if (httpClient.getResponseCode() == 200) {
                        OtherTownsJsonMeta others = gson.fromJson(
                                                        httpClient.getResponse(), OtherTownsJsonMeta.class);

                        Collection<OtherTownsJsonMeta.Town> forecastsData = others.getForecasts();

                        // Temperatures pair with titles by position, so [A, C] with 5 and 7 gives
                        // "A: 5\nC: 7\n"; a reply longer than titles throws and ends in an empty
                        // string.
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
     * Clears and refills the alias's daily and hourly forecast rows after a 200 response.
     * Astronomy and each hour's wind speed and direction are read unchecked, so one missing object
     * throws mid-loop. The catch then keeps the rows already inserted, and the remaining days are
     * not stored.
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

                for (ForecastJsonMeta.Forecasts item: forecastsData) {
                    ContentValues values = new ContentValues();

                    values.put("date", item.date);

                    values.put("alias", alias);

                    values.put("sunrise", item.astronomy.sunrise);
                    values.put("sunset", item.astronomy.sunset);
                    values.put("moon_illuminated", item.astronomy.moon_illuminated);
                    values.put("moon_phase", item.astronomy.moon_phase);

                    contentResolver.insert(WeatherDBMeta.ForecastTableMeta.CONTENT_URI, values);

                    Collection<ForecastJsonMeta.Hour> hoursItems = item.getHours();

                    // Hour rows carry the parent day's date and the alias, which is how they
                    // relate to their day row.
                    for (ForecastJsonMeta.Hour hour: hoursItems) {
                        values = new ContentValues();
                        values.put("date", item.date);
                        values.put("alias", alias);
                        values.put("hour", hour.hour);
                        values.put("image_key", hour.icon);
                        values.put("temperature", hour.temperature.avg);
                        values.put("pressure", hour.pressure.avg);
                        values.put("humidity", hour.humidity.avg);
                        values.put("wind", hour.wind.speed.avg);
                        values.put("wind_direction", hour.wind.direction.value);

                        contentResolver.insert(WeatherDBMeta.ForecastHourTableMeta.CONTENT_URI, values);
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}
