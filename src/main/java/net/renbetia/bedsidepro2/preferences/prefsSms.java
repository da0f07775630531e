/*
 * Shows the SMS notification preferences and points the whitelist entry at one of two editor
 * activities, chosen by the platform API level.
 */
package net.renbetia.bedsidepro2.preferences;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import net.renbetia.bedsidepro2.R;

public class prefsSms extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs_sms);

		PreferenceScreen prefs_smswhitelists;

		// Build.VERSION.SDK is a string, so it is parsed to an int. At level 5 or above,
		// prefsSmsWhitelistsEclair opens; below it, prefsSmsWhitelists opens.
		if (Integer.parseInt(Build.VERSION.SDK) >= 5) {
			prefs_smswhitelists = (PreferenceScreen) findPreference("prefs_allowSmsNotifications_whitelists");
			Intent whiteListIntent = new Intent();
			whiteListIntent
					.setAction("net.renbetia.bedsidepro2.prefsSmsWhitelistsEclair");
			whiteListIntent.setClass(getBaseContext(),
					prefsSmsWhitelistsEclair.class);
			// The intent is set on the preference screen found by the same key in both branches,
			// so tapping that entry starts the chosen class instead of opening a nested screen.
			prefs_smswhitelists.setIntent(whiteListIntent);
		} else {
			prefs_smswhitelists = (PreferenceScreen) findPreference("prefs_allowSmsNotifications_whitelists");
			Intent whiteListIntent = new Intent();
			whiteListIntent
					.setAction("net.renbetia.bedsidepro2.prefsSmsWhitelists");
			whiteListIntent
					.setClass(getBaseContext(), prefsSmsWhitelists.class);
			prefs_smswhitelists.setIntent(whiteListIntent);
		}

	}
}
