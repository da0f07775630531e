/*
 * Keeps the phone's ringer silent while the service runs, and lets only chosen calls and text
 * messages through, according to the user's preferences. onCreate saves the user's ringer mode,
 * volume and vibrate setting, switches the ringer to silent, and then registers a call-state
 * listener, an SMS receiver and a ringer-mode receiver. When an allowed call rings, the ringer is
 * set from the call preferences and callState is raised, which stops the ringer-mode receiver from
 * silencing it again until the phone goes idle. An allowed SMS plays the chosen tone and vibrates,
 * while the ringer itself stays silent. onDestroy unregisters everything first and then puts back
 * the saved ringer settings.
 */
package net.renbetia.bedsidepro2.services;

import android.app.Notification;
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
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.IOException;

import net.renbetia.bedsidepro2.Checker;
import net.renbetia.bedsidepro2.R;
import net.renbetia.bedsidepro2.bedside;

public class NotificationsService extends Service {

	// Global Variables
	private boolean mLOG 				= false;
	/**
	 * Application context, set in onCreate and used by the listeners and the preference readers
	 * below.
	 */
	Context context;
	/**
	 * The ringer mode, ring-stream volume and ringer vibrate setting the user had before the
	 * service started, read once by readRingerMode and put back by restoreRingMode.
	 */
	int currentRinger;
	int currentRingerVolume;
	int currentRingerVibrate;

	// Foreground service thingo
	private int SERVICE_ID 		= 6669754;

	// Audio Management
	private AudioManager audioMgr 		= null;

	// Phone Management
	private TelephonyManager tManager 	= null;

	//Database
	private final String DB_NAME = "bedsideWhitelists";
	/**
	 * Both whitelist tables share one database and one schema (Name, Phone), and each lookup
	 * creates its table if it is missing.
	 */
	private final String DB_CALLS_TABLE = "calls";
	private final String DB_SMS_TABLE = "sms";
	/**
	 * Opened and closed again by each whitelist lookup; onDestroy closes it only if it is still
	 * open.
	 */
	private SQLiteDatabase whitelistDB = null;
	
	// Call Checker
	private boolean callState = false;

	// The SMS tone's player; the next tone or onDestroy releases it.
	private MediaPlayer mp = null;

	/*
	 * 
	 * Creation, Destruction, and Management of the service
	 * 
	 */

	@Override
	public IBinder onBind(Intent intent) {
		// Intentionally not used.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Stored before anything else, because the logging, foreground and ringer steps below all
		// read preferences through it.
		context = getApplicationContext();
		
		mLOG = useLogcat(context);
		
		// Get the license State
		Checker mLicChecker = new Checker(context);
		mLicChecker.doLicenseCheck();

		// Foreground Service
		if(checkOngoingNotifications()) {
			if (mLOG) Log.d("Bedside", "Service: Starting Notifications Service");
			// The platform requires a non-zero id for startForeground, which SERVICE_ID supplies.
			mStartForeground();
		}

		// Get Managers
		audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Both managers must be set before readRingerMode and registerReceivers, which use them.
		tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		// Read and store the ringer mode
		readRingerMode();
		// The read has to come first: after the switch to silent, the saved values would only
		// record silent mode.
		setRingMode();

		// Register receivers
		registerReceivers();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering first matters because restoreRingMode changes the ringer mode. While
		// callState is false, mVolumeChangedReceiver would still be listening and would set the
		// ringer straight back to silent.
		unregisterReceivers();
		stopForeground(true);
		restoreRingMode();
		if (mLOG) Log.d("Bedside", "Service: Stopping Notifications Service");
		if (whitelistDB != null) { whitelistDB.close(); whitelistDB = null; }
		if (mp != null) { mp.release(); mp = null; }
	}

	/*
	 * Run in the foreground with a status bar notification
	 */
	private void mStartForeground() {
		PendingIntent sPendingIntent;
		CharSequence sAction;
		Notification notification = new Notification(R.drawable.icon, getString(R.string.notification_text), System.currentTimeMillis());
		// With the default type "disable", tapping the notification sends
		// TogglerReceiver.ACTION_STOP as a broadcast. Any other type opens the bedside activity.
		if (checkNotificationType().equals("disable")) {
			Intent sIntent = new Intent(context, TogglerReceiver.class);
			sIntent.setAction(TogglerReceiver.ACTION_STOP);
			sPendingIntent = PendingIntent.getBroadcast(context, 0, sIntent, 0);
			sAction = getText(R.string.notification_sry_off);
		} else {
			sPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, bedside.class), 0);
			sAction = getText(R.string.notification_sry_open);
		}
		notification.setLatestEventInfo(this, getString(R.string.notification_text), sAction, sPendingIntent);
		startForeground(SERVICE_ID, notification);
	}

	/*
	 * 
	 * Handle all the things having to do with the Ringer
	 * 
	 */

	// Read the Ringer's settings
	public void readRingerMode() {
		currentRinger = audioMgr.getRingerMode();
		currentRingerVolume = audioMgr.getStreamVolume(AudioManager.STREAM_RING);
		currentRingerVibrate = audioMgr.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
	}

	// Set the Ringer's Mode to non-intrustive
	private void setRingMode() {
		audioMgr.setRingerMode(AudioManager.RINGER_MODE_SILENT);
	}

	// Restore the ringer to it's prior settings
	private void restoreRingMode() {
		// If the saved mode was silent, the ringer is set to normal rather than silent, so the
		// phone can ring after the service stops. The saved volume and vibrate setting are applied
		// in both cases.
		if (currentRinger != AudioManager.RINGER_MODE_SILENT) {
			audioMgr.setRingerMode(currentRinger);
			audioMgr.setStreamVolume(AudioManager.STREAM_RING, currentRingerVolume, 0);
			audioMgr.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, currentRingerVibrate);
		} else {
			audioMgr.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			audioMgr.setStreamVolume(AudioManager.STREAM_RING, currentRingerVolume, 0);
			audioMgr.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, currentRingerVibrate);
		}
	}

	// Restore the ringer according to the call settings
	private void restoreRingModeCall() {
		// Only volume 0 with vibrate on gives vibrate mode. With the defaults (volume 6, vibrate
		// on) the ringer becomes normal at volume 6 with vibrate on.
		if (checkCallsVolume(context) == 0 && checkCallsVibrate(context) == AudioManager.VIBRATE_SETTING_ON) {
			audioMgr.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		} else {
			audioMgr.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		}
		// The mode chosen above is followed by the volume and vibrate setting from the call
		// preferences, for example volume 6 and VIBRATE_SETTING_ON with the defaults.
		audioMgr.setStreamVolume(AudioManager.STREAM_RING, checkCallsVolume(context), 0);
		audioMgr.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, checkCallsVibrate(context));
	}

	/*
	 * 
	 * Handle incoming messages and calls
	 * 
	 */

	// Register Broadcast Receivers and Handlers
	private void registerReceivers() {
		tManager.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		registerReceiver(mSMSReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
		// Watching ringer-mode changes lets the service undo any change made outside an allowed
		// call.
		registerReceiver(mVolumeChangedReceiver, new IntentFilter("android.media.RINGER_MODE_CHANGED"));
	}

	// UnRegister the same
	private void unregisterReceivers() {
		unregisterReceiver(mVolumeChangedReceiver);
		unregisterReceiver(mSMSReceiver);
		tManager.listen(mPhoneListener,PhoneStateListener.LISTEN_NONE);
	}

	// Handle incoming SMS messages
	private BroadcastReceiver mSMSReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mLOG) Log.i("Bedside", "Service: SMS received...");
			// SMS notifications are off unless the preference is set, since its default is false.
			if(checkAllowSmsNotifications(context)) {
				Bundle bundle = intent.getExtras();  
				if (bundle != null) {
					Object[] pdusObj = (Object[]) bundle.get("pdus");  
					SmsMessage[] messages = new SmsMessage[pdusObj.length];  
					for (int n = 0; n < pdusObj.length; n++) {
						messages[n] = SmsMessage.createFromPdu((byte[]) pdusObj[n]);
					}  
					// Only the first PDU's sender is checked; the other parts are decoded but not
					// used.
					String sender = messages[0].getDisplayOriginatingAddress();
					checkNumber(context, sender);
				}   
			}
		}

		// With the SMS whitelist disabled, every message rings and vibrates. With it enabled, only
		// senders found in the sms table do.
		private void checkNumber(Context context, String sender) {
			if(checkWhitelistEnabled(context)) {
				if(checkInSMSWhitelist(context, sender)) {
					smsRing(context);
					smsVibrate(context);
				}
			} else {
				smsRing(context);
				smsVibrate(context);
			}
		}
	};

	// Keep the ringer silent when its mode is changed outside of a call
	private BroadcastReceiver mVolumeChangedReceiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action = intent.getAction();

			// callState is true during an allowed ringing call or while off hook, so the ringer
			// levels set by restoreRingModeCall are left alone then.
			if ("android.media.RINGER_MODE_CHANGED".equals(action) &&  callState == false)
			{
				setRingMode();
			}
		}
	};

	// Handle incoming call states
	private PhoneStateListener mPhoneListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				// A call that is not allowed, or not on the whitelist, leaves callState false and
				// the ringer silent, so it rings silently.
				if(checkAllowCalls(context)){
					if(checkCallsWhitelistEnabled(context)) {
						if(checkInCallsWhitelist(context, incomingNumber)) {
							callState = true;
							restoreRingModeCall();
						}
					} else {
						callState = true;
						restoreRingModeCall();
					}
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				// Answering re-silences the ringer, but callState stays true so the ringer-mode
				// receiver does not act while the call is live.
				setRingMode();
				callState = true;
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				// Back to idle the ringer is silenced and callState cleared, so later ringer
				// changes made outside a call are undone again.
				setRingMode();
				callState = false;
				break;
			default:
				callState = false;
				if (mLOG) Log.d("Bedside", "Service: Unknown phone state: " + state);
			}
		}
	};

	/*
	 * 
	 * Little things to do...
	 * 
	 */

	// Check Calls Whitelist
	private boolean checkInCallsWhitelist(Context context, String incomingNumber) {
		boolean found = false;
		if (!(incomingNumber == null || incomingNumber.equals(""))){
			try {
				whitelistDB = context.openOrCreateDatabase(DB_NAME, context.MODE_PRIVATE, null);			
				whitelistDB.execSQL("CREATE TABLE IF NOT EXISTS " + DB_CALLS_TABLE + " (Name VARCHAR, Phone VARCHAR)");
				// The first two characters of the number are dropped and the rest is matched as a
				// suffix. For example, "+15551234" becomes the pattern "%5551234", which matches
				// any stored Phone ending in "5551234".
				Cursor c=whitelistDB.rawQuery("SELECT Name, Phone FROM " + DB_CALLS_TABLE + " WHERE Phone LIKE ?", new String[] { "%" + incomingNumber.substring(2) });
				if (c !=null)
				{
					if (c.getCount() >= 1) {
						found = true;
					}  else { 
						if (mLOG) Log.d("Bedside", "Service: Number " + incomingNumber + " was not found in the calls whitelist db.");
					}
				}
				// The cursor and database are closed after each lookup. If an SQLiteException is
				// thrown, the method returns false.
				c.close();
				whitelistDB.close();
			} catch (SQLiteException e) {
				if (mLOG) Log.e("Bedside", "Service: DB error: " + e);
			}
		}
		return found;
	}

	// Check SMS Whitelist
	private boolean checkInSMSWhitelist(Context context, String sender) {
		boolean found = false;
		if (!(sender == null || sender.equals(""))){
			try {
				whitelistDB = context.openOrCreateDatabase(DB_NAME, context.MODE_PRIVATE, null);			
				whitelistDB.execSQL("CREATE TABLE IF NOT EXISTS " + DB_SMS_TABLE + " (Name VARCHAR, Phone VARCHAR)");
				// Uses the same suffix match as the calls lookup, but against the sms table.
				Cursor c=whitelistDB.rawQuery("SELECT Name, Phone FROM " + DB_SMS_TABLE + " WHERE Phone LIKE ?", new String[] { "%" + sender.substring(2) });
				if (c !=null)
				{
					if (c.getCount() >= 1) {
						found = true;
					}  else { 
						if (mLOG) Log.d("Bedside", "Service: Number " + sender + " was not found in the sms whitelist db.");
					}
				}
				c.close();
				whitelistDB.close();
			} catch (SQLiteException e) {
				if (mLOG) Log.e("Bedside", "Service: DB error: " + e);
			}
		}
		return found;
	}

	// Buzz on SMS Notification if enabled
	private void smsVibrate(Context context) {
		if(checkVibrate(context)) {
			Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
			// The pattern waits 0 ms, vibrates 300 ms, pauses 100 ms and vibrates 300 ms; the
			// repeat index -1 plays it once.
			long[] pattern = {0, 300, 100, 300};
			vibrator.vibrate(pattern, -1);
		}
	}

	// Play SMS Notification sound if enabled
	private void smsRing(Context context)  {
		// An empty ringtone preference, which is the default, means no tone is played.
		if(!getRingtone(context).equals("")) {
			// The previous tone's player is released before a new one is created, so at most one
			// player is held at a time.
			if (mp != null) mp.release();
			try {
				mp = new MediaPlayer();
				if (mLOG) Log.d("Bedside", "Service: setVolume: " + checkVolume(context));
				// The stored 0–100 volume is turned into a 0.0–1.0 player gain by checkVolume.
				mp.setVolume(checkVolume(context), checkVolume(context));
				mp.setDataSource(context, Uri.parse(getRingtone(context)));
				// prepare runs synchronously on this thread before start. If any step fails, the
				// exception is logged and no tone plays.
				mp.prepare();
				mp.start();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				if (mLOG) Log.e("Bedside", "Service: Error: " + e);
			} catch (SecurityException e) {
				e.printStackTrace();
				if (mLOG) Log.e("Bedside", "Service: Error: " + e);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				if (mLOG) Log.e("Bedside", "Service: Error: " + e);
			} catch (IOException e) {
				e.printStackTrace();
				if (mLOG) Log.e("Bedside", "Service: Error: " + e);
			} 
		}
	}

	/*
	 * 
	 * Check Preferences from the PreferenceManager
	 * 
	 */

	private boolean checkOngoingNotifications() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// When the setting is missing, the default of true makes the service run in the
		// foreground.
		return new Boolean(prefs.getBoolean("prefs_notifications_statusbar_status", true));
	}

	private String checkNotificationType() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		return new String(prefs.getString("prefs_notifications_statusbar", "disable"));
	}

	private boolean checkAllowCalls(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return new Boolean(prefs.getBoolean("prefs_allowCalls", true));
	}

	private int checkCallsVolume(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return new Integer(prefs.getInt("prefs_allowCalls_volume", 6));
	}

	private int checkCallsVibrate(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		int vibrate = AudioManager.VIBRATE_SETTING_OFF;
		// The stored boolean is turned into an AudioManager vibrate setting, ON by default and OFF
		// when unchecked.
		if (new Boolean(prefs.getBoolean("prefs_allowCalls_vibrate", true))) vibrate = AudioManager.VIBRATE_SETTING_ON;
		return vibrate;
	}

	private boolean checkCallsWhitelistEnabled(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return new Boolean(prefs.getBoolean("prefs_allowCalls_enablewhitelists", false));
	}

	private boolean checkAllowSmsNotifications(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return new Boolean(prefs.getBoolean("prefs_allowSmsNotifications", false));
	}

	private boolean checkVibrate(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return new Boolean(prefs.getBoolean("prefs_allowSmsNotifications_vibrate", true));
	}

	private float checkVolume(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		int value = new Integer(prefs.getInt("prefs_allowSmsNotifications_volume", 30));
		// Percent becomes a fraction: the default 30 gives 30 / 100.0 = 0.3.
		double dvalue = value / 100.0;
		return new Float(dvalue);
	}

	private String getRingtone(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return new String(prefs.getString("prefs_allowSmsNotifications_ringtone", ""));
	}

	private boolean checkWhitelistEnabled(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return new Boolean(prefs.getBoolean("prefs_allowSmsNotifications_enablewhitelists", false));
	}

	private boolean useLogcat(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Read only once, in onCreate, so a change to this preference takes effect when the
		// service is next created.
		return new Boolean(prefs.getBoolean("prefs_logging", false));
	}
}
