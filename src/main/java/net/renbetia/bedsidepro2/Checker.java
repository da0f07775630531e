/*
 * Runs a licence check through LicenseChecker with a StrictPolicy and reacts to the library's
 * callbacks. allow does nothing, while dontAllow and applicationError both go through showAlert,
 * which only shows something when the context is an Activity. Callers construct a Checker, call
 * doLicenseCheck, and call destroy when done so the library's onDestroy runs. The alert is built
 * on the main looper and offers either the store page or finishing the activity.
 */
package net.renbetia.bedsidepro2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.StrictPolicy;

/**
 * Checks the licence through the licence library. A refusal or an error is shown in an alert when
 * the context is an Activity; the service passes its application context and gets no dialog.
 */
public class Checker implements LicenseCheckerCallback {

	/** No key ships with this source, so no check can pass with it. */
	private static final String BASE64_PUBLIC_KEY = "";

	private final Context mContext;
	/**
	 * Bound to the main looper, so a callback that arrives on any thread still builds its dialog
	 * on the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final LicenseChecker mChecker;

	public Checker(Context context) {
		mContext = context;
		// Each Checker creates and owns one LicenseChecker, which destroy hands back to the
		// library.
		mChecker = new LicenseChecker(context, new StrictPolicy(), BASE64_PUBLIC_KEY);
	}

	public void doLicenseCheck() {
		// Passes this object as the callback, so the result comes back through allow, dontAllow or
		// applicationError.
		mChecker.checkAccess(this);
	}

	public void destroy() {
		mChecker.onDestroy();
	}

	/**
	 * A granted licence changes nothing on screen.
	 */
	public void allow(int reason) {
	}

	public void dontAllow(int reason) {
		showAlert(R.string.txt_license_dont_allow);
	}

	public void applicationError(int errorCode) {
		showAlert(R.string.txt_license_error);
	}

	/**
	 * The library may answer on another thread, so the alert is posted to the main one.
	 */
	private void showAlert(final int message) {
		// A non-Activity context cannot host a dialog, so the result is dropped without any
		// notice.
		if (!(mContext instanceof Activity)) {
			return;
		}
		final Activity activity = (Activity) mContext;
		mHandler.post(new Runnable() {
			public void run() {
				// With setCancelable(false), back does not close the alert, so the user has to
				// press one of the two buttons.
				new AlertDialog.Builder(activity)
						.setTitle(R.string.lbl_license_alert)
						.setMessage(message)
						.setCancelable(false)
						.setPositiveButton(R.string.lbl_license_alert_update, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Opens the app's own store listing, built from the package name
								// of the running activity.
								activity.startActivity(new Intent(Intent.ACTION_VIEW,
										Uri.parse("market://details?id=" + activity.getPackageName())));
							}
						})
						.setNegativeButton(R.string.lbl_license_alert_exit, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Closes the activity that hosted the check.
								activity.finish();
							}
						})
						.show();
			}
		});
	}
}
