/*
 * Queries the provider's daily forecast table with the caller's where clause and wraps the cursor
 * for row-by-row reading. Column positions are resolved once in the constructor. The localized
 * weekday and month names are also loaded there, so getFormatDate can build a display date from
 * the stored text. Callers position the cursor with a move method before reading and call close at
 * the end.
 */
package ru.fenroria.app.provider.weather;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import ru.fenroria.app.R;
import ru.fenroria.app.provider.weather.WeatherDBMeta.ForecastTableMeta;

public class EncapsulatedForecastData {

    private Resources resources;
    private Cursor cursor;
    /**
     * Indexed by java.util.Date fields in getFormatDate, so day_of_week needs seven entries
     * starting at Sunday (index 0), and months needs twelve entries starting at January (index 0).
     */
    private String[] day_of_week;
    private String[] months;

    private int ID;
    private int DATE;
    private int ALIAS;
    private int SUNRISE;
    private int SUNSET;
    private int MOON_ILLUMINATED;
    private int MOON_PHASE;
    private int CREATED_DATE;
    private int MODIFIED_DATE;

    public EncapsulatedForecastData(Context context, String where) {

        ContentResolver cr = context.getContentResolver();
        resources = context.getResources();

        day_of_week = resources.getStringArray(R.array.day_of_week);
        months = resources.getStringArray(R.array.months);

        cursor = cr.query(ForecastTableMeta.CONTENT_URI, null, where, null, null);

        // When the query returns no cursor, the index fields stay at 0.
        if (cursor != null) {

            ID = cursor.getColumnIndex(ForecastTableMeta._ID);
            DATE = cursor.getColumnIndex(ForecastTableMeta.DATE);
            ALIAS = cursor.getColumnIndex(ForecastTableMeta.ALIAS);
            SUNRISE = cursor.getColumnIndex(ForecastTableMeta.SUNRISE);
            SUNSET = cursor.getColumnIndex(ForecastTableMeta.SUNSET);
            MOON_ILLUMINATED = cursor.getColumnIndex(ForecastTableMeta.MOON_ILLUMINATED);
            MOON_PHASE = cursor.getColumnIndex(ForecastTableMeta.MOON_PHASE);
            CREATED_DATE = cursor.getColumnIndex(ForecastTableMeta.CREATED_DATE);
            MODIFIED_DATE = cursor.getColumnIndex(ForecastTableMeta.MODIFIED_DATE);
        }
    }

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
     * Unlike the current-data wrapper, this one reads the id, moon illumination and timestamps as
     * numbers.
     */
    public int getID() {

        return cursor.getInt(ID);
    }

    public String getDate() {

        return cursor.getString(DATE);
    }

    public String getAlias() {

        return cursor.getString(ALIAS);
    }

    public String getSunrise() {

        return cursor.getString(SUNRISE);
    }

    public String getSunset() {

        return cursor.getString(SUNSET);
    }

    public int getMoonIlluminated() {

        return cursor.getInt(MOON_ILLUMINATED);
    }

    public String getMoonPhase() {

        return cursor.getString(MOON_PHASE);
    }

    /**
     * Parses the stored date as yyyy-MM-dd. It builds the day of month, a space, the month name
     * picked by the zero-based month, a comma and a newline, and then the weekday name. For
     * example, day 5 of the fourth month gives "5 " + months[3] + ",\n" + day_of_week[weekday].
     */
    public String getFormatDate() {

        String result = "";

        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date date = format.parse(getDate());
            result += date.getDate() + " " + months[date.getMonth()] + ",\n";
            result += day_of_week[date.getDay()];
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Builds two labelled lines, "sunrise label: value" newline "sunset label: value", only when
     * both stored texts are non-empty; otherwise it returns an empty string.
     */
    public String getSunRiseSet() {

        String result = "";

        if (getSunrise().length() != 0 && getSunset().length() != 0) {
            result += resources.getString(R.string.sunrise);
            result += ": " + getSunrise() + "\n";
            result += resources.getString(R.string.sunset);
            result += ": " + getSunset();
        }

        return result;
    }

    public long getCreatedDate() {

        return cursor.getLong(CREATED_DATE);
    }

    public long getModifiedDate() {

        return cursor.getLong(MODIFIED_DATE);
    }

    /**
     * Releases the cursor; this instance cannot be read after this call.
     */
    public void close() {

        cursor.close();
    }

}
