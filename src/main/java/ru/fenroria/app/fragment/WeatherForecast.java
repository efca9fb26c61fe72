/*
 * Shows a multi-day forecast for one city alias as a column of day items, each with a compact view
 * and an expanded view that swap on click. showData reads day rows from EncapsulatedForecastData
 * and time-of-day rows from EncapsulatedForecastHourData. It walks the hour rows from last to
 * first, fills the night, morning, day and evening slots of the current item, and after every
 * fourth hour row writes that item's date, sunrise/sunset and moon, then steps the day rows back.
 * Item views are kept between calls and rebuilt only when the day count changes. The alias comes
 * from saved state or the arguments, and a receiver active between onResume and onPause can switch
 * it and rerun showData.
 */
package ru.fenroria.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ru.fenroria.app.R;
import ru.fenroria.app.helpers.Images;
import ru.fenroria.app.preference.GlobalSettings;
import ru.fenroria.app.provider.weather.EncapsulatedForecastData;
import ru.fenroria.app.provider.weather.EncapsulatedForecastHourData;

public class WeatherForecast extends Fragment
{
	/**
	 * Set in onCreate and onCreateView; showData, getOneItem and the set* methods all depend on
	 * both.
	 */
	Images images;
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
	private static final String EXTRA_ALIAS = "extra_alias_forecast";

	/**
	 * dark_theme starts false and onCreateView sets it true for the dark theme; forecastContent
	 * receives the item views; forecastListItems holds them in display order and persists between
	 * showData calls.
	 */
	boolean dark_theme = false;
	LinearLayout forecastContent;
	ArrayList<View> forecastListItems;
	/**
	 * Индекс первого блока и часы, соответствующие времени суток в прогнозе
	 */
	final int FIRST_ITEM = 0;
	/**
	 * Hours from getHour that select a slot; a row with any other hour fills no slot but still
	 * counts toward the group of four.
	 */
	final int NIGHT = 0;
	final int MORNING = 6;
	final int DAY = 12;
	final int EVENING = 18;

	/**
	 * Create a new instance of WeatherForecast for the given
	 * tab index and city alias.
	 */
	public static WeatherForecast newInstance(int index, String alias)
	{
		WeatherForecast fragment = new WeatherForecast();

		// Supply index input as an argument.
		Bundle args = new Bundle();
		// Read back in onCreate and in newInstance(Bundle).
		args.putInt("index", index);
		args.putString("alias", alias);
		fragment.setArguments(args);

		return fragment;
	}

	public static WeatherForecast newInstance(Bundle args)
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

		// A non-empty saved alias wins; otherwise the argument alias is used.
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
		// Inflated with a null parent, so the layout params of the container are not applied.
		View weather_forecast = inflater.inflate(R.layout.weather_forecast, null);

		GlobalSettings globalSettings = new GlobalSettings(this.getActivity());
		if (globalSettings.getTheme() == GlobalSettings.DARK_THEME)
		{
			this.dark_theme = true;
		}

		// Must be set before showData, which adds item views to it and removes them from it.
		this.forecastContent = (LinearLayout) weather_forecast.findViewById(R.id.forecast_list);

		showData();

		return weather_forecast;
	}

	@Override
	public void onResume()
	{
		// Paired with the removal in onPause; unregistering a receiver that is not registered
		// throws, so the two must stay balanced.
		super.onResume();
		//Регистрация оповестителя об обновлении данных в соответствующем сборщике (provider)
		WeatherForecast.this.getActivity().registerReceiver(updateCompleteReceiver, new IntentFilter("ru.fenroria.app.weather.update.COMPLETE"));
	}

	@Override
	public void onPause()
	{
		super.onPause();
		//Удаление оповестителя об обновлении данных в соответствующем сборщике
		WeatherForecast.this.getActivity().unregisterReceiver(updateCompleteReceiver);
	}

	/**
	 * формирует и отображает данные на фрагменте
	 */
	private void showData()
	{
		//Выборка данных (кавычки в псевдониме экранируются удвоением)
		//из сборщика данных по дням
		String where = "alias = \"" + String.valueOf(this.alias).replace("\"", "\"\"") + "\"";
		// The alias is wrapped in double quotes with inner quotes doubled, e.g. a"b gives alias =
		// "a""b"; a null alias becomes the text null.
		EncapsulatedForecastData encapsulatedForecastData = new EncapsulatedForecastData(this.getActivity().getBaseContext(), where);
		//из сборщика данных по времени суток
		where = "alias = \"" + String.valueOf(this.alias).replace("\"", "\"\"") + "\"";
		// The same filter is built again for the hour data, so both sets describe the same city.
		EncapsulatedForecastHourData encapsulatedForecastHourData = new EncapsulatedForecastHourData(this.getActivity().getBaseContext(), where);

		//подстраивание количество блоков с данными на экрана. (Блоки с минимизированными данными просто создаются, блоки с детальными данными показываются/скрываются)
		//в зависимоти от информации по погоде
		int counter = 0;
		int iter = 0;

		// On the first call the list is created; later calls reuse the existing views when the day
		// count matches and otherwise drop all of them so the loop inflates a fresh set, e.g. 5
		// items and 5 day rows are reused, 5 items and 4 day rows are all removed.
		if (this.forecastListItems == null)
		{
			this.forecastListItems = new ArrayList<View>();
		}
		else if (encapsulatedForecastData.getCount() != this.forecastListItems.size())
		{
			this.forecastContent.removeAllViews();
			// Removing the list from itself empties it.
			this.forecastListItems.removeAll(this.forecastListItems);
		}

		// и аутпут их
		if (encapsulatedForecastData.moveToLast() && encapsulatedForecastHourData.moveToLast())
		{
			// counter is the item index and iter counts the hour rows of the current group; the
			// walk runs from the last hour row to the first.
			for (; !encapsulatedForecastHourData.isBeforeFirst(); encapsulatedForecastHourData.moveToPrevious())
			{
				// Items are inflated lazily: a new one is appended only when counter has reached
				// the end of the list, so reused views skip inflation.
				if (this.forecastListItems.size() <= counter)
				{
					this.forecastListItems.add(getOneItem());
					this.forecastContent.addView(this.forecastListItems.get(counter));
				}

				// Looked up on each row because counter can advance between iterations.
				View minimized = this.forecastListItems.get(counter).findViewById(R.id.minimized);
				View details = this.forecastListItems.get(counter).findViewById(R.id.details);
				View timeOfDay;
				View timeOfDayMin;

				// Night and day also fill the compact view; morning and evening fill only the
				// expanded view.
				switch (encapsulatedForecastHourData.getHour())
				{
					case (NIGHT) :
						timeOfDay = details.findViewById(R.id.night);
						timeOfDayMin = minimized.findViewById(R.id.night);
						setDetailsData(timeOfDay, R.string.night, encapsulatedForecastHourData);
						setMinimizedData(timeOfDayMin, encapsulatedForecastHourData);
						break;
					case (MORNING) :
						timeOfDay = details.findViewById(R.id.morning);
						setDetailsData(timeOfDay, R.string.morning, encapsulatedForecastHourData);
						break;
					case (DAY) :
						timeOfDay = details.findViewById(R.id.day);
						timeOfDayMin = minimized.findViewById(R.id.day);
						setDetailsData(timeOfDay, R.string.day, encapsulatedForecastHourData);
						setMinimizedData(timeOfDayMin, encapsulatedForecastHourData);
						break;
					case (EVENING) :
						timeOfDay = details.findViewById(R.id.evening);
						setDetailsData(timeOfDay, R.string.evening, encapsulatedForecastHourData);
						break;
				}

				// After the fourth row of a group, iter is 4, so counter advances and iter resets;
				// with 8 hour rows, rows 1 to 4 fill item 0 and rows 5 to 8 fill item 1. The
				// grouping assumes four hour rows per day.
				iter++;

				if (iter > 3)
				{
					counter++;
					iter = 0;

					// details and minimized still refer to the item just filled, because they were
					// looked up before counter moved; its day data comes from the current day row,
					// which is then stepped back for the next group.
					setDayData(details, minimized, encapsulatedForecastData);

					encapsulatedForecastData.moveToPrevious();
				}

			}// конец большого цикла
			// Reached only when both moveToLast calls succeed, so at least one hour row has
			// created item 0; the first item is put into its expanded state on every refresh.
			View minimized = this.forecastListItems.get(FIRST_ITEM).findViewById(R.id.minimized);
			this.forecastListItems.get(FIRST_ITEM).findViewById(R.id.details).setVisibility(View.VISIBLE);
			minimized.setVisibility(View.GONE);
		}
		// Both are closed on every path, including when either set was empty.
		encapsulatedForecastData.close();
		encapsulatedForecastHourData.close();

	}

	/**
	 * Writes the date to both views and the sunrise/sunset text and moon image to the expanded
	 * view; the moon image is chosen from illumination and phase, white for the dark theme and
	 * gray otherwise.
	 */
	public void setDayData(View details, View minimized, EncapsulatedForecastData encapsulatedForecastData)
	{
		((TextView) minimized.findViewById(R.id.day_title)).setText(encapsulatedForecastData.getFormatDate());

		((TextView) details.findViewById(R.id.day_title)).setText(encapsulatedForecastData.getFormatDate());
		((TextView) details.findViewById(R.id.sun_rise_set)).setText(encapsulatedForecastData.getSunRiseSet());
		if (this.dark_theme)
		{
			((TextView) minimized.findViewById(R.id.day_title)).setTextColor(Color.WHITE);

			((TextView) details.findViewById(R.id.day_title)).setTextColor(Color.WHITE);
			((TextView) details.findViewById(R.id.sun_rise_set)).setTextColor(Color.WHITE);

			minimized.findViewById(R.id.minimized_view).setBackgroundResource(R.color.dark_background_color);

			details.findViewById(R.id.details_title_view).setBackgroundResource(R.color.dark_background_color);
			details.findViewById(R.id.details_container).setBackgroundResource(R.color.dark_background_color);

			((ImageView) details.findViewById(R.id.moon_image)).setImageResource(this.images.getMoonWhite(
					encapsulatedForecastData.getMoonIlluminated(),
					encapsulatedForecastData.getMoonPhase()));
		}
		else
		{
			((ImageView) details.findViewById(R.id.moon_image)).setImageResource(this.images.getMoonGray(
					encapsulatedForecastData.getMoonIlluminated(),
					encapsulatedForecastData.getMoonPhase()));
		}
	}

	/**
	 * Fills one time-of-day slot from the hour row the cursor is on now, so the caller must
	 * position the cursor first; only the dark branch sets text colors, and otherwise they come
	 * from the layout.
	 */
	public void setDetailsData(View timeOfDay, int id_title_string, EncapsulatedForecastHourData encapsulatedForecastHourData)
	{
		((TextView) timeOfDay.findViewById(R.id.time_of_day_title)).setText(id_title_string);
		((TextView) timeOfDay.findViewById(R.id.temperature)).setText(encapsulatedForecastHourData.getTemperature());
		((TextView) timeOfDay.findViewById(R.id.wind)).setText(encapsulatedForecastHourData.getWind());
		((TextView) timeOfDay.findViewById(R.id.pressure)).setText(encapsulatedForecastHourData.getPressure());
		((TextView) timeOfDay.findViewById(R.id.humidity)).setText(encapsulatedForecastHourData.getHumidity());

		//установка цветов надписей и ресурсов изображений в зависимости от выбранной темы
		if (this.dark_theme)
		{
			((TextView) timeOfDay.findViewById(R.id.time_of_day_title)).setTextColor(Color.WHITE);

			((ImageView) timeOfDay.findViewById(R.id.weather_image)).setImageResource(this.images.getWeatherSmallWhite(encapsulatedForecastHourData.getImageKey()));

			((TextView) timeOfDay.findViewById(R.id.temperature)).setTextColor(Color.WHITE);
			((TextView) timeOfDay.findViewById(R.id.wind)).setTextColor(Color.WHITE);
			((TextView) timeOfDay.findViewById(R.id.pressure)).setTextColor(Color.WHITE);
			((TextView) timeOfDay.findViewById(R.id.humidity)).setTextColor(Color.WHITE);
		}
		else
		{
			((ImageView) timeOfDay.findViewById(R.id.weather_image)).setImageResource(this.images.getWeatherSmallColor(encapsulatedForecastHourData.getImageKey()));
		}
	}

	/**
	 * Writes only the temperature and image of a compact slot, using the same theme rule as
	 * setDetailsData.
	 */
	public void setMinimizedData(View timeOfDayMin, EncapsulatedForecastHourData encapsulatedForecastHourData)
	{
		((TextView) timeOfDayMin.findViewById(R.id.temperature)).setText(encapsulatedForecastHourData.getTemperature());

		//установка цветов надписей и ресурсов изображений в зависимости от выбранной темы
		if (this.dark_theme)
		{
			((ImageView) timeOfDayMin.findViewById(R.id.image)).setImageResource(this.images.getWeatherSmallWhite(encapsulatedForecastHourData.getImageKey()));

			((TextView) timeOfDayMin.findViewById(R.id.temperature)).setTextColor(Color.WHITE);
		}
		else
		{
			((ImageView) timeOfDayMin.findViewById(R.id.image)).setImageResource(this.images.getWeatherSmallColor(encapsulatedForecastHourData.getImageKey()));
		}
	}

	/**
	 * Inflates one item whose two listeners capture its own compact and expanded views, so a click
	 * swaps only that item; the caller adds the item to forecastContent.
	 */
	public View getOneItem()
	{
		View oneItem = this.inflater.inflate(R.layout.skeleton_forecast_item, null);
		final View minimized = oneItem.findViewById(R.id.minimized);
		final View details = oneItem.findViewById(R.id.details);

		//слушатель
		minimized.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				details.setVisibility(View.VISIBLE);
				minimized.setVisibility(View.GONE);
			}
		});

		details.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				minimized.setVisibility(View.VISIBLE);
				details.setVisibility(View.GONE);
			}
		});

		return oneItem;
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
			// Starts empty, so a missing extras bundle or alias keeps the current alias.
			String updateAlias = "";
			Bundle extras = intent.getExtras();
			if (extras != null)
			{
				updateAlias = extras.getString("alias");
			}
			// Only a non-empty alias replaces the current one; showData redraws either way and
			// reuses the item views when the day count is unchanged.
			if (!TextUtils.isEmpty(updateAlias))
			{
				WeatherForecast.this.alias = updateAlias;
			}
			WeatherForecast.this.showData();
		}
	};

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Stored under EXTRA_ALIAS so that onCreate prefers it over the argument.
		outState.putString(EXTRA_ALIAS, this.alias);
	}

}
