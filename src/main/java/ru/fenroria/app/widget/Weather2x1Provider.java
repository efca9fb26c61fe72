/*
 * Widget provider for the 2x1 layout. Each update first records WIDGET2X1 as the last active
 * provider in a private preferences file. It then looks up each widget id in the stored widget
 * data and broadcasts that widget's alias and type to DrawWidgets. Removed widget ids are passed
 * to the Widget helper.
 */
package ru.fenroria.app.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import ru.fenroria.app.activity.WidgetSetting;
import ru.fenroria.app.helpers.Widget;
import ru.fenroria.app.provider.settings.EncapsulatedWidgetData;
import ru.fenroria.app.receiver.DrawWidgets;

public class Weather2x1Provider extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SharedPreferences App_preferences = context.getSharedPreferences(WidgetSetting.BUFFER_WIDGET_PROVIDER_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor App_PreferencesEditor = App_preferences.edit();
        App_PreferencesEditor.putInt(WidgetSetting.WIDGET_PROVIDER, WidgetSetting.WIDGET2X1);
        // apply updates the in-memory preferences at once but writes to disk asynchronously, so
        // the disk write may finish after the broadcasts below.
        App_PreferencesEditor.apply();

        final int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
            int widget_id = appWidgetIds[i];
            // The integer id is concatenated into the selection, so id 42 gives "widget_id = 42".
            // An id with no stored row sends no broadcast.
            String selection = "widget_id = " + widget_id;
            EncapsulatedWidgetData widgets = new EncapsulatedWidgetData(context, selection);
            if (widgets.moveToFirst()) {
                Intent intent = new Intent(context, DrawWidgets.class);
                intent.putExtra("alias", widgets.getAlias());
                intent.putExtra("widget_type", widgets.getType());
                context.sendBroadcast(intent);

            }
            // Runs for every id, matched or not, so each per-id data object is released before the
            // next one is built.
            widgets.close();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class dispatches update and delete broadcasts to onUpdate and onDeleted, so
        // this call is what reaches them.
        super.onReceive(context, intent);
    }

    public void onDeleted(final Context context, final int[] appWidgetIds) {
        // Perform this loop procedure for each App Widget that belongs to this provider
        final int N = appWidgetIds.length;
        Widget widgetDb = new Widget(context);
        for (int i = 0; i < N; i++) {
            widgetDb.deleted(appWidgetIds[i]);
        }
    }
}
