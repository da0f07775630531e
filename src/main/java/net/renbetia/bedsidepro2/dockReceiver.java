/*
 * Turns off the autostart preference when the device is placed in a desk dock. connectedReceiver
 * checks that preference and then does nothing until the box is ticked again.
 */
package net.renbetia.bedsidepro2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

public class dockReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        	// Skips the replayed last value of a sticky broadcast that arrives on registration, so
        	// only a fresh dock change clears the setting.
        	if (!isInitialStickyBroadcast()) {
                // A missing extra counts as undocked, which leaves the preference unchanged.
                int state = intent.getExtras().getInt(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_UNDOCKED);
                if (state == Intent.EXTRA_DOCK_STATE_DESK) {
                	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                	Editor editor = prefs.edit();
                	editor.putBoolean("prefs_power_autostart", false);
                	// commit writes synchronously before onReceive returns.
                	editor.commit();
                }
        	}
        }

}
