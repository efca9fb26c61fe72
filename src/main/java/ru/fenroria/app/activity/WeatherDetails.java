/*
 * Shows the weather details screen for one home-screen widget. It reads the widget id from the
 * launching intent and looks up that widget's stored settings row. If the row exists, it writes
 * the widget type into a shared preferences buffer and applies the dark background when that theme
 * is chosen. It may also broadcast a forced update, then fills three containers with the action
 * bar, current weather and forecast fragments. If the settings row or the current weather data for
 * its alias is missing, the activity finishes without content. An analytics session runs from
 * onStart to onStop.
 */
package ru.fenroria.app.activity;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;

import com.flurry.android.FlurryAgent;

import ru.fenroria.app.R;
import ru.fenroria.app.fragment.CustomActionBar;
import ru.fenroria.app.fragment.WeatherCurrent;
import ru.fenroria.app.fragment.WeatherForecast;
import ru.fenroria.app.preference.GlobalSettings;
import ru.fenroria.app.provider.settings.EncapsulatedWidgetData;
import ru.fenroria.app.provider.weather.EncapsulatedCurrentData;
import ru.fenroria.app.receiver.ForceUpdate;

public class WeatherDetails extends FragmentActivity {
    /**
     * Index values passed to each fragment factory along with that fragment's data key.
     */
    final int ACTION_BAR_FRAGMENT = 0;
    final int WEATHER_CURRENT_FRAGMENT = 1;
    final int WEATHER_FORECAST_FRAGMENT = 2;

    /**
     * Stays 0 when the intent carries no extras, so the settings lookup then searches for
     * widget_id 0.
     */
    int widget_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.widget_details);

        // получаем id виджета
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null)
            widget_id = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);

        // ищем настрйки для виджета
        String selection = "widget_id = " + widget_id;
        EncapsulatedWidgetData encapsulatedWidgetData = (new EncapsulatedWidgetData(
                WeatherDetails.this, selection));

        // A false result means no settings row exists for this widget id, which leads to the
        // finish() in the else branch.
        if (encapsulatedWidgetData.moveToFirst()) {
            // значит такой виджет существует
            String alias = encapsulatedWidgetData.getAlias();
            int widgetType = encapsulatedWidgetData.getType();

            // кладем в общие настройки поставщика
            SharedPreferences sp = getSharedPreferences(
                    WidgetSetting.BUFFER_WIDGET_PROVIDER_FILE, MODE_PRIVATE);
            SharedPreferences.Editor spe = sp.edit();
            // Written to the same file and key that WidgetSetting.getProvider reads, so a settings
            // screen opened afterwards sees this widget's type.
            spe.putInt(WidgetSetting.WIDGET_PROVIDER, widgetType);
            spe.apply();

            GlobalSettings globalSettings = new GlobalSettings(this);

            if (globalSettings.getTheme() == GlobalSettings.DARK_THEME) {
                View background = findViewById(R.id.body_details_activity);
                background.setBackgroundResource(R.color.dark_activity_background_color);
            }

            // обновляем данные
            if (globalSettings.getRefresh() == GlobalSettings.OPEN_REFRESH) {
                // Carries the same alias and widget_type extras as the alarm intent that
                // WidgetSetting schedules.
                Intent intent_update = new Intent(WeatherDetails.this,
                        ForceUpdate.class);
                intent_update.putExtra("alias", alias);
                intent_update.putExtra("widget_type", widgetType);
                WeatherDetails.this.sendBroadcast(intent_update);
            }

            // The alias is placed between double quotes inside the selection string.
            selection = "alias = \"" + alias + "\"";
            EncapsulatedCurrentData encapsulatedCurrentData = new EncapsulatedCurrentData(
                    WeatherDetails.this, selection);

            // Without a current weather row for the alias there is nothing to display, so the
            // activity closes.
            if (encapsulatedCurrentData.getCount() == 0) {
                finish();
            } else {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();

                ft.replace(R.id.action_bar, CustomActionBar.newInstance(
                        ACTION_BAR_FRAGMENT, widget_id));
                ft.replace(R.id.current, WeatherCurrent.newInstance(
                        WEATHER_CURRENT_FRAGMENT, alias));
                ft.replace(R.id.forecast, WeatherForecast.newInstance(
                        WEATHER_FORECAST_FRAGMENT, alias));
                ft.commit();
            }
            // finish() does not end onCreate, so both cursors are still closed on every path that
            // opened them.
            encapsulatedCurrentData.close();
        } else {
            finish();
        }
        encapsulatedWidgetData.close();

    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

}
