/*
 * A settings screen for text-to-speech that, when its example entry is tapped, asks the engine
 * whether voice data is installed and, if it is, creates a TextToSpeech engine that speaks the
 * current time. Speaking uses the stored locale, rate and pitch. Choosing a locale splits the list
 * value into language and country and saves them under separate keys, which the engine's init
 * listener reads back. The engine is held in mTts from creation until the next lifecycle teardown
 * releases it.
 */
package net.renbetia.bedsidepro2.preferences;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.widget.ListView;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;

import net.renbetia.bedsidepro2.R;

//
// Prefs to configure TTS
//################################################################################################
public class prefsTts extends PreferenceActivity implements
																Preference.OnPreferenceChangeListener,
                                                   				Preference.OnPreferenceClickListener {

	/**
	 * Request code sent with the voice-data check and matched in onActivityResult, so other
	 * results are ignored.
	 */
	private int TTS_DATA_CHECK_CODE = 4899;

	private static final String LOCALE_DELIMITER = "-";

	private Preference mPlayExample = null; /* Preference for playing an example TTS */

	private ListPreference mDefaultLocPref = null;

	/**
	 * Set only by parseLocaleInfo, and used there to write the language and country preferences;
	 * nothing reads them back from these fields.
	 */
	private String mDefaultLanguage = null;
	private String mDefaultCountry = null;

	/**
	 * Stays null until the voice-data check passes, and is reset to null by shutdownTTS.
	 */
	private TextToSpeech mTts = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs_tts);

		final ListView lv = getListView();
		lv.setCacheColorHint(Color.argb(0, 0, 0, 0));
		lv.setBackgroundColor(Color.BLACK);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		mTts = null;

		// Update the settings
		initPreferences();

	}

	@Override
	protected void onPause() {
		// shutdownTTS runs in onPause, onStop and onDestroy; repeated calls do nothing because it
		// nulls mTts after the first shutdown.
		shutdownTTS();
		super.onPause();
	}

	@Override
	protected void onStop() {
		shutdownTTS();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		shutdownTTS();
		super.onDestroy();
	}

	private void initPreferences() {
		mPlayExample = findPreference("prefs_tts_example");
		mPlayExample.setOnPreferenceClickListener(this);

		mDefaultLocPref = (ListPreference) findPreference("prefs_tts_locale");
		mDefaultLocPref.setOnPreferenceChangeListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == TTS_DATA_CHECK_CODE) {
			// On any result other than a pass, the installer is launched and no engine is created,
			// so the user must tap the example again after installing.
			if (resultCode != TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				// missing data, install it
				Intent installIntent = new Intent();
				installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
				startActivity(installIntent);
			} else {
				// Engine start-up is asynchronous; speaking happens later in
				// mTtsInitListener.onInit, not here.
				mTts = new TextToSpeech(this, mTtsInitListener);
			}
		}
	}

	/**
	 * Listen for changes to any of the prefs which can change as a result of
	 * choosing a new locale as default
	 */
	public boolean onPreferenceChange(Preference preference, Object objValue) {
		if (preference == mDefaultLocPref) {
			// ListPreference values are strings, so the cast holds; returning true lets the list
			// also store the raw value under prefs_tts_locale.
			parseLocaleInfo((String) objValue);
		}
		return true;
	}

	/**
	 * Preference "click" callback.
	 */
	public boolean onPreferenceClick(Preference preference) {
		if (preference == mPlayExample) {
			// check to see if they have the data
			Intent checkIntent = new Intent();
			checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
			startActivityForResult(checkIntent, TTS_DATA_CHECK_CODE);
		}
		return true;
	}

	/**
	 * Shutdown the text-to-speech engine, to be used when we are done with it.
	 * Otherwise an error is generated.
	 */
	public void shutdownTTS() {
		if (mTts != null)
			mTts.shutdown();
		mTts = null;
	}

	/**
	 * Listener for the TTS engine: speaks the current time once initialized
	 */
	private TextToSpeech.OnInitListener mTtsInitListener = new TextToSpeech.OnInitListener() {
		public void onInit(int status) {
			// Nothing is said if the engine failed to start, or if onPause shut it down meanwhile.
			if (status != TextToSpeech.SUCCESS || mTts == null) {
				return;
			}

			HashMap<String, String> myHashAlarm = new HashMap<String, String>();
			myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));

			// "null" is the default returned when a key was never written, so a locale is set only
			// after a locale has been chosen at least once. A value such as "en" saves country ""
			// rather than "null", so Locale("en", "") is still applied.
			if (!"null".equals(checkLocale())) {
				if (!"null".equals(checkLanguage())) {
					if (!"null".equals(checkCountry())) {
						mTts.setLanguage(new Locale(checkLanguage(), checkCountry()));
					}
				}
			}
			// Rate and pitch are stored as whole percentages: "150" gives 1.5f and the default
			// "100" gives 1.0f. A non-integer string makes parseInt throw NumberFormatException.
			mTts.setSpeechRate((float) (Integer.parseInt(checkRate())) / 100);
			mTts.setPitch((float) (Integer.parseInt(checkPitch())) / 100);
			// QUEUE_FLUSH drops anything already queued; the params route speech to the music
			// stream, the same stream whose volume the hardware keys control on this screen.
			mTts.speak(getSpeakTime(), TextToSpeech.QUEUE_FLUSH, myHashAlarm);
		}
	};

	/**
	 * Parse the locale info and save for later use as a default locale
	 * 
	 * @param localeInfo
	 */
	private void parseLocaleInfo(String localeInfo) {
		// Example: "en-US" gives language "en" and country "US"; any third token is ignored, and
		// an empty string leaves both as "".
		StringTokenizer st = new StringTokenizer(localeInfo, LOCALE_DELIMITER);
		mDefaultLanguage = "";
		mDefaultCountry = "";
		if (st.hasMoreTokens()) {
			mDefaultLanguage = st.nextToken().trim();
		}
		if (st.hasMoreTokens()) {
			mDefaultCountry = st.nextToken().trim();
		}

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("prefs_tts_language", mDefaultLanguage);
		editor.putString("prefs_tts_country", mDefaultCountry);
		// commit writes synchronously, so the keys are in place before a later onInit reads them.
		editor.commit();
	}

	private String getSpeakTime() {
		final Format formatTTS;
		Date dateTTS = new Date();
		// With "24h" at 14:05 the result is "14:05 " with a trailing space; otherwise it is "2:05"
		// followed by the AM/PM marker of the default locale.
		if(check24Hours().equals("24h")){
			formatTTS = new SimpleDateFormat("H:mm");
		} else {
			formatTTS = new SimpleDateFormat("h:mm");			
		}
		final Format formatTTSa = new SimpleDateFormat("a");
		String TTStime = formatTTS.format(dateTTS);
		String TTStimeA = "";
		if(check24Hours().equals("24h")){
			TTStimeA = "";
		} else {
			TTStimeA = formatTTSa.format(dateTTS);
		}
		return TTStime + " " + TTStimeA;
	}
	
	private String check24Hours(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Any value other than "24h", including the "12h" default, selects the 12-hour format.
		return(new String(prefs.getString("prefs_time", "12h")));		
	}
	
    private String checkLocale(){
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	return(new String(prefs.getString("prefs_tts_locale", "null")));
    }

    private String checkLanguage(){
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	return(new String(prefs.getString("prefs_tts_language", "null")));
    }

    private String checkCountry(){
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	return(new String(prefs.getString("prefs_tts_country", "null")));
    }

    private String checkRate(){
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	return(new String(prefs.getString("prefs_tts_rate", "100")));
    }

    private String checkPitch(){
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	return(new String(prefs.getString("prefs_tts_pitch", "100")));
    }
}
