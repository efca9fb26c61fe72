/*
 * Shows current weather for one city alias. onCreate takes the alias from saved state or from the
 * arguments, and onCreateView inflates the layout, applies the dark theme and calls showData.
 * showData queries EncapsulatedCurrentData with a where clause on that alias and fills the image,
 * temperature, trend, titles and other towns. It also builds label/value rows: a visible block and
 * a hidden block that an arrow toggles. While the fragment is resumed, a broadcast receiver
 * listens for the update-complete action, can switch the alias and reruns showData;
 * onSaveInstanceState keeps the alias across recreation.
 */
package ru.fenroria.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import ru.fenroria.app.R;
import ru.fenroria.app.helpers.Images;
import ru.fenroria.app.preference.GlobalSettings;
import ru.fenroria.app.provider.weather.EncapsulatedCurrentData;

public class WeatherCurrent extends Fragment
{
	/**
	 * Ключи элементов с данными о погодных явлениях в currentListItems
	 */
	final String WIND = "wind";
	/**
	 * If a key is reused, the earlier view in the map is replaced; showData clears the map before
	 * it refills it.
	 */
	final String PRESSURE = "pressure";
	final String HUMIDITY = "humidity";
	final String SOLAR_RADIATION = "solar_radiation";
	final String SUNRISE = "sunrise";
	final String SUNSET = "sunset";
	final String LONGITUDE_DAY = "longitude_day";

	/**
	 * неизменные элементы содержимого фрагмента
	 */
	Images images;
	/**
	 * weather_current is the inflated root that showData and the toggle listener search with
	 * findViewById; inflater is kept from onCreateView so that showData can still inflate rows
	 * when the receiver calls it later.
	 */
	View weather_current;
	LayoutInflater inflater;

	/**
	 * Номер табулятора
	 */
	private int mIndex = 0;
	/**
	 * Псевдоним города для вывода данных
	 */
	private String alias = null;
	/**
	 * Saved-state key for the alias, separate from the argument key "alias".
	 */
	private static final String EXTRA_ALIAS = "extra_alias";
	/**
	 * список изменяемых элементов фрагмента
	 */
	HashMap<String, View> currentListItems = new HashMap<String, View>();

	/**
	 * Create a new instance of WeatherCurrent for the given
	 * tab index and city alias.
	 */
	public static WeatherCurrent newInstance(int index, String alias)
	{
		WeatherCurrent fragment = new WeatherCurrent();

		// Supply index input as an argument.
		Bundle args = new Bundle();
		// Both keys are read back in onCreate and in newInstance(Bundle).
		args.putInt("index", index);
		args.putString("alias", alias);
		fragment.setArguments(args);

		return fragment;
	}

	public static WeatherCurrent newInstance(Bundle args)
	{
		return newInstance(args.getInt("index"), args.getString("alias"));
	}

	public int getShownIndex()
	{
		// Returns the index read in onCreate, which is 0 until then.
		return mIndex;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.images = new Images();
		// getArguments must be non-null, so create the fragment only through newInstance.
		this.mIndex = this.getArguments().getInt("index");

		// A saved non-empty alias wins over the argument, so an alias switched by the receiver
		// survives recreation; an empty or missing saved value falls back to the argument.
		if (savedInstanceState != null
				&& !TextUtils.isEmpty(savedInstanceState.getString(EXTRA_ALIAS)))
		{
			this.alias = savedInstanceState.getString(EXTRA_ALIAS);
		}
		else
		{
			this.alias = this.getArguments().getString("alias");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		this.inflater = inflater;
		// Inflated with a null parent, so the layout params of the container are not applied to
		// this root.
		this.weather_current = inflater.inflate(R.layout.current_fragment, null);

		GlobalSettings globalSettings = new GlobalSettings(this.getActivity());

		// Only the dark theme repaints the four backgrounds; the light theme keeps the colors from
		// the layout.
		if (globalSettings.getTheme() == GlobalSettings.DARK_THEME)
		{
			this.weather_current.findViewById(R.id.body_current_fragment).setBackgroundResource(R.drawable.current_background_gradient_dark);
			this.weather_current.findViewById(R.id.show_view).setBackgroundResource(R.color.dark_background_color);
			this.weather_current.findViewById(R.id.hide_view).setBackgroundResource(R.color.dark_background_color);
			this.weather_current.findViewById(R.id.open_close).setBackgroundResource(R.color.dark_background_color);
		}

		// showData needs weather_current and inflater, so it must run after both are set above.
		showData();
		return weather_current;
	}

	@Override
	public void onResume()
	{
		// Registration here and removal in onPause keep refreshes limited to the resumed state;
		// the two calls must stay paired, because unregistering a receiver that is not registered
		// throws.
		super.onResume();
		//Регистрация оповестителя об обновлении данных в соответствующем сборщике (provider)
		WeatherCurrent.this.getActivity().registerReceiver(updateCompleteReceiver, new IntentFilter("ru.fenroria.app.weather.update.COMPLETE"));
	}

	@Override
	public void onPause()
	{
		super.onPause();
		//Удаление оповестителя об обновлении данных в соответствующем сборщике
		WeatherCurrent.this.getActivity().unregisterReceiver(updateCompleteReceiver);
	}

	/**
	 * формирует и отображает данные на фрагменте
	 */
	private void showData()
	{
		//Выборка данных (кавычки в псевдониме экранируются удвоением)
		String where = "alias = \"" + String.valueOf(this.alias).replace("\"", "\"\"") + "\"";
		// The where clause wraps the alias in double quotes and doubles any quote inside it, e.g.
		// alias a"b gives alias = "a""b"; a null alias becomes the text null through
		// String.valueOf.
		EncapsulatedCurrentData encapsulatedCurrentData = new EncapsulatedCurrentData(getActivity().getBaseContext(), where);

		// и аутпут их
		if (encapsulatedCurrentData.moveToFirst())
		{
			//отображение изображения погоды
			((ImageView) this.weather_current.findViewById(R.id.current_image)).setImageResource(this.images.getWeatherBigWhite(encapsulatedCurrentData.getImageKey()));
			//отображение температуры
			((TextView) this.weather_current.findViewById(R.id.temperature)).setText(encapsulatedCurrentData.getTemperature());
			//отображение тренда температуры
			((ImageView) this.weather_current.findViewById(R.id.temp_trend)).setImageResource(this.images.getTemperatureTrend(encapsulatedCurrentData.getTemperatureTrend()));
			//отображение описаний погоды другими строками
			((TextView) this.weather_current.findViewById(R.id.weather_title)).setText(encapsulatedCurrentData.getStringsMap());
			//отображение данных о температуре и погоде в других городах
			((TextView) this.weather_current.findViewById(R.id.other_towns)).setText(encapsulatedCurrentData.getOtherTown());

			// удаление неактуальных item-ов
			((LinearLayout) this.weather_current.findViewById(R.id.show_view)).removeAllViews();
			((LinearLayout) this.weather_current.findViewById(R.id.hide_view)).removeAllViews();
			// Both containers and the map are emptied before rebuilding, so repeated calls from
			// the receiver do not stack duplicate rows; when no row matches, this is skipped and
			// the old content stays on screen.
			this.currentListItems.clear();

			//формирование блока с данными

			this.currentListItems.put(WIND, inflater.inflate(R.layout.current_one_item, null));
			((TextView) this.currentListItems.get(WIND).findViewById(R.id.title)).setText(R.string.wind);
			((TextView) this.currentListItems.get(WIND).findViewById(R.id.value)).setText(encapsulatedCurrentData.getWindWithCalm());
			((LinearLayout) this.weather_current.findViewById(R.id.show_view)).addView(this.currentListItems.get(WIND));

			// Once a row exists, wind and pressure go into the visible block unconditionally, wind
			// first.
			this.currentListItems.put(PRESSURE, inflater.inflate(R.layout.current_one_item, null));
			((TextView) this.currentListItems.get(PRESSURE).findViewById(R.id.title)).setText(R.string.pressure);
			((TextView) this.currentListItems.get(PRESSURE).findViewById(R.id.value)).setText(encapsulatedCurrentData.getPressure());
			((LinearLayout) this.weather_current.findViewById(R.id.show_view)).addView(this.currentListItems.get(PRESSURE));

			// Each optional row is created only when its getter returns non-null, and it goes into
			// the hidden block, which can therefore end up empty.
			if (encapsulatedCurrentData.getHumidity() != null)
			{
				this.currentListItems.put(HUMIDITY, inflater.inflate(R.layout.current_one_item, null));
				((TextView) this.currentListItems.get(HUMIDITY).findViewById(R.id.title)).setText(R.string.humidity);
				((TextView) this.currentListItems.get(HUMIDITY).findViewById(R.id.value)).setText(encapsulatedCurrentData.getHumidity());
				((LinearLayout) this.weather_current.findViewById(R.id.hide_view)).addView(this.currentListItems.get(HUMIDITY));
			}

			if (encapsulatedCurrentData.getSolarRadiation() != null)
			{
				this.currentListItems.put(SOLAR_RADIATION, inflater.inflate(R.layout.current_one_item, null));
				((TextView) this.currentListItems.get(SOLAR_RADIATION).findViewById(R.id.title)).setText(R.string.sun_radiation);
				((TextView) this.currentListItems.get(SOLAR_RADIATION).findViewById(R.id.value)).setText(encapsulatedCurrentData.getSolarRadiation());
				((LinearLayout) this.weather_current.findViewById(R.id.hide_view)).addView(this.currentListItems.get(SOLAR_RADIATION));
			}

			if (encapsulatedCurrentData.getSunrise() != null)
			{
				this.currentListItems.put(SUNRISE, inflater.inflate(R.layout.current_one_item, null));
				((TextView) this.currentListItems.get(SUNRISE).findViewById(R.id.title)).setText(R.string.sunrise);
				((TextView) this.currentListItems.get(SUNRISE).findViewById(R.id.value)).setText(encapsulatedCurrentData.getSunrise());
				((LinearLayout) this.weather_current.findViewById(R.id.hide_view)).addView(this.currentListItems.get(SUNRISE));
			}

			if (encapsulatedCurrentData.getSunset() != null)
			{
				this.currentListItems.put(SUNSET, inflater.inflate(R.layout.current_one_item, null));
				((TextView) this.currentListItems.get(SUNSET).findViewById(R.id.title)).setText(R.string.sunset);
				((TextView) this.currentListItems.get(SUNSET).findViewById(R.id.value)).setText(encapsulatedCurrentData.getSunset());
				((LinearLayout) this.weather_current.findViewById(R.id.hide_view)).addView(this.currentListItems.get(SUNSET));
			}

			if (encapsulatedCurrentData.getLongitudeDay() != null)
			{
				this.currentListItems.put(LONGITUDE_DAY, inflater.inflate(R.layout.current_one_item, null));
				((TextView) this.currentListItems.get(LONGITUDE_DAY).findViewById(R.id.title)).setText(R.string.longitude_day);
				((TextView) this.currentListItems.get(LONGITUDE_DAY).findViewById(R.id.value)).setText(encapsulatedCurrentData.getLongitudeDay());
				((LinearLayout) this.weather_current.findViewById(R.id.hide_view)).addView(this.currentListItems.get(LONGITUDE_DAY));
			}

			//слушатель
			this.weather_current.findViewById(R.id.open_close).setOnClickListener(new View.OnClickListener()
			{
				// The toggle state belongs to this listener, and each showData installs a new one
				// starting at false, so the first click after a refresh shows the hidden block.
				boolean open = false;

				@Override
				public void onClick(View v)
				{
					// open true means the block is currently shown: hide it and show the down
					// arrow; otherwise show it with the up arrow, then flip the flag.
					if (this.open)
					{
						WeatherCurrent.this.weather_current.findViewById(R.id.hide_view).setVisibility(View.GONE);
						((ImageView) WeatherCurrent.this.weather_current.findViewById(R.id.open_close)).setImageResource(R.drawable.arrow_down);
					}
					else
					{
						WeatherCurrent.this.weather_current.findViewById(R.id.hide_view).setVisibility(View.VISIBLE);
						((ImageView) WeatherCurrent.this.weather_current.findViewById(R.id.open_close)).setImageResource(R.drawable.arrow_up);
					}
					this.open = !this.open;
				}
			});
		}
		// Closed on both paths, including when no row matched and nothing was redrawn.
		encapsulatedCurrentData.close();
	}

	private BroadcastReceiver updateCompleteReceiver = new BroadcastReceiver()
	{
		/**
		 * срабатывает при завершении обновления данных,
		 * вызывает переформирование данных и их отображение
		 */
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Starts empty, so a missing extras bundle or alias leaves the current alias
			// unchanged.
			String updateAlias = "";
			Bundle extras = intent.getExtras();
			if (extras != null)
			{
				updateAlias = extras.getString("alias");
			}
			// Only a non-empty alias replaces the current one; in either case showData redraws
			// from a fresh query.
			if (!TextUtils.isEmpty(updateAlias))
			{
				WeatherCurrent.this.alias = updateAlias;
			}
			WeatherCurrent.this.showData();
		}
	};

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Stored under EXTRA_ALIAS so that onCreate prefers it over the original argument.
		outState.putString(EXTRA_ALIAS, this.alias);
	}
}
