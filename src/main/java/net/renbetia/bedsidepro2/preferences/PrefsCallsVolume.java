/*
 * Lets the user choose a ring volume for calls with a seek bar and stores it under
 * prefs_allowCalls_volume. onCreate loads the stored value first, then sets the bar's maximum from
 * the device's ring stream maximum, and only then sets its progress. The listener copies each move
 * into the volume field, and onPause writes that field back. The stored number is therefore a step
 * on the ring stream scale, from zero up to that maximum.
 */
package net.renbetia.bedsidepro2.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.SeekBar;

import net.renbetia.bedsidepro2.R;

public class PrefsCallsVolume extends Activity implements SeekBar.OnSeekBarChangeListener {
	/**
	 * Set from prefs_logging in onCreate; every debug log line checks it.
	 */
	private boolean mLOG = false;
	
	int volume;
	
	SeekBar volumeSeekBar;
 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calls_volume);
        
        mLOG = useLogcat(this);        
        
        AudioManager audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);  
        
        loadPreferences();

        volumeSeekBar = (SeekBar) findViewById(R.id.prefs_allowCalls_volumeSeekBar);
        // The maximum is set before the progress, so the stored value is placed on the real ring
        // range rather than on the SeekBar default of 100.
        volumeSeekBar.setMax(audioMgr.getStreamMaxVolume(AudioManager.STREAM_RING));
        volumeSeekBar.setProgress(volume);
        
        volumeSeekBar.setOnSeekBarChangeListener(this);        
    }
    
    /**
     * The listener only updates the field, so saving here is what persists the choice when the
     * screen is left.
     */
    public void onPause() {
    	savePreferences();
    	super.onPause();
    }
    
    public void loadPreferences() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// 6 is used when nothing has been saved yet.
		volume = new Integer(prefs.getInt("prefs_allowCalls_volume", 6));

		if (mLOG) {
			Log.d("Bedside", "CallsVolume: Loaded volume: " + volume);
		}
    }

    public void savePreferences() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		SharedPreferences.Editor editor = prefs.edit();

		editor.putInt("prefs_allowCalls_volume", volume);
		editor.commit();

		if (mLOG) {
			Log.d("Bedside", "CallsVolume: Saved volume: " + volume);
		}
    }
    
    // SeekBar methods
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only the bar created in onCreate changes volume; any other bar is only logged.
		if(seekBar == volumeSeekBar) {
			volume = progress;
		}
		else {
			if (mLOG) {
				Log.d("Bedside", "CallsVolume: seekbar not found");
			}
		}		
		if (mLOG) {
			Log.d("Bedside", "CallsVolume: Progress volume: " + progress);
		}
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
	
	// Check if we are using logging
	private boolean useLogcat(Context context) {
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    
	    return new Boolean(prefs.getBoolean("prefs_logging", false));
	}
}
