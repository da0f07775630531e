/*
 * Advanced settings screen built from R.xml.prefs_advanced. Each time the screen resumes, it
 * refreshes the LEDs option from a package lookup and re-attaches a listener that warns when
 * status-bar notifications are switched off. An options-menu item, also routed through onClick,
 * opens a store search for the softbuttonshack package.
 */
package net.renbetia.bedsidepro2.preferences;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import net.renbetia.bedsidepro2.R;

/**
 * Advanced preference screen. The LEDs hack option is tied to whether the
 * net.renbetia.softbuttonshack package is installed.
 */
public class Advanced extends PreferenceActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs_advanced);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Done on every resume rather than once in onCreate, so a package installed through the
        // store link is picked up when the user comes back.
        setLEDsHackPreferenceMod();
        
        CheckBoxPreference prefs_notifications_statusbar_status = (CheckBoxPreference)findPreference("prefs_notifications_statusbar_status");
        // The setter replaces any earlier listener, so re-attaching on each resume does not stack
        // listeners.
        prefs_notifications_statusbar_status.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // A checkbox delivers newValue as a Boolean, so equals(false) matches an untick.
                // Returning true always lets the change be saved; the dialog only informs the
                // user.
                if (newValue.equals(false)) {showDisableNotificationsAlert();}
                return true;
            }
        });
    }
    
    public void showDisableNotificationsAlert() {
        AlertDialog alertDialog;
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getString(R.string.prefs_notifications_statusbar_alert));
        alertDialog.setMessage(getString(R.string.prefs_notifications_statusbar_alert_txt));
        // The button's handler does nothing; pressing it simply closes the dialog.
        alertDialog.setButton(getString(R.string.prefs_notifications_statusbar_alert_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                return;
            } }); 
        alertDialog.show();
    
    }
    
    /**
     * Returns null when the package is not installed; NameNotFoundException is the expected answer
     * for that case, so it is swallowed.
     */
    public PackageInfo checkLedsHack () {
        PackageInfo pInfo = null;
        try {
            pInfo = this.getPackageManager().getPackageInfo("net.renbetia.softbuttonshack", PackageManager.GET_ACTIVITIES);
        } catch (NameNotFoundException e) {
        }
        return pInfo;
    }
    
    private void setLEDsHackPreferenceMod() {
        CheckBoxPreference prefs_ledshack = (CheckBoxPreference)findPreference("prefs_ledshack");
        PackageInfo pInfo = checkLedsHack();
        // This method only ever enables the checkbox; it never disables it.
        if (pInfo != null) {
            prefs_ledshack.setEnabled(true);
        }
        
    }
    
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.advanced_preferences, menu);
        
        MenuItem ledsHack = menu.findItem(R.id.menu_advanced_download_leds_hack);
        // The download item is enabled whether or not the package is installed.
        ledsHack.setEnabled(true);
        
        return true;
    }
    
    public void onClick(View v) {
            switch (v.getId()) {
            case R.id.menu_advanced_download_leds_hack:
                downloadLEDsHack();
                break;
            }
    }
    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
            switch (item.getItemId()) {
            case R.id.menu_advanced_download_leds_hack:
            	downloadLEDsHack();
            	break;
            }
            // Returns false even after handling the download item, leaving the event marked as not
            // consumed.
            return false;
    }
    
    private void downloadLEDsHack() {
        Intent i = new Intent();
        i.setAction("android.intent.action.VIEW");
        // The market scheme must be handled by an installed store app; without one, startActivity
        // throws ActivityNotFoundException.
        Uri uri = Uri.parse("market://search?q=pname:net.renbetia.softbuttonshack");
        i.setData(uri);
        startActivity(i);
    }


}
