/*
 * Holds the names shared by the settings provider and its readers: the provider authority, the
 * database file and version, and for each of the two tables its content URI, MIME types and column
 * names. Both tables include the BaseColumns _id column and columns named created and modified,
 * which lets one default sort order serve both.
 */
package ru.fenroria.app.provider.settings;

import android.net.Uri;
import android.provider.BaseColumns;

public class SettingsDBMeta {
    public static final String AUTHORITY = "ru.fenroria.app.provider.settings.SettingsProvider";
    public static final String DATABASE_NAME    = "settings.db";
    /**
     * Raising this makes the provider's onUpgrade drop and recreate both tables on the next open,
     * discarding their rows.
     */
    public static final int    DATABASE_VERSION = 10;
    public static final String DEFAULT_SORT_ORDER = "modified DESC";

    public static final class WidgetsTableMeta implements BaseColumns {
        public static final String TABLE_NAME = "widgets";

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
                + "/" + TABLE_NAME);

        /**
         * The provider's getType returns these for the collection URI and the single-row URI,
         * respectively.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ngs.widgets";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ngs.widgets";

        public static final String WIDGET_ID = "widget_id";
        public static final String TYPE = "type";
        public static final String INTERVAL = "interval";
        public static final String TRANSPARENCY = "transparency";
        public static final String ALIAS = "alias";
        public static final String COLOR = "color";
        public static final String CREATED_DATE = "created";
        public static final String MODIFIED_DATE = "modified";
    }

    public static final class CitiesTableMeta implements BaseColumns {
        public static final String TABLE_NAME = "cities";

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
                + "/" + TABLE_NAME);

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ngs.cities";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ngs.cities";

        public static final String CITY_ID = "city_id";
        public static final String REGION = "region";
        public static final String POSITION = "position";
        public static final String TITLE = "title";
        public static final String ALIAS = "alias";
        public static final String PROJECT_NAME = "project_name";
        public static final String TIMEZONE = "timezone";
        public static final String URL = "url";
        public static final String CREATED_DATE = "created";
        public static final String MODIFIED_DATE = "modified";
    }
}
