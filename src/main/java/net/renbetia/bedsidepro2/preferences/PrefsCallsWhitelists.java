/*
 * Manages the list of contacts allowed to call, stored as name and phone rows in a local SQLite
 * table. The list shows names in alphabetical order and is reloaded on create, on resume and after
 * a delete. The menu starts the system contact picker. The chosen contact's number is stripped of
 * spaces, dashes and parentheses, and it is inserted only if no row already holds that number. A
 * long press on a row offers a delete by name. The database methods share the whitelistDB field,
 * opening the database through it and closing it afterwards.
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
import android.provider.Contacts;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.StringTokenizer;

import net.renbetia.bedsidepro2.R;

public class PrefsCallsWhitelists extends ListActivity {
	private boolean mLOG = false;

	/**
	 * Request code that onActivityResult matches to recognise the picker's reply.
	 */
	private static final int PICK_CONTACT = 0;
	
	private final String DB_NAME = "bedsideWhitelists";
	private final String DB_TABLE = "calls";

	SQLiteDatabase whitelistDB = null;
	 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_contacts_calls);
        
        mLOG = useLogcat(this);
        
        ListView view = getListView();
        int color_trans = Color.argb(0, 0, 0, 0);      
        view.setCacheColorHint(color_trans);
        view.setBackgroundColor(0xFF000000);
        
        // Registering the list makes a long press on a row open the menu built in
        // onCreateContextMenu.
        registerForContextMenu(getListView());
        
        loadWhitelist();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	loadWhitelist();
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
		whitelistDB.close();
		whitelistDB = null;
    }

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		// This is the only entry, and onContextItemSelected does not check the item id, so
		// choosing it deletes the pressed row.
		menu.add(0, 1, 0, getString(R.string.prefs_allowCalls_delete));
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info;
		try {
			 info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			if (mLOG) {
				Log.e("Bedside", "CallsWhitelist: bad menuInfo", e);
			}
			return false;
		}

		// ArrayAdapter returns the position as the item id, so id is the row index and getItem(id)
		// yields that row's name.
		int id = (int) getListAdapter().getItemId(info.position);

		deleteEntry(getListAdapter().getItem(id).toString());
		loadWhitelist();

		return true;
	}
    
    public void loadWhitelist() {
    	ArrayList<String> results = new ArrayList<String>();
    	try {
    		whitelistDB = openOrCreateDatabase(DB_NAME, SQLiteDatabase.OPEN_READWRITE, null);
    		// Creating the table on demand lets the first visit work on a fresh database, where
    		// the list simply shows no rows.
    		whitelistDB.execSQL("CREATE TABLE IF NOT EXISTS " + DB_TABLE + " (Name VARCHAR, Phone VARCHAR)");
    		Cursor c = whitelistDB.rawQuery("SELECT Name, Phone FROM " + DB_TABLE + " ORDER BY Name ASC", null);

    		int nameColumn = c.getColumnIndex("Name");

    		if (c != null) {
    			if  (c.moveToFirst()) {
    				do {
    					String name = c.getString(nameColumn);
    					results.add(name);

    				} while (c.moveToNext());
    			}
    		}
    		c.close();
    	} catch (SQLiteException e) {
    		if (mLOG) {
    			Log.e("Bedside", "CallsWhitelist: DB error: " + e);
    		}
    	} finally {
			if (whitelistDB != null) {
				whitelistDB.close();
			}
		}
    	
    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, results);
    	setListAdapter(adapter);
    }
    
	public void addContact() {
		Intent intent = new Intent(Intent.ACTION_PICK, Contacts.People.CONTENT_URI);

		startActivityForResult(intent, PICK_CONTACT);
	}

	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);

		switch (reqCode) {
		case PICK_CONTACT:
			if (resultCode == Activity.RESULT_OK) {

				Uri contactData = data.getData();

				Cursor c =  getContentResolver().query(contactData, null, null, null, null);
				if (c.moveToFirst()) {

					String name = c.getString(c.getColumnIndexOrThrow(Contacts.People.NAME));
					String number = c.getString(c.getColumnIndexOrThrow(Contacts.People.NUMBER));

					if (mLOG) {
						Log.d("Bedside", "CallsWhitelist: Name: " + name + " - Number: " + number);
					}
					
					// A contact without a number is not stored; the user gets a toast instead.
					if (number != null) {
						String fnumber = formatPhone(number);

						// Duplicates are judged on the formatted number, so "555-1234" and "555
						// 1234" count as the same entry.
						if (!checkExisting(fnumber)) {
							whitelistDB = openOrCreateDatabase(DB_NAME, SQLiteDatabase.OPEN_READWRITE, null);
							whitelistDB.execSQL("INSERT INTO " + DB_TABLE + " (Name, Phone)" +
									" VALUES (?, ?)", new Object[] { (name == null ? number : name).replace("'", ""), fnumber });
							whitelistDB.close();
						}
					}
					else {
						// Display toast that number was not found
						Toast.makeText(this, getString(R.string.phone_notfound), Toast.LENGTH_LONG).show();

						if (mLOG) {
							Log.d("Bedside", "CallsWhitelist: No phone number found " +
								"for the selected contact (" + name + ")");
						}													
					}
				}
				c.close();
			}
			break;
		}
	}
	
	public boolean checkExisting(String number) {
		boolean exists = false;
		try {
			whitelistDB = openOrCreateDatabase(DB_NAME, SQLiteDatabase.OPEN_READWRITE, null);
			whitelistDB.execSQL("CREATE TABLE IF NOT EXISTS " + DB_TABLE + " (Name VARCHAR, Phone VARCHAR)");
			Cursor c = whitelistDB.rawQuery("SELECT Name, Phone FROM " + DB_TABLE + " WHERE Phone = ?", new String[] { number });
			if (c != null) {
				// Any matching row counts as existing. A database error leaves exists false, so
				// the caller goes on to insert.
				if (c.getCount() >= 1) {
					exists = true;
					if (mLOG) {
						Log.d("Bedside", "CallsWhitelist: Number " + number + " already exists whitelist db.");
					}					
				}
			}
			c.close();
			whitelistDB.close();
		} catch (SQLiteException e) {
			if (mLOG) {
				Log.e("Bedside", "CallsWhitelist: DB error: " + e);
			}
		}
		
		return exists;
	}
	
	public void deleteEntry(String name) {
		try {
			whitelistDB = openOrCreateDatabase(DB_NAME, SQLiteDatabase.OPEN_READWRITE, null);
			// Every row with exactly this name is removed, including several contacts that share a
			// name.
			whitelistDB.delete(DB_TABLE, "Name = ?", new String[] { name });
			whitelistDB.close();
		} catch (SQLiteException e) {
			if (mLOG) {
				Log.e("Bedside", "CallsWhitelist: DB error: " + e);
			}
		}		
	}
	
	/**
	 * Strips spaces, dashes, then both parentheses, e.g. "(555) 123-4567" becomes "(555)123-4567",
	 * "(555)1234567", "555)1234567" and finally "5551234567".
	 */
	public String formatPhone(String phone) {
		String fnumber = removeSpaces(phone);
		fnumber = removeDashes(fnumber);
		fnumber = removeParenthesisStart(fnumber);
		fnumber = removeParenthesisEnd(fnumber);
		
		return fnumber;
	}
	
	public String removeSpaces(String s) { 
		// With returnDelims false the tokenizer drops the delimiter, so joining the tokens removes
		// every space; empty or all-space input gives "". The three helpers below work the same
		// way with their own character.
		StringTokenizer st = new StringTokenizer(s," ",false); 
		String t=""; 
		while (st.hasMoreElements()) t += st.nextElement(); 
		return t; 
	} 
	
	public String removeDashes(String s) { 
		StringTokenizer st = new StringTokenizer(s,"-",false); 
		String t=""; 
		while (st.hasMoreElements()) t += st.nextElement(); 
		return t; 
	}
	
	public String removeParenthesisStart(String s) { 
		StringTokenizer st = new StringTokenizer(s,"(",false); 
		String t=""; 
		while (st.hasMoreElements()) t += st.nextElement(); 
		return t; 
	}
	
	public String removeParenthesisEnd(String s) { 
		StringTokenizer st = new StringTokenizer(s,")",false); 
		String t=""; 
		while (st.hasMoreElements()) t += st.nextElement(); 
		return t; 
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.whitelists_menu, menu);
		return true;
	}
	
	/**
	 * Starts the contact picker for a view with the add-contact id, the same action as the options
	 * menu item.
	 */
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.menu_addcontact:
			addContact();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId())
		{
		case R.id.menu_addcontact:
			addContact();
			return true;
		}
		return false;
	}
	
	// Check if we are using logging
	private boolean useLogcat(Context context) {
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    // Logging is off unless prefs_logging has been set to true.
	    return new Boolean(prefs.getBoolean("prefs_logging", false));
	}
}
