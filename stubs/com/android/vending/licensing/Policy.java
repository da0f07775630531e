/*
 * Stand-in for the licence library's Policy (com.android.vending.licensing): only the reason the
 * refusing LicenseChecker reports.
 */
package com.android.vending.licensing;

public interface Policy {

	int NOT_LICENSED = 0x0231;
}
