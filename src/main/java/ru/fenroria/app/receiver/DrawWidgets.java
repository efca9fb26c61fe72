/*
 * Redraws every home-screen widget bound to one alias from stored widget settings and cached
 * weather. onReceive loads the widget rows, the current weather and the hourly forecast for that
 * alias into the shared fields, then walks the widget rows. For each row it draws either a
 * refresh-needed layout, when there is no current weather row, or the 2x1 or 4x1 weather layout.
 * The draw methods read whichever row the shared fields point at, so they only work inside that
 * loop, before the fields are closed. Each drawn widget gets click intents: the refresh icon
 * broadcasts to ForceUpdate and the body opens WeatherDetails.
 */
package ru.fenroria.app.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import ru.fenroria.app.R;
import ru.fenroria.app.activity.WeatherDetails;
import ru.fenroria.app.activity.WidgetSetting;
import ru.fenroria.app.helpers.Images;
import ru.fenroria.app.provider.settings.EncapsulatedWidgetData;
import ru.fenroria.app.provider.weather.EncapsulatedCurrentData;
import ru.fenroria.app.provider.weather.EncapsulatedForecastHourData;

public class DrawWidgets extends BroadcastReceiver {

    /**
     * Set anew on every broadcast in onReceive and read by all draw and intent methods below; they
     * hold nothing valid outside one onReceive call.
     */
    Context context;
    AppWidgetManager appWidgetManager;
    EncapsulatedCurrentData encapsulatedCurrentData;
    EncapsulatedForecastHourData encapsulatedForecastHourData;
    EncapsulatedWidgetData encapsulatedWidgetData;
    Images images;

    @Override
    public void onReceive(Context context, Intent intent) {//Отрисовка виджетов
        // Without extras there is no alias to select by, so nothing is redrawn.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            this.context = context;
            appWidgetManager = AppWidgetManager.getInstance(context);
            images = new Images();

            // Same extra key that ForceUpdate and StartTimers put into their intents.
            String alias = extras.getString("alias");
            //Данные для отрисовки
            encapsulatedWidgetData = new EncapsulatedWidgetData(context, "alias = \"" + escapeAlias(alias) + "\"");
            // Each selection quotes the alias in double quotes after escaping, e.g. alias my"city
            // gives the condition alias = "my""city".
            encapsulatedCurrentData = new EncapsulatedCurrentData(context, "alias = \"" + escapeAlias(alias) + "\"");
            // Positioned once, so every widget of this alias is drawn from the same first
            // current-weather row.
            encapsulatedCurrentData.moveToFirst();
            encapsulatedForecastHourData = new EncapsulatedForecastHourData(context, "alias = \"" + escapeAlias(alias) + "\"");
            if (encapsulatedWidgetData.moveToFirst()) {
                do {
                    if (encapsulatedCurrentData.getCount() == 0) {//Если нет данных погоды - выводим визуализацию о том что не было получено данных для виджета(требуется обновить)
                        showRefreshMessage(encapsulatedWidgetData.getWidgetId());
                    } else {//Рисуем виджет
                        // Types other than WIDGET2X1 and WIDGET4X1 are left as they are.
                        switch (encapsulatedWidgetData.getType()) {
                            case WidgetSetting.WIDGET2X1:
                                onDraw2x1(encapsulatedWidgetData.getWidgetId());
                                break;
                            case WidgetSetting.WIDGET4X1:
                                onDraw4x1(encapsulatedWidgetData.getWidgetId());
                                break;
                        }
                    }
                } while (encapsulatedWidgetData.moveToNext());
            }
            // Closed only after the loop, because the draw methods read these objects while it
            // runs.
            encapsulatedWidgetData.close();
            encapsulatedCurrentData.close();
            encapsulatedForecastHourData.close();
        }
    }

    //Экранирование кавычек в значении для условия выборки
    private static String escapeAlias(String alias) {
        // Doubles each double quote so the value cannot end the quoted condition early, e.g. a"b
        // becomes a""b; null is passed through unchanged.
        return alias == null ? null : alias.replace("\"", "\"\"");
    }

    /**
     * Builds the whole layout and pushes it with updateAppWidget, so everything shown before is
     * replaced, including the progress state set by ForceUpdate. The refresh intent takes its id
     * and type from the current widget row, and the body intent takes the widget_id argument;
     * onReceive passes that same row's id, so both match.
     */
    public void onDraw2x1(int widget_id) {
        RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.weather2x1);
        // Background colour comes from the current widget settings row, not from the weather data.
        widgetView.setInt(R.id.widget_body, "setBackgroundColor", encapsulatedWidgetData.getColorWithTransparency());
        //Обновляем событие нажатия
        widgetView.setOnClickPendingIntent(R.id.refresh_mini, getForceUpdateIntent(encapsulatedWidgetData.getAlias(), encapsulatedWidgetData.getWidgetId(), encapsulatedWidgetData.getType()));
        //Открываем экран с погодой
        widgetView.setOnClickPendingIntent(R.id.widget_body, getShowWeatherForecastIntent(widget_id, WidgetSetting.WIDGET2X1));
        //Отрисовываем значения
        widgetView.setImageViewResource(R.id.weather_image, images.getWeatherSmallWhite(encapsulatedCurrentData.getImageKey()));
        // The trend icon is chosen by Images from the current row's trend value.
        widgetView.setImageViewResource(R.id.temp_trend, images.getTemperatureTrend(encapsulatedCurrentData.getTemperatureTrend()));
        widgetView.setTextViewText(R.id.region, encapsulatedCurrentData.getCity());
        widgetView.setTextViewText(R.id.temperature, encapsulatedCurrentData.getTemperature());
        widgetView.setTextViewText(R.id.weather_title, encapsulatedCurrentData.getStringsMap());
        //Отрисовываем иконку обновления и прячем полоску прогресса
        widgetView.setViewVisibility(R.id.refresh_mini, View.VISIBLE);
        // Undoes what ForceUpdate.showRefreshStatus sets, where the progress bar is shown and the
        // refresh icon hidden while data is loading.
        widgetView.setViewVisibility(R.id.progress_bar, View.INVISIBLE);
        //Отрисовываем само изображение
        appWidgetManager.updateAppWidget(widget_id, widgetView);
    }

    /**
     * Same as onDraw2x1 with the weather4x1 layout, plus four forecast slots filled from the
     * hourly forecast rows.
     */
    public void onDraw4x1(int widget_id) {
        RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.weather4x1);
        widgetView.setInt(R.id.widget_body, "setBackgroundColor", encapsulatedWidgetData.getColorWithTransparency());
        widgetView.setViewVisibility(R.id.refresh_mini, View.VISIBLE);
        widgetView.setViewVisibility(R.id.progress_bar, View.INVISIBLE);
        widgetView.setOnClickPendingIntent(R.id.refresh_mini, getForceUpdateIntent(encapsulatedWidgetData.getAlias(), encapsulatedWidgetData.getWidgetId(), encapsulatedWidgetData.getType()));
        widgetView.setOnClickPendingIntent(R.id.widget_body, getShowWeatherForecastIntent(widget_id, WidgetSetting.WIDGET4X1));
        widgetView.setImageViewResource(R.id.weather_image, images.getWeatherSmallWhite(encapsulatedCurrentData.getImageKey()));
        widgetView.setImageViewResource(R.id.temp_trend, images.getTemperatureTrend(encapsulatedCurrentData.getTemperatureTrend()));
        widgetView.setTextViewText(R.id.region, encapsulatedCurrentData.getCity());
        widgetView.setTextViewText(R.id.temperature, encapsulatedCurrentData.getTemperature());
        widgetView.setTextViewText(R.id.weather_title, encapsulatedCurrentData.getStringsMap());
        // The slots are filled walking backwards from the last forecast row: with rows r0 to r3,
        // r3 goes to night, r2 to morning, r1 to day and r0 to evening. A slot is only set when
        // its move succeeds; otherwise it keeps what the layout defines.
        if (encapsulatedForecastHourData.moveToLast()) {
            widgetView.setImageViewResource(R.id.weather_image_night, images.getWeatherSmallWhite(encapsulatedForecastHourData.getImageKey()));
            widgetView.setTextViewText(R.id.temperature_night, encapsulatedForecastHourData.getTemperature());
        }
        if (encapsulatedForecastHourData.moveToPrevious()) {
            widgetView.setImageViewResource(R.id.weather_image_morning, images.getWeatherSmallWhite(encapsulatedForecastHourData.getImageKey()));
            widgetView.setTextViewText(R.id.temperature_morning, encapsulatedForecastHourData.getTemperature());
        }
        if (encapsulatedForecastHourData.moveToPrevious()) {
            widgetView.setImageViewResource(R.id.weather_image_day, images.getWeatherSmallWhite(encapsulatedForecastHourData.getImageKey()));
            widgetView.setTextViewText(R.id.temperature_day, encapsulatedForecastHourData.getTemperature());
        }
        if (encapsulatedForecastHourData.moveToPrevious()) {
            widgetView.setImageViewResource(R.id.weather_image_evening, images.getWeatherSmallWhite(encapsulatedForecastHourData.getImageKey()));
            widgetView.setTextViewText(R.id.temperature_evening, encapsulatedForecastHourData.getTemperature());
        }
        // A full update, so the visibility settings made above replace any progress state left by
        // ForceUpdate.
        appWidgetManager.updateAppWidget(widget_id, widgetView);
    }

    /**
     * Shown instead of weather when the alias has no current weather row. Its refresh click passes
     * type 0 rather than the row's type, so ForceUpdate picks its refresh status from whatever
     * WidgetType id 0 resolves to.
     */
    public void showRefreshMessage(int widget_id) {
        RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.refresh_message);
        widgetView.setInt(R.id.widget_body, "setBackgroundColor", encapsulatedWidgetData.getColorWithTransparency());
        widgetView.setOnClickPendingIntent(R.id.refresh_image, getForceUpdateIntent(encapsulatedWidgetData.getAlias(), encapsulatedWidgetData.getWidgetId(), 0));
        appWidgetManager.updateAppWidget(widget_id, widgetView);
    }

    /**
     * The widget id is the request code, so each widget gets its own PendingIntent, and
     * WeatherDetails learns which widget and layout type opened it.
     */
    public PendingIntent getShowWeatherForecastIntent(int widget_id, int widgetType) {
        Intent intent = new Intent(context, WeatherDetails.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget_id);
        intent.putExtra("widget_type", widgetType);
        // CLEAR_TOP: if WeatherDetails is already in the task, the activities above it are closed
        // rather than a second copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(context, widget_id, intent, 0);
    }

    /**
     * FLAG_UPDATE_CURRENT writes these extras into any existing PendingIntent with the same widget
     * id, so a click always sends the latest alias and type.
     */
    public PendingIntent getForceUpdateIntent(String alias, int widget_id, int widgetType) {
        Intent intent = new Intent(context, ForceUpdate.class);
        intent.putExtra("alias", alias);
        intent.putExtra("widget_type", widgetType);
        return PendingIntent.getBroadcast(context, widget_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
