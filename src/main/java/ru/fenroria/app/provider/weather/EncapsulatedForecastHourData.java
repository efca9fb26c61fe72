/*
 * Queries the provider's hourly forecast table with the caller's where clause and wraps the cursor
 * for reading row by row. The constructor resolves column positions once, and the getters read the
 * current row by position. Some getters append units, and getWind turns the stored direction into
 * a short localized label through StringsMap. Callers must position the cursor with a move method
 * before reading values and call close afterwards.
 */
package ru.fenroria.app.provider.weather;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;

import ru.fenroria.app.R;
import ru.fenroria.app.helpers.StringsMap;
import ru.fenroria.app.provider.weather.WeatherDBMeta.ForecastHourTableMeta;

public class EncapsulatedForecastHourData {

    private Resources resources;
    private Cursor cursor;
    private StringsMap stringsMap;
    private String[] day_of_week;
    private String[] months;

    private int ID;
    private int DATE;
    private int ALIAS;
    private int HOUR;
    private int IMAGE_KEY;
    private int TEMPERATURE;
    private int PRESSURE;
    private int HUMIDITY;
    private int WIND;
    private int WIND_DIRECTION;
    private int CREATED_DATE;
    private int MODIFIED_DATE;

    public EncapsulatedForecastHourData(Context context, String where) {

        ContentResolver cr = context.getContentResolver();
        resources = context.getResources();
        stringsMap = new StringsMap();

        day_of_week = resources.getStringArray(R.array.day_of_week);
        months = resources.getStringArray(R.array.months);

        cursor = cr.query(ForecastHourTableMeta.CONTENT_URI, null, where, null, null);

        // When the query returns no cursor, all index fields keep their default of 0.
        if (cursor != null) {

            ID = cursor.getColumnIndex(ForecastHourTableMeta._ID);
            DATE = cursor.getColumnIndex(ForecastHourTableMeta.DATE);
            ALIAS = cursor.getColumnIndex(ForecastHourTableMeta.ALIAS);
            HOUR = cursor.getColumnIndex(ForecastHourTableMeta.HOUR);
            IMAGE_KEY = cursor.getColumnIndex(ForecastHourTableMeta.IMAGE_KEY);
            TEMPERATURE = cursor.getColumnIndex(ForecastHourTableMeta.TEMPERATURE);
            PRESSURE = cursor.getColumnIndex(ForecastHourTableMeta.PRESSURE);
            HUMIDITY = cursor.getColumnIndex(ForecastHourTableMeta.HUMIDITY);
            WIND = cursor.getColumnIndex(ForecastHourTableMeta.WIND);
            WIND_DIRECTION = cursor.getColumnIndex(ForecastHourTableMeta.WIND_DIRECTION);
            CREATED_DATE = cursor.getColumnIndex(ForecastHourTableMeta.CREATED_DATE);
            MODIFIED_DATE = cursor.getColumnIndex(ForecastHourTableMeta.MODIFIED_DATE);
        }
    }

    /**
     * The navigation methods pass straight through to the cursor; getters are only meaningful
     * after a move has returned true.
     */
    public int getCount() {

        return cursor.getCount();
    }

    public boolean moveToFirst() {

        return cursor.moveToFirst();
    }

    public boolean moveToLast() {

        return cursor.moveToLast();
    }

    public boolean moveToNext() {

        return cursor.moveToNext();
    }

    public boolean moveToPrevious() {

        return cursor.moveToPrevious();
    }

    public boolean isAfterLast() {

        return cursor.isAfterLast();
    }

    public boolean isBeforeFirst() {

        return cursor.isBeforeFirst();
    }

    public int getID() {

        return cursor.getInt(ID);
    }

    public String getDate() {

        return cursor.getString(DATE);
    }

    public String getAlias() {

        return cursor.getString(ALIAS);
    }

    /**
     * The hour is read as an int, unlike the text-valued date.
     */
    public int getHour() {

        return cursor.getInt(HOUR);
    }

    public String getImageKey() {

        return cursor.getString(IMAGE_KEY);
    }

    /**
     * Appends a degree sign, so -2 becomes -2°.
     */
    public String getTemperature() {

        return cursor.getString(TEMPERATURE) + "°";
    }

    /**
     * Uses a shorter pressure suffix than the current-data wrapper: 748 becomes 748 мм.
     */
    public String getPressure() {

        return cursor.getString(PRESSURE) + " мм";
    }

    /**
     * Always appends the percent sign, so a NULL column becomes null%.
     */
    public String getHumidity() {

        return cursor.getString(HUMIDITY) + "%";
    }

    /**
     * Joins the stored speed, " м/c, " and the short localized direction label that StringsMap
     * maps from the stored direction. For example, 4 gives "4 м/c, " followed by that label.
     */
    public String getWind() {

        String result = cursor.getString(WIND) + " м/c, ";
        String wind_direction = getWindDirection();
        result += resources.getString(stringsMap.getShortWindDirection(wind_direction));
        return result;
    }

    public String getWindDirection() {

        return cursor.getString(WIND_DIRECTION);
    }

    /**
     * Returns the calm resource string when the speed reads as 0, otherwise only the speed with
     * its unit, e.g. 4 м/c, with no direction.
     */
    public String getWindWithCalm() {

        if (cursor.getInt(WIND) == 0) {
            return resources.getString(R.string.calm);
        } else {
            return cursor.getString(WIND) + " м/c";
        }
    }

    public String getCreatedDate() {

        return cursor.getString(CREATED_DATE);
    }

    public String getModifiedDate() {

        return cursor.getString(MODIFIED_DATE);
    }

    /**
     * Releases the cursor; the wrapper must not be used after this.
     */
    public void close() {

        cursor.close();
    }
}
