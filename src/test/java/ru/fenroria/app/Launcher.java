/*
 * Prints what WidgetSetting offers for a freshly placed 2x1 widget and a freshly placed 4x1
 * widget, with the forecast API server running for the whole run. For each provider, place creates
 * the widget in Robolectric's widget manager and builds the configure screen for its id, as the
 * home screen would. It then runs the services that screen starts and prints the widget id, the
 * provider name and every entry of the city adapter.
 */
package ru.fenroria.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import example.forecast.ForecastApiServer;
import ru.fenroria.app.activity.WidgetSetting;
import ru.fenroria.app.widget.Weather2x1Provider;
import ru.fenroria.app.widget.Weather4x1Provider;

/**
 * The start: runs the app in its host, Robolectric, against the forecast API stand-in, and does
 * the home screen's part: places a 2x1 and a 4x1 widget and opens the configure screen of each.
 * mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void run() throws Exception {
        ForecastApiServer server = ForecastApiServer.startAsProxy();
        // The finally block stops the server even if placing a widget throws.
        try {
            place(Weather2x1Provider.class, R.layout.weather2x1);
            place(Weather4x1Provider.class, R.layout.weather4x1);
        } finally {
            server.stop();
        }
    }

    private void place(Class<? extends android.appwidget.AppWidgetProvider> provider, int layout) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(provider, layout);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(app, WidgetSetting.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        WidgetSetting setting = Robolectric.buildActivity(WidgetSetting.class, configure).setup().get();
        // Running the started services fills in the cities that the adapter below lists.
        Host.runStartedServices();

        // The adapter can be null when no cities were set; the count then prints 0 and the loop is
        // skipped.
        ListAdapter cities = ((android.widget.AutoCompleteTextView) setting.findViewById(R.id.region)).getAdapter();
        System.out.println("Widget " + widgetId + " (" + provider.getSimpleName() + "): WidgetSetting offers "
                + (cities == null ? 0 : cities.getCount()) + " cities:");
        for (int i = 0; cities != null && i < cities.getCount(); i++) {
            System.out.println("  " + cities.getItem(i));
        }
    }
}
