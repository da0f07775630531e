package net.renbetia.bedsidepro2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * Answers host condition queries by comparing the persisted running flag with the chosen state.
 */
public class LocaleQueryReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		if (!"com.twofortyfouram.locale.intent.action.QUERY_CONDITION".equals(action)) {
			Log.w("Bedside Mode Status",
					"Received unexpected Intent action");
			return;
		}

		final Bundle forwardedBundle = intent.getBundleExtra(
				"com.twofortyfouram.locale.intent.extra.BUNDLE");
		if (null == forwardedBundle) {
			Log.e("Bedside Mode Status", "Received null BUNDLE");
			return;
		}

		// The key holds the chosen state (On or Off), compared below with the running state.
		if (!forwardedBundle.containsKey(
				"net.renbetia.bedsidepro2.extra.locale.STATE_BOOLEAN")) {
			Log.e("Bedside Mode Status", "Missing STATE param in Bundle");
			return;
		}

		Boolean toggle = getServiceState(context);

		// 16: condition satisfied, 17: condition unsatisfied
		if (toggle == forwardedBundle.getBoolean(
				"net.renbetia.bedsidepro2.extra.locale.STATE_BOOLEAN")) {
			setResultCode(16);
		} else {
			setResultCode(17);
		}
	}

	/**
	 * The default is false, so until something writes "serviceRunning", bedside mode counts as
	 * stopped.
	 */
	private Boolean getServiceState(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getBoolean("serviceRunning", false);
	}
}
