/*
 * Stand-in for the licence library's StrictPolicy (com.android.vending.licensing); the refusing
 * LicenseChecker never consults it.
 */
package com.android.vending.licensing;

public class StrictPolicy implements Policy {
}
