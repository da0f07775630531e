/*
 * Keeps a whitelist of contacts in a local SQLite table and shows the stored names in a list,
 * sorted alphabetically. The contact picker is the ContactsContract one. After a pick,
 * onActivityResult looks up every phone number and every email address of that contact and stores
 * each in its own row. Each row's Name is the contact name plus a type label, and its Phone column
 * holds the formatted number or the raw address. Each value is inserted only when checkExisting
 * finds no row holding it. A long press deletes rows by displayed name, and loadWhitelist then
 * rebuilds the list. Each database method opens its own handle in the shared whitelistDB field.
 */
package net.renbetia.bedsidepro2.preferences;

import android.app.Activity;
import android.app.ListActivity;
import android.content.ContentResolver;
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

@SuppressWarnings("deprecation")
public class prefsSmsWhitelistsEclair extends ListActivity {
	
	/**
	 * Set in onCreate from the "prefs_logging" preference; all logging in this class checks it
	 * first.
	 */
	private boolean mLOG = false;
	/**
	 * Same database file and table for every method; rows hold a Name for display and a Phone
	 * value used for matching.
	 */
	private final String DB_NAME = "bedsideWhitelists";
	private final String DB_TABLE = "sms";
	/**
	 * Reassigned by each method that opens the database; onStop closes it and clears it.
	 */
	SQLiteDatabase whitelistDB = null;
	/**
	 * Matched in onActivityResult to recognise the contact picker's result.
	 */
	private final static int PICK_CONTACT = 0;
	

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_contacts);
		// Set Logging
		mLOG = useLogcat(this.getBaseContext());
		// Transparent cache color hint and black background
		ListView list = getListView();
    	// A transparent cache hint keeps the black list background visible while scrolling.
    	int color_trans= Color.argb(0x00, 0x00, 0x00, 0x00);
        list.setCacheColorHint(color_trans);
        list.setBackgroundColor(Color.BLACK);
        // Register context menu
        registerForContextMenu(getListView());
		// First fill of the list; onResume runs loadWhitelist again right after.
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
		// Only one item, id 1, so onContextItemSelected treats any choice as delete.
		menu.add(0, 1, 0, getString(R.string.prefs_allowSmsNotifications_delete));
	}
	
	public boolean onContextItemSelected (MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo;
		try {
			// If the menu info is not an AdapterContextMenuInfo, the cast throws, the error is
			// logged when enabled and false is returned.
			menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		}
		catch (ClassCastException e) {
			if (mLOG) Log.e("Bedside", "SmsWhitelists: bad menuInfo", e);
			return false;
		}
		
		// For an ArrayAdapter the id is the position, so this resolves the pressed row; its text
		// is the stored Name, including the type label.
		int i = (int) getListAdapter().getItemId(menuInfo.position);
		// Every row with that exact Name is removed, so two numbers of the same type for one
		// contact vanish together.
		deleteEntry(getListAdapter().getItem(i).toString());
		loadWhitelist();
		
		return true;
	}
	
	public void loadWhitelist() {
		
		List<String> results = new ArrayList<String>();
		
		try {			
			whitelistDB = openOrCreateDatabase(DB_NAME, SQLiteDatabase.OPEN_READWRITE, null);
	    	whitelistDB.execSQL("CREATE TABLE IF NOT EXISTS "+DB_TABLE+" (Name VARCHAR, Phone VARCHAR)");
	    	
	    	// Sorted by Name, so all numbers and addresses of one contact sit next to each other
	    	// in the list.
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
			// A query error leaves the list with the names gathered so far.
			if (mLOG) Log.e("Bedside", "SmsWhitelists: DB error: "+ e);
		}
		finally {
    		if (whitelistDB != null) whitelistDB.close();
	    }
		
		// Created even after an error, giving the screen an empty list instead of a stale one.
		ArrayAdapter<String> notifications =
			new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_1, results);   			

		setListAdapter(notifications);
	}
	
	public void addContact() {
		Intent selectIntent = new Intent(Intent.ACTION_PICK,
									ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(selectIntent, PICK_CONTACT);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
			case (PICK_CONTACT):
				if (resultCode == Activity.RESULT_OK) {
					Uri contactData = data.getData();
					Cursor c =  getContentResolver().query(contactData, null, null, null, null);
					if (c.moveToFirst()) {
					    // The contact id links this contact to its Phone and Email data rows
					    // queried next.
					    String contactId = c.getString(c.getColumnIndexOrThrow(
					    			ContactsContract.Contacts._ID));
					    String name = c.getString(c.getColumnIndexOrThrow(
					    			ContactsContract.Contacts.DISPLAY_NAME));
					    // HAS_PHONE_NUMBER is read as text and parsed; any value above 0 triggers
					    // the phone lookup.
					    String phoneNumberCount = c.getString(c.getColumnIndexOrThrow(
				    			ContactsContract.Contacts.HAS_PHONE_NUMBER));
					    
					    if (Integer.parseInt(phoneNumberCount) > 0) {
						    ContentResolver cr = getContentResolver();
						    	
						    	// Selects every Phone data row belonging to this contact id.
						    	Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
													null,
													ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = ?", 
													new String[]{ contactId }, 
													null);
						    	
						    	// Three parallel arrays sized by the row count and filled in one
						    	// pass, so index p in each describes the same number.
						    	String[] phoneNumbers = new String[phones.getCount()];
								int[] phoneNumbersType = new int[phones.getCount()];
								String[] customPhoneType = new String[phones.getCount()];
								
								int phoneIndex = 0;
						    while (phones.moveToNext()) {
									phoneNumbers[phoneIndex] = phones.getString(phones.getColumnIndexOrThrow(
											ContactsContract.CommonDataKinds.Phone.NUMBER));
									phoneNumbersType[phoneIndex] = phones.getInt(phones.getColumnIndexOrThrow(
											ContactsContract.CommonDataKinds.Phone.TYPE));
									customPhoneType[phoneIndex] = phones.getString(phones.getColumnIndexOrThrow(
											ContactsContract.CommonDataKinds.Phone.LABEL));
									phoneIndex++;
						    }
						    phones.close();
						    
						    for (int p = 0; p < phoneNumbers.length; p++) {
						    	if (mLOG) Log.d("Bedside", "SmsWhitelists: type id: "+ phoneNumbersType[p]);
						    	String phoneTypeLabel = "";
						    	
						    	// TYPE_CUSTOM's text is in LABEL. Other types get
						    	// the localized stock label from getTypeLabel.
						    	if (phoneNumbersType[p] == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM) {
						    		phoneTypeLabel = customPhoneType[p];
						    	}
						    	else {
						    		// For a stock type such as TYPE_MOBILE this returns the
						    		// platform's localised label; the empty string is the label
						    		// used for a custom type, which the branch above already
						    		// handles.
						    		phoneTypeLabel = ContactsContract.CommonDataKinds.Phone.getTypeLabel(getResources(),
						    				phoneNumbersType[p], "").toString();
						    	}
						    	
						    	// Spaces, dashes and parentheses are stripped so the value matches
						    	// what earlier inserts stored for the same number.
						    	String fnumber = formatPhone(phoneNumbers[p]);
						    	if (mLOG) Log.d("Bedside", "SmsWhitelists: Inserting number: "+ phoneNumbers[p] 
									+" for contact "+ name +" "+ phoneTypeLabel);
						    	
						    	// Check if entry already existing
						    	if (!checkExisting(fnumber)) {
								    // Apostrophes are removed from the name before the type label
								    // is appended with a space, giving one visible row per number.
								    String listName = name.replace("'", "") + " " + phoneTypeLabel;
									  
								 	whitelistDB = openOrCreateDatabase(DB_NAME, SQLiteDatabase.OPEN_READWRITE, null);
						         	whitelistDB.execSQL("INSERT INTO "+ DB_TABLE +" (Name, Phone) VALUES (?, ?)",
						         			new Object[]{ listName, fnumber });
								    whitelistDB.close();
								}
						    }
					    }
					    
					    // Emails are looked up whether or not the contact has any phone number.
					    Cursor emailCur = getContentResolver().
					            query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, 
					            null, 
					            ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", 
					            new String[]{contactId}, null);
					    
					    // Parallel arrays, indexed like the phone arrays above, so e refers to the
					    // same address in all three.
					    String[] emails = new String[emailCur.getCount()];
					    int[] emailsType = new int[emailCur.getCount()];
					    String[] customEmailType = new String[emailCur.getCount()];
					    int emailIndex = 0;
					    
					    while (emailCur.moveToNext()) {
					    	emails[emailIndex] = emailCur.getString(emailCur.getColumnIndexOrThrow(
				            		ContactsContract.CommonDataKinds.Email.DATA));
					    	emailsType[emailIndex] = emailCur.getInt(emailCur.getColumnIndexOrThrow(
				            		ContactsContract.CommonDataKinds.Email.TYPE));
					    	customEmailType[emailIndex] = emailCur.getString(emailCur.getColumnIndexOrThrow(
				            		ContactsContract.CommonDataKinds.Email.LABEL));
					    	emailIndex++;
					    }
					    emailCur.close();
					    
					    for(int e = 0; e < emails.length; e++) {
					    	// Logs the custom label, which is null for stock email types.
					    	if (mLOG) Log.d("Bedside", "SmsWhitelists: type id: "+ customEmailType[e]);
					    	String emailTypeLabel = "";
					    	
					    	// TYPE_CUSTOM keeps its text in LABEL; stock types get the platform
					    	// label from getTypeLabel.
					    	if (emailsType[e] == ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM) {
					    		emailTypeLabel = customEmailType[e];
					    	}
					    	else {
					    		emailTypeLabel = ContactsContract.CommonDataKinds.Email.getTypeLabel(getResources(),
					    				emailsType[e], "").toString();
					    	}
					    	
					    	if (mLOG) Log.d("Bedside", "SmsWhitelists: Inserting email: "+ emails[e] 
									+" for contact "+ name +" "+ emailTypeLabel);
					    	
					    	// Check if entry already existing
					    	if (!checkExisting(emails[e])) {
								    // " @ " separates name and label, so email rows read
								    // differently from phone rows in the list.
								    String listName = name.replace("'", "") + " @ " + emailTypeLabel;
									  
								 	whitelistDB = openOrCreateDatabase(DB_NAME, SQLiteDatabase.OPEN_READWRITE, null);
						         	whitelistDB.execSQL("INSERT INTO "+ DB_TABLE +" (Name, Phone) VALUES (?, ?)",
						         			new Object[]{ listName, emails[e] });
								    whitelistDB.close();
							}
					    }

					}
					// Closed only after both the phone and email passes, which no longer need the
					// contact row.
					c.close();
				}
		}
	}
	
	/**
	 * Also used for email addresses, since they share the Phone column; returns true when at least
	 * one row matches exactly.
	 */
	public boolean checkExisting(String number) {
    	//Check if number is already added in whitelist
    	boolean exists = false;
    	try {			
			whitelistDB = openOrCreateDatabase(DB_NAME, SQLiteDatabase.OPEN_READWRITE, null);
	    	whitelistDB.execSQL("CREATE TABLE IF NOT EXISTS "+DB_TABLE+" (Name VARCHAR, Phone VARCHAR)");
	    	
	    	// The match is exact, so a number stored formatted is found only when the caller
	    	// passes it formatted too.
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
			// After a SQLiteException the method returns false, as if no row matched.
			if (mLOG) Log.e("Bedside", "SmsWhitelists: DB error: "+ e);
		}
    	
    	return exists;
    }
	
	/**
	 * Deletes by full displayed name, including the type label; SQLite errors are only logged.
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
	 * Removes spaces, dashes and both parentheses in that order; for example "(555) 123-4567" ends
	 * as "5551234567".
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
		// Delimiters are not returned as tokens, so joining the tokens drops every space,
		// including repeated ones.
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
	 * Starts the contact picker for a clicked view whose id is menu_addcontact; other views do
	 * nothing.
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
		// Returns false for items this screen does not handle.
		return false;
	}
	
    private boolean useLogcat(Context context) {
    	// Get preferences
        SharedPreferences customPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The stored flag, or false when "prefs_logging" has never been saved.
        return (new Boolean(customPrefs.getBoolean("prefs_logging", false)));     
    }   
}
