/*
 * Stand-in for Locale's shared resources (com.twofortyfouram.SharedResources), which no registry
 * serves: looks each resource up by name in the Locale app's package, and gives null where that
 * app isn't installed.
 */
package com.twofortyfouram;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public final class SharedResources {

	private static final String LOCALE_PACKAGE = "com.twofortyfouram.locale";

	public static Drawable getDrawableResource(PackageManager pm, String name) {
		Resources res = localeResources(pm);
		int id = res == null ? 0 : res.getIdentifier(name, "drawable", LOCALE_PACKAGE);
		return id == 0 ? null : res.getDrawable(id);
	}

	public static CharSequence getTextResource(PackageManager pm, String name) {
		Resources res = localeResources(pm);
		int id = res == null ? 0 : res.getIdentifier(name, "string", LOCALE_PACKAGE);
		return id == 0 ? null : res.getText(id);
	}

	private static Resources localeResources(PackageManager pm) {
		try {
			return pm.getResourcesForApplication(LOCALE_PACKAGE);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
