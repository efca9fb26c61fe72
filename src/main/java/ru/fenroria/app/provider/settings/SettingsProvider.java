/*
 * Serves two SQLite tables, widgets and cities, through the ContentProvider interface. A static
 * UriMatcher maps each request URI to a table and to either the whole table or one row by id, and
 * every operation switches on that code; unknown URIs throw IllegalArgumentException. The database
 * is opened lazily through a shared helper, and defaults and timestamps are filled in on write.
 * Each write notifies a URI, so cursors returned by query, which watch their own URIs, can
 * refresh.
 */
package ru.fenroria.app.provider.settings;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

public class SettingsProvider extends ContentProvider {
    /**
     * Creates the schema on first open and replaces it when the stored version is lower than
     * SettingsDBMeta.DATABASE_VERSION. The file is opened only on the first getReadableDatabase or
     * getWritableDatabase call.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(final Context context) {
            super(context, SettingsDBMeta.DATABASE_NAME, null, SettingsDBMeta.DATABASE_VERSION);
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {
            String SQL;

            // Each _id is declared INTEGER PRIMARY KEY, which makes it SQLite's rowid. The id that
            // insert returns is therefore this column's value, and the /# path segment addresses
            // it.
            SQL = "CREATE TABLE " + SettingsDBMeta.WidgetsTableMeta.TABLE_NAME + " "
                    + "(" + SettingsDBMeta.WidgetsTableMeta._ID + " INTEGER PRIMARY KEY,"
                    + SettingsDBMeta.WidgetsTableMeta.WIDGET_ID + " INTEGER,"
                    + SettingsDBMeta.WidgetsTableMeta.TYPE + " INTEGER,"
                    + SettingsDBMeta.WidgetsTableMeta.INTERVAL + " INTEGER,"
                    + SettingsDBMeta.WidgetsTableMeta.TRANSPARENCY + " TEXT,"
                    + SettingsDBMeta.WidgetsTableMeta.ALIAS + " TEXT,"
                    + SettingsDBMeta.WidgetsTableMeta.COLOR + " TEXT,"
                    + SettingsDBMeta.WidgetsTableMeta.CREATED_DATE + " INTEGER,"
                    + SettingsDBMeta.WidgetsTableMeta.MODIFIED_DATE + " INTEGER"
                    + ");";

            db.execSQL(SQL);

            // The cities table follows the same layout, with created and modified held as integer
            // milliseconds.
            SQL = "CREATE TABLE " + SettingsDBMeta.CitiesTableMeta.TABLE_NAME + " "
                    + "(" + SettingsDBMeta.CitiesTableMeta._ID + " INTEGER PRIMARY KEY,"
                    + SettingsDBMeta.CitiesTableMeta.CITY_ID + " INTEGER,"
                    + SettingsDBMeta.CitiesTableMeta.REGION + " INTEGER,"
                    + SettingsDBMeta.CitiesTableMeta.POSITION + " INTEGER,"
                    + SettingsDBMeta.CitiesTableMeta.TITLE + " TEXT,"
                    + SettingsDBMeta.CitiesTableMeta.ALIAS + " TEXT,"
                    + SettingsDBMeta.CitiesTableMeta.PROJECT_NAME + " TEXT,"
                    + SettingsDBMeta.CitiesTableMeta.TIMEZONE + " TEXT,"
                    + SettingsDBMeta.CitiesTableMeta.URL + " TEXT,"
                    + SettingsDBMeta.CitiesTableMeta.CREATED_DATE + " INTEGER,"
                    + SettingsDBMeta.CitiesTableMeta.MODIFIED_DATE + " INTEGER"
                    + ");";

            db.execSQL(SQL);
        }

        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + SettingsDBMeta.WidgetsTableMeta.TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + SettingsDBMeta.CitiesTableMeta.TABLE_NAME);
            onCreate(db);
        }
    }

    /**
     * Created in onCreate. Each operation asks it for a database, which it opens once and then
     * reuses.
     */
    private DatabaseHelper databaseHelper;

    /**
     * Codes the UriMatcher returns: odd values mean a whole table, and even values mean a single
     * row addressed by numeric id.
     */
    private static final int INCOMING_WIDGETS_COLLECTION_URI_INDICATOR = 1;
    private static final int INCOMING_WIDGETS_SINGLE_URI_INDICATOR = 2;
    private static final int INCOMING_CITIES_COLLECTION_URI_INDICATOR = 3;
    private static final int INCOMING_CITIES_SINGLE_URI_INDICATOR = 4;

    /**
     * Fillers that insert uses for absent columns. SQLite column affinity converts them: "0"
     * becomes integer 0 in an INTEGER column such as type, and -1 becomes the text "-1" in the
     * TEXT column transparency.
     */
    private static final String DEFAULT_VALUE_STRING = "0";
    private static final int DEFAULT_VALUE_INT = -1;


    /**
     * Identity maps from requested to real column names. With a map set, a null projection makes
     * the query builder select every mapped column.
     */
    private static HashMap<String, String> widgetProjectionMap;
    private static HashMap<String, String> citiesProjectionMap;

    static {
        widgetProjectionMap = new HashMap<String, String>();
        widgetProjectionMap.put(SettingsDBMeta.WidgetsTableMeta._ID, SettingsDBMeta.WidgetsTableMeta._ID);
        widgetProjectionMap.put(SettingsDBMeta.WidgetsTableMeta.WIDGET_ID, SettingsDBMeta.WidgetsTableMeta.WIDGET_ID);
        widgetProjectionMap.put(SettingsDBMeta.WidgetsTableMeta.TYPE, SettingsDBMeta.WidgetsTableMeta.TYPE);
        widgetProjectionMap.put(SettingsDBMeta.WidgetsTableMeta.ALIAS, SettingsDBMeta.WidgetsTableMeta.ALIAS);
        widgetProjectionMap.put(SettingsDBMeta.WidgetsTableMeta.INTERVAL, SettingsDBMeta.WidgetsTableMeta.INTERVAL);
        widgetProjectionMap.put(SettingsDBMeta.WidgetsTableMeta.TRANSPARENCY, SettingsDBMeta.WidgetsTableMeta.TRANSPARENCY);
        widgetProjectionMap.put(SettingsDBMeta.WidgetsTableMeta.COLOR, SettingsDBMeta.WidgetsTableMeta.COLOR);
        widgetProjectionMap.put(SettingsDBMeta.WidgetsTableMeta.CREATED_DATE, SettingsDBMeta.WidgetsTableMeta.CREATED_DATE);
        widgetProjectionMap.put(SettingsDBMeta.WidgetsTableMeta.MODIFIED_DATE, SettingsDBMeta.WidgetsTableMeta.MODIFIED_DATE);

        citiesProjectionMap = new HashMap<String, String>();
        citiesProjectionMap.put(SettingsDBMeta.CitiesTableMeta._ID, SettingsDBMeta.CitiesTableMeta._ID);
        citiesProjectionMap.put(SettingsDBMeta.CitiesTableMeta.CITY_ID, SettingsDBMeta.CitiesTableMeta.CITY_ID);
        citiesProjectionMap.put(SettingsDBMeta.CitiesTableMeta.REGION, SettingsDBMeta.CitiesTableMeta.REGION);
        citiesProjectionMap.put(SettingsDBMeta.CitiesTableMeta.POSITION, SettingsDBMeta.CitiesTableMeta.POSITION);
        citiesProjectionMap.put(SettingsDBMeta.CitiesTableMeta.TITLE, SettingsDBMeta.CitiesTableMeta.TITLE);
        citiesProjectionMap.put(SettingsDBMeta.CitiesTableMeta.ALIAS, SettingsDBMeta.CitiesTableMeta.ALIAS);
        citiesProjectionMap.put(SettingsDBMeta.CitiesTableMeta.PROJECT_NAME, SettingsDBMeta.CitiesTableMeta.PROJECT_NAME);
        citiesProjectionMap.put(SettingsDBMeta.CitiesTableMeta.TIMEZONE, SettingsDBMeta.CitiesTableMeta.TIMEZONE);
        citiesProjectionMap.put(SettingsDBMeta.CitiesTableMeta.URL, SettingsDBMeta.CitiesTableMeta.URL);
        citiesProjectionMap.put(SettingsDBMeta.CitiesTableMeta.CREATED_DATE, SettingsDBMeta.CitiesTableMeta.CREATED_DATE);
        citiesProjectionMap.put(SettingsDBMeta.CitiesTableMeta.MODIFIED_DATE, SettingsDBMeta.CitiesTableMeta.MODIFIED_DATE);
    }

    private static final UriMatcher uriMatcher;

    static {
        // Unregistered paths match NO_MATCH, which every switch sends to its default branch. The #
        // wildcard accepts only digits, so widgets/7 yields the single-row code, while widgets/abc
        // matches nothing and throws.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        uriMatcher.addURI(SettingsDBMeta.AUTHORITY, SettingsDBMeta.WidgetsTableMeta.TABLE_NAME, INCOMING_WIDGETS_COLLECTION_URI_INDICATOR);
        uriMatcher.addURI(SettingsDBMeta.AUTHORITY, SettingsDBMeta.WidgetsTableMeta.TABLE_NAME + "/#", INCOMING_WIDGETS_SINGLE_URI_INDICATOR);

        uriMatcher.addURI(SettingsDBMeta.AUTHORITY, SettingsDBMeta.CitiesTableMeta.TABLE_NAME, INCOMING_CITIES_COLLECTION_URI_INDICATOR);
        uriMatcher.addURI(SettingsDBMeta.AUTHORITY, SettingsDBMeta.CitiesTableMeta.TABLE_NAME + "/#", INCOMING_CITIES_SINGLE_URI_INDICATOR);
    }

    @Override
    public boolean onCreate() {
        final Context context = getContext();

        databaseHelper = new DatabaseHelper(context);

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        String orderBy;

        switch (uriMatcher.match(uri)) {
            case INCOMING_WIDGETS_COLLECTION_URI_INDICATOR:
                queryBuilder.setTables(SettingsDBMeta.WidgetsTableMeta.TABLE_NAME);
                queryBuilder.setProjectionMap(widgetProjectionMap);
                break;

            case INCOMING_WIDGETS_SINGLE_URI_INDICATOR:
                queryBuilder.setTables(SettingsDBMeta.WidgetsTableMeta.TABLE_NAME);
                queryBuilder.setProjectionMap(widgetProjectionMap);
                queryBuilder.appendWhere(SettingsDBMeta.WidgetsTableMeta._ID + "=" + uri.getPathSegments().get(1));
                break;

            case INCOMING_CITIES_COLLECTION_URI_INDICATOR:
                queryBuilder.setTables(SettingsDBMeta.CitiesTableMeta.TABLE_NAME);
                queryBuilder.setProjectionMap(citiesProjectionMap);
                break;

            case INCOMING_CITIES_SINGLE_URI_INDICATOR:
                queryBuilder.setTables(SettingsDBMeta.CitiesTableMeta.TABLE_NAME);
                queryBuilder.setProjectionMap(citiesProjectionMap);
                queryBuilder.appendWhere(SettingsDBMeta.CitiesTableMeta._ID + "=" + uri.getPathSegments().get(1));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // A null or empty sort order falls back to modified DESC, a column both tables have, so
        // the most recently changed rows come first.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = SettingsDBMeta.DEFAULT_SORT_ORDER;
        } else {
            orderBy = sortOrder;
        }

        // The first open of the file here or in a write runs the helper's onCreate or onUpgrade.
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, orderBy);

        // The cursor registers for the request URI and its descendants, so a notifyChange on
        // widgets/7 from insert, update or delete also reaches a cursor opened on widgets.
        if(cursor != null)
            cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String type;

        switch (uriMatcher.match(uri)) {
            case INCOMING_WIDGETS_COLLECTION_URI_INDICATOR:
                type = SettingsDBMeta.WidgetsTableMeta.CONTENT_TYPE;
                break;

            case INCOMING_WIDGETS_SINGLE_URI_INDICATOR:
                type = SettingsDBMeta.WidgetsTableMeta.CONTENT_ITEM_TYPE;
                break;

            case INCOMING_CITIES_COLLECTION_URI_INDICATOR:
                type = SettingsDBMeta.CitiesTableMeta.CONTENT_TYPE;
                break;

            case INCOMING_CITIES_SINGLE_URI_INDICATOR:
                type = SettingsDBMeta.CitiesTableMeta.CONTENT_ITEM_TYPE;
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        ContentValues values;

        if (initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        long currentTime = System.currentTimeMillis();
        Uri contentUri;
        String tableName;

        switch (uriMatcher.match(uri)) {
            case INCOMING_WIDGETS_COLLECTION_URI_INDICATOR:
                // Each column the caller left out gets a filler. Columns that are present, even
                // with a null value, are kept as given.
                if (values.containsKey(SettingsDBMeta.WidgetsTableMeta.WIDGET_ID) == false) {
                    values.put(SettingsDBMeta.WidgetsTableMeta.WIDGET_ID, DEFAULT_VALUE_INT);
                }

                if (values.containsKey(SettingsDBMeta.WidgetsTableMeta.TYPE) == false) {
                    values.put(SettingsDBMeta.WidgetsTableMeta.TYPE, DEFAULT_VALUE_STRING);
                }

                if (values.containsKey(SettingsDBMeta.WidgetsTableMeta.INTERVAL) == false) {
                    values.put(SettingsDBMeta.WidgetsTableMeta.INTERVAL, DEFAULT_VALUE_INT);
                }

                if (values.containsKey(SettingsDBMeta.WidgetsTableMeta.TRANSPARENCY) == false) {
                    values.put(SettingsDBMeta.WidgetsTableMeta.TRANSPARENCY, DEFAULT_VALUE_INT);
                }

                if (values.containsKey(SettingsDBMeta.WidgetsTableMeta.ALIAS) == false) {
                    values.put(SettingsDBMeta.WidgetsTableMeta.ALIAS, DEFAULT_VALUE_STRING);
                }

                if (values.containsKey(SettingsDBMeta.WidgetsTableMeta.COLOR) == false) {
                    values.put(SettingsDBMeta.WidgetsTableMeta.COLOR, DEFAULT_VALUE_STRING);
                }

                // Both timestamps are always set to the same current time in milliseconds,
                // overriding any created or modified the caller supplied.
                values.put(SettingsDBMeta.WidgetsTableMeta.CREATED_DATE, currentTime);
                values.put(SettingsDBMeta.WidgetsTableMeta.MODIFIED_DATE, currentTime);

                tableName = SettingsDBMeta.WidgetsTableMeta.TABLE_NAME;
                contentUri = SettingsDBMeta.WidgetsTableMeta.CONTENT_URI;

                break;

            case INCOMING_CITIES_COLLECTION_URI_INDICATOR:
                if (values.containsKey(SettingsDBMeta.CitiesTableMeta.CITY_ID) == false) {
                    values.put(SettingsDBMeta.CitiesTableMeta.CITY_ID, DEFAULT_VALUE_INT);
                }

                if (values.containsKey(SettingsDBMeta.CitiesTableMeta.REGION) == false) {
                    values.put(SettingsDBMeta.CitiesTableMeta.REGION, DEFAULT_VALUE_INT);
                }

                if (values.containsKey(SettingsDBMeta.CitiesTableMeta.POSITION) == false) {
                    values.put(SettingsDBMeta.CitiesTableMeta.POSITION, DEFAULT_VALUE_INT);
                }

                if (values.containsKey(SettingsDBMeta.CitiesTableMeta.TITLE) == false) {
                    values.put(SettingsDBMeta.CitiesTableMeta.TITLE, DEFAULT_VALUE_STRING);
                }

                if (values.containsKey(SettingsDBMeta.CitiesTableMeta.ALIAS) == false) {
                    values.put(SettingsDBMeta.CitiesTableMeta.ALIAS, DEFAULT_VALUE_STRING);
                }

                if (values.containsKey(SettingsDBMeta.CitiesTableMeta.PROJECT_NAME) == false) {
                    values.put(SettingsDBMeta.CitiesTableMeta.PROJECT_NAME, DEFAULT_VALUE_STRING);
                }

                if (values.containsKey(SettingsDBMeta.CitiesTableMeta.TIMEZONE) == false) {
                    values.put(SettingsDBMeta.CitiesTableMeta.TIMEZONE, DEFAULT_VALUE_STRING);
                }

                if (values.containsKey(SettingsDBMeta.CitiesTableMeta.URL) == false) {
                    values.put(SettingsDBMeta.CitiesTableMeta.URL, DEFAULT_VALUE_STRING);
                }

                values.put(SettingsDBMeta.CitiesTableMeta.CREATED_DATE, currentTime);
                values.put(SettingsDBMeta.CitiesTableMeta.MODIFIED_DATE, currentTime);

                tableName = SettingsDBMeta.CitiesTableMeta.TABLE_NAME;
                contentUri = SettingsDBMeta.CitiesTableMeta.CONTENT_URI;

                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // SQLiteDatabase.insert returns -1 on failure, and a successful rowid is at least 1, so a
        // positive value means success. The new row's URI, for example .../cities/12, is both
        // notified and returned.
        long row_id = db.insert(tableName, null, values);

        if (row_id > 0) {
            Uri insertUri = ContentUris.withAppendedId(contentUri, row_id);
            getContext().getContentResolver().notifyChange(insertUri, null);

            return insertUri;
        }

        // A failed insert is raised as android.database.SQLException rather than returned as null.
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Resolves the table from the URI and, for an item URI, the row id from path segment 1.
        // Other URIs throw before anything is deleted.
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        String tableName;
        String rowId = null;

        switch (uriMatcher.match(uri)) {
            case INCOMING_WIDGETS_COLLECTION_URI_INDICATOR:
                tableName = SettingsDBMeta.WidgetsTableMeta.TABLE_NAME;
                break;

            case INCOMING_WIDGETS_SINGLE_URI_INDICATOR:
                tableName = SettingsDBMeta.WidgetsTableMeta.TABLE_NAME;
                rowId = uri.getPathSegments().get(1);
                break;

            case INCOMING_CITIES_COLLECTION_URI_INDICATOR:
                tableName = SettingsDBMeta.CitiesTableMeta.TABLE_NAME;
                break;

            case INCOMING_CITIES_SINGLE_URI_INDICATOR:
                tableName = SettingsDBMeta.CitiesTableMeta.TABLE_NAME;
                rowId = uri.getPathSegments().get(1);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // For an item URI the id is ANDed with any caller selection, so widgets/3 with selection
        // type=1 gives _id=3 AND (type=1). For a table URI the selection is used as is, and a null
        // selection deletes every row of that table.
        int count = db.delete(tableName, !TextUtils.isEmpty(rowId) ? "_id=" + rowId
                + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "") : selection, selectionArgs);

        // Observers of the request URI are notified even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        long currentTime = System.currentTimeMillis();
        String tableName;
        String rowId = null;

        switch (uriMatcher.match(uri)) {
            case INCOMING_WIDGETS_COLLECTION_URI_INDICATOR:
                tableName = SettingsDBMeta.WidgetsTableMeta.TABLE_NAME;
                break;

            case INCOMING_WIDGETS_SINGLE_URI_INDICATOR:
                tableName = SettingsDBMeta.WidgetsTableMeta.TABLE_NAME;
                rowId = uri.getPathSegments().get(1);
                break;

            case INCOMING_CITIES_COLLECTION_URI_INDICATOR:
                tableName = SettingsDBMeta.CitiesTableMeta.TABLE_NAME;
                break;

            case INCOMING_CITIES_SINGLE_URI_INDICATOR:
                tableName = SettingsDBMeta.CitiesTableMeta.TABLE_NAME;
                rowId = uri.getPathSegments().get(1);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Writes into the caller's own ContentValues. The widgets constant works for both tables
        // because each names its column modified. created is never touched, so it keeps the insert
        // time.
        values.put(SettingsDBMeta.WidgetsTableMeta.MODIFIED_DATE, currentTime);

        // Builds the where clause the same way as delete, so a table URI with a null selection
        // updates every row of that table. count is the number of rows changed.
        int count = db.update(tableName, values,
                !TextUtils.isEmpty(rowId) ? "_id=" + rowId
                + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "") : selection,
                selectionArgs);

        // Notifies the request URI even if no row matched.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }
}
