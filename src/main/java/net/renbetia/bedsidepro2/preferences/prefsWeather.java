/*
 * A settings screen that loads its entries from the weather preferences XML and shows them on a
 * black list background.
 */
package net.renbetia.bedsidepro2.preferences;

import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.widget.ListView;

import net.renbetia.bedsidepro2.R;

public class prefsWeather extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs_weather);
	
		final ListView lv = getListView();
		// A transparent cache color hint keeps the list background from flashing while scrolling
		// over black.
		lv.setCacheColorHint(Color.argb(0, 0, 0, 0));
		lv.setBackgroundColor(Color.BLACK);
	}
}
