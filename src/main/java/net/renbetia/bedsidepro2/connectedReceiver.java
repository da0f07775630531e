/*
 * A broadcast receiver that acts only when the prefs_power_autostart preference is on. It then
 * either opens the bedside activity or broadcasts TogglerReceiver.ACTION_START, depending on
 * prefs_power_autostart_action. The Extras screen turns this receiver component on and off through
 * the package manager, and dockReceiver can clear the preference it checks.
 */
package net.renbetia.bedsidepro2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import net.renbetia.bedsidepro2.services.TogglerReceiver;

public class connectedReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
        
        if (checkAutoStart(context)) {
            // "open" is also the default; any other stored action takes the toggler branch.
            if (checkAutoStartAction(context).equals("open")) {
                Intent bedsideActivity = new Intent();
                bedsideActivity.setClassName("net.renbetia.bedsidepro2", "net.renbetia.bedsidepro2.bedside");
                // A receiver has no activity task of its own, and starting an activity from its
                // context requires FLAG_ACTIVITY_NEW_TASK.
                bedsideActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(bedsideActivity);
            } else {
                // Sent as an explicit broadcast to TogglerReceiver, so only that class receives
                // it.
                Intent sIntent = new Intent(context, TogglerReceiver.class);
                sIntent.setAction(TogglerReceiver.ACTION_START);
                context.sendBroadcast(sIntent);
            }
        }
    }
    
    
    private boolean checkAutoStart (Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Boolean prefsReturn = new Boolean(prefs.getBoolean("prefs_power_autostart", false));
        return prefsReturn;
    }
    
    private String checkAutoStartAction (Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String prefsReturn = new String(prefs.getString("prefs_power_autostart_action", "open"));
        return prefsReturn;
    }
}
