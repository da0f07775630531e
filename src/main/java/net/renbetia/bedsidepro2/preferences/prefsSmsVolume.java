/*
 * Lets the user set the SMS notification volume with one seek bar. onCreate reads the stored
 * value, which defaults to 30 when unset, and positions the bar. Bar moves update only the
 * in-memory field, and onPause writes it back to the default shared preferences. No sound is
 * played here, so changes take effect only where other code reads the stored value.
 */
package net.renbetia.bedsidepro2.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.SeekBar;

import net.renbetia.bedsidepro2.R;

public class prefsSmsVolume extends Activity
		implements SeekBar.OnSeekBarChangeListener {
	// Logging flag; set from prefs_logging
	private boolean mLOG = false;
	SeekBar volumeSeekBar;

	/**
	 * Volume as the bar position, held between load, bar changes and the save in onPause.
	 */
	int volume;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_volume);
		mLOG = useLogcat(this);

		// Loaded before the bar is found and set, so the bar starts at the stored value instead of
		// zero.
		loadPreferences();

		volumeSeekBar = (SeekBar) findViewById(R.id.prefs_allowSmsNotifications_volumeSeekBar);
		volumeSeekBar.setProgress(volume);
		// The listener is attached after setProgress, so the initial positioning does not call
		// onProgressChanged.
		volumeSeekBar.setOnSeekBarChangeListener(this);

	}

	@Override
	public void onPause() {
		// Saving in onPause, before the superclass call, stores the value as soon as the activity
		// loses the foreground.
		savePreferences();
		super.onPause();
	}

	public void loadPreferences() {
		/*
		 * Loads the preferences
		 */
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		/* Volume */
		volume = new Integer(prefs.getInt(
				"prefs_allowSmsNotifications_volume", 30));
	}

	public void savePreferences() {
		/*
		 * Save the volume
		 */
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("prefs_allowSmsNotifications_volume", volume);
		// commit writes synchronously, so the volume is stored before onPause continues.
		editor.commit();
	}

	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only records the new position; a call from any other bar just logs when prefs_logging is
		// on.
		if (seekBar == volumeSeekBar) {
			volume = progress;
		} else {
			if (mLOG)
				Log.d("Bedside", "SmsVolume: seekbar not found");
		}
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	private boolean useLogcat(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// prefs_logging is false when the key has never been set.
		Boolean logging = new Boolean(prefs.getBoolean("prefs_logging", false));
		return logging;
	}
}
