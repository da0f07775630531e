/*
 * Reacts to a broadcast, in practice a power disconnect, by reading the auto-close preference.
 * When it is on, it sends two broadcasts: ACTION_SHUTDOWN for an open clock and ACTION_STOP to
 * TogglerReceiver. When it is off, the broadcast is ignored.
 */
package net.renbetia.bedsidepro2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import net.renbetia.bedsidepro2.services.TogglerReceiver;

/**
 * On power disconnect, if auto-close is on, closes an open clock through bedside's ACTION_SHUTDOWN
 * and stops bedside mode. Extras enables and disables this component along with the checkbox.
 */
public class DisconnectedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (checkAutoClose(context)) {
			Intent shutdown = new Intent(bedside.ACTION_SHUTDOWN);
			// The incoming action travels along as the reason; BedsideModeTest expects
			// ACTION_POWER_DISCONNECTED here.
			shutdown.putExtra(bedside.EXTRA_SHUTDOWN_REASON, intent.getAction());
			context.sendBroadcast(shutdown);

			// Explicit intent, so only TogglerReceiver gets the stop, and BedsideModeTest sees
			// serviceRunning become false afterwards.
			Intent sIntent = new Intent(context, TogglerReceiver.class);
			sIntent.setAction(TogglerReceiver.ACTION_STOP);
			context.sendBroadcast(sIntent);
		}
	}

	private boolean checkAutoClose(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to true, so auto-close applies until the user turns the preference off.
		return prefs.getBoolean("prefs_power_autoclose", true);
	}
}
