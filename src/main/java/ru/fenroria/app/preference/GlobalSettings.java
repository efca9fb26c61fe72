/*
 * Stores three integer app settings in a private SharedPreferences file. Setters only stage values
 * in fields, and save writes all three at once. The getters read the stored file rather than the
 * staged fields, so a set value becomes visible only after save.
 */
package ru.fenroria.app.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class GlobalSettings {
    public static final int DARK_THEME = 1;
    public static final int ONLY_WIFI = 1;
    public static final int OPEN_REFRESH = 1;
    
    int theme;
    int wifi;
    int refresh;

    private final int INT_FAIL_PREF = 0;
    private final int DARK_THEME_DEFAULT = DARK_THEME;
    private final int REFRESH_DEFAULT = OPEN_REFRESH;
    private final String FILE_NAME = "global_settings";
    private final String THEME = "theme";
    private final String WIFI = "wifi";
    private final String REFRESH = "refresh";

    SharedPreferences globalSet;
    SharedPreferences.Editor globalSetEditor;

    public GlobalSettings(Context context) {
        globalSet = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        globalSetEditor = globalSet.edit();
    }

    public void setTheme(int theme) {
        this.theme = theme;
    }

    public void setWifi(int wifi) {
        this.wifi = wifi;
    }

    public void setRefresh(int refresh) {
        this.refresh = refresh;
    }

    public int getTheme() {
        return globalSet.getInt(THEME, DARK_THEME_DEFAULT);
    }

    public int getWifi() {
        return globalSet.getInt(WIFI, INT_FAIL_PREF);
    }

    public int getRefresh() {
        return globalSet.getInt(REFRESH, REFRESH_DEFAULT);
    }

    /**
     * Writes every field, so a setting whose setter was never called on this instance is saved as
     * 0. apply commits asynchronously.
     */
    public void save() {
        globalSetEditor.putInt(THEME, theme);
        globalSetEditor.putInt(WIFI, wifi);
        globalSetEditor.putInt(REFRESH, refresh);

        globalSetEditor.apply();
    }

    /**
     * Removes every stored key, after which the getters return their defaults: 1 for theme and
     * refresh, and 0 for wifi.
     */
    public void clear() {
        globalSetEditor.clear();
        globalSetEditor.apply();
    }
}
