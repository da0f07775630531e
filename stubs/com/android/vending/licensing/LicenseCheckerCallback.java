/*
 * Stand-in for the licence library's callback interface (com.android.vending.licensing).
 */
package com.android.vending.licensing;

public interface LicenseCheckerCallback {

	void allow(int reason);

	void dontAllow(int reason);

	void applicationError(int errorCode);
}
