/*
 * Lets the user set the alpha, red, green and blue of the text colour with four seek bars while a
 * sample line shows the result. onCreate reads all colours from the default shared preferences,
 * sets the bars to the stored text colour and draws the sample once. The sample background is the
 * stored two-colour gradient when prefs_background is on, else plain black. Bar moves change only
 * the text colour and its sample, and onStop saves the four text-colour keys, leaving the
 * background keys untouched.
 */
package net.renbetia.bedsidepro2.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import net.renbetia.bedsidepro2.R;

public class prefsColorPicker extends Activity
		implements SeekBar.OnSeekBarChangeListener {
	// Logging flag; set from prefs_logging
	private boolean mLOG = false;
	SeekBar rSeekBar, gSeekBar, bSeekBar, aSeekBar;
	TextView sampleText;
	FrameLayout sampleLayout;

	/**
	 * Only aColor, rColor, gColor and bColor are edited here; the bg_* fields are read to draw the
	 * preview background.
	 */
	int rColor, gColor, bColor, aColor;
	int bg_rColor, bg_gColor, bg_bColor;
	int bg_rColor2, bg_gColor2, bg_bColor2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.color_picker);
		mLOG = useLogcat(this);

		sampleText = (TextView) findViewById(R.id.colorsampleText);
		sampleLayout = (FrameLayout) findViewById(R.id.colorsampleLayout);

		// Must run before the bars are set, since the bars take their starting positions from
		// these fields.
		loadPreferences();

		aSeekBar = (SeekBar) findViewById(R.id.a_seekbar);
		aSeekBar.setProgress(aColor);
		// Attaching the listener after setProgress keeps the starting positions from firing
		// onProgressChanged.
		aSeekBar.setOnSeekBarChangeListener(this);
		rSeekBar = (SeekBar) findViewById(R.id.r_seekbar);
		rSeekBar.setProgress(rColor);
		rSeekBar.setOnSeekBarChangeListener(this);
		gSeekBar = (SeekBar) findViewById(R.id.g_seekbar);
		gSeekBar.setProgress(gColor);
		gSeekBar.setOnSeekBarChangeListener(this);
		bSeekBar = (SeekBar) findViewById(R.id.b_seekbar);
		bSeekBar.setProgress(bColor);
		bSeekBar.setOnSeekBarChangeListener(this);

		updateColorInSample();
		updateBgColor();
	}

	@Override
	public void onStop() {
		super.onStop();
		savePreferences();
	}

	/**
	 * With stored defaults this is Color.argb(99, 0, 167, 255): a text colour with alpha 99 out of
	 * 255 over the background.
	 */
	public void updateColorInSample() {
		sampleText.setTextColor(Color.argb(aColor, rColor, gColor, bColor));
	}

	/**
	 * Runs once from onCreate, since no bar here changes a background component. The gradient goes
	 * from the first stored colour at the top to the second at the bottom.
	 */
	public void updateBgColor() {
		int color_start = Color.rgb(bg_rColor, bg_gColor, bg_bColor);
		int color_end = Color.rgb(bg_rColor2, bg_gColor2, bg_bColor2);
		int[] colorsBckgrnd = new int[] { color_start, color_end };
		GradientDrawable bckgrndGradient = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, colorsBckgrnd);
		bckgrndGradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		bckgrndGradient.setDither(true);
		// Checks the preference on each call; when prefs_background is false or unset the sample
		// falls back to plain black and the built gradient is not used.
		if (checkBackground())
			sampleLayout.setBackgroundDrawable(bckgrndGradient);
		else
			sampleLayout
					.setBackgroundColor(android.graphics.Color.BLACK);
	}

	public void loadPreferences() {
		/*
		 * Loads the preferences
		 */
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		/* Colors */

		aColor = new Integer(prefs.getInt("prefs_colors_alpha", 99));
		rColor = new Integer(prefs.getInt("prefs_colors_red", 0));
		gColor = new Integer(prefs.getInt("prefs_colors_green", 167));
		bColor = new Integer(prefs.getInt("prefs_colors_blue", 255));

		/* BGColors */
		bg_rColor = new Integer(prefs.getInt("prefs_bgcolors_red", 27));
		bg_gColor = new Integer(prefs.getInt("prefs_bgcolors_green", 27));
		bg_bColor = new Integer(prefs.getInt("prefs_bgcolors_blue", 73));
		bg_rColor2 = new Integer(prefs.getInt("prefs_bgcolors2_red", 0));
		bg_gColor2 = new Integer(prefs.getInt("prefs_bgcolors2_green", 0));
		bg_bColor2 = new Integer(prefs.getInt("prefs_bgcolors2_blue", 0));
	}

	public void savePreferences() {
		/*
		 * Save the colors
		 */
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("prefs_colors_alpha", aColor);
		editor.putInt("prefs_colors_red", rColor);
		editor.putInt("prefs_colors_green", gColor);
		editor.putInt("prefs_colors_blue", bColor);
		// commit writes synchronously, so the four values are stored before onStop returns.
		editor.commit();
	}

	private boolean checkBackground() {
		/*
		 * Check if background is enabled
		 */
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// prefs_background defaults to false when the key has never been set.
		Boolean background = new Boolean(
				prefs.getBoolean("prefs_background", false));
		return background;
	}

	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Bars are matched by identity; an unknown bar only logs when logging is on, and the
		// sample is still refreshed with unchanged values.
		if (seekBar == aSeekBar) {
			aColor = progress;
		} else if (seekBar == rSeekBar) {
			rColor = progress;
		} else if (seekBar == gSeekBar) {
			gColor = progress;
		} else if (seekBar == bSeekBar) {
			bColor = progress;
		} else {
			if (mLOG)
				Log.d("Bedside", "ColorPicker: seekbar not found");
		}
		// Only the text colour is redrawn; the background preview stays as drawn in onCreate.
		updateColorInSample();
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	private boolean useLogcat(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Reads the prefs_logging switch, false when unset.
		Boolean logging = new Boolean(prefs.getBoolean("prefs_logging", false));
		return logging;
	}
}
