/*
 * Keeps a whitelist of contacts in a local SQLite table and shows the stored names in a list,
 * sorted alphabetically. The options menu opens the system contact picker. onActivityResult reads
 * the picked contact's name and number and normalises the number with formatPhone. It inserts a
 * row only when checkExisting finds no row with that phone value. A long press on a row offers
 * delete, which removes rows by displayed name, after which loadWhitelist rebuilds the adapter.
 * Each database method opens the database itself and stores the handle in the shared whitelistDB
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
import android.provider.Contacts;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import net.renbetia.bedsidepro2.R;

public class prefsSmsWhitelists extends ListActivity {
	
	/**
	 * Read once in onCreate from the "prefs_logging" preference; every Log call in this class is
	 * gated on it.
	 */
	private boolean mLOG = false;
	/**
	 * Database file and table used by every query here; the table is created on demand with
	 * VARCHAR columns Name and Phone.
	 */
	private final String DB_NAME = "bedsideWhitelists";
	private final String DB_TABLE = "sms";
	/**
	 * Shared handle, reassigned each time a method opens the database; onStop closes it and sets
	 * it to null.
	 */
	SQLiteDatabase whitelistDB = null;
	/**
	 * Request code passed to startActivityForResult and matched again in onActivityResult.
	 */
	private final static int PICK_CONTACT = 0;
	

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_contacts);
		// Set Logging
		mLOG = useLogcat(this.getBaseContext());
		// Transparent cache color hint and black background
		ListView list = getListView();
    	// Alpha 0 makes the cache hint fully transparent, so scrolling draws over the black
    	// background set next rather than a default hint colour.
    	int color_trans= Color.argb(0x00, 0x00, 0x00, 0x00);
        list.setCacheColorHint(color_trans);
        list.setBackgroundColor(Color.BLACK);
        // Register context menu
        registerForContextMenu(getListView());
		// Initial fill; onResume fills the list again, so on first launch the table is read twice.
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
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The single item gets id 1; onContextItemSelected does not check the id, so choosing it
		// always leads to a delete.
		menu.add(0, 1, 0, getString(R.string.prefs_allowSmsNotifications_delete));
	}
	
	public boolean onContextItemSelected (MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo;
		try {
			// The cast fails if the menu did not come from an AdapterView; then nothing is deleted
			// and false is returned.
			menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		}
		catch (ClassCastException e) {
			if (mLOG) Log.e("Bedside", "SmsWhitelists: bad menuInfo", e);
			return false;
		}
		
		// ArrayAdapter reports an item's position as its id, so i is the long-pressed row index
		// and getItem(i) is that row's Name text.
		int i = (int) getListAdapter().getItemId(menuInfo.position);
		// Deletes every row whose Name equals the shown text, then rereads the table so the list
		// matches the database.
		deleteEntry(getListAdapter().getItem(i).toString());
		loadWhitelist();
		
		return true;
	}
	
	public void loadWhitelist() {
		
		List<String> results = new ArrayList<String>();
		
		try {			
			whitelistDB = openOrCreateDatabase(DB_NAME, SQLiteDatabase.OPEN_READWRITE, null);
	    	whitelistDB.execSQL("CREATE TABLE IF NOT EXISTS "+DB_TABLE+" (Name VARCHAR, Phone VARCHAR)");
	    	
	    	// Rows come back ordered by Name; only the Name column feeds the list.
	    	Cursor c = whitelistDB.rawQuery ("SELECT Name, Phone FROM "+ DB_TABLE +" ORDER BY Name ASC", null);
	    	int nameColumn = c.getColumnIndex("Name");
	    
	    	if (c != null ) {
				// Loop through all Results
				if (c.moveToFirst()) {
					do {
						String name = c.getString(nameColumn);
						results.add(name);
					}while(c.moveToNext());
				}
	    	}
	    	c.close();
		}
		
		catch (SQLiteException e) {
			// On a SQLite error the list keeps whatever names were read before the failure,
			// possibly none.
			if (mLOG) Log.e("Bedside", "SmsWhitelists: DB error: "+ e);
		}
		finally {
    		if (whitelistDB != null) whitelistDB.close();
	    }
		
		// Built outside the try, so the screen always gets an adapter, empty when the table has no
		// rows or the query failed.
		ArrayAdapter<String> notifications =
			new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_1, results);   			

		setListAdapter(notifications);
	}
	
	public void addContact() {
		// Uses the older Contacts.People provider; the picker returns the URI of the chosen
		// person, handled in onActivityResult.
		Intent selectIntent = new Intent(Intent.ACTION_PICK, android.provider.Contacts.People.CONTENT_URI);
		startActivityForResult(selectIntent, PICK_CONTACT);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
			case (PICK_CONTACT):
				if (resultCode == Activity.RESULT_OK) {
					Uri contactData = data.getData();
					// Queries the picked person's URI for all columns; its first row carries NAME
					// and NUMBER.
					Cursor c =  getContentResolver().query(contactData, null, null, null, null);
					if (c.moveToFirst()) {
					      String name = c.getString(c.getColumnIndexOrThrow(Contacts.People.NAME));
					      String number = c.getString(c.getColumnIndexOrThrow(Contacts.People.NUMBER));
					      
					      if (mLOG) Log.d("Bedside", "SmsWhitelists: Name: " + name + " - Number: " + number);
					      
					      // A contact with no number gets a toast and no row is written.
					      if (number != null) {
					    	  // Cleanup number for easy matching
					    	  String fnumber = formatPhone(number);
					    	  // formatPhone turns "(555) 123-4567" into "5551234567"; that
					    	  // stripped form is both compared here and stored, so duplicates are
					    	  // found whatever spacing the contact used.
					    	  if (!checkExisting(fnumber)) {
					    		  whitelistDB = openOrCreateDatabase(DB_NAME, SQLiteDatabase.OPEN_READWRITE, null);
						          whitelistDB.execSQL("INSERT INTO "+ DB_TABLE +" (Name, Phone) VALUES (?, ?)",
						        		  new Object[]{ (name == null ? number : name).replace("'", ""), fnumber });
								  whitelistDB.close();
					    	  }						          
					      }
					      
					      else {
					    	  Toast.makeText(this, getString(R.string.phone_notfound), Toast.LENGTH_LONG).show();
					    	  if (mLOG) Log.d("Bedside", "SmsWhitelists: No phone number found for the selected contact ("+ name +")");
					      }
					      
					}
					c.close();
				}
		}
	}
	
	/**
	 * Returns true when at least one row has exactly this Phone value; a SQLiteException leaves
	 * the result false.
	 */
	public boolean checkExisting(String number) {
    	//Check if number is already added in whitelist
    	boolean exists = false;
    	try {			
			whitelistDB = openOrCreateDatabase(DB_NAME, SQLiteDatabase.OPEN_READWRITE, null);
	    	whitelistDB.execSQL("CREATE TABLE IF NOT EXISTS "+DB_TABLE+" (Name VARCHAR, Phone VARCHAR)");
	    	
	    	Cursor c = whitelistDB.rawQuery ("SELECT Name, Phone FROM "+ DB_TABLE +" WHERE Phone = ?",
	    			new String[]{ String.valueOf(number) });

	    	if (c != null )   {
				int count = c.getCount();
				if (count >= 1) {
					exists = true;
					if (mLOG) Log.d("Bedside", "SmsWhitelists: Number "+ number +" already exists whitelist db.");
				}
	    	}
	    	c.close();
			whitelistDB.close();
		}
		catch (SQLiteException e) {
			if (mLOG) Log.e("Bedside", "SmsWhitelists: DB error: "+ e);
		}
    	
    	return exists;
    }
	
	/**
	 * Removes all rows whose Name equals entry; a SQLiteException is only logged.
	 */
	public void deleteEntry(String entry) {
    	//Delete entry from database by name
    	try {
			whitelistDB = openOrCreateDatabase(DB_NAME, SQLiteDatabase.OPEN_READWRITE, null);
			whitelistDB.delete(DB_TABLE, "Name = ?", new String[]{ String.valueOf(entry) });
			whitelistDB.close();
    	}
		catch (SQLiteException e) {
			if (mLOG) Log.e("Bedside", "SmsWhitelists: DB error: "+ e);
		} 
    }
	
	/**
	 * Each step splits on one character and joins the tokens back together, so every occurrence of
	 * that character is dropped while the other characters keep their order.
	 */
	public String formatPhone(String number){
		
		String fnumber = null;
		
		fnumber = removeSpaces(number);
		fnumber = removeDashes(fnumber);
		fnumber = removeParenthesisStart(fnumber);
		fnumber = removeParenthesisEnd(fnumber);
		
		return fnumber;
	}
	
	public String removeSpaces(String num){
		String output = "";
		// With returnDelims false, runs of spaces yield no empty tokens, so "1  2" becomes "12"
		// and an all-space string becomes "".
		StringTokenizer st = new StringTokenizer(num, " ", false);
		while (st.hasMoreElements()) {
			output += st.nextElement();
		}		
		return output;
	}
	
	public String removeDashes(String num){
		String output = "";
		StringTokenizer st = new StringTokenizer(num, "-", false);
		while (st.hasMoreElements()) {
			output += st.nextElement();
		}		
		return output;
	}
	
	public String removeParenthesisStart(String num){
		String output = "";
		StringTokenizer st = new StringTokenizer(num, "(", false);
		while (st.hasMoreElements()) {
			output += st.nextElement();
		}		
		return output;
	}
	
	public String removeParenthesisEnd(String num){
		String output = "";
		StringTokenizer st = new StringTokenizer(num, ")", false);
		while (st.hasMoreElements()) {
			output += st.nextElement();
		}		
		return output;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.whitelists_menu, menu); 
		return true;
	}

	/**
	 * Does the same add action as the options menu item, for a clicked view with the
	 * menu_addcontact id; other ids do nothing.
	 */
	public void onClick(View v) {
		switch(v.getId()) {
		case (R.id.menu_addcontact):
			addContact();
			break;
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case (R.id.menu_addcontact):
			addContact();
			return true;
		default:
		}
		// Returning false for unknown items lets the platform handle them.
		return false;
	}
	
    private boolean useLogcat(Context context) {
    	// Get preferences
        SharedPreferences customPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false when the preference has never been set.
        return (new Boolean(customPrefs.getBoolean("prefs_logging", false)));     
    }   
}
