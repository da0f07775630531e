/*
 * Shows the screensaver preferences from the prefs_screensaver XML as a list drawn on a black
 * background.
 */
package net.renbetia.bedsidepro2.preferences;

import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.widget.ListView;

import net.renbetia.bedsidepro2.R;

public class prefsScreensaver extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs_screensaver);
		ListView view = getListView();
		// argb(0, 0, 0, 0) is fully transparent, so the list paints no hint colour over the black
		// background while scrolling.
		int color_trans = Color.argb(0, 0, 0, 0);
		view.setCacheColorHint(color_trans);
		view.setBackgroundColor(Color.BLACK);
	}
}
