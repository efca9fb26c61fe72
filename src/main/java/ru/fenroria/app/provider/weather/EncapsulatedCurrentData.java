/*
 * Queries the provider's current-weather table through a ContentResolver, using the caller's where
 * clause, and wraps the resulting cursor for row-by-row reading. The constructor resolves every
 * column position once, and each getter then reads the row under the cursor by that position. Some
 * getters return stored text as-is, while others add unit suffixes or turn raw codes into
 * localized text through StringsMap and the app's resources. A caller constructs the object,
 * positions it with a move method such as moveToFirst, reads values, and calls close when
 * finished.
 */
package ru.fenroria.app.provider.weather;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;

import ru.fenroria.app.R;
import ru.fenroria.app.helpers.StringsMap;
import ru.fenroria.app.provider.weather.WeatherDBMeta.CurrentTableMeta;

public class EncapsulatedCurrentData {

    private Resources resources;
    private StringsMap stringsMap;
    /**
     * Owned by this instance from construction until close(); every getter reads the row at its
     * current position.
     */
    private Cursor cursor;

    /**
     * Column positions in the cursor, resolved by name in the constructor; getColumnIndex gives -1
     * for a column that is not in the result.
     */
    private int ID;
    private int DATE;
    private int ALIAS;
    private int CITY;
    private int SUNRISE;
    private int SUNSET;
    private int LONGITUDE_DAY;
    private int MOON_ILLUMINATED;
    private int MOON_PHASE;
    private int IMAGE_KEY;
    private int PRECIPITATION;
    private int CLOUD;
    private int TEMPERATURE;
    private int TEMPERATURE_TREND;
    private int PRESSURE;
    private int HUMIDITY;
    private int WIND;
    private int WIND_DIRECTION;
    private int UV_INDEX;
    private int SOLAR_RADIATION;
    private int OTHER_TOWNS;
    private int CREATED_DATE;
    private int MODIFIED_DATE;

    public EncapsulatedCurrentData(Context context, String where) {

        ContentResolver cr = context.getContentResolver();
        resources = context.getResources();
        stringsMap = new StringsMap();

        // A null projection requests every column; the null selection args and null sort order
        // leave ordering to the provider.
        cursor = cr.query(CurrentTableMeta.CONTENT_URI, null, where, null, null);

        // When the query returns no cursor, all index fields stay at their default of 0.
        if (cursor != null) {

            ID = cursor.getColumnIndex(CurrentTableMeta._ID);
            DATE = cursor.getColumnIndex(CurrentTableMeta.DATE);
            ALIAS = cursor.getColumnIndex(CurrentTableMeta.ALIAS);
            CITY = cursor.getColumnIndex(CurrentTableMeta.CITY);
            SUNRISE = cursor.getColumnIndex(CurrentTableMeta.SUNRISE);
            SUNSET = cursor.getColumnIndex(CurrentTableMeta.SUNSET);
            LONGITUDE_DAY = cursor.getColumnIndex(CurrentTableMeta.LONGITUDE_DAY);
            MOON_ILLUMINATED = cursor.getColumnIndex(CurrentTableMeta.MOON_ILLUMINATED);
            MOON_PHASE = cursor.getColumnIndex(CurrentTableMeta.MOON_PHASE);
            IMAGE_KEY = cursor.getColumnIndex(CurrentTableMeta.IMAGE_KEY);
            PRECIPITATION = cursor.getColumnIndex(CurrentTableMeta.PRECIPITATION);
            CLOUD = cursor.getColumnIndex(CurrentTableMeta.CLOUD);
            TEMPERATURE = cursor.getColumnIndex(CurrentTableMeta.TEMPERATURE);
            TEMPERATURE_TREND = cursor.getColumnIndex(CurrentTableMeta.TEMPERATURE_TREND);
            PRESSURE = cursor.getColumnIndex(CurrentTableMeta.PRESSURE);
            HUMIDITY = cursor.getColumnIndex(CurrentTableMeta.HUMIDITY);
            WIND = cursor.getColumnIndex(CurrentTableMeta.WIND);
            WIND_DIRECTION = cursor.getColumnIndex(CurrentTableMeta.WIND_DIRECTION);
            UV_INDEX = cursor.getColumnIndex(CurrentTableMeta.UV_INDEX);
            SOLAR_RADIATION = cursor.getColumnIndex(CurrentTableMeta.SOLAR_RADIATION);
            OTHER_TOWNS = cursor.getColumnIndex(CurrentTableMeta.OTHER_TOWNS);
            CREATED_DATE = cursor.getColumnIndex(CurrentTableMeta.CREATED_DATE);
            MODIFIED_DATE = cursor.getColumnIndex(CurrentTableMeta.MODIFIED_DATE);
        }
    }

    /**
     * The navigation methods delegate directly to the cursor; a getter reads a meaningful row only
     * after one of them has returned true, e.g. moveToFirst on a non-empty result.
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

    /**
     * The raw column getters return the stored text of the current row unchanged.
     */
    public String getID() {

        return cursor.getString(ID);
    }

    public String getDate() {

        return cursor.getString(DATE);
    }

    public String getAlias() {

        return cursor.getString(ALIAS);
    }

    public String getCity() {

        return cursor.getString(CITY);
    }

    /**
     * Returns the stored text, or null when the column holds NULL.
     */
    public String getSunrise() {

        return (cursor.getString(SUNRISE) != null) ? cursor.getString(SUNRISE) : null;
    }

    public String getSunset() {

        return (cursor.getString(SUNSET) != null) ? cursor.getString(SUNSET) : null;
    }

    public String getLongitudeDay() {

        return cursor.getString(LONGITUDE_DAY);
    }

    public String getMoonIlluminated() {

        return cursor.getString(MOON_ILLUMINATED);
    }

    public String getMoonPhase() {

        return cursor.getString(MOON_PHASE);
    }

    public String getImageKey() {

        return cursor.getString(IMAGE_KEY);
    }

    public String getOtherTown() {

        return cursor.getString(OTHER_TOWNS);
    }

    public String getPrecipitation() {

        return cursor.getString(PRECIPITATION);
    }

    public String getCloud() {

        return cursor.getString(CLOUD);
    }

    /**
     * Maps the raw cloud and precipitation values through StringsMap to string resource ids, then
     * joins their localized texts with a comma and a space, e.g. cloud text + ", " + precipitation
     * text.
     */
    public String getStringsMap() {

        String result = resources.getString(stringsMap.getCloudTitle(getCloud())) + ", ";
        result += resources.getString(stringsMap.getPrecipitation(getPrecipitation()));
        return result;
    }

    /**
     * Appends a degree sign to the stored value, so 5 becomes 5°; a NULL column gives the text
     * null°.
     */
    public String getTemperature() {

        return cursor.getString(TEMPERATURE) + "°";
    }

    public int getTemperatureTrend() {

        return cursor.getInt(TEMPERATURE_TREND);
    }

    /**
     * Appends a Russian millimetres-of-mercury unit, so 750 becomes 750 мм рс. ст.
     */
    public String getPressure() {

        return cursor.getString(PRESSURE) + " мм рс. ст.";
    }

    /**
     * Adds the percent sign only when a value is present, so 60 gives 60% and NULL gives null.
     */
    public String getHumidity() {

        return (cursor.getString(HUMIDITY) != null) ? cursor.getString(HUMIDITY) + "%" : null;
    }

    public String getUvIndex() {

        return (cursor.getString(UV_INDEX) != null) ? cursor.getString(UV_INDEX) : null;
    }

    /**
     * Same null check as humidity, with a watts-per-square-metre suffix: 120 gives 120 Вт/м2.
     */
    public String getSolarRadiation() {

        return (cursor.getString(SOLAR_RADIATION) != null) ? cursor.getString(SOLAR_RADIATION) + " Вт/м2" : null;
    }

    /**
     * Reads the wind speed as an int. A value of 0 yields the calm resource string. Otherwise,
     * e.g. 3 gives "3 м/c, " followed by the localized full direction name that StringsMap selects
     * for the stored direction.
     */
    public String getWindWithCalm() {

        if (getWind() == 0) {
            return resources.getString(R.string.calm);
        } else {
            String result = getWind() + " м/c, ";
            String direction = getWindDirection();
            result += resources.getString(stringsMap.getWindDirection(direction));
            return result;
        }
    }

    public String getCreatedDate() {

        return cursor.getString(CREATED_DATE);
    }

    public String getModifiedDate() {

        return cursor.getString(MODIFIED_DATE);
    }

    public int getWind() {

        return cursor.getInt(WIND);
    }

    public String getWindDirection() {

        return cursor.getString(WIND_DIRECTION);
    }

    /**
     * Releases the cursor; no getter or navigation method may be called on this instance
     * afterwards.
     */
    public void close() {

        cursor.close();
    }
}
