/*
 * Opens each preference screen and picker through Robolectric and checks what the shared default
 * preferences hold afterwards. It also checks which dialogs appear, which activities or components
 * each preference links to, and which receivers are switched. Helpers mimic a user: open builds an
 * activity through setup, and click performs a preference's row click. Both idle the main looper
 * so posted work such as alert dialogs exists before the asserts. Dialog checks rely on the latest
 * alert dialog, so assertion order follows the click order.
 */
package net.renbetia.bedsidepro2.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.TabActivity;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import net.renbetia.bedsidepro2.DisconnectedReceiver;
import net.renbetia.bedsidepro2.BedsideTest;
import net.renbetia.bedsidepro2.R;
import net.renbetia.bedsidepro2.bedside;
import net.renbetia.bedsidepro2.connectedReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

/** The preference screens and pickers, each opened as its link opens it. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	/**
	 * Idling after setup lets work posted during creation, such as the change-log dialog, run
	 * before the caller inspects the screen.
	 */
	private static <T extends Activity> T open(Class<T> screen) {
		T activity = Robolectric.buildActivity(screen).setup().get();
		idle();
		return activity;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks a preference as its row in the list does. */
	private static void click(PreferenceActivity screen, String key) {
		// Passing the preference screen makes the click run the same listener and toggle path as a
		// tap on the list row.
		screen.findPreference(key).performClick(screen.getPreferenceScreen());
		idle();
	}

	private static String target(PreferenceActivity screen, String key) {
		// Reads the target class of the intent attached to the preference; a preference with no
		// intent or component would throw here.
		return screen.findPreference(key).getIntent().getComponent().getClassName();
	}

	private static CharSequence latestMessage() {
		// Throws if no alert dialog has been shown yet, so callers check it only after an action
		// that opens one.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
	}

	private static void seek(Activity picker, int id, int value) {
		((SeekBar) picker.findViewById(id)).setProgress(value);
	}

	/**
	 * Robolectric's own TabActivity shadow hands out a TabHost outside the window; with this one the
	 * real TabActivity builds its content, as a device does.
	 */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	@Test
	@Config(shadows = RealTabActivity.class)
	public void tabHostShowsThreeTabsTheChangeLogOnceAndItsMenu() {
		// The first open shows the change log and then clears CHANGELOGPREFVERSION so it is not
		// shown again.
		PreferencesTabHost host = open(PreferencesTabHost.class);
		String[] tabs = { "notifications", "style", "extras" };
		Class<?>[] screens = { Notifications.class, Style.class, Extras.class };
		for (int i = 0; i < tabs.length; i++) {
			TabHost.TabSpec tab = shadowOf(host.getTabHost()).getSpecByTag(tabs[i]);
			assertEquals(screens[i].getName(), shadowOf(tab).getContentAsIntent().getComponent().getClassName());
		}
		assertEquals(app.getString(R.string.change_log), latestMessage());
		assertFalse(prefs.getBoolean(bedside.CHANGELOGPREFVERSION, true));
		// Resetting the dialog shadow lets the reopened host prove that no second change-log
		// dialog appears.
		ShadowAlertDialog.reset();
		host = open(PreferencesTabHost.class);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		shadowOf((Activity) host).clickMenuItem(R.id.menu_advanced);
		assertEquals(Advanced.class.getName(), shadowOf((Activity) host).getNextStartedActivity().getComponent().getClassName());
		shadowOf((Activity) host).clickMenuItem(R.id.menu_about);
		idle();
		assertEquals(app.getString(R.string.about_text), latestMessage());
		// The about dialog's neutral button leads to the FAQ dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertEquals(app.getString(R.string.faq), latestMessage());
	}

	@Test
	public void notificationsScreenLinksTheWhitelistsAndWarns() {
		Notifications screen = open(Notifications.class);
		assertEquals(PrefsCallsWhitelistsEclair.class.getName(), target(screen, "prefs_allowCalls_whitelists"));
		assertEquals(prefsSmsWhitelistsEclair.class.getName(), target(screen, "prefs_allowSmsNotifications_whitelists"));

		// The silent checkbox defaults to true, so one click makes it false and shows its warning.
		click(screen, "prefs_notif_silent");
		assertFalse(prefs.getBoolean("prefs_notif_silent", true));
		assertEquals(app.getString(R.string.prefs_notif_silent_alert_txt), latestMessage());
		// The SMS checkbox defaults to false; turning it on shows a different warning.
		click(screen, "prefs_allowSmsNotifications");
		assertTrue(prefs.getBoolean("prefs_allowSmsNotifications", false));
		assertEquals(app.getString(R.string.prefs_notif_silent_gv_alert_txt), latestMessage());
	}

	@Test
	public void styleTimeDialogsStoreTheScheduleAndCheckboxesStillToggle() {
		Style screen = open(Style.class);
		click(screen, "prefs_scheduled_morning_time");
		TimePickerDialog morning = (TimePickerDialog) ShadowDialog.getLatestDialog();
		morning.updateTime(6, 45);
		morning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Times are stored as minutes since midnight under a key ending in _Hour: 6:45 gives 405.
		assertEquals(6 * 60 + 45, prefs.getInt("prefs_scheduled_morning_time_Hour", 0));

		click(screen, "prefs_scheduled_evening_time");
		TimePickerDialog evening = (TimePickerDialog) ShadowDialog.getLatestDialog();
		evening.updateTime(21, 30);
		evening.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// 21:30 gives 21 × 60 + 30 = 1290.
		assertEquals(21 * 60 + 30, prefs.getInt("prefs_scheduled_evening_time_Hour", 0));

		click(screen, "prefs_background");
		assertTrue(prefs.getBoolean("prefs_background", false));
		// Turning the background on disables the wallpaper preference.
		assertFalse(screen.findPreference("prefs_wallpaper").isEnabled());
		click(screen, "prefs_date_day");
		assertFalse(prefs.getBoolean("prefs_date_day", true));
	}

	@Test
	public void extrasSwitchTheReceiversAndShowTheShortcuts() {
		// A stored package label makes the alarm shortcut summary read "Current: Clock".
		prefs.edit().putString("prefs_shortcut_alarm_package", "com.example.clock")
				.putString("prefs_shortcut_alarm_package_name", "Clock").commit();
		Extras screen = open(Extras.class);
		assertEquals("Current: Clock", screen.findPreference("prefs_shortcuts_alarm").getSummary().toString());
		assertEquals(prefsTts.class.getName(), target(screen, "prefs_tts"));
		assertEquals(shortcutMusic.class.getName(), target(screen, "prefs_shortcuts_music"));

		PackageManager pm = app.getPackageManager();
		// The autostart click enables the connected receiver through the package manager, not only
		// the preference.
		click(screen, "prefs_power_autostart");
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				pm.getComponentEnabledSetting(new ComponentName(app, connectedReceiver.class)));
		// Autoclose defaults to on, so one click disables the disconnected receiver and stores
		// false.
		click(screen, "prefs_power_autoclose");
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				pm.getComponentEnabledSetting(new ComponentName(app, DisconnectedReceiver.class)));
		assertFalse(prefs.getBoolean("prefs_power_autoclose", true));

		click(screen, "prefs_next_alarm_next");
		// After two clicks on the next-alarm preference, the latest dialog is its alert.
		click(screen, "prefs_next_alarm_next");
		assertEquals(app.getString(R.string.prefs_next_alarm_alert_txt), latestMessage());
	}

	@Test
	public void advancedFindsTheCompanionAndSearchesTheStoreForIt() {
		Advanced screen = open(Advanced.class);
		// The leds-hack preference stays disabled while the companion package is not installed.
		assertFalse(screen.findPreference("prefs_ledshack").isEnabled());
		// The platform creates the options menu once and prepares it each time it is shown.
		Menu menu = new RoboMenu(screen);
		screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		for (int shown = 0; shown < 3; shown++) {
			screen.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		}
		// Preparing the menu three times must leave one item, so preparing does not add items
		// again.
		assertEquals(1, menu.size());
		shadowOf(screen).clickMenuItem(R.id.menu_advanced_download_leds_hack);
		// The menu item searches the market for the companion package by name.
		assertEquals("market://search?q=pname:net.renbetia.softbuttonshack",
				shadowOf(screen).getNextStartedActivity().getDataString());
		click(screen, "prefs_notifications_statusbar_status");
		assertEquals(app.getString(R.string.prefs_notifications_statusbar_alert_txt), latestMessage());

		PackageInfo companion = new PackageInfo();
		companion.packageName = "net.renbetia.softbuttonshack";
		shadowOf(app.getPackageManager()).installPackage(companion);
		// Once the companion is installed, a freshly opened screen enables the preference.
		assertTrue(open(Advanced.class).findPreference("prefs_ledshack").isEnabled());
	}

	@Test
	public void ttsScreenStoresTheLanguageAndSpeaksAnExample() {
		ActivityController<prefsTts> controller = Robolectric.buildActivity(prefsTts.class).setup();
		prefsTts screen = controller.get();
		ListPreference locale = (ListPreference) screen.findPreference("prefs_tts_locale");
		// The list value "eng-USA" is split at the hyphen into the language and country
		// preferences.
		locale.getOnPreferenceChangeListener().onPreferenceChange(locale, "eng-USA");
		assertEquals("eng", prefs.getString("prefs_tts_language", null));
		assertEquals("USA", prefs.getString("prefs_tts_country", null));

		click(screen, "prefs_tts_example");
		Intent check = shadowOf(screen).getNextStartedActivity();
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
		// Passing the voice-data check makes the screen create a TextToSpeech engine, taken below
		// as the last instance.
		shadowOf(screen).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		// On successful init, the current time is spoken in the h:mm a format.
		BedsideTest.assertShowsNow("h:mm a", tts.getLastSpokenText());

		// An engine that fails to start says nothing.
		click(screen, "prefs_tts_example");
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
		tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		tts.getOnInitListener().onInit(TextToSpeech.ERROR);
		assertNull(tts.getLastSpokenText());
		// Neither does one whose screen is left before it starts.
		click(screen, "prefs_tts_example");
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
		tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// Pausing before init completes must stop the example from speaking.
		controller.pause();
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertNull(tts.getLastSpokenText());
	}

	@Test
	public void screensaverWeatherAndSmsScreensHoldTheKeysTheCodeReads() {
		prefsScreensaver saver = open(prefsScreensaver.class);
		// These are the keys the rest of the app reads, so each must exist on the screensaver
		// screen.
		for (String key : new String[] { "prefs_screensaver", "prefs_screensaver_timeout",
				"prefs_screensaver_accelerometer", "prefs_screensaver_accelerometer_threshold" }) {
			assertNotNull(key, saver.findPreference(key));
		}
		prefsWeather weather = open(prefsWeather.class);
		assertNotNull(weather.findPreference("prefs_weather_mylocation"));
		assertNotNull(weather.findPreference("prefs_weather_customlocation"));
		assertEquals(prefsSmsWhitelistsEclair.class.getName(), target(open(prefsSms.class), "prefs_allowSmsNotifications_whitelists"));
	}

	@Test
	public void colourPickerStoresTheTextColourTheClockUses() {
		ActivityController<prefsColorPicker> picker = Robolectric.buildActivity(prefsColorPicker.class).setup();
		// The picker has alpha, red, green and blue bars; each change feeds the sample text
		// colour.
		seek(picker.get(), R.id.a_seekbar, 200);
		seek(picker.get(), R.id.r_seekbar, 255);
		seek(picker.get(), R.id.g_seekbar, 0);
		seek(picker.get(), R.id.b_seekbar, 0);
		assertEquals(Color.argb(200, 255, 0, 0), ((TextView) picker.get().findViewById(R.id.colorsampleText)).getCurrentTextColor());
		// Pausing and stopping the picker stores the colour the clock later reads.
		picker.pause().stop();

		// Scheduling is turned off so the clock screen is checked with its unscheduled display.
		prefs.edit().putBoolean("prefs_scheduled", false).commit();
		bedside clock = Robolectric.buildActivity(bedside.class).setup().get();
		assertEquals(Color.argb(200, 255, 0, 0), ((TextView) clock.findViewById(R.id.time)).getCurrentTextColor());
	}

	@Test
	public void backgroundPickersStoreTheirOwnGradientColour() {
		ActivityController<prefsBgColorPicker> top = Robolectric.buildActivity(prefsBgColorPicker.class).setup();
		// Background pickers have no alpha bar, so only red, green and blue are stored.
		assertNull(top.get().findViewById(R.id.a_seekbar));
		seek(top.get(), R.id.r_seekbar, 10);
		top.pause().stop();
		ActivityController<prefsBg2ColorPicker> bottom = Robolectric.buildActivity(prefsBg2ColorPicker.class).setup();
		seek(bottom.get(), R.id.g_seekbar, 20);
		bottom.pause().stop();
		// Each picker writes only its own keys: the top one prefs_bgcolors_* and the bottom one
		// prefs_bgcolors2_*. Untouched channels keep the values the test expects, 27 green for the
		// top and 0 red for the bottom.
		assertEquals(10, prefs.getInt("prefs_bgcolors_red", 0));
		assertEquals(27, prefs.getInt("prefs_bgcolors_green", 0));
		assertEquals(20, prefs.getInt("prefs_bgcolors2_green", 0));
		assertEquals(0, prefs.getInt("prefs_bgcolors2_red", 0));
	}

	@Test
	public void volumeScreensStoreTheirVolume() {
		ActivityController<PrefsCallsVolume> calls = Robolectric.buildActivity(PrefsCallsVolume.class).setup();
		SeekBar bar = calls.get().findViewById(R.id.prefs_allowCalls_volumeSeekBar);
		AudioManager audio = (AudioManager) app.getSystemService(Application.AUDIO_SERVICE);
		// The calls bar spans the ring stream's volume range.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_RING), bar.getMax());
		bar.setProgress(3);
		calls.pause();
		// The volume is stored when the screen pauses.
		assertEquals(3, prefs.getInt("prefs_allowCalls_volume", 0));

		ActivityController<prefsSmsVolume> sms = Robolectric.buildActivity(prefsSmsVolume.class).setup();
		bar = sms.get().findViewById(R.id.prefs_allowSmsNotifications_volumeSeekBar);
		// The SMS bar uses a fixed range of 0 to 100 instead of a stream's maximum.
		assertEquals(100, bar.getMax());
		bar.setProgress(80);
		sms.pause();
		assertEquals(80, prefs.getInt("prefs_allowSmsNotifications_volume", 0));
	}
}
