/*
 * Robolectric tests for the parts of bedside mode that run without the clock: TogglerReceiver's
 * actions and the broadcasts it sends, both services silencing and restoring the ringer, the call
 * and SMS whitelists, the ongoing notification, the widget, and the power and dock receivers.
 * Preferences, audio and telephony come from the test application, which Robolectric builds anew
 * for each test. The helpers send something and then idle the main looper, so receivers and posted
 * work have finished before the asserts. Whitelists are written straight into the database the
 * service reads.
 */
package net.renbetia.bedsidepro2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import net.renbetia.bedsidepro2.services.NotificationsService;
import net.renbetia.bedsidepro2.services.NotificationsServiceCupcake;
import net.renbetia.bedsidepro2.services.TogglerReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

/** Bedside mode: the toggler, both services, the widget and the power and dock receivers. */
@RunWith(RobolectricTestRunner.class)
public class BedsideModeTest {

	/** An SMS-DELIVER PDU from +31641600986. */
	private static final String PDU = "07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07";

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
	private final TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

	/**
	 * Runs everything queued on the main looper. Every helper that sends an event calls it.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		idle();
	}

	/**
	 * Explicit intent to TogglerReceiver carrying one of its actions.
	 */
	private Intent toggler(String action) {
		return new Intent(app, TogglerReceiver.class).setAction(action);
	}

	/**
	 * Adds one row to the named table of bedsideWhitelists and creates the table with Name and
	 * Phone columns if it is missing. The table name is spliced into the SQL, so only the fixed
	 * names calls and sms are passed in.
	 */
	private void whitelist(String table, String phone) {
		SQLiteDatabase db = app.openOrCreateDatabase("bedsideWhitelists", Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (Name VARCHAR, Phone VARCHAR)");
		db.execSQL("INSERT INTO " + table + " (Name, Phone) VALUES (?, ?)", new Object[] { "Ann Mobile", phone });
		db.close();
	}

	private void ring(String number) {
		// The shadow telephony reports the ringing state with this number to the registered
		// listeners, and idling lets the service react.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
		idle();
	}

	private void sms() {
		Intent received = new Intent("android.provider.Telephony.SMS_RECEIVED");
		// pdus carries one raw PDU as a byte array, the form the SMS_RECEIVED extra takes.
		received.putExtra("pdus", new Object[] { hex(PDU) });
		broadcast(received);
	}

	private static byte[] hex(String s) {
		// Two hex digits make one byte, so "0A" gives 10. An odd trailing digit is dropped because
		// length / 2 rounds down.
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	private long[] vibration() {
		// Pattern of the last vibrate call, or null if nothing has vibrated.
		return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern();
	}

	/**
	 * Explicit broadcasts are recorded by their short class name and the others by action, so the
	 * widget refresh shows up as ".Widget".
	 */
	@Test
	public void togglerStartsStopsStoresAndTellsTheOthers() {
		// The first toggle starts NotificationsService, stores serviceRunning and tells the state
		// listeners, the widget and the Locale host.
		broadcast(toggler(TogglerReceiver.ACTION_TOGGLE));
		assertTrue(prefs.getBoolean("serviceRunning", false));
		assertEquals("net.renbetia.bedsidepro2.services.NotificationsService", shadowOf(app).getNextStartedService().getAction());
		List<String> told = new ArrayList<String>();
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			told.add(sent.getComponent() != null ? sent.getComponent().getShortClassName() : sent.getAction());
		}
		assertTrue(told.containsAll(List.of(TogglerReceiver.ACTION_STATE_CHANGED, ".Widget",
				"com.twofortyfouram.locale.intent.action.REQUEST_QUERY")));

		// The second toggle reverses the first: the flag goes false and the same service is
		// stopped.
		broadcast(toggler(TogglerReceiver.ACTION_TOGGLE));
		assertFalse(prefs.getBoolean("serviceRunning", true));
		assertEquals("net.renbetia.bedsidepro2.services.NotificationsService", shadowOf(app).getNextStoppedService().getAction());

		// STOP and START set the state rather than flip it, so STOP on a stopped mode leaves it
		// stopped.
		broadcast(toggler(TogglerReceiver.ACTION_STOP));
		assertFalse(prefs.getBoolean("serviceRunning", true));
		broadcast(toggler(TogglerReceiver.ACTION_START));
		assertTrue(prefs.getBoolean("serviceRunning", false));
	}

	@Test
	public void serviceSilencesRingerLetsCallersRingAndRestoresIt() {
		// Start state: normal ringer with ring volume 5, so the restore in destroy can be checked.
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		// The service passes its application context to Checker, so create shows no licence alert.
		ServiceController<NotificationsService> service = Robolectric.buildService(NotificationsService.class).create();
		idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());

		// When the ringer is set back to normal and that change is broadcast, the service silences
		// it again.
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		broadcast(new Intent("android.media.RINGER_MODE_CHANGED"));
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());

		// With whitelists off by default, any caller rings. The ring volume then reads 6, one step
		// above the 5 set at the start.
		ring("+15551234567");
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_RING));
		// When the call ends, the ringer goes back to silent.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		idle();
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());

		// Destroying the service restores both the normal ringer mode and the ring volume of 5.
		service.destroy();
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
	}

	@Test
	public void callsWhitelistLetsOnlyListedCallersRing() {
		// With call whitelists on, both an unlisted number and an empty one leave the ringer
		// silent.
		prefs.edit().putBoolean("prefs_allowCalls_enablewhitelists", true).commit();
		Robolectric.buildService(NotificationsService.class).create();
		ring("+15550000000");
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		ring("");
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());

		// The stored number has no leading plus or country digit, yet the incoming number in full
		// form still matches it and rings.
		whitelist("calls", "5551234567");
		ring("+15551234567");
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

		// Turning prefs_allowCalls off silences even a listed caller. The call is ended first so
		// the next ring is a new one.
		prefs.edit().putBoolean("prefs_allowCalls", false).commit();
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		ring("+15551234567");
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
	}

	@Test
	public void allowedSmsSendersVibrate() {
		// By default SMS notifications are off, so nothing vibrates.
		Robolectric.buildService(NotificationsService.class).create();
		sms();
		assertNull(vibration());

		// With SMS allowed and whitelists on, an unlisted sender still gets no vibration.
		prefs.edit().putBoolean("prefs_allowSmsNotifications", true).putBoolean("prefs_allowSmsNotifications_enablewhitelists", true).commit();
		sms();
		assertNull(vibration());

		whitelist("sms", "31641600986");
		sms();
		// Once the sender is listed, the pattern is wait 0, on 300, off 100, on 300 milliseconds.
		assertArrayEquals(new long[] { 0, 300, 100, 300 }, vibration());
	}

	@Test
	public void ongoingNotificationStopsBedsideModeOrOpensTheClock() {
		NotificationsService service = Robolectric.buildService(NotificationsService.class).create().get();
		Notification ongoing = shadowOf(service).getLastForegroundNotification();
		// By default, tapping the notification sends ACTION_STOP and ends bedside mode.
		assertEquals(TogglerReceiver.ACTION_STOP, shadowOf(ongoing.contentIntent).getSavedIntent().getAction());

		prefs.edit().putString("prefs_notifications_statusbar", "open").commit();
		service = Robolectric.buildService(NotificationsService.class).create().get();
		ongoing = shadowOf(service).getLastForegroundNotification();
		// The value "open" makes the tap launch the clock instead.
		assertEquals(bedside.class.getName(), shadowOf(ongoing.contentIntent).getSavedIntent().getComponent().getClassName());

		prefs.edit().putBoolean("prefs_notifications_statusbar_status", false).commit();
		service = Robolectric.buildService(NotificationsService.class).create().get();
		// With the status switch off, no foreground notification is posted at all.
		assertNull(shadowOf(service).getLastForegroundNotification());
	}

	@Test
	public void cupcakeServiceSilencesNotifiesAndRestores() {
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The ringer starts in vibrate, so the restore has to bring back vibrate and not normal.
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		prefs.edit().putBoolean("prefs_allowSmsNotifications", true)
				.putString("prefs_allowSmsNotifications_ringtone", Settings.System.DEFAULT_NOTIFICATION_URI.toString()).commit();
		// Gives the shadow player media info for the ringtone URI, which it needs before it can
		// load that source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI), new ShadowMediaPlayer.MediaInfo(1000, 0));
		List<MediaPlayer> tones = new ArrayList<MediaPlayer>();
		// Records each MediaPlayer in the order it is created, so each SMS tone can be checked by
		// index.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> tones.add(player));
		ServiceController<NotificationsServiceCupcake> service = Robolectric.buildService(NotificationsServiceCupcake.class).create();
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		assertNotNull(shadowOf(notifications).getNotification(6669754));
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

		// Each SMS tone's player is released by the next one, and the last when the service stops.
		sms();
		sms();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(tones.get(0)).getState());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(tones.get(1)).getState());
		service.destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(tones.get(1)).getState());
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		assertNull(shadowOf(notifications).getNotification(6669754));
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void widgetShowsTheStateAndItsButtonToggles() {
		AppWidgetManager widgets = AppWidgetManager.getInstance(app);
		// The widget starts in the off look because serviceRunning has never been written.
		int id = shadowOf(widgets).createWidget(Widget.class, R.layout.widget);
		View widget = shadowOf(widgets).getViewFor(id);
		ImageView button = widget.findViewById(R.id.widget_btn);
		assertEquals(R.drawable.appwidget_icon_off, shadowOf(button.getDrawable()).getCreatedFromResId());

		// The click fires the pending broadcast, and idling lets TogglerReceiver run and refresh
		// the widget.
		button.performClick();
		idle();
		assertTrue(prefs.getBoolean("serviceRunning", false));
		widget = shadowOf(widgets).getViewFor(id);
		assertEquals(R.drawable.appwidget_icon_on, shadowOf(((ImageView) widget.findViewById(R.id.widget_btn)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.appwidget_ind_on_c_rounded, shadowOf(((ImageView) widget.findViewById(R.id.widget_ind)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void powerConnectOpensTheClockOrStartsBedsideMode() {
		// The receiver is enabled first. With autostart off, a connect starts nothing.
		app.getPackageManager().setComponentEnabledSetting(new ComponentName(app, connectedReceiver.class),
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
		assertNull(shadowOf(app).getNextStartedActivity());

		prefs.edit().putBoolean("prefs_power_autostart", true).commit();
		// With autostart on, the default action opens the clock.
		broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
		assertEquals(bedside.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		prefs.edit().putString("prefs_power_autostart_action", "start").commit();
		// The start action turns bedside mode on instead of opening the clock.
		broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
		assertTrue(prefs.getBoolean("serviceRunning", false));
	}

	@Test
	public void powerDisconnectClosesTheClockAndStopsBedsideMode() {
		// With auto-close on by default, a disconnect stops bedside mode and broadcasts
		// ACTION_SHUTDOWN.
		prefs.edit().putBoolean("serviceRunning", true).commit();
		broadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
		assertFalse(prefs.getBoolean("serviceRunning", true));
		Intent shutdown = null;
		// Keeps the last shutdown broadcast that was sent, whose reason must be the disconnect
		// action.
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if (bedside.ACTION_SHUTDOWN.equals(sent.getAction())) {
				shutdown = sent;
			}
		}
		assertEquals(Intent.ACTION_POWER_DISCONNECTED, shutdown.getStringExtra(bedside.EXTRA_SHUTDOWN_REASON));

		// With auto-close off, the disconnect changes nothing and serviceRunning stays true.
		prefs.edit().putBoolean("serviceRunning", true).putBoolean("prefs_power_autoclose", false).commit();
		broadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
		assertTrue(prefs.getBoolean("serviceRunning", false));
	}

	@Test
	public void deskDockTurnsAutostartOff() {
		prefs.edit().putBoolean("prefs_power_autostart", true).commit();
		// A car dock leaves autostart as it was; only a desk dock turns it off.
		broadcast(new Intent(Intent.ACTION_DOCK_EVENT).putExtra(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_CAR));
		assertTrue(prefs.getBoolean("prefs_power_autostart", false));
		broadcast(new Intent(Intent.ACTION_DOCK_EVENT).putExtra(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_DESK));
		assertFalse(prefs.getBoolean("prefs_power_autostart", true));
	}
}
