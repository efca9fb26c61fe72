/*
 * Wraps a content-provider cursor over the widgets table, exposing its rows through navigation and
 * typed getters. The query runs once in the constructor, which also resolves every column index.
 * Getters then read from whichever row the cursor is on, so callers position it first and close it
 * after use.
 */
package ru.fenroria.app.provider.settings;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;

public class EncapsulatedWidgetData {
    private Cursor cursor;

    private int ID;
    private int WIDGET_ID;
    private int TYPE;
    private int ALIAS;
    private int INTERVAL;
    private int TRANSPARENCY;
    private int COLOR;
    private int CREATED_DATE;
    private int MODIFIED_DATE;

    /**
     * The selection is a raw WHERE clause without arguments. With no sort order given, the
     * provider returns rows by modified time, newest first.
     */
    public EncapsulatedWidgetData(Context context, String selection) {
        ContentResolver resolver = context.getContentResolver();

        cursor = resolver.query(SettingsDBMeta.WidgetsTableMeta.CONTENT_URI, null, selection, null, null);

        if(cursor != null) {
            ID = cursor.getColumnIndex(SettingsDBMeta.WidgetsTableMeta._ID);
            WIDGET_ID = cursor.getColumnIndex(SettingsDBMeta.WidgetsTableMeta.WIDGET_ID);
            TYPE = cursor.getColumnIndex(SettingsDBMeta.WidgetsTableMeta.TYPE);
            ALIAS = cursor.getColumnIndex(SettingsDBMeta.WidgetsTableMeta.ALIAS);
            INTERVAL = cursor.getColumnIndex(SettingsDBMeta.WidgetsTableMeta.INTERVAL);
            TRANSPARENCY = cursor.getColumnIndex(SettingsDBMeta.WidgetsTableMeta.TRANSPARENCY);
            COLOR = cursor.getColumnIndex(SettingsDBMeta.WidgetsTableMeta.COLOR);
            CREATED_DATE = cursor.getColumnIndex(SettingsDBMeta.WidgetsTableMeta.CREATED_DATE);
            MODIFIED_DATE = cursor.getColumnIndex(SettingsDBMeta.WidgetsTableMeta.MODIFIED_DATE);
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

    public int getId() {
        return cursor.getInt(ID);
    }

    public int getWidgetId() {
        return cursor.getInt(WIDGET_ID);
    }

    public int getType() {
        return cursor.getInt(TYPE);
    }

    public int getInterval() {
        return cursor.getInt(INTERVAL);
    }

    public String getTransparency() {
        return cursor.getString(TRANSPARENCY);
    }

    public String getAlias() {
        return cursor.getString(ALIAS);
    }

    public String getColor() {
        return cursor.getString(COLOR);
    }

    /**
     * Joins the stored transparency with the color minus its first three characters, so it expects
     * a #AARRGGBB color and a two-digit hex transparency. For example, transparency "80" and color
     * "#FF336699" give "#80336699". Color.parseColor throws IllegalArgumentException for any
     * string that is not a valid color.
     */
    public int getColorWithTransparency() {
        return Color.parseColor("#" + getTransparency() + getColor().substring(3));
    }

    /**
     * Read as text although stored as integer milliseconds; SQLite converts the number to its
     * decimal string.
     */
    public String getCreatedDate() {
        return cursor.getString(CREATED_DATE);
    }

    public String getModifiedDate() {
        return cursor.getString(MODIFIED_DATE);
    }

    public void close() {
        cursor.close();
    }
}
