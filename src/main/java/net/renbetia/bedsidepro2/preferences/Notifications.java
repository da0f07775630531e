/*
 * Shows the notification settings screen, built from an XML preference resource, and links its
 * entries to other activities and to dialogs. During onCreate the two whitelist sub-screens get
 * explicit intents. The target activity depends on the platform level, so tapping an entry opens
 * either the SDK 5+ activity or the older one. Two checkbox listeners show information dialogs:
 * one when SMS notifications are switched on, the other when silent mode is switched off. The keys
 * passed to findPreference must match keys defined in that resource.
 */
package net.renbetia.bedsidepro2.preferences;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.widget.ListView;

import net.renbetia.bedsidepro2.R;

public class Notifications extends PreferenceActivity {
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Load the prefs_notifications.xml resource
        addPreferencesFromResource(R.xml.prefs_notifications);
        
        // A transparent cache color hint stops the list from filling rows with a solid default
        // color while scrolling, so the activity background stays visible.
        ListView view = getListView();
        int color_trans = Color.argb(0, 0, 0, 0);      
        view.setCacheColorHint(color_trans);
        
        // For devices running Android 2.0 (Eclair) or later
		if(Integer.parseInt(Build.VERSION.SDK) >= 5) {
			// SMS Whitelist preference screen
		    PreferenceScreen prefs_smswhitelists = (PreferenceScreen) findPreference("prefs_allowSmsNotifications_whitelists");
		    // Build.VERSION.SDK is a string, so it is parsed before the comparison; level 5 or
		    // higher routes both whitelist screens to the Eclair activities.
		    Intent whiteListIntent = new Intent();
		    whiteListIntent.setAction("net.renbetia.bedsidepro2.prefsSmsWhitelistsEclair");
		    // The explicit class decides which activity starts; the action string travels with the
		    // intent but does not choose the target.
		    whiteListIntent.setClass(getBaseContext(), prefsSmsWhitelistsEclair.class);
		    prefs_smswhitelists.setIntent(whiteListIntent);
	
		    // Calls Whitelist preference screen
		    PreferenceScreen prefs_callswhitelists = (PreferenceScreen) findPreference("prefs_allowCalls_whitelists");
		    Intent callsWhiteListIntent = new Intent();
		    callsWhiteListIntent.setAction("net.renbetia.bedsidepro2.PrefsCallsWhitelistsEclair");
		    callsWhiteListIntent.setClass(getBaseContext(), PrefsCallsWhitelistsEclair.class);
		    prefs_callswhitelists.setIntent(callsWhiteListIntent);		    
		}
		// If user has anything less than Eclair
		else {
			// SMS Whitelist preference screen
		    PreferenceScreen prefs_smswhitelists = (PreferenceScreen) findPreference("prefs_allowSmsNotifications_whitelists");
		    // Below level 5 the same two screens open the older whitelist activities instead.
		    Intent whiteListIntent = new Intent();
		    whiteListIntent.setAction("net.renbetia.bedsidepro2.prefsSmsWhitelists");
		    whiteListIntent.setClass(getBaseContext(), prefsSmsWhitelists.class);
		    prefs_smswhitelists.setIntent(whiteListIntent);
	
		    // Calls Whitelist preference screen
		    PreferenceScreen prefs_callswhitelists = (PreferenceScreen) findPreference("prefs_allowCalls_whitelists");
		    Intent callsWhiteListIntent = new Intent();
		    callsWhiteListIntent.setAction("net.renbetia.bedsidepro2.PrefsCallsWhitelists");
		    callsWhiteListIntent.setClass(getBaseContext(), PrefsCallsWhitelists.class);
		    prefs_callswhitelists.setIntent(callsWhiteListIntent);
		}
		
	    // Set the listener for the "allow SMS" preference
	    CheckBoxPreference prefs_allowSmsNotifications = (CheckBoxPreference) findPreference("prefs_allowSmsNotifications");
	    // newValue is the checkbox's boxed Boolean and equals(true) autoboxes true, so the alert
	    // appears only when the box is being checked.
	    prefs_allowSmsNotifications.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	    	public boolean onPreferenceChange(Preference preference, Object newValue) {
	    		if(newValue.equals(true)) {
	    			showSMSGoogleVoiceAlert();
	    		}
	    		// Returning true lets the preference store the new value whatever dialog was
	    		// shown; returning false would reject the change.
	    		return true;
	    	}
	    });
	    
	    // Set the listener for the "silent mode" preference
	    CheckBoxPreference prefs_notif_silent = (CheckBoxPreference) findPreference("prefs_notif_silent");
	    prefs_notif_silent.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	    	public boolean onPreferenceChange(Preference preference, Object newValue) {
	    		// This alert fires on the opposite transition, when silent mode is being turned
	    		// off.
	    		if(newValue.equals(false)) {
	    			showDisablingSilentAlert();
	    		}
	    		return true;
	    	}
	    });	    
    }
	
	/**
	 * show() does not wait for the user, so the preference change has already gone through when
	 * this dialog appears; its single button only dismisses it.
	 */
	public void showSMSGoogleVoiceAlert() { 
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(getString(R.string.prefs_notif_silent_gv_alert));
		alertDialog.setMessage(getString(R.string.prefs_notif_silent_gv_alert_txt));
		alertDialog.setButton(getString(R.string.prefs_notif_silent_gv_alert_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				return;
			} }); 
		alertDialog.show();
	}
	
	public void showDisablingSilentAlert() { 
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(getString(R.string.prefs_notif_silent_alert));
		alertDialog.setMessage(getString(R.string.prefs_notif_silent_alert_txt));
		alertDialog.setButton(getString(R.string.prefs_notif_silent_alert_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				return;
			} }); 
		alertDialog.show();
	}	
}
