/*
 * Robolectric tests of the bedside activity as the launcher opens it. Each test reads what the
 * window shows after a preference change, broadcast, click, lifecycle step or sensor event. Cases
 * that depend on the time of day fix the local hour by replacing the default time zone before each
 * test and restoring the original afterwards. launch sets up a new activity, drains the main
 * looper and keeps its controller, so a second launch replaces the first for later lifecycle
 * steps. Some tests also sleep for real time between touches or sensor events, besides idling the
 * looper.
 */
package net.renbetia.bedsidepro2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import helpdesk.HelpDeskServer;
import net.renbetia.bedsidepro2.preferences.PreferencesTabHost;
import net.renbetia.bedsidepro2.preferences.shortcutAlarm;
import net.renbetia.bedsidepro2.preferences.shortcutExtra;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** The night clock, each job started as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class BedsideTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	/**
	 * The default zone when the test starts, before atNoon changes it; restoreZone puts it back.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	/**
	 * Set by launch. pause, stop and the other lifecycle steps act on the last activity launched.
	 */
	private ActivityController<bedside> controller;

	@Before
	public void atNoon() {
		clockAt(12);
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** Makes the local time of day the given hour by choosing the default time zone. */
	private static void clockAt(int hour) {
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// Offset in minutes from UTC that puts local time on the given hour. At 09:40 UTC, hour 12
		// gives 720 - 580 = 140, so local time is 12:00. Hour 5 at the same moment gives -280, a
		// negative offset.
		int offset = hour * 60 - (utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE));
		// SimpleTimeZone takes the offset in milliseconds, hence the factor of 60000.
		TimeZone.setDefault(new SimpleTimeZone(offset * 60000, "Test"));
	}

	private bedside launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// setup runs create, start, postCreate, resume and visible, so the window is fully shown
		// before idling.
		controller = Robolectric.buildActivity(bedside.class, launcher).setup();
		idle();
		return controller.get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(bedside clock, int id) {
		return ((TextView) clock.findViewById(id)).getText().toString();
	}

	private static String now(String pattern) {
		// Formats in the current default zone, the one clockAt set.
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/** The minute may have turned since the text was made: it is this minute or the one before. */
	public static void assertShowsNow(String pattern, String shown) {
		long t = System.currentTimeMillis();
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// The previous minute is accepted first; only otherwise must the text match the current
		// one. At 12:00:01, text made at 11:59:59 passes as 11:59.
		if (!shown.equals(format.format(new Date(t - 60000)))) {
			assertEquals(format.format(new Date(t)), shown);
		}
	}

	private void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		idle();
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(AlertDialog dialog, int which) {
		// Clicks the button, then drains the looper so that effects posted by its handler, such as
		// a started activity, are visible.
		dialog.getButton(which).performClick();
		idle();
	}

	private int tint(bedside clock) {
		// Colour of the tint overlay. In these tests the bright face reads 0x99000000 and the dim
		// face 0xcc000000.
		return ((ColorDrawable) clock.findViewById(R.id.window_tint).getBackground()).getColor();
	}

	@Test
	public void faceShowsTimeDateAndWeekdayAndTickRefreshesIt() {
		prefs.edit().putString("prefs_time", "24h").putString("prefs_date", "yyyy-MM-dd").commit();
		bedside clock = launch();
		// A 24h preference gives the H:mm pattern, with no leading zero on the hour.
		assertShowsNow("H:mm", text(clock, R.id.time));
		assertEquals(now("yyyy-MM-dd"), text(clock, R.id.date));
		assertEquals(now("EEEE"), text(clock, R.id.date_day));

		prefs.edit().putString("prefs_time", "12h").putBoolean("prefs_date_day", false).commit();
		// A TIME_TICK alone makes the face read the preferences again and switch to 12h.
		broadcast(new Intent(Intent.ACTION_TIME_TICK));
		assertShowsNow("h:mm", text(clock, R.id.time));
		// With the weekday turned off, its field is emptied rather than hidden.
		assertEquals("", text(clock, R.id.date_day));
	}

	@Test
	public void licenceRefusalIsShownAndItsButtonsAct() {
		bedside clock = launch();
		AlertDialog alert = dialog();
		assertEquals(app.getString(R.string.lbl_license_alert), shadowOf(alert).getTitle());
		assertEquals(app.getString(R.string.txt_license_dont_allow), shadowOf(alert).getMessage());

		// The positive button opens the app's store listing, and the negative one finishes the
		// clock.
		click(alert, DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(clock).getNextStartedActivity();
		assertEquals("market://details?id=net.renbetia.bedsidepro2", store.getDataString());
		click(alert, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(clock.isFinishing());
	}

	@Test
	public void batteryLineFollowsStatusLevelAndPreference() {
		bedside clock = launch();
		broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 55)
				.putExtra("status", BatteryManager.BATTERY_STATUS_DISCHARGING));
		// Discharging shows the level followed by a percent sign.
		assertEquals("55%", text(clock, R.id.battery_percentage));
		broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 100)
				.putExtra("status", BatteryManager.BATTERY_STATUS_FULL));
		// A full battery shows "charged" whatever its level.
		assertEquals("charged", text(clock, R.id.battery_percentage));

		prefs.edit().putBoolean("prefs_batterystatus", false).commit();
		// With prefs_batterystatus off, the line is emptied even though a level is sent.
		broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 40));
		assertEquals("", text(clock, R.id.battery_percentage));
	}

	@Test
	public void nextAlarmLineShowsTextOrFormattedMillisOnlyWithBothSwitches() {
		Settings.System.putString(app.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED, "Wed 6:30 AM");
		prefs.edit().putBoolean("alarm_status", true).commit();
		bedside clock = launch();
		// Text in NEXT_ALARM_FORMATTED is shown as it is.
		assertEquals("Wed 6:30 AM", text(clock, R.id.next_alarm));

		// A numeric value is read as epoch milliseconds and formatted as EEE h:mm a; 86400000 is
		// one day after the epoch, in the local zone.
		Settings.System.putString(app.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED, "86400000");
		// The battery broadcast only makes the face refresh its alarm line.
		broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50));
		assertEquals(new SimpleDateFormat("EEE h:mm a").format(new Date(86400000L)), text(clock, R.id.next_alarm));

		// alarm_status stays on, yet turning prefs_next_alarm_next off blanks the line, so both
		// switches must be on.
		prefs.edit().putBoolean("prefs_next_alarm_next", false).commit();
		broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50));
		assertEquals("", text(clock, R.id.next_alarm));
	}

	@Test
	public void bulbTogglesBetweenDimAndBright() {
		bedside clock = launch();
		// The bright face has the lighter tint and fully opaque time text.
		assertEquals(0x99000000, tint(clock));
		assertEquals(255, Color.alpha(((TextView) clock.findViewById(R.id.time)).getCurrentTextColor()));

		// A click dims the face: darker tint, time text alpha 99, window brightness 0.1 and
		// low-profile system bars.
		clock.findViewById(R.id.iconBrightness).performClick();
		assertEquals(0xcc000000, tint(clock));
		assertEquals(99, Color.alpha(((TextView) clock.findViewById(R.id.time)).getCurrentTextColor()));
		assertEquals(0.1f, clock.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE, clock.findViewById(R.id.FrameLayout).getSystemUiVisibility());

		// A second click restores the bright face. A negative screenBrightness leaves the system
		// level in charge.
		clock.findViewById(R.id.iconBrightness).performClick();
		assertEquals(0x99000000, tint(clock));
		assertEquals(View.SYSTEM_UI_FLAG_VISIBLE, clock.findViewById(R.id.FrameLayout).getSystemUiVisibility());
		assertTrue(clock.getWindow().getAttributes().screenBrightness < 0);

		// The bright face takes the system's level, stored as 0..255, on the window's 0..1 scale.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
		// Two clicks go dim and then bright again, so the bright path reads the new level: 128 /
		// 255 is about 0.502.
		clock.findViewById(R.id.iconBrightness).performClick();
		clock.findViewById(R.id.iconBrightness).performClick();
		assertEquals(128 / 255f, clock.getWindow().getAttributes().screenBrightness, 0.001f);
	}

	@Test
	public void scheduleDimsAtNightAndBrightensByDay() {
		// With the schedule on by default, 22:00 and 05:00 give the dim face and noon the bright
		// one.
		clockAt(22);
		assertEquals(0xcc000000, tint(launch()));
		clockAt(5);
		assertEquals(0xcc000000, tint(launch()));
		clockAt(12);
		assertEquals(0x99000000, tint(launch()));

		// With the schedule off, the face comes up dim even at noon.
		prefs.edit().putBoolean("prefs_scheduled", false).commit();
		assertEquals(0xcc000000, tint(launch()));
	}

	@Test
	public void looksFollowColourBackgroundWallpaperAndFont() {
		// Red text, a gradient background and the Classic font, which the clock maps to the serif
		// typeface.
		prefs.edit().putInt("prefs_colors_red", 255).putInt("prefs_colors_green", 0).putInt("prefs_colors_blue", 0)
				.putBoolean("prefs_background", true).putString("prefs_fonts", "Classic").commit();
		bedside clock = launch();
		TextView time = clock.findViewById(R.id.time);
		assertEquals(Color.rgb(255, 0, 0), time.getCurrentTextColor());
		assertTrue(clock.findViewById(R.id.FrameLayout).getBackground() instanceof GradientDrawable);
		assertEquals(Typeface.SERIF, time.getTypeface());

		// Wallpaper mode shows the tint overlay and makes the frame's colour 0, fully transparent.
		prefs.edit().putBoolean("prefs_background", false).putBoolean("prefs_wallpaper", true).commit();
		clock = launch();
		assertEquals(View.VISIBLE, clock.findViewById(R.id.window_tint).getVisibility());
		assertEquals(0, ((ColorDrawable) clock.findViewById(R.id.FrameLayout).getBackground()).getColor());
	}

	@Test
	public void shortcutIconsOpenTheirAppOrOfferTheChooser() {
		ComponentName player = new ComponentName("com.example.music", "com.example.music.Player");
		// The music app is installed with one activity, so startActivity can resolve it.
		shadowOf(app.getPackageManager()).installPackage(launcherApp(player));
		prefs.edit().putString("prefs_shortcut_music_package", player.getPackageName())
				.putString("prefs_shortcut_music_class", player.getClassName()).commit();
		// checkActivities makes startActivity fail for components that do not resolve, so only the
		// installed player can open.
		shadowOf(app).checkActivities(true);
		bedside clock = launch();

		clock.findViewById(R.id.iconMusic).performClick();
		assertEquals(player, shadowOf(clock).getNextStartedActivity().getComponent());

		// Extra has no app, so a dialog appears, and its negative button opens shortcutExtra to
		// pick one.
		clock.findViewById(R.id.iconExtra).performClick();
		idle();
		assertEquals(app.getString(R.string.shortcut_notavailable), shadowOf(dialog()).getMessage());
		click(dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(shortcutExtra.class.getName(), shadowOf(clock).getNextStartedActivity().getComponent().getClassName());

		// A long press on Alarm offers to change the shortcut, and the negative button opens
		// shortcutAlarm.
		clock.findViewById(R.id.iconAlarm).performLongClick();
		idle();
		assertEquals(app.getString(R.string.shortcut_change), shadowOf(dialog()).getMessage());
		click(dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(shortcutAlarm.class.getName(), shadowOf(clock).getNextStartedActivity().getComponent().getClassName());

		prefs.edit().putBoolean("prefs_shortcuts_enable", false).commit();
		// With shortcuts disabled, a new launch shows the icons as invisible.
		assertEquals(View.INVISIBLE, launch().findViewById(R.id.iconMusic).getVisibility());
	}

	@Test
	public void smsIconAppearsOnReceivedSms() throws InterruptedException {
		bedside clock = launch();
		assertEquals(View.INVISIBLE, clock.findViewById(R.id.iconSms).getVisibility());
		// The bare SMS action, with no pdus, is enough to make the icon pop.
		broadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
		assertEquals(View.VISIBLE, clock.findViewById(R.id.iconSms).getVisibility());

		// With prefs_sms_icon_pop off, a received SMS leaves the icon hidden.
		prefs.edit().putBoolean("prefs_sms_icon_pop", false).commit();
		clock = launch();
		broadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
		assertEquals(View.INVISIBLE, clock.findViewById(R.id.iconSms).getVisibility());
		assertEquals(View.INVISIBLE, smsIconAfterScreensaver());
		// The same SMS under the screensaver shows the icon, once the screensaver ends, only when
		// the pop preference is on.
		prefs.edit().putBoolean("prefs_sms_icon_pop", true).commit();
		assertEquals(View.VISIBLE, smsIconAfterScreensaver());
	}

	/** Receives an SMS under the screensaver and returns the SMS icon's visibility once a touch ends it. */
	private int smsIconAfterScreensaver() throws InterruptedException {
		prefs.edit().putBoolean("prefs_screensaver", true).commit();
		bedside clock = launch();
		// The long press on the bulb starts the screensaver. The first touch only records its
		// time, and the one after more than 2 s ends the screensaver.
		clock.findViewById(R.id.iconBrightness).performLongClick();
		broadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
		clock.onUserInteraction();
		Thread.sleep(2100);
		clock.onUserInteraction();
		return clock.findViewById(R.id.iconSms).getVisibility();
	}

	@Test
	public void bedsideIconStopsAndStartsBedsideMode() {
		// Launching alone starts bedside mode, so serviceRunning is already true and the icon
		// shows the silent look.
		bedside clock = launch();
		assertTrue(prefs.getBoolean("serviceRunning", false));
		ImageButton icon = clock.findViewById(R.id.bedside_toggle);
		assertEquals(R.drawable.icon_bedside_mode_silent, shadowOf(icon.getDrawable()).getCreatedFromResId());

		// Each click toggles the mode, shows a toast and swaps the icon.
		icon.performClick();
		idle();
		assertEquals(app.getString(R.string.toast_bedside_mode_deactivated), ShadowToast.getTextOfLatestToast());
		assertFalse(prefs.getBoolean("serviceRunning", true));
		assertEquals(R.drawable.icon_bedside_mode_off, shadowOf(icon.getDrawable()).getCreatedFromResId());

		// Turning the mode back on also starts NotificationsService.
		icon.performClick();
		idle();
		assertEquals(app.getString(R.string.toast_bedside_mode_activated), ShadowToast.getTextOfLatestToast());
		assertTrue(prefs.getBoolean("serviceRunning", false));
		assertEquals("net.renbetia.bedsidepro2.services.NotificationsService",
				shadowOf(app).getNextStartedService().getAction());
	}

	@Test
	public void screensaverStartsAfterTimeoutAndEndsOnTouchOrBulbLongPress() throws InterruptedException {
		prefs.edit().putBoolean("prefs_screensaver", true).commit();
		bedside clock = launch();
		// A touch starts the timeout, and a minute of idle blanks the time, hides the icons and
		// paints the frame black.
		clock.onUserInteraction();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertEquals("", text(clock, R.id.time));
		assertEquals(View.INVISIBLE, clock.findViewById(R.id.iconAlarm).getVisibility());
		assertEquals(Color.BLACK, ((ColorDrawable) clock.findViewById(R.id.FrameLayout).getBackground()).getColor());

		// Touches closer than 2 s to the last one are ignored.
		Thread.sleep(2100);
		// The sleep passes the real-time 2 s guard, and idling flushes pending looper work before
		// the touch that ends the screensaver.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		clock.onUserInteraction();
		assertShowsNow("h:mm", text(clock, R.id.time));

		// A long press on the bulb brings the screensaver back at once.
		clock.findViewById(R.id.iconBrightness).performLongClick();
		assertEquals("", text(clock, R.id.time));
	}

	@Test
	public void movementPickedUpByTheAccelerometerEndsTheScreensaver() throws InterruptedException {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The accelerometer is registered before launch so that the clock can find it when it
		// starts.
		shadowOf(sensors).addSensor(accelerometer);
		prefs.edit().putBoolean("prefs_screensaver", true).commit();
		bedside clock = launch();
		clock.findViewById(R.id.iconBrightness).performLongClick();
		clock.onUserInteraction();
		Thread.sleep(2100);

		// A small reading on all three axes leaves the screensaver on.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setTimestamp(1).setValues(new float[] { 0.05f, 0.05f, 0.05f }).build());
		assertEquals("", text(clock, R.id.time));
		Thread.sleep(150);
		// After 150 ms, a reading with one axis near 9.8 counts as movement and brings the time
		// back.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setTimestamp(2).setValues(new float[] { 0.05f, 0.05f, 9.8f }).build());
		assertShowsNow("h:mm", text(clock, R.id.time));
	}

	@Test
	public void longPressSpeaksTheTimeOrOffersTheVoiceData() {
		prefs.edit().putBoolean("prefs_tts_enable", true).putString("prefs_time", "24h").commit();
		bedside clock = launch();
		// The long press first asks for a TTS data check and speaks nothing yet.
		clock.onLongPress(null);
		Intent check = shadowOf(clock).getNextStartedActivity();
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
		// A passing check creates the engine. After init it speaks the time with the H m pattern,
		// so 7:05 becomes "7 5 ".
		shadowOf(clock).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
		idle();
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertShowsNow("H m ", tts.getLastSpokenText());
		// Asking again shuts the earlier engine down.
		clock.onLongPress(null);
		shadowOf(clock).receiveResult(shadowOf(clock).getNextStartedActivity(), TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
		assertTrue(tts.isShutdown());

		// A failed check offers the voice data. Declining it with the negative button turns
		// prefs_tts_enable off.
		clock.onLongPress(null);
		shadowOf(clock).receiveResult(shadowOf(clock).getNextStartedActivity(), TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, null);
		idle();
		assertEquals(app.getString(R.string.tts_notinstalled), shadowOf(dialog()).getMessage());
		click(dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(prefs.getBoolean("prefs_tts_enable", true));
	}

	@Test
	public void menuOpensPreferencesFlashlightAboutAndExits() {
		bedside clock = launch();
		// The preferences item opens the preference tabs, and the flashlight item opens the rear
		// flashlight.
		shadowOf(clock).clickMenuItem(R.id.menu_preferences);
		assertEquals(PreferencesTabHost.class.getName(), shadowOf(clock).getNextStartedActivity().getComponent().getClassName());
		shadowOf(clock).clickMenuItem(R.id.menu_flashlight);
		assertEquals(FlashlightRear.class.getName(), shadowOf(clock).getNextStartedActivity().getComponent().getClassName());

		shadowOf(clock).clickMenuItem(R.id.menu_about);
		idle();
		assertEquals(app.getString(R.string.about_text), shadowOf(dialog()).getMessage());
		// The positive button of the about dialog leads on to the change log.
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(app.getString(R.string.change_log), shadowOf(dialog()).getMessage());

		// Exit finishes the clock and also stops bedside mode.
		shadowOf(clock).clickMenuItem(R.id.menu_exit);
		idle();
		assertTrue(clock.isFinishing());
		assertFalse(prefs.getBoolean("serviceRunning", true));
	}

	@Test
	public void clockClosesOnPowerLossUndockAndShutdown() {
		bedside clock = launch();
		// With auto-close on by default, power loss closes the clock.
		broadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
		assertTrue(clock.isFinishing());

		clock = launch();
		// The clock's own ACTION_SHUTDOWN closes it too, as does undocking below.
		broadcast(new Intent(bedside.ACTION_SHUTDOWN));
		assertTrue(clock.isFinishing());

		clock = launch();
		broadcast(new Intent(Intent.ACTION_DOCK_EVENT).putExtra(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_UNDOCKED));
		assertTrue(clock.isFinishing());

		// With auto-close off, power loss leaves the clock open.
		prefs.edit().putBoolean("prefs_power_autoclose", false).commit();
		clock = launch();
		broadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
		assertFalse(clock.isFinishing());
	}

	@Test
	public void windowFollowsScreenOrientationBarAndBrightnessSettings() {
		// Automatic brightness is set first, so the test can see it change to manual and back.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		prefs.edit().putString("prefs_orientation", "landscape").commit();
		bedside clock = launch();
		// The window keeps the screen on, and the orientation follows prefs_orientation.
		assertTrue(clock.findViewById(R.id.FrameLayout).getKeepScreenOn());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, clock.getRequestedOrientation());
		int flags = clock.getWindow().getAttributes().flags;
		// The bright face forces non-fullscreen, and the dim face below switches to fullscreen.
		assertTrue((flags & WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN) != 0);

		clock.findViewById(R.id.iconBrightness).performClick();
		flags = clock.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// Dimming switches the system brightness mode to manual, and pause restores automatic.
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
				Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
		controller.pause();
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
				Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
	}

	@Test
	public void autoUnlockHoldsTheKeyguardOffWhenTheClockShowsAgain() {
		// With prefs_power_autounlock on, the keyguard is disabled while the clock is shown.
		prefs.edit().putBoolean("prefs_power_autounlock", true).commit();
		launch();
		KeyguardManager.KeyguardLock keyguard = ((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("test");
		assertFalse(shadowOf(keyguard).isEnabled());
		controller.pause().stop();
		// Stopping the clock enables the keyguard again, and restarting it disables the keyguard
		// again.
		assertTrue(shadowOf(keyguard).isEnabled());
		controller.restart().start().resume();
		assertFalse(shadowOf(keyguard).isEnabled());
	}

	@Test
	public void ledsHackIsToldWhenTheCompanionIsInstalled() {
		// A bare PackageInfo is enough for the clock to find the companion package.
		PackageInfo companion = new PackageInfo();
		companion.packageName = "net.renbetia.softbuttonshack";
		shadowOf(app.getPackageManager()).installPackage(companion);
		prefs.edit().putBoolean("prefs_ledshack", true).commit();
		launch();
		// Launch and stop each send one explicit broadcast to the companion's toggler, in
		// start-then-stop order.
		controller.pause().stop();
		List<String> actions = new ArrayList<String>();
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if (sent.getComponent() != null && "net.renbetia.softbuttonshack.toggler".equals(sent.getComponent().getClassName())) {
				actions.add(sent.getAction());
			}
		}
		assertEquals(List.of(bedside.LEDSHACK_ACTION_START, bedside.LEDSHACK_ACTION_STOP), actions);
	}

	@Test
	public void supportFormLandsAtTheHelpDesk() throws Exception {
		// The support form is sent to a local HelpDeskServer, which records each request for the
		// asserts.
		HelpDeskServer helpDesk = new HelpDeskServer(80);
		helpDesk.start();
		try {
			bedside clock = launch();
			shadowOf(clock).clickMenuItem(R.id.menu_about);
			idle();
			click(dialog(), DialogInterface.BUTTON_NEUTRAL);
			AlertDialog form = dialog();
			assertEquals(app.getString(R.string.zendesk_dropbox_title), shadowOf(form).getTitle());
			List<EditText> fields = new ArrayList<EditText>();
			// Fields are taken in view-tree order: the first is the message and the second the
			// email.
			collect(form.getWindow().getDecorView(), fields);
			fields.get(0).setText("The alarm line is empty");
			fields.get(1).setText("me@example.org");
			click(form, DialogInterface.BUTTON_POSITIVE);

			// Polls for up to 10 s, idling every 20 ms, until the toast reporting the send
			// appears.
			long end = System.currentTimeMillis() + 10000;
			while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
				Thread.sleep(20);
				idle();
			}
			assertEquals("Your request was sent.", ShadowToast.getTextOfLatestToast());
			Map<String, String> request = helpDesk.requests().get(0);
			assertEquals("The alarm line is empty", request.get("message"));
			assertEquals("me@example.org", request.get("email"));
			assertEquals("bedside", request.get("tag"));
		} finally {
			// Stopped in finally so that a failure does not leave the server running into the next
			// test.
			helpDesk.stop();
		}
	}

	/**
	 * A minimal PackageInfo with one activity, enough for the package manager to resolve the
	 * component once installed.
	 */
	static PackageInfo launcherApp(ComponentName component) {
		PackageInfo app = new PackageInfo();
		app.packageName = component.getPackageName();
		app.applicationInfo = new ApplicationInfo();
		app.applicationInfo.packageName = app.packageName;
		ActivityInfo activity = new ActivityInfo();
		activity.packageName = app.packageName;
		activity.name = component.getClassName();
		activity.applicationInfo = app.applicationInfo;
		app.activities = new ActivityInfo[] { activity };
		return app;
	}

	/**
	 * Depth-first walk that collects EditTexts in child order; the children of an EditText are not
	 * searched.
	 */
	private static void collect(View view, List<EditText> fields) {
		if (view instanceof EditText) {
			fields.add((EditText) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), fields);
			}
		}
	}
}
