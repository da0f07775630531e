package net.renbetia.bedsidepro2.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import net.renbetia.bedsidepro2.LocaleEditCondition;
import net.renbetia.bedsidepro2.Widget;

/**
 * Starts, stops or toggles the notifications service and saves the running state in
 * "serviceRunning". Afterwards it tells Bedside, the widget and the Locale plug-in.
 */
public class TogglerReceiver extends BroadcastReceiver {
	/**
	 * Intents are matched by these exact strings. The ongoing notification sends ACTION_STOP.
	 */
	public static String ACTION_START = "startService";
	public static String ACTION_STOP = "stopService";
	public static String ACTION_TOGGLE = "toggleService";
	public static String ACTION_STATE_CHANGED = "serviceStateChanged";

	// Locale plug-in requery request.
	// Holder for the broadcast intent
	private static final Intent REQUEST_REQUERY = new Intent("com.twofortyfouram.locale.intent.action.REQUEST_QUERY");

	static  {
		// Tell Locale which plug-in activity should be requeried.
		REQUEST_REQUERY.putExtra("com.twofortyfouram.locale.intent.extra.ACTIVITY",
				LocaleEditCondition.class.getName());
	}

	/**
	 * If "serviceRunning" was never saved it reads as false, so the first toggle starts the
	 * service.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		/* Start and Stop actions are handled explicitly.
			Any other action toggles the service based on the saved running state. */
		if (intent.getAction().equals(ACTION_START)) {
			// commit() writes synchronously, so the saved state is already current when the
			// broadcasts at the end of onReceive are sent.
			startSaveState(context);
			startService(context);
		} else if (intent.getAction().equals(ACTION_STOP)) {
			// Save stopped state
			stopSaveState(context);
			// Stop service
			stopService(context);
		// Toggle
		} else if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("serviceRunning", false)) {
			// Save running state
			startSaveState(context);
			// Start service
			startService(context);
		} else {
			// Save stopped state
			stopSaveState(context);
			// Stop service
			stopService(context);
		}

		// Let Bedside know the state changed
		acknowledgeBedsideClock(context);

		// Update widget
		pokeWidget(context);

		// Ask Bedside Locale plugin to requery itself
		context.sendBroadcast(REQUEST_REQUERY);
	}

	private void acknowledgeBedsideClock(Context context) { 
		Intent iStateChanged = new Intent(TogglerReceiver.ACTION_STATE_CHANGED);
		context.sendBroadcast(iStateChanged);
	}

	private void pokeWidget(Context context) {
		// Update the widget.
		Intent pokeWidget = new Intent();
		pokeWidget.setClass(context, Widget.class);
		context.sendBroadcast(pokeWidget);
	}

	private void startSaveState(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("serviceRunning", true);
		editor.commit();

	}
	private void stopSaveState(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("serviceRunning", false);
		editor.commit();
	}

	private void startService(Context context) {
		String service;

		// Build.VERSION.SDK is a string holding the API level. The service is chosen by its action
		// name, so stopService must pick the same name to reach the running service.
		if (Integer.parseInt(Build.VERSION.SDK) >= 5) {
			// Eclair or higher
			service = "net.renbetia.bedsidepro2.services.NotificationsService";
		} else {
			// Cupcake or less.
			service = "net.renbetia.bedsidepro2.services.NotificationsServiceCupcake";
		}
		// Set the gears spinning
		Intent sSERVICE = new Intent();
		sSERVICE.setAction(service);
		// Limited to this package, as hosts that refuse implicit service intents require.
		sSERVICE.setPackage(context.getPackageName());
		context.startService(sSERVICE);
	}

	private void stopService(Context context) {
		String service;
		if (Integer.parseInt(Build.VERSION.SDK) >= 5) {
			// Eclair or higher
			service = "net.renbetia.bedsidepro2.services.NotificationsService";
		} else {
			// Cupcake or less.
			service = "net.renbetia.bedsidepro2.services.NotificationsServiceCupcake";
		}
		// Same version check as startService, so the stop reaches the service that was started.
		Intent sSERVICE = new Intent();
		sSERVICE.setAction(service);
		sSERVICE.setPackage(context.getPackageName());
		context.stopService(sSERVICE);
	}
}
