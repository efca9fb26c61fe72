/*
 * Builds a small action-bar fragment. newInstance stores a tab index and an app-widget id in the
 * arguments bundle, and onCreate reads them back. onCreateView then inflates the bar, recolors it
 * for the dark theme and wires the settings button. A click opens the WidgetSetting activity with
 * the stored widget id as the app-widget extra, so onCreate must have run first.
 */
package ru.fenroria.app.fragment;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ru.fenroria.app.R;
import ru.fenroria.app.activity.WidgetSetting;
import ru.fenroria.app.preference.GlobalSettings;

public class CustomActionBar extends Fragment 
{
    private int mIndex = 0; 
	private int widget_id = 0;

    /**
     * Create a new instance of CustomActionBar for the given
     * tab index and widget id.
     */
    public static CustomActionBar newInstance(int index, int widget_id) 
    {
    	CustomActionBar fragment = new CustomActionBar();

        // Supply index input as an argument.
        Bundle args = new Bundle();
        // These keys must match the ones read in onCreate and newInstance(Bundle); a key that is
        // missing reads back as 0.
        args.putInt("index", index);
        args.putInt("widget_id", widget_id);
        fragment.setArguments(args);

        return fragment;
    }
    
    public static CustomActionBar newInstance(Bundle args) 
    {
        // Rebuilds the fragment from any bundle that uses the same two keys; absent keys become 0
        // through getInt.
        return newInstance(args.getInt("index"), args.getInt("widget_id"));
    }

    /**
     * Returns the index read in onCreate; before onCreate it is still 0.
     */
    public int getShownIndex() 
    {
        return mIndex;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null here, so the fragment has to be created through
        // newInstance, not the bare constructor.
        mIndex = this.getArguments().getInt("index");
        widget_id = this.getArguments().getInt("widget_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
    	View actionBarFragment = inflater.inflate(R.layout.action_bar_fragment, null);
		
		GlobalSettings globalSettings = new GlobalSettings(this.getActivity());
		
		// Only the dark theme changes backgrounds and images; otherwise the resources from the
		// layout stay as they are.
		if (globalSettings.getTheme() == GlobalSettings.DARK_THEME)
		{
			actionBarFragment.findViewById(R.id.body_action_bar).setBackgroundResource(R.color.dark_background_action_bar_color);
			actionBarFragment.findViewById(R.id.bottom_line_action_bar).setBackgroundResource(R.color.dark_background_action_bar_color);
			((ImageView) actionBarFragment.findViewById(R.id.title_image_action_bar)).setImageResource(R.drawable.title_weather);
			((ImageView) actionBarFragment.findViewById(R.id.setting_button_action_bar)).setImageResource(R.drawable.settings_dark_theme);
		}
		
		//Слушатель нажатия кнопки "Настройка"
		actionBarFragment.findViewById(R.id.setting_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The listener reads widget_id when it is clicked, so it sends the value loaded in
				// onCreate.
				CustomActionBar.this.getActivity().startActivity(
						new Intent(CustomActionBar.this.getActivity(), WidgetSetting.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget_id));
			}	
		});
    
        return actionBarFragment;
    }
}
