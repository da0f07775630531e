/*
 * Stand-in for the outside guard helper (package guard) that bedside calls; the real one is not
 * served by any registry. initFirstRun records the first run once.
 */
package guard;

import android.content.Context;

public final class AppGuard {

	public static void initFirstRun(Context context) {
		android.content.SharedPreferences prefs = context.getSharedPreferences("guard", Context.MODE_PRIVATE);
		if (!prefs.contains("firstRun")) {
			prefs.edit().putLong("firstRun", System.currentTimeMillis()).commit();
		}
	}
}
