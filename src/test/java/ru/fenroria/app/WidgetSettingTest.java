/*
 * Opens the configure screen for widget id 7, which has no stored row, and checks the new-widget
 * form and that create refuses an empty city.
 */
package ru.fenroria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.fenroria.app.activity.WidgetSetting;
import ru.fenroria.app.provider.settings.EncapsulatedWidgetData;

@RunWith(RobolectricTestRunner.class)
public class WidgetSettingTest {

    @Test
    public void newWidgetShowsCreateAndRefusesEmptyCity() {
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), WidgetSetting.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
        WidgetSetting activity = Robolectric.buildActivity(WidgetSetting.class, configure).setup().get();

        // With no row for this id, create is shown and update is hidden. The theme spinner has two
        // entries with dark selected, and the interval spinner has five.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.create).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.update).getVisibility());
        Spinner theme = activity.findViewById(R.id.global_settings_theme);
        assertEquals(2, theme.getCount());
        assertEquals("Тёмная тема", theme.getSelectedItem());
        assertEquals(5, ((Spinner) activity.findViewById(R.id.interval)).getCount());

        // With the city left empty, create shows a toast and stores no widget row.
        activity.findViewById(R.id.create).performClick();

        assertEquals("Введите регион", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new EncapsulatedWidgetData(activity, null).getCount());
    }
}
