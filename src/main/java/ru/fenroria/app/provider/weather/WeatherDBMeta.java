package ru.fenroria.app.provider.weather;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Names shared by the weather provider and the Encapsulated readers. The readers look up columns
 * by these constants, so renaming a column means changing it here and in the stored table
 * together. Each table class implements BaseColumns, which supplies the _ID column the readers
 * use. The alias, date, created and modified columns have the same names in all three tables. So
 * DEFAULT_SORT_ORDER, though built from the current table's constant, reads "modified DESC" and
 * sorts any of the tables newest-modified first. Each table has a directory MIME type and a
 * single-row MIME type, both ending in vnd.ngs. followed by the table name.
 */
public class WeatherDBMeta {

    public static final String DATABASE_NAME = "weather.db";
    public static final int DATABASE_VERSION = 10;
    public static final String AUTHORITY = "ru.fenroria.app.provider.weather.WeatherProvider";

    /**
     * The default sort order
     */
    public static final String DEFAULT_SORT_ORDER = WeatherDBMeta.CurrentTableMeta.MODIFIED_DATE + " DESC";

    /**
     * The current table
     */
    public static final class CurrentTableMeta implements BaseColumns {

        /**
         * The table name offered by this provider
         */
        public static final String TABLE_NAME = "current";

        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

        /**
         * The MIME type of {@link #CONTENT_URI} providing a directory of rows.
         */
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.ngs.current";

        /**
         * The MIME type of a single row of {@link #CONTENT_URI}.
         */
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.ngs.current";

        /**
         * Alias
         */
        public static final String ALIAS = "alias";

        /**
         * Date
         */
        public static final String DATE = "date";

        /**
         * City
         */
        public static final String CITY = "city";

        /**
         * SUNRISE
         */
        public static final String SUNRISE = "sunrise";

        /**
         * SUNSET
         */
        public static final String SUNSET = "sunset";

        /**
         * LONGITUDE_DAY
         */
        public static final String LONGITUDE_DAY = "longitude_day";

        /**
         * MOON_ILLUMINATED
         */
        public static final String MOON_ILLUMINATED = "moon_illuminated";

        /**
         * MOON_PHASE
         */
        public static final String MOON_PHASE = "moon_phase";

        /**
         * IMAGE_KEY
         */
        public static final String IMAGE_KEY = "image_key";

        /**
         * PRECIPITATION
         */
        public static final String PRECIPITATION = "precipitation";

        /**
         * CLOUD
         */
        public static final String CLOUD = "cloud";

        /**
         * TEMPERATURE
         */
        public static final String TEMPERATURE = "temperature";

        /**
         * TEMPERATURE_TREND
         */
        public static final String TEMPERATURE_TREND = "temperature_trend";

        /**
         * PRESSURE
         */
        public static final String PRESSURE = "pressure";

        /**
         * HUMIDITY
         */
        public static final String HUMIDITY = "humidity";

        /**
         * WIND
         */
        public static final String WIND = "wind";

        /**
         * WIND DIRECTION
         */
        public static final String WIND_DIRECTION = "wind_direction";

        /**
         * UV_INDEX
         */
        public static final String UV_INDEX = "uv_index";

        /**
         * SOLAR RADIATION
         */
        public static final String SOLAR_RADIATION = "solar_radiation";

        /**
         * OTHER_TOWNS
         */
        public static final String OTHER_TOWNS = "other_towns";

        /**
         * Creation date
         */
        public static final String CREATED_DATE = "created";

        /**
         * Modification date
         */
        public static final String MODIFIED_DATE = "modified";

    }

    /**
     * The forecast table
     */
    public static final class ForecastTableMeta implements BaseColumns {

        /**
         * The table name offered by this provider
         */
        public static final String TABLE_NAME = "forecast";

        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);


        /**
         * The MIME type of {@link #CONTENT_URI} providing a directory of rows.
         */
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.ngs.forecast";

        /**
         * The MIME type of a single row of {@link #CONTENT_URI}.
         */
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.ngs.forecast";

        /**
         * Alias
         */
        public static final String ALIAS = "alias";

        /**
         * Date
         */
        public static final String DATE = "date";

        /**
         * SUNRISE
         */
        public static final String SUNRISE = "sunrise";

        /**
         * SUNSET
         */
        public static final String SUNSET = "sunset";

        /**
         * MOON_ILLUMINATED
         */
        public static final String MOON_ILLUMINATED = "moon_illuminated";

        /**
         * MOON_PHASE
         */
        public static final String MOON_PHASE = "moon_phase";

        /**
         * Creation date
         */
        public static final String CREATED_DATE = "created";

        /**
         * Modification date
         */
        public static final String MODIFIED_DATE = "modified";

    }

    /**
     * The hourly forecast table
     */
    public static final class ForecastHourTableMeta implements BaseColumns {

        /**
         * The table name offered by this provider
         */
        public static final String TABLE_NAME = "forecast_hour";

        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);


        /**
         * The MIME type of {@link #CONTENT_URI} providing a directory of rows.
         */
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.ngs.forecast_hour";

        /**
         * The MIME type of a single row of {@link #CONTENT_URI}.
         */
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.ngs.forecast_hour";

        /**
         * Alias
         */
        public static final String ALIAS = "alias";

        /**
         * Date
         */
        public static final String DATE = "date";

        /**
         * HOUR
         */
        public static final String HOUR = "hour";

        /**
         * IMAGE_KEY
         */
        public static final String IMAGE_KEY = "image_key";

        /**
         * TEMPERATURE
         */
        public static final String TEMPERATURE = "temperature";

        /**
         * PRESSURE
         */
        public static final String PRESSURE = "pressure";

        /**
         * HUMIDITY
         */
        public static final String HUMIDITY = "humidity";

        /**
         * WIND
         */
        public static final String WIND = "wind";

        /**
         * WIND DIRECTION
         */
        public static final String WIND_DIRECTION = "wind_direction";

        /**
         * Creation date
         */
        public static final String CREATED_DATE = "created";

        /**
         * Modification date
         */
        public static final String MODIFIED_DATE = "modified";

    }

}
