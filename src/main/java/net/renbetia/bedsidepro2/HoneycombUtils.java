/*
 * Wraps two SDK 11 calls, one for system UI visibility and one for the action bar, so that both
 * can follow the clock's dimmed state.
 */
package net.renbetia.bedsidepro2;

import android.app.ActionBar;
import android.app.Activity;
import android.view.View;

/**
 * Calls that exist only from SDK 11 (Honeycomb) on; bedside creates this class only there.
 */
public class HoneycombUtils {

	/** Low-profile system bars while dimmed, visible ones otherwise. */
	public void setLightsOutMode(View view, boolean lightsOut) {
		// The flag replaces whatever system UI visibility the view had set before.
		view.setSystemUiVisibility(lightsOut ? View.SYSTEM_UI_FLAG_LOW_PROFILE : View.SYSTEM_UI_FLAG_VISIBLE);
	}

	/** Hides the action bar while dimmed, where the window has one. */
	public void setActionBarVisibility(Activity activity, boolean dimmed) {
		ActionBar actionBar = activity.getActionBar();
		// getActionBar returns null when the window has no action bar; in that case nothing
		// happens.
		if (actionBar != null) {
			if (dimmed) {
				actionBar.hide();
			} else {
				actionBar.show();
			}
		}
	}
}
