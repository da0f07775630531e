/*
 * Hosts the preference screens as three tabs (notifications, style and extras), each running its
 * own activity inside the tab host. onCreate paints the host and tab bar black, adds the tabs in
 * order, selects the first, and then checks a stored flag so the changelog is shown once. The
 * options menu opens an about dialog, which chains to changelog and FAQ dialogs, or starts a
 * separate advanced settings activity. onClick performs the same dispatch for views carrying those
 * ids.
 */
package net.renbetia.bedsidepro2.preferences;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;

import net.renbetia.bedsidepro2.R;

public class PreferencesTabHost extends TabActivity {
	TabHost mTabHost;

	/**
	 * Opaque black in ARGB form: alpha FF with red, green and blue all zero.
	 */
	public static final int PREFERENCES_BG_COLOR = 0xFF000000;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mTabHost = getTabHost();

		mTabHost.setBackgroundColor(PREFERENCES_BG_COLOR);
		mTabHost.getTabWidget().setBackgroundColor(PREFERENCES_BG_COLOR);

		/* Notifications tab */
		mTabHost.addTab(mTabHost.newTabSpec("notifications")
				.setIndicator(getString(R.string.tabs_prefs_notifications),
						getResources().getDrawable(android.R.drawable.ic_lock_silent_mode))
						.setContent(new Intent(this, Notifications.class)));

		/* Style tab */		
		mTabHost.addTab(mTabHost.newTabSpec("style")
				.setIndicator(getString(R.string.tabs_prefs_style),
						getResources().getDrawable(android.R.drawable.ic_input_get))
						.setContent(new Intent(this, Style.class)));

		/* Extras tab */
		mTabHost.addTab(
				mTabHost.newTabSpec("extras")
				.setIndicator(getString(R.string.tabs_prefs_extra),
						getResources().getDrawable(android.R.drawable.ic_lock_power_off))
						.setContent(new Intent(this, Extras.class)));	

		// Bring up the first tab
		mTabHost.setCurrentTab(0);

		// Runs after the tabs are added, so the dialog opens over the finished screen.
		popupChangelog();

	}

	public void popupChangelog() {
		// The key acts as a one-time marker, because a key that was never written reads back as
		// the default true.
		String CHANGELOGVERSION = "show_changelog_307";

		// Check if we just updated, and if we did show the changelog
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Boolean showChangelog = new Boolean(prefs.getBoolean(CHANGELOGVERSION, true));
		// A first launch, or any launch before this key exists, shows the dialog; writing false
		// afterwards suppresses it on later launches. commit writes synchronously.
		if (showChangelog == true) {
			showChangeLogAlert();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(CHANGELOGVERSION, false);
			editor.commit();
		}		
	}

	public void showHelpAlert() { 
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(getString(R.string.title_about));
		alertDialog.setMessage(getString(R.string.about_text));
		alertDialog.setIcon(R.drawable.icon);
		// setButton, setButton3 and setButton2 fill the positive, neutral and negative slots. The
		// about dialog therefore offers changelog, FAQ and close, and each button dismisses it
		// before any follow-up dialog opens.
		alertDialog.setButton(getString(R.string.dialog_changelog), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				showChangeLogAlert();
				return;
			} }); 
		alertDialog.setButton3(getString(R.string.dialog_faq), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				showFAQAlert();
				return;
			} });		
		alertDialog.setButton2(getString(R.string.dialog_close), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				return;
			} }); 		
		alertDialog.show();
	}

	public void showChangeLogAlert() { 
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(getString(R.string.title_changelog));
		alertDialog.setMessage(getString(R.string.change_log));
		alertDialog.setIcon(R.drawable.icon);
		alertDialog.setButton(getString(R.string.dialog_close), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				return;
			} }); 
		alertDialog.show();
	}
	
	public void showFAQAlert() { 
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(getString(R.string.title_faq));
		alertDialog.setMessage(getString(R.string.faq));
		alertDialog.setIcon(R.drawable.icon);
		alertDialog.setButton(getString(R.string.dialog_close), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				return;
			} }); 
		alertDialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.preferences_menu, menu);
		return true;
	}

	/**
	 * Uses the same dispatch as the options menu but is driven by a view id; only the two menu ids
	 * trigger an action.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_about:
			showHelpAlert();
			break;
		case R.id.menu_advanced:
			Intent advanced_prefs = new Intent(this, Advanced.class);
			startActivity(advanced_prefs);
		}
	}

	// Handle menu item selections
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_about:
			showHelpAlert();
			return true;
		// After starting the advanced screen, control falls through to return false, the same
		// value returned for ids this method does not handle.
		case R.id.menu_advanced:
			Intent advanced_prefs = new Intent(this, Advanced.class);
			startActivity(advanced_prefs);
		}
		return false;
	}
}
