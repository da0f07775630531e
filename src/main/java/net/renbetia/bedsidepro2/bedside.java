/*
 * Runs a full-screen night clock activity that shows the time, date, weekday, battery and next
 * alarm. It dims or brightens itself on a day/night schedule and can blank into a screensaver
 * after inactivity. onCreate gathers system services and records the starting auto-brightness
 * mode. onResume reapplies every preference, registers the broadcast receivers and the
 * accelerometer listener, and takes a wake lock or sets the keep-screen-on flag; onPause and
 * onStop undo these steps. Time-tick, battery, SMS, dock, power and bedside-mode broadcasts update
 * shared fields such as dimmed, screensaver, manualDim, bedsideMode and the battery values, and
 * nearly every path then redraws through toggleFullscreen and setColor. A Handler drives the
 * screensaver timeout and periodic weather queries, and the shortcut icons launch stored
 * activities or offer to pick new ones.
 */
package net.renbetia.bedsidepro2;

import static android.util.TypedValue.COMPLEX_UNIT_SP;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.renbetia.bedsidepro2.preferences.PreferencesTabHost;
import net.renbetia.bedsidepro2.preferences.ShortcutSms;
import net.renbetia.bedsidepro2.preferences.shortcutAlarm;
import net.renbetia.bedsidepro2.preferences.shortcutExtra;
import net.renbetia.bedsidepro2.preferences.shortcutMusic;
import net.renbetia.bedsidepro2.services.TogglerReceiver;

import guard.AppGuard;

/**
 * Activity that is also its own gesture listener and accelerometer listener. onTouchEvent hands
 * touches to gestureScanner, which calls back the gesture methods here, and registerReceivers
 * subscribes this object to sensor events. Most state lives in fields changed on the main thread
 * by receivers, the Handler and click listeners; the keyguard methods are synchronized because one
 * of them is also reached from a background thread.
 */
public class bedside extends Activity implements GestureDetector.OnGestureListener, SensorEventListener {
	
    /** tag used for logging */
    public static final String TAG = "Bedside";
	
    /** Bedside intents */
    public static String ACTION_SHUTDOWN = "net.renbetia.bedsidepro2.ShutdownBedside";
    /**
     * Extra key name that a shutdown intent can carry; mShutdownReceiver only compares the action
     * and never reads this extra.
     */
    public static String EXTRA_SHUTDOWN_REASON = "ShutdownReason";
    /**
     * Action strings placed on the explicit broadcasts that ledsHackStart and ledsHackStop send to
     * the companion toggler.
     */
    public static String LEDSHACK_ACTION_START = "StartService";
    public static String LEDSHACK_ACTION_STOP = "StopService";

	/**
	 * Non-null only between disableKeyguard and enableKeyguard; disableKeyguard checks it so only
	 * one lock is taken per cycle.
	 */
	private KeyguardManager.KeyguardLock mKeyguardLock;
	private KeyguardManager mKeyguardManager;
	/**
	 * Request code for the TTS data check; it is never assigned, so it holds the int default 0,
	 * and onActivityResult matches on that same value.
	 */
	private int TTS_DATA_CHECK_CODE;
	/**
	 * Latest speaking engine; each passed data check replaces it, and shutdownTTS shuts it down on
	 * pause.
	 */
	private TimeTextToSpeech newTts;
	
	/**
	 * Recreated on every onResume, then destroyed and nulled in onStop, so the two calls must stay
	 * paired.
	 */
	private Checker mLicChecker;
	
	private PowerManager pwManager;
	/**
	 * Only set on API 7 and below by getPartialWLOCK; ReleaseWLOCK frees it in onPause.
	 */
	private PowerManager.WakeLock wakeLock = null;
	/**
	 * Read in onStop so bedside mode keeps running while a call is ringing or in progress.
	 */
	private TelephonyManager tManager = null;
	
	/**
	 * Built in onCreate with this activity as listener; onTouchEvent forwards every touch to it.
	 */
	private GestureDetector gestureScanner;
	
	/**
	 * Bound from the layout by setExtraIcons and null until it runs, so setColor, showIcons and
	 * hideIcons must only run after it.
	 */
	ImageButton iconBedsideMode;
	ImageButton iconBrightness;
	ImageButton iconAlarm;
	ImageButton iconMusic;
	ImageButton iconExtra;
	ImageButton iconSms;
	
	/**
	 * Queried on a worker thread when mHandy handles QUERY_WEATHER_DATA_MSG.
	 */
	weather weather;
	
	/** Log to Logcat */
	boolean mLOG = false;
	
	/** true while the screen is dimmed */
	boolean dimmed = true;
	
	/** used for silence mode */
	boolean bedsideMode = false;
	
	/** prevents background algorithms returning to "dimmed",
	 * once the user has toggled it on/off
	 */
	boolean manualDim = false;
	
	/** show SMS icon only if received one */
	boolean pendingSms = false;
	
	/**
	 * Last level from the battery broadcast; 0 keeps the battery readout hidden in setColor until
	 * a real level arrives.
	 */
	int BatteryLevel = 0;
	/**
	 * -1 until the first battery broadcast; setColor compares it against the BatteryManager status
	 * codes.
	 */
	int BatteryStatus = -1;
	
	/**
	 * Manual, so nothing is restored until the real mode has been read.
	 */
	int startupBrightnessMode = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
	
	/**
	 * True while the screensaver blanks the display; updateTime, setColor, setAlarmStatus and
	 * setExtraIcons all check it to clear their output.
	 */
	private boolean screensaver = false;
	
	/**
	 * Message codes for mHandy; the schedulers remove any pending copy before sending, so each
	 * code is queued at most once.
	 */
	private final int QUERY_WEATHER_DATA_MSG = 0x1000;
	private final int UPDATE_WEATHER_DISPLAY_MSG = 0x1001;
	private final int SCREEN_SAVER_TIMEOUT_MSG = 0x2000;
	/**
	 * 60 * 60 * 1000 = 3,600,000 ms between weather queries.
	 */
	private final int QUERY_WEATHER_DELAY = 60*60*1000; // 1 time an Hour (60 Minutes  x  60 Seconds  x  1000 milliseconds)
	
	/**
	 * Preference key that popupChangelog uses to show the changelog once; a new key name makes the
	 * dialog appear again for every user.
	 */
	public static final String CHANGELOGPREFVERSION = "show_changelog_307";

	  private SensorManager sensorManager;
	  private Sensor sensor;
	  private List<Sensor> sensors;
	  /**
	   * Time of the last accepted accelerometer sample; events that come less than 100 ms after it
	   * are dropped.
	   */
	  private long lastUpdate = -1;
	  /**
	   * Axes of the previous accepted sample; they start at 0, so the first accepted sample
	   * measures its change against a zero sum.
	   */
	  private float last_x;
	  private float last_y;
	  private float last_z;
	  /**
	   * Time of the last interaction that onUserInteraction acted on; -1 means none yet, and the
	   * first call seeds it.
	   */
	  private long lastInteraction = -1;
	  /**
	   * Absolute change in the summed axes between the last two accepted samples, compared with
	   * the threshold preference.
	   */
	  private float currentForce;
	  private long currentTime = -1;

	  private float current_x, current_y, current_z;

	  int currentRinger;
	  int currentNotificationPulse;
	  
	   /**
	    * Indexes into SensorEvent.values for the x, y and z axes.
	    */
	   private final int DATA_X = SensorManager.DATA_X;
	   private final int DATA_Y = SensorManager.DATA_Y;
	   private final int DATA_Z = SensorManager.DATA_Z;
	   
	   /**
	    * Root layout; it receives the background, the keep-screen-on flag and light-out mode.
	    */
	   RelativeLayout frame;

	   /**
	    * Platform API level parsed from Build.VERSION.SDK; it gates receivers, wake locks,
	    * brightness mode, keyguard handling and light-out mode.
	    */
	   int sdkVersion;

	   /**
	    * Both are rebuilt and tinted on every setColor; setAlarmStatus draws iconAlarmStatus
	    * beside the alarm text.
	    */
	   Drawable iconAlarmStatus;
	   Drawable iconCharging;

   /** Called when the activity is first created. */
   @Override
	public void onCreate(Bundle savedInstanceState) {
	   // AppGuard is given a Context; an Activity is always a Context, so the first branch is the
	   // one that runs.
	   if (this instanceof Context)
			AppGuard.initFirstRun((Context)this);
		else if (this instanceof Activity)
        	AppGuard.initFirstRun(this.getBaseContext());
     super.onCreate(savedInstanceState);
     
          // The layout must be set before any findViewById, including the frame lookup below.
          setContentView(R.layout.main);
          
          sdkVersion = Integer.parseInt(Build.VERSION.SDK);
          tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
          // Passes this activity as the listener, so the gesture methods below receive the touches
          // that onTouchEvent forwards.
          gestureScanner = new GestureDetector(this);
          mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
          pwManager = (PowerManager) getSystemService(POWER_SERVICE);
          frame = (RelativeLayout) findViewById(R.id.FrameLayout);
          
  	    sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE); 
  	    // Takes the first accelerometer reported; sensor stays null on devices without one.
  	    sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER); 
  	    if (sensors.size() > 0) 
  	      sensor = sensors.get(0); 
  	    // Seeds the sampling clock, so any sensor event within the first 100 ms is dropped.
  	    lastUpdate = System.currentTimeMillis();
  	    
  	    /* Save the auto brightness setting for later */
  	    saveAutoBrightnessSetting();
          
	}

	@Override
	public void onResume() {
		super.onResume();
		// Get log state
        mLOG = useLogcat();
        // Get the orientation from the preferences
        setRequestedOrientation(getOrientationPreference());
        // Bedside mode state comes from the serviceRunning preference, not from memory, so a
        // change made while paused shows up here.
        bedsideMode = getServiceState();
        
        // A fresh checker on each resume; onStop destroys it.
        mLicChecker = new Checker(this);
		mLicChecker.doLicenseCheck();
        // false applies the normal background; only startScreensaver passes true.
        setBackground(false);
    	setFont();
    	setFontSize();
    	// Must run before updateTime and toggleFullscreen below, because setColor, which both
    	// reach, uses the icon fields this binds.
    	setExtraIcons();
    	// Clears the SMS flag on every resume, so the icon only reports messages that arrive while
    	// the clock is showing.
    	pendingSms = false;
    	hideSMSicon();
        // Sends the start broadcast only when prefs_notif_silent is on.
        startSilentService();
		// Display the current time
		updateTime();
		// Turn on the LEDS HACK
        if (checkLEDsHack())
        	ledsHackStart();
        /* Disable the keyguard if enabled in the settings; onStop re-enables it, so this runs
         * each time the clock shows. */
        if (checkAutoUnlock(this)) {
        	disableKeyguard();
        }
        // First run of Toggle Fullscreen to make sure screen starts in Fullscreen
        if (dimmed == true) {
        	// Restores the dim or bright state kept in dimmed across pauses; dimmed starts true,
        	// so the first resume opens the clock dimmed.
        	toggleFullscreen(true);
        } else {
        	toggleFullscreen(false);
        }
        // The timer is armed only when both the screensaver and keep-screen-on preferences are on;
        // onUserInteraction, stopScreensaver and the brightness long-press check the same pair.
        if (checkScreensaver() && checkKeepScreenOn()) {
        	scheduleScreenSaver();
        }
        
        // Receivers are registered on every resume and removed in onStop; the battery broadcast is
        // sticky, so the current level arrives right after this call.
        registerReceivers();
        
        //set wakelock on older systems to prevent phone from sleeping
        if (sdkVersion <= 7) {
        	// On API 7 and below a wake lock keeps the device awake, and onPause releases it.
        	getPartialWLOCK();
        } else {
        	// Later versions use the view's keep-screen-on flag instead, which needs no release.
        	setKeepScreenOn();
        } 
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		// The TTS engine is shut down on every pause, so speech does not carry on behind another
		// app.
		shutdownTTS();
		ReleaseWLOCK();
		// Gives auto-brightness back to the system while the clock is not in front;
		// toggleFullscreen(true) turns it off again.
		reenableAutoBrightness();
		// Drops a pending screensaver timeout so it cannot fire while paused; onResume arms it
		// again.
		mHandy.removeMessages(SCREEN_SAVER_TIMEOUT_MSG);
	}

	@Override
	public void onStop() {
		super.onStop();
		
        // Must match the registrations made in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceivers();
	
		if (mLicChecker != null) {
				mLicChecker.destroy();
				mLicChecker = null;
		}
        if (checkLEDsHack())
        	ledsHackStop();
	
	    /* Re-enable the keyguard if it was disabled */
        if (sdkVersion <= 7) {
        	// On API 7 and below the keyguard is re-enabled from a background thread after a 500
        	// ms delay.
        	enableKeyguard_legacy();
        	} else {
        	enableKeyguard();
        	}
        
		// Bedside mode stays on while a call is ringing or active, so leaving the clock for a call
		// does not end it; otherwise stopSilentService sends the stop if prefs_notif_silent is on.
		if (tManager.getCallState() != TelephonyManager.CALL_STATE_RINGING && tManager.getCallState() != TelephonyManager.CALL_STATE_OFFHOOK) {
				if (mLOG) {
					Log.d(TAG,"Stopping Bedside Mode service from night clock, phone is NOT ringing or off hook");
				}
				stopSilentService();
		}
	}
  
	/**
	 * Closes the clock and force-stops bedside mode when the dock reports undocked, but ignores
	 * the sticky dock broadcast that is replayed at registration.
	 */
	private BroadcastReceiver mUndockedReceiver = new BroadcastReceiver() {
	        // Looked up again on every broadcast; it stays null when the platform lacks the
	        // method, and then the whole check is skipped.
	        private Method isInitialStickyBroadcastMethod;
	 
	        @Override
	        public void onReceive(Context context, Intent intent) {
	                try {
	                        isInitialStickyBroadcastMethod = BroadcastReceiver.class.getMethod("isInitialStickyBroadcast");
	                } catch (NoSuchMethodException e) {
	                        if (mLOG) {
	                        	Log.e(TAG, "NoSuchMethodException: "+e);
	                        }
	                }
	                if(isInitialStickyBroadcastMethod != null) {
	                        try {
	                                // isInitialStickyBroadcast is looked up and called
	                                // reflectively. If the lookup fails, the field stays null and
	                                // dock events are ignored.
	                                Object result = isInitialStickyBroadcastMethod.invoke(this);
	                                // false means a live broadcast rather than a replay of the
	                                // last sticky dock state at registerReceiver; without this
	                                // check the clock would close on every resume while undocked.
	                                if(result.equals(false)) {
	                                        // A missing extra reads as 0, which equals
	                                        // EXTRA_DOCK_STATE_UNDOCKED. forceStopSilentService
	                                        // sends the stop whatever prefs_notif_silent says.
	                                        if(intent.getExtras().getInt(Intent.EXTRA_DOCK_STATE, 0) == Intent.EXTRA_DOCK_STATE_UNDOCKED) {
	                                        	forceStopSilentService();
	                                    		finish();
	                                        }
	                                }
	                        } catch (InvocationTargetException ite) {
	                        	if (mLOG) {
	                                Log.e(TAG, "in InvocationTargetException...");
	                            }
	                                // Unwraps the reflected call's cause. An IOException is only
	                                // logged, runtime exceptions and errors are rethrown as they
	                                // are, and any other cause is wrapped in RuntimeException;
	                                // these leave onReceive, because the RuntimeException clause
	                                // below only covers the try block.
	                                Throwable cause = ite.getCause();
	                                if(cause instanceof IOException)
	                                        try {
	                            				throw (IOException) cause;
	                            			} catch (IOException e) {
	                            				// Logged even when mLOG is off.
	                            				Log.e(TAG, "IOException: "+e);
	                            			}
	                                else if(cause instanceof RuntimeException)
	                                        throw (RuntimeException) cause;
	                                else if(cause instanceof Error)
	                                        throw (Error) cause;
	                                else
	                                        throw new RuntimeException(ite);
	                        } catch (IllegalAccessException ie) {
	                        	if (mLOG) {
	                        		Log.e(TAG, "IllegalAccessException "+ie);
	                        	}
	                        } catch (IllegalArgumentException iae) {
	                        	
	                        	if (mLOG) {
	                        		Log.e(TAG, "IllegalArgumentException: "+iae);
	                        	}
	                        } catch (RuntimeException re) {
	                        	if (mLOG) {
	                        		Log.e(TAG, "RuntimeException: "+re);
	                        	}
	                        }
	                }
	        }
	};

    /**
     * Finishes the clock when any component broadcasts ACTION_SHUTDOWN.
     */
    private BroadcastReceiver mShutdownReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive (Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_SHUTDOWN)) {
                finish();
            }
        }
    };
    
    /**
     * On power disconnect, closes the clock and force-stops bedside mode only when
     * prefs_power_autoclose is on (default true); it is registered only on API 4 and above.
     */
    private BroadcastReceiver mPowerDisconnectedReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
        	if (checkAutoclose()) {
            	forceStopSilentService();
            	finish(); 
        	}
        }
    };
    
    /**
     * The system sends TIME_TICK once a minute; through updateTime this redraws the labels and
     * re-runs scheduledStyle.
     */
    private BroadcastReceiver mTimeTickReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
                
            updateTime();
        }
    };
    
    /**
     * Re-reads bedsideMode from the serviceRunning preference after the toggler reports a change,
     * then redraws the mode icon through setColor.
     */
    private BroadcastReceiver mBedsideModeChangedReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
                if (mLOG) {
                        Log.d(TAG,"BedsideModeChangedReceiver!");
                }
                bedsideMode = getServiceState();
            	setColor(dimmed);
        }
    };
    
/**
 * Stores the raw level and status extras, then redraws; setColor shows the level extra directly as
 * the percentage.
 */
private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
    public void onReceive(Context context, Intent intent) {

    	int level = intent.getIntExtra("level", 0);
        int status = intent.getIntExtra("status", -1);
        BatteryLevel = level;
        BatteryStatus = status;
        setColor(dimmed);
    }
};
    
	
// Add event receivers here
        private void registerReceivers() {
        	// Dock events are registered only on API 5 and above, and power-disconnect only on API
        	// 4 and above; unregisterReceivers repeats the same checks so both sides stay in step.
        	if (sdkVersion >= 5) {
        		registerReceiver(mUndockedReceiver, new IntentFilter("android.intent.action.DOCK_EVENT"));
        	}
        	if (sdkVersion >= 4) {
        		registerReceiver(mPowerDisconnectedReceiver, new IntentFilter("android.intent.action.ACTION_POWER_DISCONNECTED"));
        	}
        	registerReceiver(mShutdownReceiver, new IntentFilter(ACTION_SHUTDOWN));
        	registerReceiver(mSMSReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
        	// SENSOR_DELAY_GAME delivers events often; onSensorChanged cuts them down to one every
        	// 100 ms.
        	sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        	registerReceiver(mTimeTickReceiver, new IntentFilter("android.intent.action.TIME_TICK"));
        	registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        	registerReceiver(mBedsideModeChangedReceiver, new IntentFilter(TogglerReceiver.ACTION_STATE_CHANGED));
}

private void unregisterReceivers() {
	if (sdkVersion >= 5) {
		unregisterReceiver(mUndockedReceiver);
	}
	if (sdkVersion >= 4) {
    	unregisterReceiver(mPowerDisconnectedReceiver);
	}
	unregisterReceiver(mShutdownReceiver);
	unregisterReceiver(mSMSReceiver);
	sensorManager.unregisterListener(this);
	unregisterReceiver(mTimeTickReceiver);
	unregisterReceiver(mBatInfoReceiver);
	unregisterReceiver(mBedsideModeChangedReceiver);
}
	
    /**
     * Re-enable the keyguard
     */ 
    private synchronized void enableKeyguard() {
        // Re-enabling drops the lock, so the next disableKeyguard creates a new one; synchronized
        // because enableKeyguard_legacy calls this from another thread.
        if (mKeyguardLock != null) {
            mKeyguardLock.reenableKeyguard();
            mKeyguardLock = null;
        }
    }
    
    private synchronized void disableKeyguard() {
        // Only one lock is created and disabled; repeated resumes while it is held do nothing.
        if (mKeyguardLock == null) {
            mKeyguardLock = mKeyguardManager.newKeyguardLock("Bedside");
            mKeyguardLock.disableKeyguard();
        }
    }

	private void enableKeyguard_legacy() {

		// The thread sleeps 500 ms before re-enabling the keyguard; anything it throws is
		// swallowed and only logged when mLOG is on.
		Thread initThread = new Thread(new Runnable() {
		    public void run() {
		    	try {
		    		Thread.sleep(500L);
		    		enableKeyguard();
		      } catch (Throwable t) {
		    	  if (mLOG) {
		    		  Log.e(TAG, "Catched! " + t);
		    	  }
		      }
		    }
		  });
		  initThread.start();
	}
    /**
     * Sets the color of the background 
     */
    public void setBackground(boolean screensaver) {
    	// The tint view darkens the whole window; toggleFullscreen sets its alpha.
    	View tintView = findViewById(R.id.window_tint);
    	// Set the background
    	if (screensaver) {
    		tintView.setVisibility(View.INVISIBLE); // hide window tint to make screensaver truly black
    		frame.setBackgroundColor(Color.BLACK);
    	} else {
	    	// Order of choice is custom gradient, then wallpaper with tint, then plain black. The
	    	// gradient runs from the first color at the top to the second at the bottom, by
	    	// default rgb(27, 27, 73) over black.
	    	if (checkBackground() == true) {
	    		int bg_color = Color.rgb(loadBgColor_red(), loadBgColor_green(), loadBgColor_blue());
	    		int bg_color2 = Color.rgb(loadBgColor2_red(), loadBgColor2_green(), loadBgColor2_blue());
	    		int[] color = { bg_color, bg_color2 };
	    		GradientDrawable bckgrndGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, color);
	    		bckgrndGradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
	    		bckgrndGradient.setDither(true);
	    		frame.setBackgroundDrawable(bckgrndGradient);
	    		tintView.setVisibility(View.INVISIBLE);
	    	} else if (checkUseWallpaper() == true) {
	    		// A transparent frame lets whatever is behind it show through, darkened by the
	    		// visible tint.
	    		tintView.setVisibility(View.VISIBLE);
	    		frame.setBackgroundColor(Color.TRANSPARENT);
	    	} else {
	    		tintView.setVisibility(View.INVISIBLE);
	    		frame.setBackgroundColor(Color.BLACK);
	    	}
	    	
    	}
    }
    
    private void setKeepScreenOn() {
    	// Recomputed from the preference on every resume, so false clears a flag set on an earlier
    	// resume.
    	if (checkKeepScreenOn() == true) {
        	frame.setKeepScreenOn(true);
        } else {
        	frame.setKeepScreenOn(false);
        }
    }
    
    private void getPartialWLOCK() {
        if (checkKeepScreenOn() == true) {
                // SCREEN_DIM_WAKE_LOCK keeps the screen on when keep-screen-on is set; otherwise
                // PARTIAL_WAKE_LOCK keeps only the CPU running and lets the screen turn off.
                if (pwManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "Bedside") != null) {
                        if (mLOG) {
                        	Log.d(TAG,"Getting wakelock");
                        }
                        wakeLock = pwManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "Bedside");
                        wakeLock.acquire();
                } 
        } else {
                if (pwManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Bedside") != null) {
                       if (mLOG) {
                        	Log.d(TAG,"Getting wakelock");
                        }
                        wakeLock = pwManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Bedside");
                        wakeLock.acquire();
                } 
        }
       
    }
    private void ReleaseWLOCK() {
        // isHeld guards against a second release across pause cycles, which would throw for an
        // under-locked wake lock.
        if ( wakeLock != null && wakeLock.isHeld() ) {
                 if (mLOG) {
                	 Log.d(TAG,"Releasing wakelock");
                 }
                 wakeLock.release();
          }
    }

    private void setAlarmStatus() {
    	TextView nextAlarmView = (TextView)findViewById(R.id.next_alarm);
    	String alarmTime = getAlarmTime();
    	// Shows the alarm only when both alarm preferences are on, a next alarm exists and the
    	// screensaver is off; otherwise the icon and text are cleared. iconAlarmStatus comes from
    	// setColor, which calls this at its end.
    	if (checkNextAlarmStatusPreference() && checkAlarmStatus() && alarmTime != null && screensaver != true) {
    		nextAlarmView.setCompoundDrawablesWithIntrinsicBounds(iconAlarmStatus, null, null, null);
    		nextAlarmView.setText(alarmTime);
    		} else {
    			nextAlarmView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    			nextAlarmView.setText("");
    			}
    }
    
/**
* Gets the next alarm from the system settings.
* @return a formatted string containing the next alarm or null if there isn't one set.
*/

    private String getAlarmTime() {
    	
    	String nextAlarm;
		// Reads NEXT_ALARM_FORMATTED; null and the empty string both mean no alarm and return
		// null.
		String systemAlarmString = android.provider.Settings.System.getString(
                getContentResolver(), android.provider.Settings.System.NEXT_ALARM_FORMATTED);
		if (mLOG) {
			Log.d(TAG,"Next Alarm String: "+systemAlarmString);
		}
		if (systemAlarmString == null) {
			if (mLOG) {
				Log.d(TAG,"alarm time is null");
			}
			nextAlarm = null;
		} else if (systemAlarmString.equals("")) {
			if (mLOG) {
				Log.d(TAG,"alarm time is blank string");
			}
			nextAlarm = null;
		} else if (systemAlarmString.contains(":")) {
			if (mLOG) {
				Log.d(TAG,"systemAlarmString is in the right format");
			}
			// Any value containing a colon is taken as already formatted and shown unchanged.
			nextAlarm = systemAlarmString;
		} else { // format is not right, is it millis?
			try {
				if (mLOG) {
					Log.d(TAG,"systemAlarmString is in millis");
				}
				// Otherwise the value is tried as epoch milliseconds and formatted as short
				// weekday, 12-hour time and AM/PM marker in the default locale; a value that is
				// not a number returns null, which hides the alarm.
				long AlarmTime = Long.parseLong(systemAlarmString);
				String format = "EEE h:mm a";
		    	Date today = new Date(AlarmTime);
		    	SimpleDateFormat formatter = new SimpleDateFormat(format);
		    	nextAlarm = formatter.format(today);
			} catch (NumberFormatException nfe) {
				if (mLOG) {
					Log.e(TAG,"Alarm status not supported for this device");
				}
				nextAlarm =null;
			}
		}
    		
		return nextAlarm;
    }
    
    private void updateWeatherDisplay() {
    	// weather display is not implemented
    }
    
    private void scheduleWeatherQueryDelayed() {
    	// Removing first keeps at most one query pending; it fires after QUERY_WEATHER_DELAY, one
    	// hour.
    	mHandy.removeMessages(QUERY_WEATHER_DATA_MSG);
    	mHandy.sendMessageDelayed(Message.obtain(mHandy, QUERY_WEATHER_DATA_MSG), QUERY_WEATHER_DELAY);
    }
    
    private void scheduleScreenSaver() {
		// Converts preference minutes to milliseconds: the default "1" gives 1000 * 60 * 1 =
		// 60,000 ms. Any earlier timeout is cancelled, so the countdown restarts from now.
		final long timeout = 1000*60*checkScreensaverTimeout();
		mHandy.removeMessages(SCREEN_SAVER_TIMEOUT_MSG);
    	mHandy.sendMessageDelayed(Message.obtain(mHandy, SCREEN_SAVER_TIMEOUT_MSG), timeout);
    }
    
    /**
     * The framework calls this on touches, and onSensorChanged calls it on motion. Interactions
     * are acted on at most once every 2000 ms: the first call only seeds lastInteraction, and
     * calls within two seconds of the last handled one do nothing.
     */
    public void onUserInteraction() {
    	long currentInteractionTime = System.currentTimeMillis();
    	if(lastInteraction == -1) {
    		lastInteraction = currentInteractionTime;
    	}
    	if (currentInteractionTime - lastInteraction > 2000) { 
    		// A running screensaver is stopped; otherwise the timeout is pushed back, so activity
    		// keeps restarting the countdown.
    		if (checkScreensaver() && screensaver) {
    			stopScreensaver();
    		} else if (screensaver == false && checkScreensaver() && checkKeepScreenOn()) {
    			scheduleScreenSaver();
    		}
    		// Updated only when an interaction is handled, so steady motion still counts once
    		// every two seconds.
    		lastInteraction = currentInteractionTime;
    	}
    }
    
    /**
     * Created on the main thread, so messages are handled there. Only the weather query moves to a
     * new thread, and only a successful update schedules the next hourly query.
     */
    private final Handler mHandy = new Handler() {
        public void handleMessage(final Message m) {
        	if (m.what == SCREEN_SAVER_TIMEOUT_MSG) {
        		startScreensaver();
            } else if (m.what == QUERY_WEATHER_DATA_MSG) {
            	new Thread() {
            		public void run() {
            	        // Update the weather info
            	        if (weather.updateWeather()) {
            	            // Runs on the worker thread; a failed update leaves no further query
            	            // scheduled.
            	            updateWeatherDisplay();
            	            scheduleWeatherQueryDelayed();
            	        }
            		}
            	}.start();
            } else if (m.what == UPDATE_WEATHER_DISPLAY_MSG) {
            	    updateWeatherDisplay();
            }
        }
    };
    
    private void startScreensaver() {
    	// The flag is set first because each redraw below checks it: icons hide, time, date,
    	// battery and alarm clear, and the background turns black. manualDim stops scheduledStyle
    	// from undoing the dim until stopScreensaver clears it. A second call while already
    	// running does nothing.
    	if (screensaver == false) {
    		screensaver = true;
			setExtraIcons();
			hideSMSicon();
			updateTime();
			setColor(dimmed);
			setAlarmStatus();
			setBackground(true);
    		manualDim = true;
    		toggleFullscreen(true);
    	}
    }
    
    private void stopScreensaver() { 
    	// Re-arms the timeout so later inactivity blanks the screen again; the flag must be
    	// cleared before the redraw calls below, or they would keep blanking.
    	if (checkScreensaver() && checkKeepScreenOn()) {
        	scheduleScreenSaver();
        }
  		screensaver = false;
  		setExtraIcons();
		// Shows the SMS icon only if a message arrived since the last resume and prefs_sms_icon_pop is on.
		showSMSicon();
		updateTime();
		setColor(dimmed);
		setAlarmStatus();
		manualDim = false;
		setBackground(false);
		// Reapplies the day/night brightness now that manualDim is cleared, instead of keeping the
		// screensaver's dim.
		scheduledStyle();
    }

	@Override
	public void onAccuracyChanged(Sensor s, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) { 
	        if (event.values.length >= 3) {
			     currentTime = System.currentTimeMillis(); 
			      // Samples are taken at most once every 100 ms; events in between are ignored and
			      // do not move last_x, last_y or last_z.
			      if ((currentTime - lastUpdate) > 100) {
					    lastUpdate = currentTime;
					    current_x = event.values[DATA_X];
					    current_y = event.values[DATA_Y];
					    current_z = event.values[DATA_Z];
					    
					    // change of the summed acceleration since the last sample
					    currentForce = Math.abs(current_x+current_y+current_z - (last_x+last_y+last_z));
					    last_x = current_x;
					    last_y = current_y;
					    last_z = current_z;

	                    // Moving from (0, 0, 9.8) to (0.3, 0.1, 9.8) gives |10.2 - 9.8| = 0.4,
	                    // above the default threshold of 0.3. It counts as interaction only when
	                    // the screensaver, its accelerometer option and keep-screen-on are all
	                    // enabled.
	                    if (currentForce > checkScreensaverAccelerometerThreshold() && checkScreensaver() && checkScreensaverAccelerometer() && checkKeepScreenOn()) {
	                        onUserInteraction();
	                    }
			      }
	        }
		}
	}
    
    
/**
 * Binds the six icon buttons and sets their listeners each time it runs, replacing earlier
 * listeners; it runs on resume and on screensaver start and stop.
 */
public void setExtraIcons() {
		
		iconBedsideMode = (ImageButton) findViewById(R.id.bedside_toggle);
		iconBedsideMode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Flips the local flag for instant feedback and broadcasts start or stop to
				// TogglerReceiver; mBedsideModeChangedReceiver later reloads the stored state.
				if (bedsideMode) {
				        	bedsideMode = false;
				            Intent sIntent = new Intent(getBaseContext(), TogglerReceiver.class);
							sIntent.setAction(TogglerReceiver.ACTION_STOP);
							sendBroadcast(sIntent);
				        	Toast.makeText(getBaseContext(), getString(R.string.toast_bedside_mode_deactivated), Toast.LENGTH_SHORT).show();
				        } else {
				            bedsideMode = true;
				            Intent sIntent = new Intent(getBaseContext(), TogglerReceiver.class);
							sIntent.setAction(TogglerReceiver.ACTION_START);
							sendBroadcast(sIntent);
				            Toast.makeText(getBaseContext(), getString(R.string.toast_bedside_mode_activated), Toast.LENGTH_SHORT).show();
				        }
			}
		});
		iconBrightness = (ImageButton) findViewById(R.id.iconBrightness);
		iconBrightness.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A tap acts according to the lightbulb shortcut preference; a long press starts
				// the screensaver at once when it and keep-screen-on are enabled.
				startIconActivity(1);
				}
			});
		iconBrightness.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (checkScreensaver() && checkKeepScreenOn()) {
					startScreensaver();
				}
				return true;
				}
			});
		iconAlarm = (ImageButton) findViewById(R.id.iconAlarm);
		iconAlarm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startIconActivity(2);
				}
			});
		iconAlarm.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Long-pressing the alarm, music, extra or SMS icon asks whether to pick a new
				// target activity.
				shortcutChange("alarm");
				return true;
				}
			});
		iconMusic = (ImageButton) findViewById(R.id.iconMusic);
		iconMusic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startIconActivity(3);
				}
			});
		iconMusic.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				shortcutChange("music");
				return true;
				}
			});
		iconExtra = (ImageButton) findViewById(R.id.iconExtra);
		iconExtra.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startIconActivity(4);
				}
			});
		iconExtra.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				shortcutChange("extra");
				return true;
				}
			});
		iconSms = (ImageButton) findViewById(R.id.iconSms);
		iconSms.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startSmsActivity();
				}
			});
		iconSms.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				shortcutChange("sms");
				return true;
				}
			});
		// Only five icons follow this switch; the SMS icon is shown and hidden on its own through
		// pendingSms.
		if (checkIconsPreferences() == true && screensaver == false) {
			showIcons();
		} else {
			hideIcons();
		}

}
     

/**
 * Leaves newTts pointing at the shut-down engine until the next successful data check replaces it.
 */
public void shutdownTTS() {
    	if (newTts != null)
    		newTts.shutdown();
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Result of the ACTION_CHECK_TTS_DATA request sent by onLongPress. Any result other than
    // CHECK_VOICE_DATA_PASS offers the install dialog.
    if (requestCode == TTS_DATA_CHECK_CODE) {
        if (resultCode != TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
            // missing data, install it
            showInstallTTSAlert();
        }
        else {
            // data exists, so we instantiate the TTS engine
            shutdownTTS();
            newTts = new TimeTextToSpeech(this);
            // Each successful check builds a new engine after shutting the earlier one down;
            // onPause shuts down the latest one.
            newTts.speakTime();
        }

    }
}
/**
 * Leaves iconSms alone; showSMSicon and hideSMSicon control it.
 */
public void showIcons() {
	iconBedsideMode.setVisibility(View.VISIBLE);
	iconBrightness.setVisibility(View.VISIBLE);
	iconAlarm.setVisibility(View.VISIBLE);
	iconMusic.setVisibility(View.VISIBLE);
	iconExtra.setVisibility(View.VISIBLE);
}

public void hideIcons() {
	iconBedsideMode.setVisibility(View.INVISIBLE);
	iconBrightness.setVisibility(View.INVISIBLE);
	iconAlarm.setVisibility(View.INVISIBLE);
	iconMusic.setVisibility(View.INVISIBLE);
	iconExtra.setVisibility(View.INVISIBLE);
}

private void showSMSicon() {
	// Needs both a message since the last resume and the prefs_sms_icon_pop preference; this
	// method never hides the icon.
	if (pendingSms == true && checkSmsIcon()) {
		iconSms.setVisibility(View.VISIBLE);
	}
}

private void hideSMSicon() {
	iconSms.setVisibility(View.INVISIBLE);
	}

/**
 * Marks a pending SMS on every SMS_RECEIVED broadcast; while the screensaver runs, the icon waits
 * until stopScreensaver calls showSMSicon.
 */
private BroadcastReceiver mSMSReceiver = new BroadcastReceiver() {
    public void onReceive(Context context, Intent intent) {
    	pendingSms = true;
    	// showSMSicon checks prefs_sms_icon_pop.
    	if (screensaver == false) {
    		showSMSicon();
    	}
    }
};
     /**
      * Launches the stored SMS app with a launcher MAIN intent and an explicit package and class;
      * if no such activity exists, it offers the shortcut picker instead.
      */
     private void startSmsActivity() {
			try {
				Intent smsActivity = new Intent();
				smsActivity.setAction("android.intent.action.MAIN");
				smsActivity.addCategory("android.intent.category.LAUNCHER");
				smsActivity.setClassName(getSmsActivityPackage(), getSmsActivityClass());
				startActivity(smsActivity);
				
			} catch (ActivityNotFoundException e1) {
            	if (mLOG) {
            		Log.e(TAG,"SMS Activity not found");
            	}
            	shortcutSetNew("sms");
            }
    }
    
    /**
     * Maps icon numbers 1 to 4 to lightbulb, alarm, music and extra; any other value shows an
     * error toast.
     */
    public void startIconActivity(int type) {
    	
    	switch (type) {
    	// this is the lightbulb icon
    	case 1:
    		// With the flashlight setting, API 8 and above get FlashlightRear and older versions
    		// get flashlight. Otherwise the tap switches between dim and bright and sets
    		// manualDim, so scheduledStyle leaves the choice alone until the next morning or
    		// evening boundary minute.
    		if (getShortcutLightbulb().equals("flashlight")) {
    			if (sdkVersion >= 8) {
					startActivity(new Intent(this, FlashlightRear.class));
				} else {
					startActivity(new Intent(this, flashlight.class));
				}
			} else {
				manualDim = true;
      			if (dimmed == true) {
      				toggleFullscreen(false);
      			} else {
      				toggleFullscreen(true);
      			}
			}
	    	break;
    	// this is the alarm icon
    	case 2:
    		try {
    			String activityClass;
	    		// A stored DeskClock class is replaced by the AlarmClock class in the same
	    		// package.
	    		if (getAlarmActivityClass().equals("com.android.deskclock.DeskClock")) {
	    			 activityClass = "com.android.deskclock.AlarmClock";
	    		} else {
	    			 activityClass = getAlarmActivityClass();
	    		}
				Intent alarmActivity = new Intent();
				alarmActivity.setAction("android.intent.action.MAIN");
				alarmActivity.addCategory("android.intent.category.LAUNCHER");
				alarmActivity.setClassName(getAlarmActivityPackage(), activityClass);
				startActivity(alarmActivity);
				
			} catch (ActivityNotFoundException e1) {
            	if (mLOG) {
            		Log.e(TAG,"Alarm Activity not found");
            	}
            	// If the target is missing, the user is asked to choose a replacement.
            	shortcutSetNew("alarm");
            }
    		break;
    	// this is the music icon
    	case 3:
    		try {
				Intent musicActivity = new Intent();
				musicActivity.setAction("android.intent.action.MAIN");
				musicActivity.addCategory("android.intent.category.LAUNCHER");
				musicActivity.setClassName(getMusicActivityPackage(), getMusicActivityClass());
				startActivity(musicActivity);
				
			} catch (ActivityNotFoundException e1) {
            	if (mLOG) {
            		Log.e(TAG,"Music Activity not found");
            	}
            	shortcutSetNew("music");
            }
    		break;
    	// this is the extra icon
    	case 4:
    		try {
				Intent extraActivity = new Intent();
				extraActivity.setAction("android.intent.action.MAIN");
				extraActivity.addCategory("android.intent.category.LAUNCHER");
				extraActivity.setClassName(getExtraActivityPackage(), getExtraActivityClass());
				startActivity(extraActivity);
				
			} catch (ActivityNotFoundException e1) {
            	if (mLOG) {
					Log.e(TAG,"Extra Activity not found");
            	}
            	shortcutSetNew("extra");
            }
    		break;
    	default: {
    		Toast.makeText(getBaseContext(), getString(R.string.error),Toast.LENGTH_SHORT).show();
    		}
    	}
    }


    /**
     * In screensaver mode all three labels are blanked; otherwise they get the time, date and
     * weekday. It ends with scheduledStyle, so each minute tick can switch between day and night
     * brightness.
     */
    public void updateTime() {
    	TextView time = (TextView)findViewById(R.id.time);
    	TextView textdate = (TextView)findViewById(R.id.date);
    	TextView textdateday = (TextView)findViewById(R.id.date_day);
    	if (screensaver) {
    			time.setText("");
            	textdate.setText("");
            	textdateday.setText("");
    	} else {
	    	time.setText(getTime().toString());
	    	textdate.setText(getDate().toString());
	    	textdateday.setText(getDateDay().toString());
    	}
    	scheduledStyle();
    }
    
    private void saveAutoBrightnessSetting() {
    	// Stores the mode seen at creation. disableAutoBrightness and reenableAutoBrightness act
    	// only when it was automatic, so a manual-brightness setting is never written. API 4 and
    	// below keep the MANUAL default.
    	if (sdkVersion >= 5) {
    		startupBrightnessMode = Settings.System.getInt(getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    	}
    }

    private void disableAutoBrightness() {
    	// Switches the system-wide mode to manual while the clock is dimmed.
    	if (sdkVersion >= 5 && startupBrightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
    		Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    	}
    }
    
    private void reenableAutoBrightness() {
    	// Writes back the automatic mode recorded at startup.
    	if (sdkVersion >= 5 && startupBrightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
    		Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 
    				startupBrightnessMode);
    	}
    }
    
    public void scheduledStyle() {
    	// Times are minutes after midnight. With the defaults 420 (07:00) and 1200 (20:00), 22:30
    	// gives 22 * 60 + 30 = 1350 > 1200, so the clock dims; 12:00 gives 720, inside 420 to
    	// 1200, so it brightens. Both boundary minutes count as day.
    	if (checkScheduledStyle() == true) {
    		Calendar calendar = Calendar.getInstance();
    		int curMinutes = (calendar.get(Calendar.HOUR_OF_DAY) * 60) + calendar.get(Calendar.MINUTE);
    		int timeMorning = checkScheduledDaytime();
    		int timeNight = checkScheduledNighttime();

    		// Reaching either boundary minute exactly cancels a manual toggle, so the schedule
    		// takes over again; with the defaults, 07:00 gives 420 == 420.
    		if (curMinutes == timeMorning || curMinutes == timeNight) {
    			manualDim = false;
    		}
    		// Dimmed outside the day window: after the evening or before the morning time.
    		// Nothing changes while the user has toggled manually or the screensaver is on.
    		if ((curMinutes > timeNight  ||  curMinutes < timeMorning)  &&  manualDim == false && screensaver == false) {
    			iconBrightness.setImageResource(R.drawable.icon_light_off);
    			toggleFullscreen(true);
    		}
    		if (curMinutes >= timeMorning  &&  curMinutes <= timeNight  &&  manualDim == false && screensaver == false) {
    			iconBrightness.setImageResource(R.drawable.icon_light_on);
    			toggleFullscreen(false);
    		}
    	} else {
    		// Without a schedule the clock dims unless the user has toggled brightness by hand.
    		if (manualDim == false) {
    			toggleFullscreen(true);
    		}
    	}
    }
    
    private String getTime() {
    	//12h or 24 hours
    	Format formatter;
    	Date date = new Date();
    	// "24h" formats 21:05 with H:mm; any other value uses h:mm and gives 9:05, leaving the
    	// AM/PM marker to getTimeAmPm.
    	if (check24Hours().equals("24h")) {
    		formatter = new SimpleDateFormat("H:mm");
    	} else {
    		formatter = new SimpleDateFormat("h:mm");
    	}
    	String actualtime;
    	actualtime = formatter.format(date);
    	return actualtime;
    }
    
    /**
     * Returns the locale's AM/PM marker in 12-hour mode and an empty string in 24-hour mode.
     */
    public String getTimeAmPm() {
    	//12h or 24 hours
    	Format formattera;
    	Date date = new Date();
        formattera = new SimpleDateFormat("a");
    	String actualtimea;
    	if (check24Hours().equals("24h")) {
    		actualtimea = "";
    	} else {
    		actualtimea = formattera.format(date);
    	}
    	return actualtimea;
    }
   
    private String getDate() {
    	//format from the date preference
    	Date date = new Date();
    	Format formatterdate;
    	// Uses the prefs_date string as a SimpleDateFormat pattern, default M/d/yyyy; an invalid
    	// pattern makes the constructor throw IllegalArgumentException.
    	formatterdate = new SimpleDateFormat(checkDateFormat());
    	String actualdate;
    	actualdate = formatterdate.format(date);
    	return actualdate;
    }
    
   
    private String getDateDay() {
    	//format Wednesday
    	String actualWeekday;
    	// Full weekday name from the EEEE pattern when prefs_date_day is on; otherwise an empty
    	// string.
    	if (checkDateWeekday() == true) {
    		Date date = new Date();
    		Format formatterweekday;
    		formatterweekday = new SimpleDateFormat("EEEE");
    		actualWeekday = formatterweekday.format(date);
    		return actualWeekday;
    	}
		return "";
    }
    
    private void setFont() {
    	TextView time = (TextView)findViewById(R.id.time);
    	// "Modern" and "Classic" map to built-in typefaces. Any other value is treated as a file
    	// name under assets/fonts, with Honeytopia.TTF as the default.
    	if (checkFont().equals("Modern")) {
    		time.setTypeface(Typeface.DEFAULT);
    	} else if (checkFont().equals("Classic")) {
    		time.setTypeface(Typeface.SERIF);
    	} else {
    		Typeface lcdface = Typeface.createFromAsset(getAssets(), "fonts/"+checkFont());
    		time.setTypeface(lcdface);
    	}
    }
    
    private void setFontSize() {
    	
    	TextView time = (TextView) findViewById(R.id.time);
        // Picks a fixed sp size from the display's pixel count, its rotation and whether the font
        // name contains Honey. Only ROTATION_0 gets the first size of each pair; any other
        // rotation gets the second.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
        // ROTATION_0 is the display's natural orientation; any other rotation gets the second size
        // of each bucket.
        int orientation = display.getOrientation();
        int width = display.getWidth();
        int height = display.getHeight();
        // Bucket examples: 800x1280 = 1,024,000 is largest, 480x800 = 384,000 is large, 320x480 =
        // 153,600 is medium, and 240x320 = 76,800 falls through to the smallest. So a 480x800
        // screen with the default Honey font gets 90 sp at ROTATION_0 and 150 sp otherwise.
        int calculatedSize = width * height;
        // Logged even when mLOG is off.
        Log.d(TAG,"calculatedSize: "+ calculatedSize);
        
        // largest screens
        if (calculatedSize >= 1024000) {
        	if (orientation == Surface.ROTATION_0) {
        		time.setTextSize(COMPLEX_UNIT_SP,280);
        	} else {
        		time.setTextSize(COMPLEX_UNIT_SP,220);
        	}
        // large screens, with special sizes for some device models
        } else if (calculatedSize >= 384000 && calculatedSize < 1024000) {
        		// Within the large bucket, six model-name substrings get bigger sizes, for example
        		// 110 sp instead of 90 at ROTATION_0 with a Honey font.
        		if (Build.MODEL.contains("SGH-T849") || Build.MODEL.contains("SCH-I800") || Build.MODEL.contains("SPH-P100") || Build.MODEL.contains("SGH-I987") || Build.MODEL.contains("GT-P1000") || Build.MODEL.contains("GT-P1010")) {
        				if (orientation == Surface.ROTATION_0) {
        					if(checkFont().contains("Honey")) {
        						time.setTextSize(COMPLEX_UNIT_SP,110);
        					} else {
        						time.setTextSize(COMPLEX_UNIT_SP,160);
        					}
        				} else {
        					if(checkFont().contains("Honey")) {
    							time.setTextSize(COMPLEX_UNIT_SP,200);
        					} else {
        						time.setTextSize(COMPLEX_UNIT_SP,240);
        					}
        				}
        		} else {
        			if (orientation == Surface.ROTATION_0) {
        				if(checkFont().contains("Honey")) {
        					time.setTextSize(COMPLEX_UNIT_SP,90);
        				} else {
        					time.setTextSize(COMPLEX_UNIT_SP,120);
        				}
        			} else {
        				if(checkFont().contains("Honey")) {
        					time.setTextSize(COMPLEX_UNIT_SP,150);
        				} else {
        				time.setTextSize(COMPLEX_UNIT_SP,180);
        				}
        			}
        		}
        	} else if (calculatedSize >= 153600 && calculatedSize < 384000) {
        		// medium screens
        		if (orientation == Surface.ROTATION_0) {
        			if(checkFont().contains("Honey")) {
        				time.setTextSize(COMPLEX_UNIT_SP,85);
        			} else {
        				time.setTextSize(COMPLEX_UNIT_SP,120);
        			}
        		} else {
        			if(checkFont().contains("Honey")) {
        				time.setTextSize(COMPLEX_UNIT_SP,125);
        			} else {
        				time.setTextSize(COMPLEX_UNIT_SP,175);
        			}
        		}
        	} else {
        		// else, anything smaller
        		if (orientation == Surface.ROTATION_0) {
        			if(checkFont().contains("Honey")) {
        				time.setTextSize(COMPLEX_UNIT_SP,85);
        			} else {
        				time.setTextSize(COMPLEX_UNIT_SP,120);
        			}
        		} else {
        			if(checkFont().contains("Honey")) {
        				time.setTextSize(COMPLEX_UNIT_SP,110);
        			} else {
        				time.setTextSize(COMPLEX_UNIT_SP,150);
        			}
        		}
        	}
    }
    
    private int getColorTransparency() {
    	// Dimmed text uses the stored alpha (default 99 of 255); bright text is fully opaque.
    	return ((dimmed == true) ? loadColor_alpha() : 255);
    }

            private int getImageColor() {
                // The default colors give argb(99, 0, 167, 255) while dimmed and argb(255, 0, 167,
                // 255) while bright.
                return Color.argb(getColorTransparency(), loadColor_red(), loadColor_green(), loadColor_blue());
            }

    private void setColor(boolean dimmed) {

    	// Applies one ARGB color to every text view and multiplies it into every icon, then
    	// redraws battery and alarm status. It must run after setExtraIcons, and again after any
    	// change to dimmed, bedsideMode, screensaver or the battery fields.
    	int new_color = getImageColor();

        TextView time = (TextView)findViewById(R.id.time);
    	TextView textdate = (TextView)findViewById(R.id.date);
    	TextView textday = (TextView)findViewById(R.id.date_day);
    	TextView textbattery = (TextView)findViewById(R.id.battery_percentage);
    	TextView nextAlarmView = (TextView)findViewById(R.id.next_alarm);
    	time.setTextColor(new_color);
    	textdate.setTextColor(new_color);
    	textday.setTextColor(new_color);
    	textbattery.setTextColor(new_color);
    	nextAlarmView.setTextColor(new_color);
    	
    
    	// The mode icon follows bedsideMode: the silent drawable when on, the off drawable when
    	// not.
    	if (bedsideMode == true) {
    		iconBedsideMode.setImageDrawable(getResources().getDrawable(R.drawable.icon_bedside_mode_silent));
    	} else {
    		iconBedsideMode.setImageDrawable(getResources().getDrawable(R.drawable.icon_bedside_mode_off));
    	}
    
        // MULTIPLY tints each icon with the text color, so dimmed icons also take on the lower
        // alpha.
        iconBedsideMode.setColorFilter(new PorterDuffColorFilter(new_color, PorterDuff.Mode.MULTIPLY));
        iconBedsideMode.getDrawable().setDither(true);
        
	    // The brightness icon follows the dimmed field: light off while dimmed, light on while
	    // bright.
	    if (dimmed == true) {
	    	iconBrightness.setImageDrawable(getResources().getDrawable(R.drawable.icon_light_off));
	    } else {
	    	iconBrightness.setImageDrawable(getResources().getDrawable(R.drawable.icon_light_on));
	    }
    
	    iconBrightness.setColorFilter(new PorterDuffColorFilter(new_color, PorterDuff.Mode.MULTIPLY));
        iconBrightness.getDrawable().setDither(true);
        iconAlarm.setColorFilter(new PorterDuffColorFilter(new_color, PorterDuff.Mode.MULTIPLY));
        iconAlarm.getDrawable().setDither(true);
        iconMusic.setColorFilter(new PorterDuffColorFilter(new_color, PorterDuff.Mode.MULTIPLY));
        iconMusic.getDrawable().setDither(true);
        iconExtra.setColorFilter(new PorterDuffColorFilter(new_color, PorterDuff.Mode.MULTIPLY));
        iconExtra.getDrawable().setDither(true);
        iconSms.setColorFilter(new PorterDuffColorFilter(new_color, PorterDuff.Mode.MULTIPLY));
        iconSms.getDrawable().setDither(true);
        iconCharging = getResources().getDrawable(R.drawable.ic_charging);
        iconCharging.setColorFilter(new PorterDuffColorFilter(new_color, PorterDuff.Mode.MULTIPLY));
        iconCharging.setDither(true);
        // iconAlarmStatus is rebuilt and tinted here, then drawn by the setAlarmStatus call at the
        // end.
        iconAlarmStatus = getResources().getDrawable(R.drawable.ic_alarm);
        iconAlarmStatus.setColorFilter(new PorterDuffColorFilter(new_color, PorterDuff.Mode.MULTIPLY));
        iconAlarmStatus.setDither(true);
//shows battery status and level
        
        String batteryTxt = "";
        
        TextView showbattery = (TextView)findViewById(R.id.battery_percentage);
        	// The battery readout shows only with prefs_batterystatus on, a nonzero level and no
        	// screensaver. Charging and unknown share the charging icon with a percentage, full
        	// shows the charged text, and any other status picks an icon by level: 100 full,
        	// 80-99, 50-79, 10-49, below 10 empty, so 65 gets the 50-plus icon.
        	if (CheckBatteryStatus() == true && BatteryLevel != 0 && screensaver != true) {
        	switch (BatteryStatus) {
        		case BatteryManager.BATTERY_STATUS_UNKNOWN:
        		case BatteryManager.BATTERY_STATUS_CHARGING:
        			iconCharging = getResources().getDrawable(R.drawable.ic_charging);
        			batteryTxt = BatteryLevel + "%";
        			break;
        		case BatteryManager.BATTERY_STATUS_FULL:
        			iconCharging = getResources().getDrawable(R.drawable.ic_battery_full);
        			batteryTxt = getString(R.string.battery_charged);
        			break;
        		default:
        			if (BatteryLevel == 100) {
        				iconCharging = getResources().getDrawable(R.drawable.ic_battery_full);
        			} else if (BatteryLevel >= 80) {
        				iconCharging = getResources().getDrawable(R.drawable.ic_battery_80_plus);
        			} else if (BatteryLevel >= 50) {
        				iconCharging = getResources().getDrawable(R.drawable.ic_battery_50_plus);
        			} else if (BatteryLevel >= 10) {
        				iconCharging = getResources().getDrawable(R.drawable.ic_battery_10_plus);
        			} else {
        				iconCharging = getResources().getDrawable(R.drawable.ic_battery_empty);
        			}
        			batteryTxt = BatteryLevel + "%";
        	}
        	showbattery.setCompoundDrawablesWithIntrinsicBounds(iconCharging, null, null, null); 
        	showbattery.setText(batteryTxt);
        	// The drawable picked in the switch is a new one, so it is tinted again here.
        	iconCharging.setColorFilter(new PorterDuffColorFilter(getImageColor(), PorterDuff.Mode.MULTIPLY));
        	iconCharging.setDither(true);
        	} else {
        	showbattery.setText("");
        	showbattery.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        	}
        	setAlarmStatus();
        	
        }       
    
        public void setBrightness( float value ) {    
            // Sets only this window's brightness on a 0-to-1 scale; the system brightness setting
            // is not changed.
            WindowManager.LayoutParams lp = getWindow().getAttributes();    
            lp.screenBrightness = value;    
            getWindow().setAttributes( lp );    
        }
    
    
       
    
            //full screen toggle
        public void toggleFullscreen (boolean lowBrightness) {
        	// Tint view to allow us to lighten the screen
    		View tintView = findViewById(R.id.window_tint);
    		
    		
            // Dim path: the preference brightness (default "0.1f", which Float.parseFloat accepts
            // with its suffix), a darker tint with alpha 0xcc (204) instead of 0x99 (153), button
            // lights off, system bars hidden and auto-brightness paused.
            if (lowBrightness) {
            	dimmed = true;
                setBrightness(checkBrightness());
                tintView.setBackgroundColor(0xcc000000);
                // Turn off LEDS
                buttonLEDs(false);
                // Hide the system bars
                setLightsOutMode(true);
                // Disabled Auto Brightness
                disableAutoBrightness();
                showNotificationBar(false);
				} else {
            	dimmed = false;
                // Bright path scales the system brightness to 0..1, e.g. 128 / 255 ≈ 0.5, and
                // shows the notification bar only if prefs_notificationbar is on.
                setBrightness(getSystemBrightness() / 255f);
                tintView.setBackgroundColor(0x99000000);
                // Turn on the LEDS
                buttonLEDs(true);
				// Show System Bars
				setLightsOutMode(false);
				// Auto Brightness
				reenableAutoBrightness();
                if (checkShowNotification()) {
                	showNotificationBar(true);
                } else {
                	showNotificationBar(false);
                }
            } 
            // The redraw must follow the update of dimmed above, because getImageColor reads that
            // field to pick the alpha.
            setColor(lowBrightness);
            frame.requestLayout();
    } 
    
        private void showNotificationBar(Boolean active) {
        	// Adds one fullscreen flag and clears the other, so the two are never set together.
        	if (active == true) {
            	getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
            	getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            }
        }
        private void setLightsOutMode(Boolean state) {
        	// Light-out mode and action bar visibility are changed only on API 11 and above,
        	// through HoneycombUtils.
        	if (sdkVersion >= 11) {
                HoneycombUtils honeycombUtils = new HoneycombUtils();
        		honeycombUtils.setLightsOutMode(frame,  state);
        		honeycombUtils.setActionBarVisibility(this, state);
        	}
        }
        
        private void buttonLEDs(Boolean state) {
        	// Writes the window's buttonBrightness through reflection: BRIGHTNESS_OVERRIDE_OFF
        	// turns the button lights off and BRIGHTNESS_OVERRIDE_NONE hands them back to the
        	// system. Where the field does not exist, nothing is written.
        	WindowManager.LayoutParams mWindowParams = getWindow().getAttributes();
        	Field mButtonBrightness = null;
        	float bBrightness;
        	if (state == true) {
        		bBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        	} else {
        		bBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_OFF;
        	}

        	try {
				 mButtonBrightness = WindowManager.LayoutParams.class.getField("buttonBrightness");
			} catch (NoSuchFieldException nfe) {
				// Do nothing
			}
			if (mButtonBrightness != null) {                      
                try { 
					Field field = mWindowParams.getClass().getDeclaredField("buttonBrightness");
				    field.setFloat(mWindowParams, bBrightness);
		  		} catch (java.lang.IllegalArgumentException iae) {
		  			if (mLOG) {
		  				Log.e(TAG, "IllegalArgumentException: "+iae);
		  			}
	      			} catch (RuntimeException re) {
	      				if (mLOG) {
	      					Log.e(TAG, "RuntimeException: "+re);
	      				}
	    	     		} catch (NoSuchFieldException nsfe) {
	    	     			if (mLOG) {
	    	     				Log.e(TAG, "IllegalArgumentException: "+nsfe);
	    	     			}
	    	     		} catch (IllegalAccessException iae) {
	    	     			if (mLOG) {
	    	     				Log.e(TAG, "IllegalArgumentException: "+iae);
	    	     			}
	    	     		}
        	
        	}
		}
        
    //Shortcut alert
        
    public void shortcutSetNew(final String shortcut) {
    	// Shown when a stored shortcut cannot be launched. Yes opens the alarm, music or extra
    	// picker; any other name, sms included, opens the SMS picker. The No listener goes on the
    	// first button slot and the Yes listener on the second.
    	AlertDialog alertDialog = new AlertDialog.Builder(this).create();
    	alertDialog.setTitle(bedside.this.getString(R.string.dialog_alert));
    	alertDialog.setMessage(bedside.this.getString(R.string.shortcut_notavailable));
    	
    	DialogInterface.OnClickListener alertListenerNo = new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int which) {
    	    	// Do nothing!
    	    }
      	};
      	
      	DialogInterface.OnClickListener alertListenerYes = new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int which) {
    	    	if (shortcut.equals("alarm")) {
    				startActivity(new Intent(getBaseContext(),shortcutAlarm.class));
    			} else if (shortcut.equals("music")) {
    				startActivity(new Intent(getBaseContext(),shortcutMusic.class));
    			} else if (shortcut.equals("extra")) {
    				startActivity(new Intent(getBaseContext(),shortcutExtra.class));
    			} else {
    				startActivity(new Intent(getBaseContext(),ShortcutSms.class));
    			}
    	    }
      	};
      	
      	alertDialog.setButton(bedside.this.getString(R.string.dialog_No), alertListenerNo);
      	alertDialog.setButton2(bedside.this.getString(R.string.dialog_Yes), alertListenerYes);
      	alertDialog.show();
    	
      	}
    
    
    public void shortcutChange(final String shortcut) {
    	// Same choice as shortcutSetNew but with the change message; a long press on an icon opens
    	// it.
    	AlertDialog alertDialog = new AlertDialog.Builder(this).create();
    	alertDialog.setTitle(bedside.this.getString(R.string.dialog_alert));
    	alertDialog.setMessage(bedside.this.getString(R.string.shortcut_change));
    	
    	DialogInterface.OnClickListener alertListenerNo = new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int which) {
    	    	// Do nothing!
    	    }
      	};
      	
      	DialogInterface.OnClickListener alertListenerYes = new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int which) {
    	    	if (shortcut.equals("alarm")) {
    				startActivity(new Intent(getBaseContext(),shortcutAlarm.class));
    			} else if (shortcut.equals("music")) {
    				startActivity(new Intent(getBaseContext(),shortcutMusic.class));
    			} else if (shortcut.equals("extra")) {
    				startActivity(new Intent(getBaseContext(),shortcutExtra.class));
    			} else {
    				startActivity(new Intent(getBaseContext(),ShortcutSms.class));
    			}
    	    }
      	};
      	
      	alertDialog.setButton(bedside.this.getString(R.string.dialog_No), alertListenerNo);
      	alertDialog.setButton2(bedside.this.getString(R.string.dialog_Yes), alertListenerYes);
      	alertDialog.show();
    	
      	}
    
    
        //main about alert
            public void showHelpAlert() {
                  
                  // About dialog with three buttons: changelog, close, and the support dialog.
                  AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                  alertDialog.setTitle(bedside.this.getString(R.string.title_about));
                  alertDialog.setMessage(bedside.this.getString(R.string.about_text));
          		  alertDialog.setIcon(R.drawable.icon);
          		  DialogInterface.OnClickListener alertListenerChangelog = new DialogInterface.OnClickListener() {
                	    public void onClick(DialogInterface dialog, int which) {
                	    	showChangeLogAlert();
                	    }
                  	};
                  
                 
                  	
                	DialogInterface.OnClickListener alertListenerClose = new DialogInterface.OnClickListener() {
              	    public void onClick(DialogInterface dialog, int which) {
              	     //Simply close it
              	    }
                	};
                	
                	DialogInterface.OnClickListener alertListenerSupport = new DialogInterface.OnClickListener() {
                  	    public void onClick(DialogInterface dialog, int which) {
                  	    	showZendeskAlert();
                  	    }
                  	};
                  
                  alertDialog.setButton(bedside.this.getString(R.string.dialog_changelog), alertListenerChangelog);
                  alertDialog.setButton2(bedside.this.getString(R.string.dialog_close), alertListenerClose);
                  alertDialog.setButton3(bedside.this.getString(R.string.dialog_support), alertListenerSupport);
                  alertDialog.show();
                  
    }
            
    //Zendesk help center alert
            
            public void showZendeskAlert() {
            	
            	// Builds the support dialog from the app's title, description and tag strings.
            	ZendeskDialog.Builder(this)
                .setTitle(getString(R.string.zendesk_dropbox_title))
                .setDescription(getString(R.string.zendesk_dropbox_description))
                .setUrl("support.example")
                .setTag("bedside")
                .create()
                .show();
            }

    //changelog alert
                    public void showChangeLogAlert() {
                         
                         // Shows the changelog text with a single close button; popupChangelog and
                         // the about dialog both open it.
                         AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                         alertDialog.setTitle(bedside.this.getString(R.string.title_changelog));
                         alertDialog.setMessage(bedside.this.getString(R.string.change_log));
                 		 alertDialog.setIcon(R.drawable.icon);
                 		
                           DialogInterface.OnClickListener alertListener = new DialogInterface.OnClickListener() {
                       	    public void onClick(DialogInterface dialog, int which) {
                       	    	//Simply close it
                       	    	
                       	    }
                         	};
                         
                         alertDialog.setButton(bedside.this.getString(R.string.dialog_close), alertListener);
                         alertDialog.show();
                         
           }
                
    //FAQ Alert
                        public void showFAQAlert() {
                             
                             AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                             alertDialog.setTitle(bedside.this.getString(R.string.title_faq));
                             alertDialog.setMessage(bedside.this.getString(R.string.faq));
                     		 alertDialog.setIcon(R.drawable.icon);
                     		
                               DialogInterface.OnClickListener alertListener = new DialogInterface.OnClickListener() {
                           	    public void onClick(DialogInterface dialog, int which) {
                           	    	//Simply close it
                           	    	
                           	    }
                             	};
                             
                             alertDialog.setButton(bedside.this.getString(R.string.dialog_close), alertListener);
                             alertDialog.show();
                             
               }
                        
    //TTS install dialog Alert
                        public void showInstallTTSAlert() {
                             
                             // Offered when the TTS data check fails. Install opens the system
                             // installer, and close turns prefs_tts_enable off so later long
                             // presses stop asking.
                             AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                             alertDialog.setTitle(bedside.this.getString(R.string.title_tts));
                             alertDialog.setMessage(bedside.this.getString(R.string.tts_notinstalled));
                     		 alertDialog.setIcon(R.drawable.icon);
                     		
                               DialogInterface.OnClickListener alertListener = new DialogInterface.OnClickListener() {
                           	    public void onClick(DialogInterface dialog, int which) {
                           	    	 Intent installIntent = new Intent();
                           	    	 installIntent.setAction(
                           	    	 		android.speech.tts.TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                           	    	 startActivity(installIntent);
                           	    }
                             	};
                             DialogInterface.OnClickListener alertListener2 = new DialogInterface.OnClickListener() {
                           	    public void onClick(DialogInterface dialog, int which) {
                           	    	//Disable TTS
                           	    	disableTTS();
                           	    }
                         	};
                             
                           
                             alertDialog.setButton(bedside.this.getString(R.string.dialog_install), alertListener);
                             alertDialog.setButton2(bedside.this.getString(R.string.dialog_close), alertListener2);
                             alertDialog.show();
                             
               }
    
  //Menu Inflater
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the menu on first open; returning true lets it show.
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}
	

	public void onClick(View v) {
		// Handles the same ids as onOptionsItemSelected for views wired to onClick; exit
		// force-stops bedside mode before finishing.
		switch (v.getId()) {
			case R.id.menu_preferences:
				Intent main_prefs = new Intent(this, PreferencesTabHost.class);
				startActivity(main_prefs);
				break;
			case R.id.menu_flashlight:
			    if (sdkVersion >= 8) {
				startActivity(new Intent(this, FlashlightRear.class));
			} else {
				startActivity(new Intent(this, flashlight.class));
			}
				break;
			case R.id.menu_about:
				showHelpAlert();
				break;
			case R.id.menu_exit:
				forceStopSilentService();
	    		finish();
	    		break;
			default:
				break;
		}
		
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		// Preferences, flashlight and about return true once handled; exit force-stops bedside
		// mode whatever prefs_notif_silent says, then finishes.
		switch (item.getItemId()) {
			case R.id.menu_preferences:
				Intent main_prefs = new Intent(this, PreferencesTabHost.class);
				startActivity(main_prefs);
				return true;
			case R.id.menu_flashlight:
				if (sdkVersion >= 8) {
				startActivity(new Intent(this, FlashlightRear.class));
			} else {
				startActivity(new Intent(this, flashlight.class));
			}
				return true;
			case R.id.menu_about:
				showHelpAlert();
				return true;
			case R.id.menu_exit:
				forceStopSilentService();
				finish();
			default:
				return false;
		}
	}
	
	
	
//Gesture methods
	
    public boolean onTouchEvent(MotionEvent me) {
            // Every touch goes to the gesture detector; among the callbacks only onLongPress acts,
            // and the others return false.
            return gestureScanner.onTouchEvent(me);
    	}

			public boolean onScroll(MotionEvent e1, MotionEvent e2,
			                float distanceX, float distanceY) {
			        return false;
			}
			
			public boolean onDown(MotionEvent e) {
			        return false;
			}
			
			public boolean onFling(MotionEvent e1, MotionEvent e2,
			                float velocityX, float velocityY) {
			        return false;
			}
			
            public void onLongPress(MotionEvent e) {
        		// A long press asks the TTS engine to check its data on API 4 and above; the
        		// answer arrives in onActivityResult, which speaks the time.
        		if (checkTTS()) {
        			if (sdkVersion >= 4) {
        				Intent checkIntent = new Intent();
        				checkIntent.setAction(
        						android.speech.tts.TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        				startActivityForResult(checkIntent, TTS_DATA_CHECK_CODE);
                	}
                }
			}
            
            public void onShowPress(MotionEvent e) {
			}
            public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}
		
			
	public void startSilentService() {
	    // Start and stop follow prefs_notif_silent (default true); forceStopSilentService always
	    // sends the stop, for exit from the menu, undocking or power loss.
	    if (checkSilent()) {
	        Intent sIntent = new Intent(this, TogglerReceiver.class);
			sIntent.setAction(TogglerReceiver.ACTION_START);
			sendBroadcast(sIntent);
	        }
	}
	
	public void stopSilentService() {
	    if (checkSilent()) {
	        Intent sIntent = new Intent(this, TogglerReceiver.class);
			sIntent.setAction(TogglerReceiver.ACTION_STOP);
			sendBroadcast(sIntent);
	        }
	}
	
	public void forceStopSilentService() {
		Intent sIntent = new Intent(this, TogglerReceiver.class);
		sIntent.setAction(TogglerReceiver.ACTION_STOP);
		sendBroadcast(sIntent);
	}
			
// Preferences
	
	private boolean checkIconsPreferences () {
    	SharedPreferences prefs;
		// Each check reads the default SharedPreferences again, so a change made in the preference
		// screens takes effect the next time its caller runs, mostly at onResume; the second
		// argument is the default.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);        	
	    final Boolean icons = new Boolean(prefs.getBoolean("prefs_shortcuts_enable", true));
	    return icons;
    }
	
	 private boolean checkKeepScreenOn () {
    	SharedPreferences prefs;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);        	
	    final Boolean keep_screen_on = new Boolean(prefs.getBoolean("prefs_keepScreenOn", true));
	    return keep_screen_on;
    }
			 		 
	 private String check24Hours () {
    	SharedPreferences prefs;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);        	
	    // Any value other than "24h" counts as 12-hour.
	    final String time = new String(prefs.getString("prefs_time", "12h"));
	    return time;
    }
	 
	 private boolean checkSmsIcon () {
    	SharedPreferences prefs;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);        	
	    final Boolean smsPop = new Boolean(prefs.getBoolean("prefs_sms_icon_pop", true));
	    return smsPop;
    }
	
	private boolean checkAlarmStatus() {
		SharedPreferences prefs;
	    prefs = PreferenceManager.getDefaultSharedPreferences(this);  
	    // Defaults to false, so the next alarm stays hidden until alarm_status is set, even though
	    // prefs_next_alarm_next defaults to true.
	    final Boolean alarmStatus = new Boolean(prefs.getBoolean("alarm_status", false));
	    return alarmStatus;
	}
	
	private boolean checkNextAlarmStatusPreference() {
		SharedPreferences prefs;
	    prefs = PreferenceManager.getDefaultSharedPreferences(this);  
	    final Boolean alarmStatus = new Boolean(prefs.getBoolean("prefs_next_alarm_next", true));
	    return alarmStatus;
	}
	
	private String checkDateFormat() {
		 SharedPreferences prefs;
	    prefs = PreferenceManager.getDefaultSharedPreferences(this);        	
	    final String date = new String(prefs.getString("prefs_date", "M/d/yyyy"));
	    return date;
	 }
				
	private Boolean checkDateWeekday() {
		SharedPreferences prefs;
	    prefs = PreferenceManager.getDefaultSharedPreferences(this);        	
	    final Boolean dateWeekday = new Boolean(prefs.getBoolean("prefs_date_day", true));	
	    return dateWeekday;
	 }
				
	private int getOrientationPreference() {
		SharedPreferences prefs;
	    prefs = PreferenceManager.getDefaultSharedPreferences(this);               
	    final String orientation = new String(prefs.getString("prefs_orientation", "auto"));
	    // auto, portrait and landscape map to the sensor, portrait and landscape orientations; any
	    // other value leaves the choice to the user setting.
	    return
	        orientation.equals("auto") ? ActivityInfo.SCREEN_ORIENTATION_SENSOR :
	        orientation.equals("portrait") ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT :
	        orientation.equals("landscape") ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE :
	        ActivityInfo.SCREEN_ORIENTATION_USER;
	    }
	
	 private String checkFont () {
    	SharedPreferences prefs;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);        	
	    final String font = new String(prefs.getString("prefs_fonts", "Honeytopia.TTF"));
	    return font;
    }
	 
	 private boolean checkBackground () {
    	SharedPreferences prefs;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);        	
	    final Boolean background = new Boolean(prefs.getBoolean("prefs_background", false));
	    return background;
    }
	 
	 private boolean checkUseWallpaper () {
    	SharedPreferences prefs;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);        	
	    final Boolean wallpaper = new Boolean(prefs.getBoolean("prefs_wallpaper", false));
	    return wallpaper;
    }
	 
	 private boolean checkShowNotification() {
	    SharedPreferences prefs;
	    prefs = PreferenceManager.getDefaultSharedPreferences(this);        	
	    final Boolean nBar = new Boolean(prefs.getBoolean("prefs_notificationbar", true));
	    return nBar;
     }
	 
	 private boolean checkLEDsHack() {
	    SharedPreferences prefs;
	    prefs = PreferenceManager.getDefaultSharedPreferences(this);        	
	    final Boolean ledshack = new Boolean(prefs.getBoolean("prefs_ledshack", false));
	    return ledshack;
     }
				
			 
	private Integer loadColor_alpha () {
    	SharedPreferences prefs;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);        	
    	// Alpha for dimmed text on the 0-255 scale; bright text ignores it.
    	final Integer alpha = new Integer(prefs.getInt("prefs_colors_alpha", 99));
    	return alpha;
    }
	
	 private Integer loadColor_red () {
    	SharedPreferences prefs;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);        	
    	final Integer red = new Integer(prefs.getInt("prefs_colors_red", 0));
    	return red;
    }
	 
	 private Integer loadColor_green () {
    	SharedPreferences prefs;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);        	
    	final Integer green = new Integer(prefs.getInt("prefs_colors_green", 167));
    	return green;
    }
	 
	 private Integer loadColor_blue () {
    	SharedPreferences prefs;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);        	
    	final Integer blue = new Integer(prefs.getInt("prefs_colors_blue", 255));
    	return blue;
    }
	 
	 private Integer loadBgColor_red () {
		SharedPreferences prefs;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);        	
		final Integer red = new Integer(prefs.getInt("prefs_bgcolors_red", 27));
	    return red;
	 }
				
	 private Integer loadBgColor_green () {
		SharedPreferences prefs;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);       	
		final Integer green = new Integer(prefs.getInt("prefs_bgcolors_green", 27));
	    return green;
	  }
					
	 private Integer loadBgColor_blue () {
		SharedPreferences prefs;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);        	
		final Integer blue = new Integer(prefs.getInt("prefs_bgcolors_blue", 73));
	    return blue;
	}
	 
	 private Integer loadBgColor2_red () {
		SharedPreferences prefs;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);        	
		final Integer red = new Integer(prefs.getInt("prefs_bgcolors2_red", 0));
	    return red;
	 }
				
	 private Integer loadBgColor2_green () {
		SharedPreferences prefs;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);       	
		final Integer green = new Integer(prefs.getInt("prefs_bgcolors2_green", 0));
	    return green;
	  }
				
	 private Integer loadBgColor2_blue () {
		SharedPreferences prefs;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);        	
		final Integer blue = new Integer(prefs.getInt("prefs_bgcolors2_blue", 0));
	    return blue;
	}
				
	 private Float checkBrightness () {
    	SharedPreferences prefs;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Window brightness for the dimmed state on a 0-to-1 scale; a string that is not a float
		// makes parseFloat throw NumberFormatException.
		String str_value = new String(prefs.getString("prefs_brightness", "0.1f"));
		final Float brightness = new Float(Float.parseFloat(str_value));
		return brightness;
	}
				
	 private boolean checkTTS() {
		SharedPreferences prefs;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);        	
		final Boolean tts = new Boolean(prefs.getBoolean("prefs_tts_enable", false));
		return tts;
	 }
	
	 private boolean checkScreensaver() {
		SharedPreferences prefs;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);        	
		final Boolean screensaver = new Boolean(prefs.getBoolean("prefs_screensaver", false));
		return screensaver;
	 }
	 
	 private long checkScreensaverTimeout() {
    	SharedPreferences prefs;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);        	
    	// Minutes as a string; a non-numeric value makes parseLong throw when scheduleScreenSaver
    	// runs.
    	String timeout = new String(prefs.getString("prefs_screensaver_timeout", "1"));
    	return Long.parseLong(timeout);
    }
	 
	 private boolean checkScreensaverAccelerometer() {
		SharedPreferences prefs;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);        	
		final Boolean screensaverAccel = new Boolean(prefs.getBoolean("prefs_screensaver_accelerometer", true));
		return screensaverAccel;
	 }
	 
	 private double checkScreensaverAccelerometerThreshold() {
    	SharedPreferences prefs;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);        	
    	// Compared with currentForce in onSensorChanged; a larger value needs a stronger movement.
    	String treshold = new String(prefs.getString("prefs_screensaver_accelerometer_threshold", "0.3"));
    	return Double.parseDouble(treshold);
    }
	                
    private boolean CheckBatteryStatus() {
    	SharedPreferences prefs;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);        
        final Boolean battery = new Boolean(prefs.getBoolean("prefs_batterystatus", true));
        return battery;
    }

    private boolean checkScheduledStyle() {
    	SharedPreferences prefs;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);        	
	    final Boolean scheduledStyle = new Boolean(prefs.getBoolean("prefs_scheduled", true));
	    return scheduledStyle;
    }

    /**
     * @return the morning time in minutes after midnight
     */
    private int checkScheduledDaytime() {
    	SharedPreferences prefs;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);        	
	    // Minutes after midnight; 420 = 7 * 60.
	    final int timeMorning = new Integer(prefs.getInt("prefs_scheduled_morning_time_Hour", 420));
	    return timeMorning;
    }

    /**
     * @return the evening time in minutes after midnight
     */
    private int checkScheduledNighttime() {
    	SharedPreferences prefs;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);        	
	    // Minutes after midnight; 1200 = 20 * 60.
	    final int timeNight = new Integer(prefs.getInt("prefs_scheduled_evening_time_Hour", 1200));
	    return timeNight;
    }
    

	private String getShortcutLightbulb() {
 				 SharedPreferences prefs;
 				 prefs = PreferenceManager.getDefaultSharedPreferences(this);        	
 				 final String defValue = "brightness";
 				 // "flashlight" makes the lightbulb open a flashlight; the default "brightness",
 				 // like any other value, switches between dim and bright.
 				 final String returnValue = new String(prefs.getString("prefs_shortcut_lightbulb", defValue));
 				 return returnValue;
 		    }
				 
	 private String getAlarmActivityPackage() {
    	 SharedPreferences prefs;
		 prefs = PreferenceManager.getDefaultSharedPreferences(this);        	
		 final String defValue = "";
		 // Package and class pairs for the alarm, music, extra and SMS shortcuts are read fresh on
		 // each tap and passed to setClassName.
		 final String returnValue = new String(prefs.getString("prefs_shortcut_alarm_package", defValue));
		 return returnValue;
	    }
	  
	private String getAlarmActivityClass() {
    	 SharedPreferences prefs;
		 prefs = PreferenceManager.getDefaultSharedPreferences(this);        	
		 final String defValue = "";
		 final String returnValue = new String(prefs.getString("prefs_shortcut_alarm_class", defValue));
		 return returnValue;
	    }
	 
	private String getMusicActivityPackage() {
    	 SharedPreferences prefs;
		 prefs = PreferenceManager.getDefaultSharedPreferences(this);        	
		 final String defValue = "";
		 final String returnValue = new String(prefs.getString("prefs_shortcut_music_package", defValue));
		 return returnValue;
	    }
 
	private String getMusicActivityClass() {
    	 SharedPreferences prefs;
		 prefs = PreferenceManager.getDefaultSharedPreferences(this);        	
		 final String defValue = "";
		 final String returnValue = new String(prefs.getString("prefs_shortcut_music_class", defValue));
		 return returnValue;
	    }
 
	private String getExtraActivityPackage() {
    	 SharedPreferences prefs;
		 prefs = PreferenceManager.getDefaultSharedPreferences(this);        	
		 final String defValue = "";
		 final String returnValue = new String(prefs.getString("prefs_shortcut_extra_package", defValue));
		 return returnValue;
	    }
 
	private String getExtraActivityClass() {
    	 SharedPreferences prefs;
		 prefs = PreferenceManager.getDefaultSharedPreferences(this);        	
		 final String defValue = "";
		 final String returnValue = new String(prefs.getString("prefs_shortcut_extra_class", defValue));
		 return returnValue;
	    }
 
	private String getSmsActivityPackage() {
    	 SharedPreferences prefs;
		 prefs = PreferenceManager.getDefaultSharedPreferences(this);        	
		 final String defValue = "";
		 final String returnValue = new String(prefs.getString("prefs_shortcut_sms_package", defValue));
		 return returnValue;
	    }
 
	private String getSmsActivityClass() {
   	 	SharedPreferences prefs;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);        	
		final String defValue = "";
		final String returnValue = new String(prefs.getString("prefs_shortcut_sms_class", defValue));
		return returnValue;
	    }
	
	  private void disableTTS() {
		  SharedPreferences prefs;
		  prefs = PreferenceManager.getDefaultSharedPreferences(this);
		  SharedPreferences.Editor editor = prefs.edit();
		  // commit writes synchronously, so the next long press already sees TTS disabled.
		  editor.putBoolean("prefs_tts_enable", false);
		  editor.commit();
	  }
	  
	  private boolean checkSilent() {
		  SharedPreferences prefs;
		  prefs = PreferenceManager.getDefaultSharedPreferences(this);        	
		  // Default true, so bedside mode starts with the clock unless the user turns it off.
		  final Boolean tts = new Boolean(prefs.getBoolean("prefs_notif_silent", true));
		  return tts;
	  }

	  private boolean checkAutoUnlock(Context context) {
		  SharedPreferences prefs;
		  // Unlike the other checks this takes a context argument; onResume passes the activity.
		  prefs = PreferenceManager.getDefaultSharedPreferences(context);        	
		  final Boolean autounlock = new Boolean(prefs.getBoolean("prefs_power_autounlock", false));
		  return autounlock;
	  }
	  
	  private boolean checkAutoclose() {
		  SharedPreferences prefs;
		  prefs = PreferenceManager.getDefaultSharedPreferences(this);        	
		  final Boolean autoclose = new Boolean(prefs.getBoolean("prefs_power_autoclose", true));
		  return autoclose;
    }
	  
	  private boolean useLogcat() {
		  SharedPreferences prefs;
		  prefs = PreferenceManager.getDefaultSharedPreferences(this);        	
		  final Boolean logs = new Boolean(prefs.getBoolean("prefs_logging", false));
		  return logs;
    }
	  
	/**
	 * The system brightness setting (0 to 255), or -1 when it can't be read.
	 */
	private int getSystemBrightness(){ 
		return android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, -1);
	}
	
	private boolean getServiceState() {
		 SharedPreferences settings;
		 settings = PreferenceManager.getDefaultSharedPreferences(this);
		 // serviceRunning holds the bedside-mode state that onResume and
		 // mBedsideModeChangedReceiver read; nothing in this class writes it.
		 return settings.getBoolean("serviceRunning", false);	    
	}
	
	public void popupChangelog() {
		// Shows the changelog the first time this runs under the current CHANGELOGPREFVERSION key,
		// then stores false so later runs skip it.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		final Boolean firstRun = new Boolean(prefs.getBoolean(CHANGELOGPREFVERSION, true));
		if (firstRun) {
			showChangeLogAlert();
			SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(CHANGELOGPREFVERSION, false);
            editor.commit();
		}
	}
	
	public PackageInfo checkLedsHack() {
		// Returns package info when the companion button-lights package is installed and null
		// otherwise; ledsHackStart and ledsHackStop use it as a presence test.
		PackageInfo pInfo = null;
		try {
			//Check if LED's Hacks is installed
			pInfo = getPackageManager().getPackageInfo("net.renbetia.softbuttonshack",
            PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			pInfo = null;
		}
		return pInfo;
	}
	
	 public void ledsHackStart() {
	    	 // Sends an explicit broadcast with the start action to the companion toggler class,
	    	 // and nothing when the package is absent; onResume calls it when prefs_ledshack is
	    	 // on.
	    	 if (checkLedsHack() != null) {
				Intent sIntent = new Intent();
				sIntent.setClassName("net.renbetia.softbuttonshack","net.renbetia.softbuttonshack.toggler");
					sIntent.setAction(LEDSHACK_ACTION_START);
							
					sendBroadcast(sIntent);
	    	     }
	    }
	 public void ledsHackStop() {
	    	 // Mirror of ledsHackStart with the stop action; onStop calls it under the same
	    	 // preference.
	    	 if (checkLedsHack() != null) {
					Intent sIntent = new Intent();
					sIntent.setClassName("net.renbetia.softbuttonshack","net.renbetia.softbuttonshack.toggler");
						sIntent.setAction(LEDSHACK_ACTION_STOP);
								
						sendBroadcast(sIntent);
	    	     }
	    }


}
