/*
 * Configuration screen for a weather widget, used both for first-time creation, when no settings
 * row exists for the widget id, and for later edits. On create it starts UpdateService to refresh
 * the city list and loads the widget's row to prefill the region, interval and transparency
 * controls. The city choices come from refreshRegion, which runs again when the service's COMPLETE
 * broadcast arrives while the activity is resumed. Create or update builds ContentValues from the
 * controls and writes them to the widgets table. It then sends one immediate update broadcast,
 * schedules a repeating alarm, saves the global settings and finishes.
 */
package ru.fenroria.app.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;

import ru.fenroria.app.R;
import ru.fenroria.app.helpers.Widget;
import ru.fenroria.app.preference.GlobalSettings;
import ru.fenroria.app.provider.settings.EncapsulatedCitiesData;
import ru.fenroria.app.provider.settings.EncapsulatedWidgetData;
import ru.fenroria.app.provider.settings.SettingsDBMeta;
import ru.fenroria.app.provider.weather.EncapsulatedCurrentData;
import ru.fenroria.app.receiver.ForceUpdate;
import ru.fenroria.app.service.UpdateService;

public class WidgetSetting extends Activity {
    /**
     * Preference key and file name shared with WeatherDetails, which stores the current widget
     * type there for getProvider to read.
     */
    public static final String WIDGET_PROVIDER = "provider";
    public static final String BUFFER_WIDGET_PROVIDER_FILE = "buffer_preference";
    /**
     * -1 also equals the not-found value of ArrayList.indexOf, which getRegionIndex relies on.
     */
    public final int INT_FAIL = -1;
    public static final int WIDGET2X1 = 1;
    public static final int WIDGET4X1 = 2;


    AutoCompleteTextView region;
    Spinner interval;
    SeekBar transparency;
    int widget_id;
    EncapsulatedWidgetData encapsulatedWidgetData;
    Context context;

    /**
     * Parallel lists: the title at index i and the alias at index i come from the same city row,
     * so getWidgetData maps a title index straight to its alias.
     */
    ArrayList<String> cities = new ArrayList<String>();
    ArrayList<String> cities_alias = new ArrayList<String>();

    ContentResolver contentResolver;

    /**
     * Stays null in create mode; in update mode it holds the stored city so a changed region can
     * be detected.
     */
    String oldCity;

    GlobalSettings globalSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.widget_setting);

        contentResolver = getContentResolver();
        globalSettings = new GlobalSettings(this);
        context = this;

        Intent serviceIntent = new Intent(WidgetSetting.this,
                UpdateService.class);
        serviceIntent.setAction("ru.fenroria.app.settings.cities");
        // стартуем процесс обновления данных о городах, что бы отобразить были
        // ли добавлены новые
        // или удалены старые
        startService(serviceIntent);

        // получаем id виджета
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null)
            widget_id = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);

        String selection = "widget_id = " + widget_id;
        encapsulatedWidgetData = (new EncapsulatedWidgetData(
                WidgetSetting.this, selection));

        region = (AutoCompleteTextView) findViewById(R.id.region);
        interval = (Spinner) findViewById(R.id.interval);
        transparency = (SeekBar) findViewById(R.id.transparency);

        // No row means create mode. Only the create button is shown, and the interval spinner
        // starts at position 2.
        if (encapsulatedWidgetData.getCount() == 0) {
            Button create = (Button) findViewById(R.id.create);
            create.setVisibility(View.VISIBLE);
            interval.setSelection(2);
        } else {
            if (encapsulatedWidgetData.moveToFirst()) {
                selection = "alias = \"" + encapsulatedWidgetData.getAlias()
                        + "\"";
                EncapsulatedCurrentData encapsulatedCurrentData = new EncapsulatedCurrentData(
                        WidgetSetting.this, selection);

                if (encapsulatedCurrentData.moveToFirst()) {
                    oldCity = encapsulatedCurrentData.getCity();
                    region.setText(oldCity);
                }
                encapsulatedCurrentData.close();

                // Transparency is stored as a hex string, the inverse of getTransparency. For
                // example, "80" parses to progress 128.
                int transDec = Integer.parseInt(
                        encapsulatedWidgetData.getTransparency(), 16);
                transparency.setProgress(transDec);

                // The stored interval is a spinner position, not a duration; getInterval converts
                // it to the alarm period.
                interval.setSelection(encapsulatedWidgetData.getInterval());

                Button update = (Button) findViewById(R.id.update);
                update.setVisibility(View.VISIBLE);
            }

        }

        getGlobalSetting();
        refreshRegion();

        // Backing out of the screen therefore reports cancellation; only onClickCreateWidget
        // replaces this with RESULT_OK.
        setResult(RESULT_CANCELED, null);
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter intf = new IntentFilter();
        intf.addAction("ru.fenroria.app.settings.cities.COMPLETE");

        // Registered in onResume and unregistered in onPause, so city refreshes are applied only
        // while the screen is in the foreground.
        registerReceiver(updateCompleteReceiver, intf);

    }

    @Override
    public void onPause() {
        super.onPause();

        unregisterReceiver(updateCompleteReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The widget cursor is kept open for the activity's lifetime because onClickUpdateSetting
        // reads the row's alias and _ID from it.
        encapsulatedWidgetData.close();
    }

    /**
     * A null result means validation failed and a toast was shown, so nothing is changed and the
     * screen stays open.
     */
    public void onClickUpdateSetting(View view) {
        ContentValues cv = getWidgetData();

        if (cv != null) {
            Widget widgetHelper = new Widget(this);

            // удаляем старый alarm
            widgetHelper.stopAlarm(widget_id);

            // удаляем старые данные
            if (!region.getText().toString().equals(oldCity)) {
                widgetHelper.removeWeatherData(encapsulatedWidgetData
                        .getAlias());
            }

            // записываем нвоые данные в базу
            String selection = BaseColumns._ID + " = " + encapsulatedWidgetData.getId();
            contentResolver.update(SettingsDBMeta.WidgetsTableMeta.CONTENT_URI, cv, selection, null);

            // создаем новый alarm
            startAlarm(cv);

            globalSetting();

            finish();
        }

    }

    public void onClickCreateWidget(View view) {
        ContentValues cv = getWidgetData();

        if (cv != null) {
            contentResolver.insert(SettingsDBMeta.WidgetsTableMeta.CONTENT_URI, cv);

            // создаем новый alarm
            startAlarm(cv);

            globalSetting();

            setResult(RESULT_OK, getIntentOK());
            finish();

        }

    }

    /**
     * The spinner positions are saved directly as the global setting values, the same values
     * getGlobalSetting uses as selections.
     */
    private void globalSetting() {
        Spinner theme = (Spinner) findViewById(R.id.global_settings_theme);
        int valuetheme = theme.getSelectedItemPosition();

        Spinner wifi = (Spinner) findViewById(R.id.global_settings_wifi);
        int valuewifi = wifi.getSelectedItemPosition();

        Spinner refresh = (Spinner) findViewById(R.id.global_refresh_open_activity);
        int valuerefresh = refresh.getSelectedItemPosition();

        globalSettings.setTheme(valuetheme);
        globalSettings.setWifi(valuewifi);
        globalSettings.setRefresh(valuerefresh);
        globalSettings.save();
    }

    private void getGlobalSetting() {
        Spinner theme = (Spinner) findViewById(R.id.global_settings_theme);
        theme.setSelection(globalSettings.getTheme());

        Spinner wifi = (Spinner) findViewById(R.id.global_settings_wifi);
        wifi.setSelection(globalSettings.getWifi());

        Spinner refresh = (Spinner) findViewById(R.id.global_refresh_open_activity);
        refresh.setSelection(globalSettings.getRefresh());
    }

    /**
     * The region is checked last. On an invalid region the method returns null and the values
     * already gathered are dropped.
     */
    private ContentValues getWidgetData() {
        ContentValues contentValues = new ContentValues();

        contentValues.put("widget_id", widget_id);
        // Returns -1 when no type has been buffered in the shared preferences.
        contentValues.put("type", getProvider());
        contentValues.put("interval", interval.getSelectedItemPosition());
        contentValues.put("transparency", getTransparency());
        contentValues.put("color", "#FF1d3342");

        int regionIndex = getRegionIndex();

        if (regionIndex == INT_FAIL) {
            return null;
        } else {
            contentValues.put("alias", cities_alias.get(regionIndex));
        }

        return contentValues;
    }

    private String getTransparency() {
        int progress = transparency.getProgress();
        String hex = Integer.toHexString(progress);
        // Pads to two hex digits so the stored value parses back consistently. For example,
        // progress 5 gives "5", which becomes "05", and progress 200 gives "c8".
        if (hex.length() == 1) {
            hex = "0" + hex;
        }

        return hex;
    }

    private int getProvider() {
        SharedPreferences sp = context.getSharedPreferences(BUFFER_WIDGET_PROVIDER_FILE,
                MODE_PRIVATE);
        return sp.getInt(WIDGET_PROVIDER, INT_FAIL);
    }

    private void startAlarm(ContentValues cv) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            // Fires the update broadcast once right away, so data arrives before the first alarm;
            // a cancelled intent is ignored.
            try {
                getAlarmIntent(cv.getAsString("alias"),
                        cv.getAsInteger("type")).send();
            } catch (PendingIntent.CanceledException e) {
            }
            // The first trigger comes one interval after now and then repeats at that interval.
            // RTC alarms do not wake a sleeping device.
            am.setRepeating(AlarmManager.RTC, System.currentTimeMillis()
                            + getInterval(cv
                            .getAsInteger("interval")),
                    getInterval(cv
                            .getAsInteger("interval")),
                    getAlarmIntent(
                            cv.getAsString("alias"),
                            cv.getAsInteger("type")));
        }
    }

    /**
     * The request code is the widget id. With FLAG_CANCEL_CURRENT, each call cancels any earlier
     * matching PendingIntent for this widget and returns a fresh one.
     */
    private PendingIntent getAlarmIntent(String alias, int widget_type) {
        Intent intent = new Intent(context, ForceUpdate.class);
        intent.putExtra("alias", alias);
        intent.putExtra("widget_type", widget_type);

        return PendingIntent.getBroadcast(context, widget_id, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Matches the typed text exactly and case-sensitively against the city titles, taking the
     * first equal entry.
     */
    private int getRegionIndex() {
        String textSelectedCity = region.getText().toString();
        if (textSelectedCity.equals("")) {
            Toast.makeText(context, "Введите регион", Toast.LENGTH_SHORT)
                    .show();
            return INT_FAIL;
        }

        int index = cities.indexOf(textSelectedCity);
        if (index == INT_FAIL) {
            Toast.makeText(context, "Такого региона нет", Toast.LENGTH_SHORT)
                    .show();
            return INT_FAIL;
        }

        return index;
    }

    /**
     * Maps a spinner position to the value at that index of R.array.interval_value, which
     * setRepeating uses as milliseconds.
     */
    private int getInterval(int position) {
        Resources res = getResources();
        int[] interval = res.getIntArray(R.array.interval_value);

        return interval[position];
    }

    private BroadcastReceiver updateCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            refreshRegion();

        }
    };

    /**
     * If the provider returns no cities, the old lists and adapter are kept, so earlier
     * suggestions remain available.
     */
    private void refreshRegion() {
        // получаем список всех городов
        EncapsulatedCitiesData encapsulatedCitiesData = new EncapsulatedCitiesData(
                context, null);

        if (encapsulatedCitiesData.getCount() != 0) {

            cities.clear();
            cities_alias.clear();

            // строим принимаемый массив
            if (encapsulatedCitiesData.moveToFirst()) {
                do {
                    cities.add(encapsulatedCitiesData.getTitle());
                    cities_alias.add(encapsulatedCitiesData.getAlias());
                } while (encapsulatedCitiesData.moveToNext());
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                    android.R.layout.simple_dropdown_item_1line, cities);

            region.setAdapter(adapter);
        }
        encapsulatedCitiesData.close();
    }

    /**
     * The widget host reads EXTRA_APPWIDGET_ID from a configuration activity's result to know
     * which widget was set up.
     */
    private Intent getIntentOK() {
        // формируем возвращаемое значение
        Intent intentResultValue = new Intent();
        intentResultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                widget_id);

        return intentResultValue;
    }
}
