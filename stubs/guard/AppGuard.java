/*
 * Stand-in for the outside guard helper (package guard) that bedside calls; the real one is not
 * served by any registry. invokeHooked calls the method, getPackageInfoSafe asks the
 * PackageManager and initFirstRun records the first run once.
 */
package guard;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class AppGuard {

	public static Object invokeHooked(Method method, Object receiver, Object[] args)
			throws IllegalAccessException, InvocationTargetException {
		return method.invoke(receiver, args);
	}

	public static PackageInfo getPackageInfoSafe(PackageManager pm, String packageName, int flags)
			throws PackageManager.NameNotFoundException {
		return pm.getPackageInfo(packageName, flags);
	}

	public static void initFirstRun(Context context) {
		android.content.SharedPreferences prefs = context.getSharedPreferences("guard", Context.MODE_PRIVATE);
		if (!prefs.contains("firstRun")) {
			prefs.edit().putLong("firstRun", System.currentTimeMillis()).commit();
		}
	}
}
