/*
 * Stand-in for the licence library's LicenseChecker (com.android.vending.licensing), which no
 * registry serves. The licence server can't be reached from here: every check is refused.
 */
package com.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {

	public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
	}

	/** Always answers dontAllow: this stand-in never grants a licence. */
	public synchronized void checkAccess(LicenseCheckerCallback callback) {
		// Skips the library's Policy check, which may allow access.
		callback.dontAllow(Policy.NOT_LICENSED);
	}

	public synchronized void onDestroy() {
	}
}
