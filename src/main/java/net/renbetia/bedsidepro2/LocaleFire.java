/*
 * Handles the host's fire-setting broadcast by reading a boolean from the forwarded bundle and
 * sending TogglerReceiver a start or stop action. The helpers address TogglerReceiver explicitly
 * by class, so the broadcast goes only to that component.
 */
package net.renbetia.bedsidepro2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import net.renbetia.bedsidepro2.services.TogglerReceiver;

/**
 * A true extra in the host's forwarded bundle starts bedside mode, and a false or absent extra
 * stops it. Any other action is ignored.
 */
public class LocaleFire extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction();
		if ("com.twofortyfouram.locale.intent.action.FIRE_SETTING".equals(intentAction)) {
			Bundle bundle = intent.getBundleExtra(
					"com.twofortyfouram.locale.intent.extra.BUNDLE");
			// A missing bundle counts as false, so a fire without one sends the stop action.
			Boolean toggle = bundle != null && bundle.getBoolean(
					"net.renbetia.bedsidepro2.extra.locale.BOOLEAN",
					false);
			if (toggle) {
				startSilentService(context);
			} else {
				stopSilentService(context);
			}
		}
	}

	private void startSilentService(Context context) {
		// Naming the class makes this an explicit broadcast, and the action string then tells
		// TogglerReceiver which way to switch.
		Intent sIntent = new Intent(context, TogglerReceiver.class);
		sIntent.setAction(TogglerReceiver.ACTION_START);
		context.sendBroadcast(sIntent);
	}

	private void stopSilentService(Context context) {
		Intent sIntent = new Intent(context, TogglerReceiver.class);
		sIntent.setAction(TogglerReceiver.ACTION_STOP);
		context.sendBroadcast(sIntent);
	}

}
