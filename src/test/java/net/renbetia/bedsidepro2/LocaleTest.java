/*
 * Plays the host side of the Locale plug-in protocol against the app. It opens the setting and
 * condition editors with the host's intents and reads the result each returns. It fires the saved
 * setting bundle by broadcast and checks the serviceRunning preference it flips. It also sends
 * ordered condition queries whose result code reports whether that preference matches the
 * requested state. Every broadcast is followed by idling the main looper so the receivers actually
 * run before the asserts.
 */
package net.renbetia.bedsidepro2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Locale plug-in, driven as the Locale app drives it. */
@RunWith(RobolectricTestRunner.class)
public class LocaleTest {

	/**
	 * Extra keys shared with the host; STATE is read by the condition query and BOOLEAN by the
	 * fired setting, so the two are not interchangeable.
	 */
	private static final String BUNDLE = "com.twofortyfouram.locale.intent.extra.BUNDLE";
	private static final String BLURB = "com.twofortyfouram.locale.intent.extra.BLURB";
	private static final String STATE = "net.renbetia.bedsidepro2.extra.locale.STATE_BOOLEAN";
	private static final String BOOLEAN = "net.renbetia.bedsidepro2.extra.locale.BOOLEAN";

	private final Application app = RuntimeEnvironment.getApplication();

	private static Bundle bundle(String key, boolean value) {
		Bundle b = new Bundle();
		b.putBoolean(key, value);
		return b;
	}

	/** Sends the host's condition query and returns the answer. */
	private int query(Bundle forwarded) {
		// The result code stays 0 if no receiver sets one, because the broadcast below starts with
		// initial code 0.
		final int[] answer = { 0 };
		Intent query = new Intent("com.twofortyfouram.locale.intent.action.QUERY_CONDITION").putExtra(BUNDLE, forwarded);
		// The final receiver runs after every registered receiver, so getResultCode there is
		// whatever the app's query receiver left.
		app.sendOrderedBroadcast(query, null, new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				answer[0] = getResultCode();
			}
		}, null, 0, null, null);
		shadowOf(Looper.getMainLooper()).idle();
		return answer[0];
	}

	@Test
	public void settingEditorReturnsOnAndFiringItStartsBedsideMode() {
		LocaleEdit editor = Robolectric.buildActivity(LocaleEdit.class,
				new Intent("com.twofortyfouram.locale.intent.action.EDIT_SETTING")
						.putExtra("com.twofortyfouram.locale.intent.extra.BREADCRUMB", "Night")).setup().get();
		// The breadcrumb passed by the host is prefixed to the screen title with " > ".
		assertEquals("Night > Bedside mode", editor.getTitle().toString());
		editor.findViewById(R.id.btn_locale).performClick();
		// Menu.FIRST saves and returns the result; Menu.FIRST + 1 cancels, as the other tests
		// show.
		shadowOf(editor).clickMenuItem(Menu.FIRST);
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		Intent result = shadowOf(editor).getResultIntent();
		assertEquals("On", result.getStringExtra(BLURB));

		app.sendBroadcast(new Intent("com.twofortyfouram.locale.intent.action.FIRE_SETTING")
				.putExtra(BUNDLE, result.getBundleExtra(BUNDLE)));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("serviceRunning", false));
		// The query answers 16 when serviceRunning equals the requested state and 17 when it
		// differs: here both are true.
		assertEquals(16, query(bundle(STATE, true)));

		app.sendBroadcast(new Intent("com.twofortyfouram.locale.intent.action.FIRE_SETTING").putExtra(BUNDLE, bundle(BOOLEAN, false)));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("serviceRunning", true));
		// After firing BOOLEAN false the service flag is off, so asking for true now gets 17.
		assertEquals(17, query(bundle(STATE, true)));
	}

	@Test
	public void settingEditorKeepsTheForwardedChoiceAndCancels() {
		LocaleEdit editor = Robolectric.buildActivity(LocaleEdit.class,
				new Intent().putExtra(BUNDLE, bundle(BOOLEAN, true))).setup().get();
		editor.findViewById(R.id.btn_locale).performClick();
		// Finishing without the menu still returns a result; the forwarded true was toggled by the
		// button click, so the stored choice reads false.
		editor.finish();
		assertFalse(shadowOf(editor).getResultIntent().getBundleExtra(BUNDLE).getBoolean(BOOLEAN, true));

		editor = Robolectric.buildActivity(LocaleEdit.class).setup().get();
		shadowOf(editor).clickMenuItem(Menu.FIRST + 1);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
	}

	@Test
	public void conditionEditorReturnsItsChoice() {
		LocaleEditCondition editor = Robolectric.buildActivity(LocaleEditCondition.class,
				new Intent().putExtra(BUNDLE, bundle(STATE, true))).setup().get();
		// A forwarded STATE of true preselects spinner position 1.
		assertEquals(1, ((Spinner) editor.findViewById(R.id.spinner)).getSelectedItemPosition());
		editor.finish();
		Intent result = shadowOf(editor).getResultIntent();
		assertEquals("On", result.getStringExtra(BLURB));
		assertTrue(result.getBundleExtra(BUNDLE).getBoolean(STATE));

		editor = Robolectric.buildActivity(LocaleEditCondition.class).setup().get();
		shadowOf(editor).clickMenuItem(Menu.FIRST + 1);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
	}

	@Test
	public void queryAnswersOnlyAWellFormedRequest() {
		// With serviceRunning unset, it reads as false, matching the requested false and giving
		// 16.
		assertEquals(16, query(bundle(STATE, false)));
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("serviceRunning", true).commit();
		assertEquals(17, query(bundle(STATE, false)));
		// A bundle without the STATE key gets no answer, leaving the initial 0.
		assertEquals(0, query(bundle("other", true)));
	}
}
