/*
 * Speaks the current time aloud through the platform text-to-speech engine, shaped by the user's
 * saved preferences. speakTime closes any earlier engine and creates a new one. When that engine
 * reports ready, the init listener applies the stored language, country, rate and pitch and speaks
 * the phrase that getSpeakTime builds. Every setting is read fresh from the default shared
 * preferences each time, so a changed setting takes effect on the next announcement. The newTts
 * field is the one piece of state shared by speakTime, the listener and shutdown.
 */
package net.renbetia.bedsidepro2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class TimeTextToSpeech extends Activity {

        Context context;
        /**
         * Holds the engine most recently created by speakTime; the listener and shutdown act on
         * whatever it points to when they run.
         */
        private TextToSpeech newTts;

        
        public TimeTextToSpeech(Context context) {
                this.context = context;
        }

        
                /**
                 * Runs once the engine from speakTime has finished starting up, which is the
                 * earliest point at which setLanguage, setSpeechRate and speak can be used on it.
                 */
                private TextToSpeech.OnInitListener mTtsInitListener = new TextToSpeech.OnInitListener() {
                public void onInit(int status) {
                        
                        HashMap<String, String> myHashAlarm = new HashMap<String, String>();
                        // Plays the speech on the music stream, so the media volume controls how
                        // loud the announcement is.
                        myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
                        
                        // "null" is the default returned when a key was never saved, so a locale
                        // is set only when all three values exist; otherwise the engine keeps its
                        // own default language.
                        if (!"null".equals(checkTTSLocale()) && !"null".equals(checkTTSLanguage()) && !"null".equals(checkTTSCountry())) {
                        	newTts.setLanguage(new Locale(checkTTSLanguage(), checkTTSCountry()));
                        }
                        // Rate and pitch are stored as percentages: a stored "150" becomes 1.5f,
                        // and the default "100" gives 1.0f. A non-numeric stored value makes
                        // parseInt throw NumberFormatException.
                        newTts.setSpeechRate(Integer.parseInt(checkTTSRate())/100f);
                        newTts.setPitch(Integer.parseInt(checkTTSPitch())/100f);
                        // QUEUE_FLUSH drops anything still queued on this engine, so only this
                        // phrase is spoken.
                        newTts.speak(getSpeakTime(), TextToSpeech.QUEUE_FLUSH, myHashAlarm);
                }
                
    };
        
    /**
     * Builds a new engine on each call, after shutting down the one before. Speaking happens
     * later, in onInit.
     */
    public void speakTime() {
        shutdown();
        newTts = new TextToSpeech(context, mTtsInitListener);
    }
    
    /**
     * Does nothing if speakTime has never run; otherwise it releases the engine's resources.
     */
    public void shutdown() {
            if (newTts != null) {
                newTts.shutdown();
            }
        }
    
    /**
     * Joins hour, minutes and the AM/PM marker with spaces. For example, at 09:05 in 12-hour mode
     * with language "eng" and an English default locale it gives "9 o5 AM". At 21:05 in 24-hour
     * mode with no language saved it gives "21 5 ", with a trailing space because the marker is
     * empty.
     */
    private String getSpeakTime() {
        String TTShoursTime;
        Format formatHoursTTS;
        String TTSminutesTime;
        String TTStimeA;
        int TTSminutesTimeInt;
        String TTSminutesTimeResponse;
        
        Date dateTTS = new Date();
        
        // Any value other than "24h", including the default "12h", takes the 12-hour path: "h"
        // gives 1 to 12 and "H" gives 0 to 23.
        if (check24Hours().equals("24h")) {
            formatHoursTTS = new SimpleDateFormat("H");
        } else {
            formatHoursTTS = new SimpleDateFormat("h");
        }
        Format formatMinutesTTS = new SimpleDateFormat("mm");
        Format formatTTSa = new SimpleDateFormat("a");
        
        TTShoursTime = formatHoursTTS.format(dateTTS).toString();
        TTSminutesTime = formatMinutesTTS.format(dateTTS).toString();
        if (check24Hours().equals("24h")) {
            TTStimeA = "";
        } else {
            TTStimeA = formatTTSa.format(dateTTS).toString();
        }
        
        try {
            // Parsing drops the leading zero, so "05" becomes 5.
            TTSminutesTimeInt = Integer.parseInt(TTSminutesTime);
            // The "o" prefix is added only for minutes 0 to 9 and only when the language is "eng"
            // or empty. The unset default "null" matches neither, so it gets the bare number, and
            // :00 with "eng" yields "o0".
            if (TTSminutesTimeInt < 10 && (checkTTSLanguage().equals("eng") || checkTTSLanguage().equals(""))) {
                TTSminutesTimeResponse = "o" + TTSminutesTimeInt;
            } else {
                TTSminutesTimeResponse = Integer.toString(TTSminutesTimeInt);
            }
        } catch (NumberFormatException nfe) {
             // Falls back to the two-digit text exactly as formatted.
             TTSminutesTimeResponse = TTSminutesTime;
        }
        
        return (TTShoursTime + " " + TTSminutesTimeResponse + " " + TTStimeA);
    }
    
    /**
     * Each check method below reads one key from the default shared preferences and returns the
     * stored value or the default given here.
     */
    private String check24Hours () {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String prefsReturn = new String(prefs.getString("prefs_time", "12h"));
        return prefsReturn;
    }
    
    /**
     * Used only to test that a locale was saved; its value is not passed to the engine.
     */
    private String checkTTSLocale () {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String prefsReturn = new String(prefs.getString("prefs_tts_locale", "null"));
        return prefsReturn;
    }
    
    private String checkTTSLanguage () {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String prefsReturn = new String(prefs.getString("prefs_tts_language", "null"));
        return prefsReturn;
    }
    
    private String checkTTSCountry () {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String prefsReturn = new String(prefs.getString("prefs_tts_country", "null"));
        return prefsReturn;
    }
    
    /**
     * Stored as a string; the default "100" maps to normal speed in the listener.
     */
    private String checkTTSRate () {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String prefsReturn = new String(prefs.getString("prefs_tts_rate", "100"));
        return prefsReturn;
    }
    
    private String checkTTSPitch () {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String prefsReturn = new String(prefs.getString("prefs_tts_pitch", "100"));
        return prefsReturn;
    }
}
