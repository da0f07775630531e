/*
 * Lets the user choose Off or On for a host automation condition and hands that choice back to the
 * host as the activity result. onCreate fills a two-item spinner and, on first creation only,
 * preselects it from the boolean in the bundle the host forwarded. The host-style menu from
 * addHostMenu drives the exit. Save calls finish, which packs the selected state and a matching
 * blurb into the result. Don't-save sets isCancelled first, so finish returns RESULT_CANCELED
 * instead.
 */
package net.renbetia.bedsidepro2;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.twofortyfouram.SharedResources;

public class LocaleEditCondition extends Activity {

	/**
	 * These positions index the options array built in onCreate, with Off text at 0 and On text at
	 * 1, so the two orders must stay in step.
	 */
	private static final int POSITION_OFF = 0;
	private static final int POSITION_ON = 1;
	static final int MENU_SAVE = Menu.FIRST;
	static final int MENU_DONT_SAVE = Menu.FIRST + 1;
	/**
	 * Only the don't-save item sets this, so any other finish, including the back key, returns the
	 * current selection as a saved result.
	 */
	private boolean isCancelled;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.locale_condition_edit);

		final String breadcrumb = getIntent().getStringExtra(
				"com.twofortyfouram.locale.intent.extra.BREADCRUMB");

		if (breadcrumb != null) {
			// For a breadcrumb "Situation" the title becomes "Situation > " followed by the status
			// name.
			setTitle(String.format("%s" + "%s" + "%s", breadcrumb, " > ",
					getString(R.string.locale_name_status)));
		}

		final LinearLayout ll = (LinearLayout) findViewById(R.id.locale_frame_condition);
		ll.setBackgroundDrawable(SharedResources.getDrawableResource(
				getPackageManager(), "locale_border"));

		final Spinner spinner = (Spinner) findViewById(R.id.spinner);

		String[] options = {
				getString(R.string.locale_btn_off),
				getString(R.string.locale_btn_on) };
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				getApplicationContext(),
				android.R.layout.simple_spinner_item,
				options);
		spinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spinnerArrayAdapter);

		// A recreated activity keeps the spinner selection from its restored view state rather
		// than resetting it to the forwarded value.
		if (savedInstanceState == null) {
			final Bundle forwardedBundle = getIntent().getBundleExtra(
					"com.twofortyfouram.locale.intent.extra.BUNDLE");

			// When no bundle is forwarded, as for a new condition, the spinner stays on its first
			// item, Off.
			if (null != forwardedBundle) {
				if (forwardedBundle
						.getBoolean(
								"net.renbetia.bedsidepro2.extra.locale.STATE_BOOLEAN",
								false)) {
					spinner.setSelection(POSITION_ON);
				} else {
					spinner.setSelection(POSITION_OFF);
				}
			}
		}
	}

	@Override
	public void finish() {
		if (isCancelled) {
			setResult(RESULT_CANCELED);
		} else {
			final Spinner spinner = (Spinner) findViewById(R.id.spinner);
			final Intent resultIntent = new Intent();

			final Bundle resultBundle = new Bundle();
			// The selected position picks both the stored boolean and the blurb text the host
			// shows for this condition.
			switch (spinner.getSelectedItemPosition()) {
			case POSITION_ON:
				resultBundle.putBoolean(
						"net.renbetia.bedsidepro2.extra.locale.STATE_BOOLEAN", true);
				resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BLURB",
						getString(R.string.locale_btn_on));
				break;
			case POSITION_OFF:
				resultBundle.putBoolean(
						"net.renbetia.bedsidepro2.extra.locale.STATE_BOOLEAN", false);
				resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BLURB",
						getString(R.string.locale_btn_off));
				break;
			default:
				// This should never happen
				Log.w("DisplayCondition", "Fell through switch statement");
				break;
			}

			resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", resultBundle);

			setResult(RESULT_OK, resultIntent);
		}

		super.finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Returning true after adding the items makes the menu display.
		addHostMenu(this, menu);
		return true;
	}

	/** Adds the host's help, don't-save and save items; LocaleEdit shows the same menu. */
	static void addHostMenu(Activity activity, Menu menu) {
		final PackageManager packageManager = activity.getPackageManager();

		// Help menu item opens Locale's help screen
		final Intent locale_help = new Intent(
				"com.twofortyfouram.locale.intent.action.HELP");
		locale_help
				.putExtra(
						"com.twofortyfouram.locale.intent.extra.HELP_URL",
						"http://help.example/2009/03/bedside.html");

		locale_help.putExtra("com.twofortyfouram.locale.intent.extra.BREADCRUMB",
				activity.getTitle());

		// This item has no id, so selecting it reaches the default branch in onMenuItemSelected,
		// and the superclass result lets its intent run.
		menu
				.add(
						SharedResources.getTextResource(packageManager, "help"))
				.setIcon(
						SharedResources.getDrawableResource(packageManager,
								"icon_help")).setIntent(locale_help);

		menu.add(Menu.NONE, MENU_DONT_SAVE, Menu.NONE, SharedResources
				.getTextResource(packageManager, "dontsave")).setIcon(
				SharedResources.getDrawableResource(packageManager,
						"icon_dontsave")).getItemId();
		menu.add(Menu.NONE, MENU_SAVE, Menu.NONE, SharedResources
				.getTextResource(packageManager, "save")).setIcon(
				SharedResources.getDrawableResource(packageManager,
						"icon_save")).getItemId();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		// isCancelled is still false here, so finish builds and returns the OK result.
		case MENU_SAVE: {
			finish();

			break;
		}
		case MENU_DONT_SAVE: {
			// The flag must be set before finish runs, because finish reads it to choose the
			// cancelled result.
			isCancelled = true;
			finish();

			break;
		}
		default: {
			result = super.onOptionsItemSelected(item);
		}
		}

		return result;
	}
}
