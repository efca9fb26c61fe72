/*
 * Wraps a content-provider cursor over the cities table so callers can iterate rows and read typed
 * columns through methods instead of indices. The constructor runs the query and resolves each
 * column index once. The move methods position the cursor, and each getter reads from the current
 * row. Callers must move onto a row before reading and call close when done.
 */
package ru.fenroria.app.provider.settings;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;

public class EncapsulatedCitiesData {
    private Cursor cursor;

    private Resources resources;

    private int ID;
    private int CITY_ID;
    private int REGION;
    private int POSITION;
    private int TITLE;
    private int ALIAS;
    private int PROJECT_NAME;
    private int TIMEZONE;
    private int URL;
    private int CREATED_DATE;
    private int MODIFIED_DATE;

    /**
     * The selection is a raw WHERE clause with no arguments. A null projection returns every
     * column, and the null sort order gets the provider's default of most recently modified first.
     */
    public EncapsulatedCitiesData(Context context, String selection) {
        ContentResolver resolver = context.getContentResolver();
        resources = context.getResources();

        cursor = resolver.query(SettingsDBMeta.CitiesTableMeta.CONTENT_URI, null, selection, null, null);

        // Indices are resolved only when the query yields a cursor. getColumnIndex gives -1 for a
        // column absent from the result.
        if(cursor != null) {
            ID = cursor.getColumnIndex(SettingsDBMeta.CitiesTableMeta._ID);
            CITY_ID = cursor.getColumnIndex(SettingsDBMeta.CitiesTableMeta.CITY_ID);
            REGION = cursor.getColumnIndex(SettingsDBMeta.CitiesTableMeta.REGION);
            POSITION = cursor.getColumnIndex(SettingsDBMeta.CitiesTableMeta.POSITION);
            TITLE = cursor.getColumnIndex(SettingsDBMeta.CitiesTableMeta.TITLE);
            ALIAS = cursor.getColumnIndex(SettingsDBMeta.CitiesTableMeta.ALIAS);
            PROJECT_NAME = cursor.getColumnIndex(SettingsDBMeta.CitiesTableMeta.PROJECT_NAME);
            TIMEZONE = cursor.getColumnIndex(SettingsDBMeta.CitiesTableMeta.TIMEZONE);
            URL = cursor.getColumnIndex(SettingsDBMeta.CitiesTableMeta.URL);
            CREATED_DATE = cursor.getColumnIndex(SettingsDBMeta.CitiesTableMeta.CREATED_DATE);
            MODIFIED_DATE = cursor.getColumnIndex(SettingsDBMeta.CitiesTableMeta.MODIFIED_DATE);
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
        return  cursor.moveToNext();
    }

    public boolean moveToPrevious() {
        return  cursor.moveToPrevious();
    }

    public boolean isBeforeFirst() {
        return  cursor.isBeforeFirst();
    }

    /**
     * Every getter reads the current row, so it needs a prior successful moveToFirst or
     * moveToNext. Reading while isBeforeFirst is true makes the cursor throw.
     */
    public int getID() {
        return cursor.getInt(ID);
    }

    public int getCityId() {
        return cursor.getInt(CITY_ID);
    }

    public int getRegion() {
        return cursor.getInt(REGION);
    }

    public int getPosition() {
        return cursor.getInt(POSITION);
    }

    public String getTitle() {
        return cursor.getString(TITLE);
    }

    public String getAlias() {
        return cursor.getString(ALIAS);
    }

    public String getProjectName() {
        return cursor.getString(PROJECT_NAME);
    }

    public String getTimeZone() {
        return cursor.getString(TIMEZONE);
    }

    public String getUrl() {
        return cursor.getString(URL);
    }

    /**
     * Milliseconds since the epoch, because the provider stores System.currentTimeMillis on insert
     * and on update.
     */
    public long getCreatedDate() {
        return cursor.getLong(CREATED_DATE);
    }

    public long getModifiedDate() {
        return cursor.getLong(MODIFIED_DATE);
    }

    public void close() {
        cursor.close();
    }
}
