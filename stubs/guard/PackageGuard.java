/*
 * Stand-in for the outside guard helper (package guard) that Advanced calls; the real one is not
 * served by any registry. getPackageInfoSafe asks the PackageManager and gives null for a package
 * that isn't installed.
 */
package guard;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class PackageGuard {

	public static PackageInfo getPackageInfoSafe(PackageManager pm, String packageName, int flags) {
		try {
			return pm.getPackageInfo(packageName, flags);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
