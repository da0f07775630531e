/*
 * Shows the style preferences from prefs_style and acts on clicks for a few keys. The three color
 * keys open picker activities, and the two schedule keys open time-picker dialogs. Scheduled times
 * are stored as minutes since midnight in the _Hour keys; they are read when a dialog is built and
 * written when the user sets a time. On SDK 5 and above the wallpaper checkbox is enabled only
 * while the background checkbox is off. Below SDK 5 it is unchecked and disabled with an
 * unsupported summary.
 */
package net.renbetia.bedsidepro2.preferences;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.format.DateFormat;
import android.widget.ListView;
import android.widget.TimePicker;

import java.util.Calendar;

import net.renbetia.bedsidepro2.R;

public class Style extends PreferenceActivity {

	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog.
	 */
	private static final int TIME_DIALOG_MORNING_ID = 43;
	private static final int TIME_DIALOG_NIGHT_ID = 44;
    private SharedPreferences prefs;
	private Context context;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs_style);
		
		ListView view = getListView();
		int color_trans = Color.argb(0, 0, 0, 0);
		view.setCacheColorHint(color_trans);
		
		context = this;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Build.VERSION.SDK is a string, so it is parsed; SDK 5 or higher links the wallpaper box
		// to the background box.
		if ( Integer.parseInt( Build.VERSION.SDK) >= 5) {
			setWallpaperCheckPreferencesMod();
		} else {
			disableWallpaperPreference();
		}
	
	}
	
	/**
	 * Managed dialogs are built here the first time an id is shown and then reused by the
	 * activity. An unknown id returns null.
	 */
	protected Dialog onCreateDialog(int id) {
		TimePickerDialog dialog = null;

		switch (id) {
		case TIME_DIALOG_MORNING_ID:
			dialog = createTimeMorningPicker();
			break;
		case TIME_DIALOG_NIGHT_ID:
			dialog = createTimeNightPicker();
			break;
			
		}
		
		return dialog;
	}

	/**
	 * Keys not listed fall through without action, and every click returns true, which marks it
	 * handled.
	 */
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {

		String key = preference.getKey();

		if ("prefs_color".equals(key)) {
			Intent colorPicker= new Intent(this, prefsColorPicker.class);
			startActivity(colorPicker);
		} else if ("prefs_bgcolor".equals(key)) {
			Intent bgColorPicker= new Intent(this, prefsBgColorPicker.class);
			startActivity(bgColorPicker);
		} else if ("prefs_bgcolor2".equals(key)) {
			Intent bg2ColorPicker= new Intent(this, prefsBg2ColorPicker.class);
			startActivity(bg2ColorPicker);
		} else if ("prefs_scheduled_morning_time".equals(key)) {
			showDialog(TIME_DIALOG_MORNING_ID);
		} else if ("prefs_scheduled_evening_time".equals(key)) {
			showDialog(TIME_DIALOG_NIGHT_ID);
		} 

		return true;
	}

	
	
    private TimePickerDialog createTimeMorningPicker() {
		int hour;
		int minutes;

		// Use a default - Get the time now
		int timeMorning = prefs.getInt("prefs_scheduled_morning_time_Hour", 7 * 60);
		// A negative stored value starts the picker at the current clock time.
		if (timeMorning < 0) {
			Calendar calendar = Calendar.getInstance();
			hour = calendar.get(Calendar.HOUR_OF_DAY);
			minutes = calendar.get(Calendar.MINUTE);
		} else {
			// For example, a stored 450 gives hour 7 and minutes 30.
			hour = timeMorning / 60;
			minutes = timeMorning % 60;
		}

		TimePickerDialog dlg = new TimePickerDialog(context,
				new TimePickerDialog.OnTimeSetListener() {
					public void onTimeSet(TimePicker v, int hours, int minutes) {
						
						SharedPreferences.Editor editor = prefs.edit();
						// Saves the time back as minutes; for example, 22:15 becomes 1335.
						editor.putInt("prefs_scheduled_morning_time_Hour", (hours * 60) + minutes);
						editor.commit();
					
					}
				}, hour, minutes, DateFormat.is24HourFormat(this));

		return dlg;
	}
    
    private TimePickerDialog createTimeNightPicker() {
		int hour;
		int minutes;

		// Use a default - Get the time now
		int timeNight = prefs.getInt("prefs_scheduled_evening_time_Hour", 20 * 60);
		if (timeNight < 0) {
			Calendar calendar = Calendar.getInstance();
			hour = calendar.get(Calendar.HOUR_OF_DAY);
			minutes = calendar.get(Calendar.MINUTE);
		} else {
			hour = timeNight / 60;
			minutes = timeNight % 60;
		}

		TimePickerDialog dlg = new TimePickerDialog(context,
		new TimePickerDialog.OnTimeSetListener() {
			public void onTimeSet(TimePicker v, int hours, int minutes) {
				
				SharedPreferences.Editor editor = prefs.edit();
				// Stored in the same minutes-since-midnight form as the morning time.
				editor.putInt("prefs_scheduled_evening_time_Hour", (hours * 60) + minutes);
				editor.commit();
			
			}
		}, hour, minutes, DateFormat.is24HourFormat(this));

		return dlg;
	}
    
    /**
     * Replaces the summary for both checkbox states, then unchecks the box and greys it out.
     */
    private void disableWallpaperPreference() {
    
		CheckBoxPreference prefs_wallpaper = (CheckBoxPreference) findPreference("prefs_wallpaper");
		prefs_wallpaper.setSummaryOff(getString(R.string.prefs_wallpaper_sry_unsupported));
		prefs_wallpaper.setSummary(getString(R.string.prefs_wallpaper_sry_unsupported));
		prefs_wallpaper.setChecked(false);
		prefs_wallpaper.setEnabled(false);
    }
    
    private void setWallpaperCheckPreferencesMod(){
    	
		final CheckBoxPreference prefs_background = (CheckBoxPreference) findPreference("prefs_background");
		final CheckBoxPreference prefs_wallpaper = (CheckBoxPreference) findPreference("prefs_wallpaper");
		
		// The wallpaper box starts in the opposite enabled state to the background box.
		if ( prefs_background.isChecked() ){
			prefs_wallpaper.setEnabled( false );
		} else {
			prefs_wallpaper.setEnabled( true );
		}

		prefs_background.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference, Object newValue) {

				// newValue is the checkbox's new Boolean state. Returning true lets the change be
				// saved.
				if (newValue.equals(true)) {
					prefs_wallpaper.setEnabled(false);
				} else {
					prefs_wallpaper.setEnabled(true);
				}

				return true;
			}
		});
    }
}
