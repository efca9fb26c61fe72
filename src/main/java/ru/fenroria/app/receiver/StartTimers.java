/*
 * For every stored widget row, sets a repeating alarm that broadcasts to ForceUpdate with that
 * row's alias and type. It needs no extras, so any broadcast routed here restarts the timers of
 * all widgets.
 */
package ru.fenroria.app.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.fenroria.app.R;
import ru.fenroria.app.provider.settings.EncapsulatedWidgetData;

public class StartTimers extends BroadcastReceiver {

    Context context;
    EncapsulatedWidgetData encapsulatedWidgetData;

    @Override
    public void onReceive(Context context, Intent intent) {//Запуск таймеров обновления
        this.context = context;
        encapsulatedWidgetData = new EncapsulatedWidgetData(context, null);
        if (encapsulatedWidgetData.moveToFirst()) {
            do {
                startAlarm(encapsulatedWidgetData.getAlias(), encapsulatedWidgetData.getInterval(), encapsulatedWidgetData.getWidgetId(), encapsulatedWidgetData.getType());
            } while (encapsulatedWidgetData.moveToNext());
        }
        encapsulatedWidgetData.close();
    }

    /**
     * RTC alarms do not wake the device. The first trigger is now, so each widget refreshes once
     * straight away and then at its chosen interval.
     */
    private void startAlarm(String alias, int interval, int widgetId, int widgetType) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), getInterval(interval), getAlarmIntent(alias, widgetId, widgetType));
        }
    }

    private PendingIntent getAlarmIntent(String alias, int widgetId, int widgetType) {
        Intent intent = new Intent(context, ForceUpdate.class);
        intent.putExtra("alias", alias);
        intent.putExtra("widget_type", widgetType);
        // The widget id is the request code, and FLAG_CANCEL_CURRENT cancels any earlier
        // PendingIntent for that widget, so a rerun replaces the timer rather than adding a second
        // one.
        return PendingIntent.getBroadcast(context, widgetId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * The stored interval is a position in the interval_value array, e.g. 2 returns its third
     * value; a position outside the array throws ArrayIndexOutOfBoundsException.
     */
    private int getInterval(int position) {
        int[] interval = context.getResources().getIntArray(R.array.interval_value);
        return interval[position];
    }
}
