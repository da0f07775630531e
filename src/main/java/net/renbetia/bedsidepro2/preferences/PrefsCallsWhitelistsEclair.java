/*
 * Keeps a call whitelist of contact labels and phone numbers in the SQLite database
 * bedsideWhitelists, table calls, and shows the labels as a list sorted A to Z. The add-contact
 * menu item starts the system contact picker. onActivityResult then reads every phone number of
 * the chosen contact, normalizes it with formatPhone, and inserts each number that checkExisting
 * does not already find. A long press on a row offers delete, which removes rows by label and
 * reloads the list. Each database operation opens its own connection into the shared whitelistDB
 * field.
 */
package net.renbetia.bedsidepro2.preferences;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import net.renbetia.bedsidepro2.R;

public class PrefsCallsWhitelistsEclair extends ListActivity {
	
	/**
	 * Set from the prefs_logging preference in onCreate; every Log call in this class is guarded
	 * by it.
	 */
	private boolean mLOG = false;

	/**
	 * The table has two text columns: Name holds the shown label and Phone holds the normalized
	 * number.
	 */
	private final String DB_NAME = "bedsideWhitelists";
	private final String DB_TABLE = "calls";
	/**
	 * Reassigned by each method that opens the database, so it refers only to the most recent
	 * connection.
	 */
	SQLiteDatabase whitelistDB = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_contacts_calls);
		mLOG = useLogcat(this);
		
		ListView view = getListView();
		// A transparent cache color hint keeps the list from drawing the default hint color while
		// scrolling over the black background.
		int color_trans = Color.argb(0, 0, 0, 0);
		view.setCacheColorHint(color_trans);
		view.setBackgroundColor(Color.BLACK);
		
		registerForContextMenu(getListView());
		
		loadWhitelist();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads after returning from the contact picker, so numbers inserted in onActivityResult
		// appear. On first start this runs right after the load in onCreate.
		loadWhitelist();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		whitelistDB.close();
		whitelistDB = null;
	}
	
	public void onCreateContextMenu(ContextMenu menu, View v, 
			ContextMenu.ContextMenuInfo menuInfo) {
		// The single item uses id 1. onContextItemSelected does not check the id, so any context
		// item leads to a delete.
		menu.add(0, 1, 0, getString(R.string.prefs_allowCalls_delete));
	}


	public boolean onContextItemSelected(MenuItem item) {
	    AdapterView.AdapterContextMenuInfo info;
	    try {
	         // List rows supply an AdapterContextMenuInfo; any other kind makes the handler return
	         // false, leaving the event unhandled.
	         info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    } catch (ClassCastException e) {
	    	if (mLOG) Log.e("Bedside", "CallsWhitelist: bad menuInfo", e);
	        return false;
	    }

	    // ArrayAdapter returns the position as the item id, so getItem(id) yields the row's label;
	    // for example, row 2 gives the third name in A-to-Z order.
	    int id = (int) this.getListAdapter().getItemId(info.position);
	    // Deletes by the shown label, so every row with exactly that label goes at once; the list
	    // is then rebuilt.
	    deleteEntry((this.getListAdapter().getItem(id)).toString());
	    loadWhitelist();
	    
	    return true;
	}
	
	/**
	 * Rebuilds the adapter from scratch: it makes sure the table exists, reads only Name sorted
	 * ascending, and shows the names in the stock one-line layout. On a SQLiteException it logs
	 * and shows whatever names were read so far, which is an empty list if none were read.
	 */
	public void loadWhitelist() {
		List<String> results = new ArrayList<String>();

		try {
			
			whitelistDB = openOrCreateDatabase(DB_NAME, SQLiteDatabase.OPEN_READWRITE, null);
			// Creating the table here lets the first visit, before any contact is added, read an
			// empty list.
			whitelistDB.execSQL("CREATE TABLE IF NOT EXISTS " + DB_TABLE + " (Name VARCHAR, Phone VARCHAR)");
			
			Cursor c = whitelistDB.rawQuery("SELECT Name, Phone FROM " + DB_TABLE + " ORDER BY Name ASC", null);
			int nameColumn = c.getColumnIndex("Name");
			
			if (c != null ) {
				if  (c.moveToFirst()) {
					do {
						String name = c.getString(nameColumn);
						results.add(name);
					}while (c.moveToNext());
				}
			}
			c.close();

		} catch (SQLiteException e) {
			if (mLOG) Log.e("Bedside", "CallsWhitelist: DB error: " + e);
		} finally {
			if (whitelistDB != null) {
				whitelistDB.close();	
			}
		}
		
		// A new adapter replaces the old rows entirely rather than updating them.
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, results));
		
	}
	
	/**
	 * Request code matched in onActivityResult to recognize the picker's reply.
	 */
	private static final int PICK_CONTACT = 0;
	
	public void addContact() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(intent, PICK_CONTACT);
	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
	    super.onActivityResult(reqCode, resultCode, data);
	    switch (reqCode) {
	        case (PICK_CONTACT) :
	        	// A cancelled pick arrives with another result code and changes nothing.
	        	if (resultCode == Activity.RESULT_OK) {
	        		Uri contactData = data.getData();
	        		Cursor c =  getContentResolver().query(contactData, null, null, null, null);
	        		if (c.moveToFirst()) {
	        			String contactId = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
	        			String name = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
	        			String hasPhone = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.HAS_PHONE_NUMBER));

	        			// HAS_PHONE_NUMBER is read as a string and parsed; a contact without a
	        			// number adds nothing.
	        			if (Integer.parseInt(hasPhone) > 0) {
	        				// Query all phone numbers of the picked contact
	        				Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
	        						ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
	        				// The three arrays are filled in parallel, one slot per phone row, in
	        				// cursor order.
	        				String[] numbers = new String[phones.getCount()];
	        				int[] numbersType = new int[phones.getCount()];
	        				String[] customNumbersType = new String[phones.getCount()];
	        				int numIndex = 0;
	        				
	        				while ( phones.moveToNext() ) {
	        					numbers[numIndex] = phones.getString(phones.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
	        					numbersType[numIndex] = phones.getInt(phones.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE));
	        					customNumbersType[numIndex] = phones.getString(phones.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.LABEL));
	        					numIndex++;
	        				}
	        				phones.close();

	        				for (int x = 0; x < numbers.length; x++) {
	        					String numberType;
	        					if (mLOG) Log.d("Bedside", "CallsWhitelist: type id: " + numbersType[x]);
	        					// The custom type's text is only in the LABEL column. Other
	        					// types get the platform's localized label.
	        					if (numbersType[x] == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM) {
	        						numberType = customNumbersType[x];
	        					} else {
	        						numberType = ContactsContract.CommonDataKinds.Phone.getTypeLabel(getResources(), numbersType[x], "").toString();
	        					}
	        					// Normalizing before the duplicate check and the insert means that
	        					// (555) 123-4567 and 555-123-4567 are both stored and compared as
	        					// 5551234567.
	        					String fnumber = formatPhone(numbers[x]);
	        					if (mLOG) Log.d("Bedside", "CallsWhitelist: Inserting number: " + numbers[x] + " for contact " + name + " " + numberType);
	        					// A number already in the table is skipped, even if it was stored
	        					// for a different contact or type.
	        					if (!checkExisting(fnumber)) {
		        					// Apostrophes are dropped from the name before joining it with
		        					// the type label; for example, O'Neil with the label Mobile
		        					// gives ONeil Mobile.
		        					String listName = name.replace("'", "") + " " + numberType;
			        				whitelistDB = openOrCreateDatabase(DB_NAME, SQLiteDatabase.OPEN_READWRITE, null);
			        				// Values are bound as parameters, and the database is opened
			        				// and closed around each single insert.
			        				whitelistDB.execSQL("INSERT INTO " + DB_TABLE + " (Name, Phone) VALUES (?, ?)", new Object[]{listName, fnumber});
			        				whitelistDB.close();
	        					}
	        				}
	        			}
	        		}
	        		c.close();
	        	}
	            break;
	    }

	}
	
	/**
	 * Returns true when at least one row has exactly this Phone value. Callers pass formatPhone
	 * output so the comparison matches the stored form.
	 */
	public boolean checkExisting(String number) {
		boolean found = false;
		try {
			whitelistDB = openOrCreateDatabase(DB_NAME, SQLiteDatabase.OPEN_READWRITE, null);
			whitelistDB.execSQL("CREATE TABLE IF NOT EXISTS " + DB_TABLE + " (Name VARCHAR, Phone VARCHAR)");
			Cursor c = whitelistDB.rawQuery("SELECT Name, Phone FROM " + DB_TABLE + " WHERE Phone = ?", new String[]{number});
			if ((c == null) || (c.getCount() < 1)) {
				found = false;
			} else { 
				found = true;
				if (mLOG) Log.d("Bedside", "CallsWhitelist: Number " + number + " already exists whitelist db.");
			}
			c.close();
			whitelistDB.close();
			
		} catch (SQLiteException e) {
			if (mLOG) Log.e("Bedside", "CallsWhitelist: DB error: " + e);
		} 
		
		return found;
	}
	
	/**
	 * Removes every row whose Name equals the label exactly; if no row matches, nothing is
	 * deleted.
	 */
	public void deleteEntry(String name) {
		try {
			whitelistDB = openOrCreateDatabase(DB_NAME, SQLiteDatabase.OPEN_READWRITE, null);
			whitelistDB.delete(DB_TABLE, "Name = ?", new String[]{name});
			whitelistDB.close();

		} catch (SQLiteException e) {
			if (mLOG) Log.e("Bedside", "CallsWhitelist: DB error: " + e);
		} 
	}
	
	/**
	 * Strips spaces, dashes and both parentheses, one character per pass. For (555) 123-4567 the
	 * passes give (555)123-4567, then (555)1234567, then 555)1234567, then 5551234567. Characters
	 * such as + are kept.
	 */
	public String formatPhone(String phone) {
		String fnumber = removeSpaces(phone);
		fnumber = removeDashes(fnumber);
		fnumber = removeParenthesisStart(fnumber);
		fnumber = removeParenthesisEnd(fnumber);
		return fnumber;
	}
	
	 public String removeSpaces(String s) {
	    // Without returned delimiters, StringTokenizer yields only the text between spaces, so
	    // joining the tokens drops every space. An empty or all-space input gives an empty string.
	    StringTokenizer st = new StringTokenizer(s," ",false);
	    String t="";
	    while (st.hasMoreElements()) {
	      t += st.nextElement();
	    }
	    return t;
	  }
	 
	 public String removeDashes(String s) {
		    // Same token-joining method as removeSpaces, with the dash as the only delimiter.
		    StringTokenizer st = new StringTokenizer(s,"-",false);
		    String t="";
		    while (st.hasMoreElements()) {
		      t += st.nextElement();
		    }
		    return t;
		  }
	 
	 public String removeParenthesisStart(String s) {
		    StringTokenizer st = new StringTokenizer(s,"(",false);
		    String t="";
		    while (st.hasMoreElements()) {
		      t += st.nextElement();
		    }
		    return t;
		  }
	 
	 public String removeParenthesisEnd(String s) {
		    StringTokenizer st = new StringTokenizer(s,")",false);
		    String t="";
		    while (st.hasMoreElements()) {
		      t += st.nextElement();
		    }
		    return t;
		  }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuInflater mi = getMenuInflater();
		// whitelists_menu holds the menu_addcontact item that onOptionsItemSelected handles.
		mi.inflate(R.menu.whitelists_menu, menu);
		return true;
	}

	
	public void onClick(View v) {
    	switch (v.getId()) {
        	case R.id.menu_addcontact: addContact();
        }
    }
    
	public boolean onOptionsItemSelected (MenuItem item) {
    	//Handle item selection
    	switch (item.getItemId()) {
    		case R.id.menu_addcontact: 
    			addContact();
    			return true;
    		// Returning false for other items leaves them to the framework.
    		default: return false;
    	}
    }
    

	private boolean useLogcat(Context c) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		// Defaults to false when the preference was never set.
		return new Boolean(prefs.getBoolean("prefs_logging", false));
	}
}
