/*
 * Extras settings screen built from R.xml.prefs_extras. It shows the chosen shortcut apps in their
 * entries' summaries when the screen is created and again on each resume. Two checkboxes switch
 * manifest receivers on and off as they change: autostart controls connectedReceiver and autoclose
 * controls DisconnectedReceiver. The next-alarm checkbox shows a notice when it is ticked. On API
 * level 3 the TTS, autostart, autounlock and autoclose entries are disabled, each with an
 * "unavailable" summary.
 */
package net.renbetia.bedsidepro2.preferences;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.ListView;

import net.renbetia.bedsidepro2.R;

public class Extras extends PreferenceActivity {
        Context context;
    
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.prefs_extras);
            
            ListView view = getListView();
            // A transparent cache colour hint stops the list from painting a solid colour behind
            // rows while scrolling, so the window background stays visible.
            int color_trans = Color.argb(0, 0, 0, 0);
            view.setCacheColorHint(color_trans);
            
            context = getBaseContext();
            
            // Fills the summaries for the first display; onResume repeats this later.
            loadShortcutsSummary();
            
            CheckBoxPreference prefs_autostart = (CheckBoxPreference)findPreference("prefs_power_autostart");
            // The component state follows the tick as the user makes it. Disabling
            // connectedReceiver keeps the system from delivering its broadcasts at all, on top of
            // that receiver's own check of this same preference.
            prefs_autostart.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // A checkbox delivers newValue as a Boolean, and equals(true) compares it with
                    // Boolean.TRUE.
                    if (newValue.equals(true)) {
                        enableAutoStartComponent();
                    } else {
                        disableAutoStartComponent();
                    }
                    return true;
                }
            });
            
            CheckBoxPreference prefs_power_autoclose = (CheckBoxPreference)findPreference("prefs_power_autoclose");
            // Same pattern as autostart, but for the DisconnectedReceiver component.
            prefs_power_autoclose.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (newValue.equals(true)) {
                        enableAutoCloseComponent();
                    } else {
                        disableAutoCloseComponent();
                    }
                    return true;
                }
            });
            
            
            CheckBoxPreference prefs_next_alarm_next = (CheckBoxPreference)findPreference("prefs_next_alarm_next");
            prefs_next_alarm_next.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The notice is shown only when the option is turned on, and the change is
                    // still saved.
                    if (newValue.equals(true)) {showAlarmStatusAlert();}
                    return true;
                }
            });
            
            // Build.VERSION.SDK holds the API level as a string, so it is parsed before the
            // comparison. The listener attached above remains on prefs_autostart, but a disabled
            // entry cannot be ticked.
            if (Integer.parseInt(android.os.Build.VERSION.SDK) == 3) {
                    PreferenceScreen prefs_tts = (PreferenceScreen)findPreference("prefs_tts");
                    prefs_tts.setSummary(getString(R.string.prefs_unavailable_sdk3));
                    prefs_tts.setEnabled(false);
                    
                    prefs_autostart.setSummary(getString(R.string.prefs_unavailable_sdk3));
                    prefs_autostart.setEnabled(false);
                    
                    CheckBoxPreference prefs_autounlock = (CheckBoxPreference)findPreference("prefs_power_autounlock");
    
                    prefs_autounlock.setSummary(getString(R.string.prefs_unavailable_sdk3));
                    prefs_autounlock.setEnabled(false);
                    
                    // This looks up the same key as prefs_power_autoclose above, so it disables
                    // that same checkbox.
                    CheckBoxPreference prefs_autoend = (CheckBoxPreference)findPreference("prefs_power_autoclose");
                    prefs_autoend.setSummary(getString(R.string.prefs_unavailable_sdk3));
                    prefs_autoend.setEnabled(false);
            }
            
    
        }

        @Override
        protected void onResume() {
                super.onResume();
                // Refreshing here means shortcut choices saved while this screen was in the
                // background show when it returns.
                loadShortcutsSummary();
        }
    
        /**
         * A summary is replaced only when the matching package key is non-empty, and it shows the
         * stored display name through the prefs_shortcuts_current format. If
         * prefs_shortcut_music_package holds a package and prefs_shortcut_music_package_name holds
         * "Player", the music entry's summary becomes that format filled with "Player". An empty
         * package key leaves the summary from the XML.
         */
        public void loadShortcutsSummary() {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                PreferenceScreen prefs_shortcuts_alarm = (PreferenceScreen)findPreference("prefs_shortcuts_alarm");
                PreferenceScreen prefs_shortcuts_music = (PreferenceScreen)findPreference("prefs_shortcuts_music");
                PreferenceScreen prefs_shortcuts_extra = (PreferenceScreen)findPreference("prefs_shortcuts_extra");
                
                if (!prefs.getString("prefs_shortcut_alarm_package", "").equals("")) {
                    prefs_shortcuts_alarm.setSummary(String.format(getString(R.string.prefs_shortcuts_current), prefs.getString("prefs_shortcut_alarm_package_name", "")));
                }
                
                if (!prefs.getString("prefs_shortcut_music_package", "").equals("")) {
                    prefs_shortcuts_music.setSummary(String.format(getString(R.string.prefs_shortcuts_current), prefs.getString("prefs_shortcut_music_package_name", "")));
                }
                
                if (!prefs.getString("prefs_shortcut_extra_package", "").equals("")) {
                    prefs_shortcuts_extra.setSummary(String.format(getString(R.string.prefs_shortcuts_current), prefs.getString("prefs_shortcut_extra_package_name", "")));
                }
        }
        
        public void showAlarmStatusAlert() {
                    AlertDialog alertDialog;
                    alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setTitle(getString(R.string.prefs_next_alarm_alert));
                    alertDialog.setMessage(getString(R.string.prefs_next_alarm_alert_txt));
                    // The button's handler does nothing; pressing it just closes the dialog.
                    alertDialog.setButton(getString(R.string.prefs_next_alarm_alert_ok), new DialogInterface.OnClickListener() {
                         public void onClick(DialogInterface dialog, int which) {
                         return;
                        } }); 
                    alertDialog.show();
                
        }
        
        public void showAutoStartAlert() {
            AlertDialog alertDialog;
            alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle(getString(R.string.prefs_power_autostart_alert));
            alertDialog.setMessage(getString(R.string.prefs_power_autostart_alert_txt));
            alertDialog.setButton(getString(R.string.prefs_power_autostart_alert_ok), new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int which) {
                 return;
                } }); 
            alertDialog.show();
        
        }
        
        /**
         * setComponentEnabledSetting overrides the manifest's enabled state for the named
         * receiver, and the override persists across restarts. DONT_KILL_APP keeps the running
         * process alive. The component is named by a string, so renaming the class means updating
         * these names too.
         */
        private void enableDockComponent() {
                ComponentName component = new ComponentName("net.renbetia.bedsidepro2", "net.renbetia.bedsidepro2.dockReceiver");
                getPackageManager().setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
        
        private void disableDockComponent() {
                ComponentName component = new ComponentName("net.renbetia.bedsidepro2", "net.renbetia.bedsidepro2.dockReceiver");
                getPackageManager().setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
        
        private void enableAutoStartComponent() {
            ComponentName component = new ComponentName("net.renbetia.bedsidepro2", "net.renbetia.bedsidepro2.connectedReceiver");
            getPackageManager().setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
        
        private void disableAutoStartComponent() {
            ComponentName component = new ComponentName("net.renbetia.bedsidepro2", "net.renbetia.bedsidepro2.connectedReceiver");
            getPackageManager().setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
        
        /**
         * Only the component name differs from the autostart pair; the class it names is addressed
         * purely by this string.
         */
        private void enableAutoCloseComponent() {
            ComponentName component = new ComponentName("net.renbetia.bedsidepro2", "net.renbetia.bedsidepro2.DisconnectedReceiver");
            getPackageManager().setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
        
        private void disableAutoCloseComponent() {
            ComponentName component = new ComponentName("net.renbetia.bedsidepro2", "net.renbetia.bedsidepro2.DisconnectedReceiver");
            getPackageManager().setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }

}
