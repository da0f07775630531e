package net.renbetia.bedsidepro2.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.gsm.SmsMessage;
import android.util.Log;

import java.io.IOException;

import net.renbetia.bedsidepro2.R;
import net.renbetia.bedsidepro2.bedside;

/**
 * Silences the ringer for as long as it runs and lets calls and SMS through only when the
 * preferences allow it. onDestroy puts the user's ringer state back.
 */
public class NotificationsServiceCupcake extends Service {

	private boolean mLOG = false;

	// Our notifications service ID. We only need one.
	private int SERVICE_ID = 6669754;

	// Wake lock so the processor doesn't go idle while we're standing by.
	private PowerManager.WakeLock wakeLock = null;

	int currentRinger;
	int currentRingerVolume;
	int currentRingerVibrate;

	Context context;

	// AudioManager to set ringer mode
	private AudioManager audioMgr = null;

	// Our status bar notification manager
	private NotificationManager mNotificationManager;

	// For call notifications
	private TelephonyManager tManager = null;

	// Database
	private final String DB_NAME = "bedsideWhitelists";
	private final String DB_CALLS_TABLE = "calls";
	private final String DB_SMS_TABLE = "sms";
	private SQLiteDatabase whitelistDB = null;

	// Flag of whether a call is in progress.
		private boolean callState = false;

	// The SMS tone's player; the next tone or onDestroy releases it.
	private MediaPlayer mp = null;


	@Override
	public IBinder onBind(Intent intent) {
		// Not bindable. The service is only started and stopped through TogglerReceiver.
		return null;
	}

	@Override
	public void onCreate() {
		// General stuff
		super.onCreate();
		context = getApplicationContext();
		// Read once per start, so changing the logging preference takes effect only on the next
		// start.
		this.mLOG = useLogcat(context);

		if (mLOG) {
			Log.d("Bedside","Service: Starting Notifications Service");
		}

		// Acquire wakelock
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running while the screen is off. It is held for the
		// whole life of the service and released in onDestroy.
		this.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Bedside");
		this.wakeLock.acquire();

		mNotificationManager = (NotificationManager) context.getSystemService(Service.NOTIFICATION_SERVICE);
		audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		this.tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Load ringer mode
		this.readRingerMode();

		// Set silent mode, then resume vibrate status
		this.setRingMode();

		// Optionally show an ongoing status bar notification.
		if (this.checkOngoingNotifications()) {
			// Display a status bar icon
			this.showNotification();
		}

		// Listen for SMS receipts
		// Listen for calls
		this.registerReceivers();
	}

	@Override
	public void onDestroy() {
		// Receivers are unregistered before restoreRingMode runs. Otherwise the broadcast caused
		// by the restore would reach mVolumeChangedReceiver, which would set the ringer back to
		// silent.
		super.onDestroy();
		// Release wake lock.
		this.wakeLock.release();

		// Stop looking for SMS etc.
		this.unregisterReceivers();
		// Restore ringer status.
		this.restoreRingMode();

		// Remove icon from status bar.
		mNotificationManager.cancel(this.SERVICE_ID);
		if (mp != null) { mp.release(); mp = null; }

		if (mLOG) { Log.d("Bedside","Service: Stopping Notifications Service"); }

		// Close up our whitelist db.
		if (this.whitelistDB != null) {
			this.whitelistDB.close();
			this.whitelistDB = null;
		}
	}

	// Put an icon in the status bar.
	private void showNotification() {
		CharSequence contentTitle;
		PendingIntent sPendingIntent;

		// Set the icon.
		Notification notification = new Notification(R.drawable.icon, getString(R.string.notification_text), System.currentTimeMillis());

		// With the default "disable" type, tapping the notification sends ACTION_STOP to
		// TogglerReceiver, which saves the stopped state and stops this service.
		if (this.checkNotificationType().equals("disable")) {
			// Create an intent to disable stuff
			Intent sIntent = new Intent(context, TogglerReceiver.class);
			sIntent.setAction(TogglerReceiver.ACTION_STOP);
			sPendingIntent = PendingIntent.getBroadcast(context, 0, sIntent, 0);
			contentTitle = getText(R.string.notification_sry_off);
		} else {
			// The PendingIntent to launch our activity if the user selects this notification.
			sPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, bedside.class), 0);
			contentTitle = getText(R.string.notification_sry_open);
		}

		// Keep the notification as an ongoing event.
		notification.flags = Notification.FLAG_ONGOING_EVENT;

		// Set the info for the views that show in the notification panel.
		notification.setLatestEventInfo(this, getString(R.string.notification_text), contentTitle, sPendingIntent);


		// Send the notification ID to the notification manager. We'll allow only one ID as we only have one.
		mNotificationManager.notify(this.SERVICE_ID, notification);
	}

	/**
	 * Must run before setRingMode in onCreate. Otherwise the saved values would be the silent mode
	 * just applied, and restoreRingMode could not return the user's original mode.
	 */
	public void readRingerMode() {
		// Save info about our ringer volume.
		this.currentRinger = this.audioMgr.getRingerMode();
		this.currentRingerVolume = this.audioMgr.getStreamVolume(AudioManager.STREAM_RING);
		// Retain vibrate settings
		this.currentRingerVibrate = this.audioMgr.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
	}

	// Mute ringer and resume vibrate setting.
	private void setRingMode() {
		// Set silent, resume vibrate.
		this.audioMgr.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		// Re-applies the vibrate setting saved at start so it carries over into silent mode.
		this.audioMgr.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, this.currentRingerVibrate);
	}

	/**
	 * A user who started in silent mode ends up in normal mode, not silent. Volume and vibrate are
	 * restored from the saved values in both branches.
	 */
	private void restoreRingMode() {
		// Restore the status of the ringer the user had before we started up. Vibrate is important!
		if (this.currentRinger != AudioManager.RINGER_MODE_SILENT) {
			// Ringer was not silent.
			this.audioMgr.setRingerMode(this.currentRinger);
			// A flags value of 0 shows no volume UI and plays no sound.
			this.audioMgr.setStreamVolume(AudioManager.STREAM_RING, this.currentRingerVolume, 0);
			this.audioMgr.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, this.currentRingerVibrate);
		} else {
			// Ringer was silent, set to normal.
			this.audioMgr.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			this.audioMgr.setStreamVolume(AudioManager.STREAM_RING, this.currentRingerVolume, 0);
			this.audioMgr.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, this.currentRingerVibrate);
		}
	}

	/**
	 * Uses the call preferences, not the state saved at start. Volume 0 with vibrate on gives
	 * vibrate mode; the defaults (volume 6, vibrate on) give normal mode at volume 6.
	 */
	private void restoreRingModeCall() {
		// Need to do some checks here to make sure if the volume should be on/off/vibrate
		if (this.checkCallsVolume(this.context) == 0 && this.checkCallsVibrate(this.context) == AudioManager.VIBRATE_SETTING_ON) {
			this.audioMgr.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		} else {
			this.audioMgr.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		}
		this.audioMgr.setStreamVolume(AudioManager.STREAM_RING, this.checkCallsVolume(this.context) , 0);
		this.audioMgr.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, this.checkCallsVibrate(this.context));
	}

	private BroadcastReceiver mVolumeChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Skipped while a call is let through. Otherwise the ringer opened by
			// restoreRingModeCall would be silenced again at once.
			if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(action) && (!callState)) {
				setRingMode();
			}
		}
	};

	// Set up the Broadcast Receiver for SMS messages
	private BroadcastReceiver mSMSReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mLOG) {
				Log.i("Bedside","Service: SMS received...");
			}
			// Get the message, get the sender.
			if (checkAllowSmsNotifications(context)) {
				Bundle bundle = intent.getExtras();
				SmsMessage[] msgs = null;
				if (bundle != null) {
					// Retrieve the SMS message received
					Object[] pdus = (Object[]) bundle.get("pdus");
					// There is one PDU per part; a multipart SMS arrives as several. Only the
					// sender of the first part is checked below.
					msgs = new SmsMessage[pdus.length];
					for (int n = 0; n < msgs.length; n++) {
						msgs[n] = SmsMessage.createFromPdu((byte[]) pdus[n]);
					}
					// Extract sender number
					String src = msgs[0].getDisplayOriginatingAddress();
					// Check if it's on the whitelist
					checkNumber(context, src);
				}
			}
		}
		// Rings and vibrates when the SMS whitelist is off, or when the sender matches an entry in
		// it.
		private void checkNumber(Context context, String number) {
			// If whitelisting is on, see if this number is on the whitelist.
			if (checkWhitelistEnabled(context)) {
				// Let them know if it's okay to ring/vibrate.
				if (checkInSMSWhitelist(context, number)) {
					smsRing(context);
					smsVibrate(context);
				}
			// If whitelisting is not on, just do stuff.
			} else {
				// Ringtone, vibrate here.
				smsRing(context);
				smsVibrate(context);
			}
		}
	};

	// Make a new PhoneStateListener for call handling.
	private PhoneStateListener mPhoneListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber)  {
			switch (state) {
				// Call ended: silence the ringer again and let mVolumeChangedReceiver act on
				// changes again.
				case TelephonyManager.CALL_STATE_IDLE:
						setRingMode();
						callState = false;
					break;
				// Answered or outgoing call: silence the ringer. callState stays true, so ringer
				// changes during the call are left alone.
				case TelephonyManager.CALL_STATE_OFFHOOK:
						setRingMode();
						callState = true;
					break;
				// Rings only if calls are allowed and either the calls whitelist is off or the
				// caller is on it. Any other caller stays silent.
				case TelephonyManager.CALL_STATE_RINGING:
						if (checkAllowCalls(context)) {
							// We have call notifications enabled.
							// Are we just blocking this notification, or a certain list of numbers?
							if (checkCallsWhitelistEnabled(context)) {
								if (checkInCallsWhitelist(context, incomingNumber)) {
									// Put back what we want the user to hear.
									callState = true;
									// callState must already be true here so the ringer-mode
									// broadcast caused by this call is ignored by
									// mVolumeChangedReceiver.
									restoreRingModeCall();
								}
							} else {
								// Let the phone ring!
								callState = true;
								restoreRingModeCall();
							}
						}
					break;
				default:
					callState = false;
						if (mLOG) { Log.d("Bedside","Service: Unknown phone state: " + state); }
					break;
			}
		}
	};

	private void registerReceivers() {
		// These are our listeners, register them!
		// If the volume is changed, set it back to silent.
		registerReceiver(mVolumeChangedReceiver, new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION));
		// If we receive an SMS, inform the user.
		registerReceiver(mSMSReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
		// If incoming call, read caller ID.
		this.tManager.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 * Only valid after registerReceivers. unregisterReceiver throws IllegalArgumentException for a
	 * receiver that is not registered.
	 */
	private void unregisterReceivers() {
		unregisterReceiver(mVolumeChangedReceiver);
		unregisterReceiver(mSMSReceiver);
		this.tManager.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
	}

	/**
	 * Matches by suffix. substring(2) drops the first two characters, e.g. "+15551234567" becomes
	 * the pattern "%5551234567", which matches stored "5551234567" or "15551234567". Null or empty
	 * numbers return false.
	 */
	private boolean checkInCallsWhitelist(Context context, String number) {
		// Check to see if the number exists in the database
		// If so, return true
		// Otherwise, false
		boolean inWhitelist = false;

		// If number is empty or missing, punt.
		if (number != null && !number.equals("")) { 
			// Open the database before we call anything.
			try {
				// Opened per lookup and closed afterwards. The table is created on demand, so a
				// lookup before any entry exists returns false instead of failing.
				this.whitelistDB = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
				// Create the table if it doesn't exist.
				this.whitelistDB.execSQL("CREATE TABLE IF NOT EXISTS " + DB_CALLS_TABLE + " (Name VARCHAR, Phone VARCHAR)");
				// Does this already exist in the whitelist?
				Cursor c = this.whitelistDB.rawQuery("SELECT Name, Phone FROM " + DB_CALLS_TABLE + " WHERE Phone LIKE ?", new String[] { "%" + number.substring(2) });
				// Any matching entry means the number is whitelisted.
				if (c != null) {
					if (c.getCount() >=1) {
						inWhitelist = true;
					} else {
							if (mLOG) { Log.d("Bedside","Service: Number " + number + " was not found in the calls whitelist db."); }
					}
				}
				c.close();
				this.whitelistDB.close();
			} catch (SQLiteException e) {
				// On a database error inWhitelist stays false, so the call stays silent.
				if (mLOG) { Log.e("Bedside", "Service: DB error: " + e); }
			}
		}

		return inWhitelist;
	}

	private boolean checkInSMSWhitelist(Context context, String number) {
		// Check to see if the number exists in the database
		// If so, return true
		// Otherwise, false
		boolean inWhitelist = false;

		// If number is empty or missing, punt.
		if (number != null && !number.equals("")) { 
			// Open the database before we call anything.
			try {
				// Same per-lookup open and close as the calls whitelist, on the sms table.
				this.whitelistDB = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
				// Create the table if it doesn't exist.
				this.whitelistDB.execSQL("CREATE TABLE IF NOT EXISTS " + DB_SMS_TABLE + " (Name VARCHAR, Phone VARCHAR)");
				// Does this already exist in the whitelist?
				Cursor c = this.whitelistDB.rawQuery("SELECT Name, Phone FROM " + DB_SMS_TABLE + " WHERE Phone LIKE ?", new String[] { "%" + number.substring(2) });
				// Any matching entry means the number is whitelisted.
				if (c != null) {
					if (c.getCount() >=1) {
						inWhitelist = true;
					} else {
						if (mLOG) { Log.d("Bedside","Service: Number " + number + " was not found in the sms whitelist db."); }
					}
				}
				c.close();
				this.whitelistDB.close();
			} catch (SQLiteException e) {
				if (mLOG) {
					Log.e("Bedside", "Service: DB error: " + e);
				}
			}
		}

		return inWhitelist;
	}

	/**
	 * Pattern: wait 0 ms, vibrate 300, pause 100, vibrate 300, about 700 ms in total. An index of
	 * -1 means no repeat.
	 */
	private void smsVibrate(Context context) {
		if (this.checkVibrate(context)) {
			Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

			long[] pattern = {
				0,300,100,300
			};

			vibrator.vibrate(pattern, -1);
		}

	}

	/**
	 * An empty ringtone preference means no sound at all. Any failure to set up or play is logged,
	 * and the SMS is then silent.
	 */
	private void smsRing(Context context) {
		// Do not do anything if user is not set up to make sounds.
		if (!this.getRingtone(context).equals("")) {
			if (mp != null) mp.release();

			try {
				mp = new MediaPlayer();

				if (mLOG) { Log.d("Bedside","Service: setVolume: " + this.checkVolume(context)); }
				// setVolume sets left, right, so if mono duplicate.
				mp.setVolume(this.checkVolume(context), this.checkVolume(context));
				mp.setDataSource(context, Uri.parse(this.getRingtone(context)));
				// prepare() is synchronous and waits until the source is ready before start().
				mp.prepare();
				mp.start();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				if (mLOG) { Log.e("Bedside","Service: Error: " + e); }
			} catch (SecurityException e) {
				e.printStackTrace();
				if (mLOG) { Log.e("Bedside","Service: Error: " + e); }
			} catch (IllegalStateException e) {
				e.printStackTrace();
				if (mLOG) { Log.e("Bedside","Service: Error: " + e); }
			} catch (IOException e) {
				e.printStackTrace();
				if (mLOG) { Log.e("Bedside","Service: Error: " + e); }
			}
		}
	}


	private boolean checkOngoingNotifications() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		return prefs.getBoolean("prefs_notifications_statusbar_status", true);
	}
	private String checkNotificationType() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String prefsString = prefs.getString("prefs_notifications_statusbar", "disable"); 
		return prefsString;
	}

	private boolean checkAllowCalls (Context context) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("prefs_allowCalls", true);
	}
	private int checkCallsVolume (Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Ring stream volume index, used directly by restoreRingModeCall. The default is 6.
		int value = prefs.getInt("prefs_allowCalls_volume", 6);
		return value;
	}
	/**
	 * Returns AudioManager's VIBRATE_SETTING_ON or VIBRATE_SETTING_OFF, passed straight to
	 * setVibrateSetting.
	 */
	private int checkCallsVibrate (Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		int vibrate;
		if (prefs.getBoolean("prefs_allowCalls_vibrate", true)) {
			vibrate = AudioManager.VIBRATE_SETTING_ON;
		} else {
			vibrate = AudioManager.VIBRATE_SETTING_OFF;
		}
		return vibrate; 
	}
	private boolean checkCallsWhitelistEnabled (Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("prefs_allowCalls_enablewhitelists", false);
	}

	private boolean checkAllowSmsNotifications (Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("prefs_allowSmsNotifications", false);
	}
	private boolean checkVibrate (Context context) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("prefs_allowSmsNotifications_vibrate", true);
	}
	private float checkVolume (Context context) {
			// Stored as 0-100, scaled to 0.0-1.0
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		int value = prefs.getInt("prefs_allowSmsNotifications_volume", 30);
		// Divides by 100.0 so the division is not integer division, e.g. 45 gives 0.45 instead of
		// 0.
		float fvalue = (float) (value / 100.0);
		return fvalue;
	}

	// Get the URI of the ringtone to play.
	private String getRingtone (Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String prefsString = prefs.getString("prefs_allowSmsNotifications_ringtone", ""); 
		return prefsString;
	}
	private boolean checkWhitelistEnabled (Context context) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			return prefs.getBoolean("prefs_allowSmsNotifications_enablewhitelists", false);
	}
	private boolean useLogcat (Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("prefs_logging", false);
	}
}
