/*
 * Edit screen for a Locale host setting. onCreate titles the screen from the host's breadcrumb
 * and, on a fresh start, sets the toggle from the bundle the host forwards. finish sends
 * RESULT_CANCELED after the don't-save item, and otherwise RESULT_OK with a bundle holding the
 * toggle state and a blurb naming it. The menu comes from LocaleEditCondition, and both of its
 * items end in finish.
 */
package net.renbetia.bedsidepro2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.twofortyfouram.SharedResources;

/**
 * Edit screen for the host's setting: btn_locale picks on or off, and the result bundle carries it
 * as the BOOLEAN extra that LocaleFire reads, with a blurb naming the choice.
 */
public class LocaleEdit extends Activity {

	/**
	 * The same key reads the forwarded bundle and writes the result bundle, so a value saved by
	 * finish is restored by onCreate.
	 */
	private static final String EXTRA_BOOLEAN = "net.renbetia.bedsidepro2.extra.locale.BOOLEAN";

	/** Only the don't-save item sets this; back saves, as in LocaleEditCondition. */
	private boolean isCancelled;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.locale_edit);

		final String breadcrumb = getIntent().getStringExtra(
				"com.twofortyfouram.locale.intent.extra.BREADCRUMB");
		if (breadcrumb != null) {
			// For example, a breadcrumb of "Situations" gives "Situations > " followed by the
			// locale_name string.
			setTitle(String.format("%s" + "%s" + "%s", breadcrumb, " > ", getString(R.string.locale_name)));
		}

		final LinearLayout ll = (LinearLayout) findViewById(R.id.locale_frame);
		// The border drawable is looked up by name through SharedResources, using this package
		// manager.
		ll.setBackgroundDrawable(SharedResources.getDrawableResource(getPackageManager(), "locale_border"));

		// Only on a fresh start: after a recreate the toggle keeps its saved state and does not
		// take the forwarded value.
		if (savedInstanceState == null) {
			final Bundle forwardedBundle = getIntent().getBundleExtra(
					"com.twofortyfouram.locale.intent.extra.BUNDLE");
			// Without a forwarded bundle the toggle keeps its layout default. A bundle without the
			// key reads as off.
			if (null != forwardedBundle) {
				((ToggleButton) findViewById(R.id.btn_locale)).setChecked(
						forwardedBundle.getBoolean(EXTRA_BOOLEAN, false));
			}
		}
	}

	@Override
	public void finish() {
		// Set only by the don't-save item, so back and save both take the saving branch.
		if (isCancelled) {
			setResult(RESULT_CANCELED);
		} else {
			// The toggle is read at finish time, so the result holds its last state.
			final boolean on = ((ToggleButton) findViewById(R.id.btn_locale)).isChecked();
			final Bundle resultBundle = new Bundle();
			resultBundle.putBoolean(EXTRA_BOOLEAN, on);
			final Intent resultIntent = new Intent();
			resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BLURB",
					getString(on ? R.string.locale_btn_on : R.string.locale_btn_off));
			resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", resultBundle);
			setResult(RESULT_OK, resultIntent);
		}
		// setResult runs before super.finish, so the host receives the chosen result.
		super.finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Items and ids come from LocaleEditCondition and are matched by the MENU_SAVE and
		// MENU_DONT_SAVE cases below.
		LocaleEditCondition.addHostMenu(this, menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case LocaleEditCondition.MENU_SAVE:
			finish();
			return true;
		case LocaleEditCondition.MENU_DONT_SAVE:
			isCancelled = true;
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
