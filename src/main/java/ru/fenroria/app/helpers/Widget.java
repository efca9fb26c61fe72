/*
 * Cleans up after a widget is removed: it cancels the widget's update alarm and deletes its
 * settings row. It then clears the weather rows for the widget's alias once no remaining widget
 * uses that alias. Both fields are set once in the constructor and shared by all methods.
 */
package ru.fenroria.app.helpers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;

import ru.fenroria.app.provider.settings.EncapsulatedWidgetData;
import ru.fenroria.app.provider.settings.SettingsDBMeta;
import ru.fenroria.app.provider.weather.WeatherDBMeta;
import ru.fenroria.app.receiver.ForceUpdate;

public class Widget {

    private Context context;
    private ContentResolver contentResolver;

    public Widget(Context context) {
        this.context = context;
        this.contentResolver = this.context.getContentResolver();
    }

    /**
     * The widget row is deleted before the second query, so the count of rows with the same alias
     * covers only other widgets. If the count came first it would include this widget, could never
     * be zero, and weather data would never be removed. Nothing is deleted when no row matches the
     * id.
     */
    public void deleted(int widget_id) {
        stopAlarm(widget_id);
        String where = "widget_id = " + widget_id;
        EncapsulatedWidgetData ewd = new EncapsulatedWidgetData(context, where);
        ewd.moveToFirst();
        if (ewd.getCount() != 0) {
            String alias = ewd.getAlias();
            contentResolver.delete(SettingsDBMeta.WidgetsTableMeta.CONTENT_URI, where, null);
            where = "alias = \"" + alias + "\"";
            EncapsulatedWidgetData ewd2 = new EncapsulatedWidgetData(context, where);
            if (ewd2.getCount() == 0) {
                removeWeatherData(alias);
            }
            ewd2.close();
        }
        ewd.close();
    }
    
    public void removeWeatherData(String alias) {
        String where = "alias = ?";
        String[] whereArgs = new String[] { String.valueOf(alias) };
        
        // current data
        contentResolver.delete(WeatherDBMeta.CurrentTableMeta.CONTENT_URI, where, whereArgs);
        
        // forecast data
        contentResolver.delete(WeatherDBMeta.ForecastTableMeta.CONTENT_URI, where, whereArgs);

        // hourly forecast data
        contentResolver.delete(WeatherDBMeta.ForecastHourTableMeta.CONTENT_URI, where, whereArgs);
    }

    public void stopAlarm(int widget_id) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getAlarmIntent(widget_id));
    }

    /**
     * AlarmManager.cancel removes only an alarm whose PendingIntent matches this one. So the alarm
     * must have been set with a broadcast to ForceUpdate and request code widget_id.
     */
    private PendingIntent getAlarmIntent(int widget_id) {
        Intent intent = new Intent(context, ForceUpdate.class);
        return PendingIntent.getBroadcast(context, widget_id, intent, 0);
    }

}
