/*
 * Launches the clock activity under Robolectric from a launcher intent and prints what its window
 * shows: the text fields, the visible icons and any alert on top. The battery state is sent as a
 * sticky broadcast before the activity is built, so a receiver registered during start-up gets it
 * at once. After create, start and resume, the main looper is idled so that posted work, such as
 * an alert, has run before anything is read.
 */
package net.renbetia.bedsidepro2;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: does the host's part only. It launches the clock from its launcher intent through
 * create, start and resume, and prints what the window shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartClock {

	@Test
	public void start() {
		// The activity class is passed to buildActivity directly; the intent is what the activity
		// reads back from getIntent().
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("net.renbetia.bedsidepro2", "net.renbetia.bedsidepro2.bedside");
		// The host keeps the battery state as a sticky broadcast, as a device does.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra("level", 80).putExtra("status", BatteryManager.BATTERY_STATUS_DISCHARGING));
		// Runs create, start and resume in that order and returns the instance, so every view
		// exists before it is read below.
		bedside clock = Robolectric.buildActivity(bedside.class, launcher).create().start().resume().get();
		// Drains work posted to the main looper during start-up, such as an alert posted by
		// Checker, so the printout reflects it.
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("time:         " + text(clock, R.id.time));
		System.out.println("date:         " + text(clock, R.id.date));
		System.out.println("weekday:      " + text(clock, R.id.date_day));
		System.out.println("battery:      " + text(clock, R.id.battery_percentage));
		System.out.println("next alarm:   " + text(clock, R.id.next_alarm));
		// Only these six icons are checked. Each visible one is printed by its resource entry
		// name, followed by a space.
		int[] icons = { R.id.bedside_toggle, R.id.iconBrightness, R.id.iconAlarm, R.id.iconMusic, R.id.iconExtra, R.id.iconSms };
		StringBuilder visible = new StringBuilder();
		for (int id : icons) {
			if (clock.findViewById(id).getVisibility() == View.VISIBLE) {
				visible.append(clock.getResources().getResourceEntryName(id)).append(' ');
			}
		}
		System.out.println("icons shown:  " + visible);
		// Only the most recent alert is printed, and only while it is still showing.
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		if (alert != null && alert.isShowing()) {
			System.out.println("alert:        " + shadowOf(alert).getTitle() + ": " + shadowOf(alert).getMessage());
		}
	}

	/**
	 * Wraps the text in quotes so that an empty field prints as a pair of quotes. The cast fails
	 * if the id does not name a TextView.
	 */
	private static String text(bedside clock, int id) {
		return "\"" + ((TextView) clock.findViewById(id)).getText() + "\"";
	}
}
