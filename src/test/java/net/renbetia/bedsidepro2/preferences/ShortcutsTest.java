/*
 * Runs each of the four shortcut choosers in turn against two fake launcher apps. For each one it
 * waits for the list to load, clicks the row labelled Clock, and checks the three preference keys
 * that chooser writes. It then waits for the choosers' inner-class frames to leave every thread's
 * stack. Last, it opens the bedside screen, whose alarm icon must start the component the alarm
 * chooser stored.
 */
package net.renbetia.bedsidepro2.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import net.renbetia.bedsidepro2.R;
import net.renbetia.bedsidepro2.bedside;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shortcut choosers list launcher apps and store the pick that the clock's icons open. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The test reads each chooser's stored pick back from this default preferences file.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	private void launcherApp(String label, String packageName, String className) {
		// This local has the same name as the field, so the package manager below is reached
		// through this.app.
		ResolveInfo app = new ResolveInfo();
		// A non-localized label lets the row show the name without any resources behind the fake
		// app.
		app.nonLocalizedLabel = label;
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = packageName;
		app.activityInfo.name = className;
		app.activityInfo.applicationInfo = new ApplicationInfo();
		app.activityInfo.applicationInfo.packageName = packageName;
		// Each call adds one more answer to the launcher query, so a chooser sees both apps.
		shadowOf(this.app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), app);
	}

	/** Opens the chooser, waits for its app list and picks the row with the given label. */
	private ListActivity pick(Class<? extends ListActivity> chooser, String label) throws InterruptedException {
		ListActivity list = Robolectric.buildActivity(chooser).setup().get();
		// Each pass idles the main looper so work posted back to it runs. If no adapter appears
		// within ten seconds, the loop below fails on the null adapter.
		long end = System.currentTimeMillis() + 10000;
		while (list.getListAdapter() == null && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		for (int i = 0; i < list.getListAdapter().getCount(); i++) {
			// Each row is built fresh, with no view to reuse, and matched on the text of its
			// app_name view.
			android.view.View row = list.getListAdapter().getView(i, null, list.getListView());
			if (label.equals(((android.widget.TextView) row.findViewById(R.id.app_name)).getText().toString())) {
				// Position and id are both i, and since the labels differ only the Clock row is
				// clicked.
				list.getListView().performItemClick(row, i, i);
			}
		}
		return list;
	}

	/** Counts the frames of the choosers' own inner classes, as their loading threads run them. */
	private static int choosersThreads(Class<?>[] choosers) {
		// Counts frames, not threads, so a thread deep in nested calls adds several; only zero
		// matters. The "$" prefix matches the choosers' inner and anonymous classes, never the
		// chooser classes themselves.
		int frames = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				for (Class<?> chooser : choosers) {
					if (frame.getClassName().startsWith(chooser.getName() + "$")) {
						frames++;
					}
				}
			}
		}
		return frames;
	}

	@Test
	public void choosersStoreThePickedAppUnderTheirOwnKeys() throws InterruptedException {
		// Radio gives a second row, so the pick has to go by label.
		launcherApp("Radio", "com.example.radio", "com.example.radio.Tuner");
		launcherApp("Clock", "com.example.clock", "com.example.clock.Alarms");
		Class<?>[] choosers = { shortcutAlarm.class, shortcutMusic.class, shortcutExtra.class, ShortcutSms.class };
		// Keys pair with choosers by index: choosers[1], shortcutMusic, writes the
		// prefs_shortcut_music_ keys.
		String[] keys = { "alarm", "music", "extra", "sms" };
		for (int i = 0; i < choosers.length; i++) {
			@SuppressWarnings("unchecked")
			ListActivity list = pick((Class<? extends ListActivity>) choosers[i], "Clock");
			assertTrue(list.isFinishing());
			// The _package_name key holds the label, here Clock, while _package holds the package
			// name.
			assertEquals("Clock", prefs.getString("prefs_shortcut_" + keys[i] + "_package_name", null));
			assertEquals("com.example.clock", prefs.getString("prefs_shortcut_" + keys[i] + "_package", null));
			assertEquals("com.example.clock.Alarms", prefs.getString("prefs_shortcut_" + keys[i] + "_class", null));
		}
		// Each loading thread ends once it has handed the list over.
		long end = System.currentTimeMillis() + 2000;
		while (choosersThreads(choosers) > 0 && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		assertEquals(0, choosersThreads(choosers));

		// The alarm chooser's pick is still stored, so the alarm icon must start
		// com.example.clock.Alarms in com.example.clock.
		bedside clock = Robolectric.buildActivity(bedside.class).setup().get();
		clock.findViewById(R.id.iconAlarm).performClick();
		assertEquals(new ComponentName("com.example.clock", "com.example.clock.Alarms"),
				shadowOf(clock).getNextStartedActivity().getComponent());
	}
}
