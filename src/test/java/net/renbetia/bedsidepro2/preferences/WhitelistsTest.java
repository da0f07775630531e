/*
 * Tests the four contact whitelist screens: calls and SMS, each in a newer form reading
 * com.android.contacts and an older form reading the contacts people list. A fake provider
 * registered under both authorities answers every query with fixed rows. Each test adds the same
 * picked contact twice through the menu and the pick result. It then checks the listed rows, and
 * checks that a context-menu delete removes the first one.
 */
package net.renbetia.bedsidepro2.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

import net.renbetia.bedsidepro2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

/** The four whitelist screens, fed by the contacts picker. */
@RunWith(RobolectricTestRunner.class)
public class WhitelistsTest {

	/**
	 * The contacts app's data: Ann, with a mobile number and a home e-mail address, and in the older
	 * list a second person with a number and no name.
	 */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		/**
		 * Answers by path alone: projection, selection, arguments and sort are ignored, so each
		 * path always gets the same single row in the column order set here. A path ending /2
		 * under /people gives the nameless person and any other people path gives Ann. /contacts
		 * gives Ann's contact row. Anything else is a data query: paths containing phones get her
		 * number, the rest her e-mail address.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			String path = uri.getPath();
			MatrixCursor c;
			if (path.startsWith("/people")) {
				c = new MatrixCursor(new String[] { "name", "number" });
				c.addRow(path.endsWith("/2") ? new Object[] { null, "(555) 765-4321" } : new Object[] { "Ann", "(555) 123-4567" });
			} else if (path.startsWith("/contacts")) {
				c = new MatrixCursor(new String[] { "_id", "display_name", "has_phone_number" });
				c.addRow(new Object[] { 1, "Ann", "1" });
			} else {
				c = new MatrixCursor(new String[] { "data1", "data2", "data3" });
				// In data2, 2 and 1 are the platform's mobile-phone and home-e-mail type codes,
				// which the screens show as Mobile and @ Home.
				c.addRow(path.contains("phones") ? new Object[] { "(555) 123-4567", 2, null } : new Object[] { "ann@example.org", 1, null });
			}
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void contactsApp() {
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		Robolectric.setupContentProvider(Contacts.class, "contacts");
	}

	/** Opens the screen, adds the contact twice through its menu and the picker, and lists the rows. */
	private <T extends ListActivity> T addContactTwice(Class<T> screen, Uri picked) {
		ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
		T list = controller.get();
		// The second pass with the same contact checks that the screen adds no duplicate row.
		for (int i = 0; i < 2; i++) {
			shadowOf(list).clickMenuItem(R.id.menu_addcontact);
			Intent pick = shadowOf(list).getNextStartedActivity();
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			shadowOf(list).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
			// The platform requeries the screen's managed cursors when it comes back; none may be closed.
			for (Cursor managed : shadowOf(list).getManagedCursors()) {
				assertFalse(managed.isClosed());
			}
			// Pausing and resuming mimics coming back to the screen, and idling then runs any work
			// it posted before the rows are read.
			controller.pause().resume();
			shadowOf(Looper.getMainLooper()).idle();
		}
		return list;
	}

	private static List<String> rows(ListActivity list) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Rows are compared through each item's toString, so the adapter's items must render
			// as the expected text.
			rows.add(adapter.getItem(i).toString());
		}
		return rows;
	}

	private static void deleteFirstRow(ListActivity list) {
		list.onContextItemSelected(new RoboMenuItem() {
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				// The screen gets only position 0 and id 0, with no target view.
				return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
			}
		});
	}

	@Test
	public void callsWhitelistAddsAPickedContactOnceAndDeletesItOnLongPress() {
		PrefsCallsWhitelistsEclair list = addContactTwice(PrefsCallsWhitelistsEclair.class, Uri.parse("content://com.android.contacts/contacts/1"));
		assertEquals(List.of("Ann Mobile"), rows(list));
		deleteFirstRow(list);
		assertEquals(List.of(), rows(list));
	}

	@Test
	public void smsWhitelistAddsNumbersAndEmailAddresses() {
		prefsSmsWhitelistsEclair list = addContactTwice(prefsSmsWhitelistsEclair.class, Uri.parse("content://com.android.contacts/contacts/1"));
		// The SMS screen keeps both the e-mail address and the number, e-mail first, so deleting
		// row 0 leaves only the number.
		assertEquals(List.of("Ann @ Home", "Ann Mobile"), rows(list));
		deleteFirstRow(list);
		assertEquals(List.of("Ann Mobile"), rows(list));
	}

	@Test
	public void olderWhitelistsAddFromThePeopleList() {
		PrefsCallsWhitelists calls = addContactTwice(PrefsCallsWhitelists.class, Uri.parse("content://contacts/people/1"));
		assertEquals(List.of("Ann"), rows(calls));
		deleteFirstRow(calls);
		assertEquals(List.of(), rows(calls));

		prefsSmsWhitelists sms = addContactTwice(prefsSmsWhitelists.class, Uri.parse("content://contacts/people/1"));
		assertEquals(List.of("Ann"), rows(sms));

		// A contact with a number and no name is listed under the number.
		Uri nameless = Uri.parse("content://contacts/people/2");
		// This fresh calls screen lists only the nameless number because Ann was deleted above,
		// while the SMS list still holds Ann from before. The stored lists outlast each screen.
		assertEquals(List.of("(555) 765-4321"), rows(addContactTwice(PrefsCallsWhitelists.class, nameless)));
		assertEquals(List.of("(555) 765-4321", "Ann"), rows(addContactTwice(prefsSmsWhitelists.class, nameless)));
	}
}
