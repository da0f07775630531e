/*
 * Lets the user pick the second, bottom colour of the background gradient with three seek bars and
 * shows it in a live preview. onCreate loads every colour from the default shared preferences,
 * sets the red, green and blue bars to the stored second colour, then draws the sample text and
 * gradient. Each bar move overwrites one component and redraws the gradient. When the activity
 * stops, only the three second-colour keys are written back, so the text colour and first gradient
 * colour read here are used for the preview alone.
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

public class prefsBg2ColorPicker extends Activity
		implements SeekBar.OnSeekBarChangeListener {
	// Logging flag; set from prefs_logging
	private boolean mLOG = false;
	SeekBar rSeekBar, gSeekBar, bSeekBar, aSeekBar;
	TextView sampleText;
	FrameLayout sampleLayout;

	/**
	 * Component values shared by the load, preview and save steps; the text and first gradient
	 * colours come only from preferences, while the bg_*2 trio is changed by the bars.
	 */
	int rColor, gColor, bColor, aColor;
	int bg_rColor, bg_gColor, bg_bColor;
	int bg_rColor2, bg_gColor2, bg_bColor2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bg_color_picker);
		mLOG = useLogcat(this);

		sampleText = (TextView) findViewById(R.id.colorsampleText);
		sampleLayout = (FrameLayout) findViewById(R.id.colorsampleLayout);

		// Preferences must be loaded before the bars are set below, otherwise every bar would
		// start at the int field default of zero.
		loadPreferences();

		rSeekBar = (SeekBar) findViewById(R.id.r_seekbar);
		rSeekBar.setProgress(bg_rColor2);
		// The listener is attached only after setProgress, so setting the starting position does
		// not fire onProgressChanged.
		rSeekBar.setOnSeekBarChangeListener(this);
		gSeekBar = (SeekBar) findViewById(R.id.g_seekbar);
		gSeekBar.setProgress(bg_gColor2);
		gSeekBar.setOnSeekBarChangeListener(this);
		bSeekBar = (SeekBar) findViewById(R.id.b_seekbar);
		bSeekBar.setProgress(bg_bColor2);
		bSeekBar.setOnSeekBarChangeListener(this);

		updateColorInSample();
		updateBgColor();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Saving in onStop stores the latest bar values each time the activity leaves the screen.
		savePreferences();
	}

	public void updateColorInSample() {
		sampleText.setTextColor(Color.argb(aColor, rColor, gColor, bColor));
	}

	/**
	 * Builds a two-stop linear gradient from the first background colour at the top to the second
	 * at the bottom; with stored defaults it runs from rgb(27, 27, 73) down to rgb(0, 0, 0). A new
	 * drawable is made on each call because every bar move changes the end colour.
	 */
	public void updateBgColor() {
		int color_start = Color.rgb(bg_rColor, bg_gColor, bg_bColor);
		int color_end = Color.rgb(bg_rColor2, bg_gColor2, bg_bColor2);
		int[] colorsBckgrnd = { color_start, color_end };
		GradientDrawable bckgrndGradient = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, colorsBckgrnd);
		bckgrndGradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		bckgrndGradient.setDither(true);
		sampleLayout.setBackgroundDrawable(bckgrndGradient);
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
		editor.putInt("prefs_bgcolors2_red", bg_rColor2);
		editor.putInt("prefs_bgcolors2_green", bg_gColor2);
		editor.putInt("prefs_bgcolors2_blue", bg_bColor2);
		// commit writes synchronously, so the values are stored before onStop returns.
		editor.commit();
	}

	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Bars are matched by identity; a call for any other bar only logs when logging is on, yet
		// the gradient is still redrawn with unchanged values.
		if (seekBar == rSeekBar) {
			bg_rColor2 = progress;
		} else if (seekBar == gSeekBar) {
			bg_gColor2 = progress;
		} else if (seekBar == bSeekBar) {
			bg_bColor2 = progress;
		} else {
			if (mLOG)
				Log.d("Bedside", "Bg2ColorPicker: seekbar not found");
		}
		updateBgColor();
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	private boolean useLogcat(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Reads the prefs_logging switch, false when unset; the Boolean is unboxed on return.
		Boolean logging = new Boolean(prefs.getBoolean("prefs_logging", false));
		return logging;
	}
}
