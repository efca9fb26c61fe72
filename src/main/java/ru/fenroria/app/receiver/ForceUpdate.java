/*
 * Starts a weather refresh for one alias, triggered by widget refresh clicks and the alarms set in
 * StartTimers. It stops at once when the settings allow Wi‑Fi only and the active network is not a
 * connected Wi‑Fi network. Otherwise it marks every widget of that alias as refreshing, then hands
 * the download off. On Android O and later the hand-off is a JobScheduler job on
 * WidgetUpdateJobService; on older versions UpdateService is started directly.
 */
package ru.fenroria.app.receiver;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import ru.fenroria.app.R;
import ru.fenroria.app.enums.WidgetType;
import ru.fenroria.app.preference.GlobalSettings;
import ru.fenroria.app.provider.settings.EncapsulatedWidgetData;
import ru.fenroria.app.service.UpdateService;
import ru.fenroria.app.service.WidgetUpdateJobService;

public class ForceUpdate extends BroadcastReceiver {

    Context context;
    AppWidgetManager appWidgetManager;
    EncapsulatedWidgetData encapsulatedWidgetData;

    @Override
    public void onReceive(Context context, Intent intent) {//Принудительное обновление виджетов
        Bundle extras = intent.getExtras();
        // Without extras nothing happens.
        if (extras != null) {
            this.context = context;
            appWidgetManager = AppWidgetManager.getInstance(context);
            //Проверяем разрешено ли обновление только через WI-FI
            GlobalSettings globalSettings = new GlobalSettings(context);
            // The check comes before any widget is touched, so a refresh skipped here leaves the
            // widgets showing no progress bar.
            if (globalSettings.getWifi() == GlobalSettings.ONLY_WIFI) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo network = (cm != null) ? cm.getActiveNetworkInfo() : null;
                // Leaves when there is no active network, when it is not connected, or when it is
                // not Wi‑Fi.
                if (network == null || !network.isConnected() || network.getType() != ConnectivityManager.TYPE_WIFI) return;
            }
            String alias = extras.getString("alias");
            // getInt returns 0 when the extra is missing.
            int type = extras.getInt("widget_type");
            // One type from the intent is used for every widget of the alias, whatever type each
            // widget row stores.
            WidgetType widgetType = WidgetType.getTypeById(type);
            encapsulatedWidgetData = new EncapsulatedWidgetData(context,
                    "alias = \"" + escapeAlias(alias) + "\"");
            // The current row must stay set while showRefreshStatus runs, because the GENERAL case
            // reads its colour.
            if (encapsulatedWidgetData.moveToFirst()) {
                do {
                    showRefreshStatus(encapsulatedWidgetData.getWidgetId(), widgetType);
                } while (encapsulatedWidgetData.moveToNext());
            }
            encapsulatedWidgetData.close();
            // The job branch passes only the alias; the widget type is not handed on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Log.d("broadcast_error", "startingn job sent");
                ComponentName componentName = new ComponentName(context, WidgetUpdateJobService.class);
                PersistableBundle persistableBundle = new PersistableBundle();
                persistableBundle.putString("alias", alias);
                // The job id is the alias hash, so repeated requests for one alias reuse one id
                // and the newer job replaces the pending one. setOverrideDeadline(100) makes the
                // job run within about 100 ms even if its network requirement is not met yet. In
                // Wi‑Fi-only mode the job asks for an unmetered network.
                JobInfo jobInfo = new JobInfo.Builder(generateId(alias), componentName)
                        .setRequiredNetworkType(globalSettings.getWifi() == GlobalSettings.ONLY_WIFI ? JobInfo.NETWORK_TYPE_UNMETERED : JobInfo.NETWORK_TYPE_ANY)
                        .setOverrideDeadline(100)
                        .setExtras(persistableBundle)
                        .build();
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                // If the scheduler service is unavailable, no job is scheduled.
                if (jobScheduler != null) jobScheduler.schedule(jobInfo);
            }else{
                Log.d("broadcast_error", "service using sent");
                // Before Android O the service is started directly, with the same alias the job
                // would carry.
                context.startService(updateIntent(alias));
            }
        }
    }

    //Экранирование кавычек в значении для условия выборки
    private static String escapeAlias(String alias) {
        // Doubles each double quote, e.g. a"b becomes a""b, so the alias stays inside the quoted
        // condition; null stays null.
        return alias == null ? null : alias.replace("\"", "\"\"");
    }

    /**
     * For 2x1 and 4x1, partiallyUpdateAppWidget changes only the two visibilities and keeps the
     * drawn weather. GENERAL replaces the whole widget with the refresh_status layout. Any other
     * type leaves the widget unchanged.
     */
    public void showRefreshStatus(int widget_id, WidgetType widgetType) {
        switch (widgetType) {
            case WIDGET_2x1:
                RemoteViews widgetView_2x1 = new RemoteViews(context.getPackageName(), R.layout.weather2x1);
                widgetView_2x1.setViewVisibility(R.id.progress_bar, View.VISIBLE);
                widgetView_2x1.setViewVisibility(R.id.refresh_mini, View.INVISIBLE);
                appWidgetManager.partiallyUpdateAppWidget(widget_id, widgetView_2x1);
                break;
            case WIDGET_4x1:
                RemoteViews widgetView_4x1 = new RemoteViews(context.getPackageName(), R.layout.weather4x1);
                widgetView_4x1.setViewVisibility(R.id.progress_bar, View.VISIBLE);
                widgetView_4x1.setViewVisibility(R.id.refresh_mini, View.INVISIBLE);
                appWidgetManager.partiallyUpdateAppWidget(widget_id, widgetView_4x1);
                break;
            case GENERAL:
                RemoteViews widgetView_general = new RemoteViews(context.getPackageName(), R.layout.refresh_status);
                widgetView_general.setInt(R.id.widget_body, "setBackgroundColor", encapsulatedWidgetData.getColorWithTransparency());
                appWidgetManager.updateAppWidget(widget_id, widgetView_general);
                break;
            default:
                break;
        }
    }

    private Intent updateIntent(String alias){
        Intent intent = new Intent(context, UpdateService.class);
        intent.setAction("ru.fenroria.app.weather");
        intent.putExtra("alias", alias);
        return intent;
    }

    /**
     * An empty or null alias gives id 0; otherwise String.hashCode is used, so two aliases with
     * equal hashes share one job id.
     */
    private int generateId(String s) {
        int id = 0;
        if (!TextUtils.isEmpty(s)) id = s.hashCode();
        return id;
    }
}
