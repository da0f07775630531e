/*
 * A list screen for picking a launcher app; the app's label, package and activity class are saved
 * to preferences under the PKG_* keys. onCreate shows a progress dialog and starts a background
 * thread that queries launchable activities and sorts them into the static appList. The thread
 * then messages searchHandler, which dismisses the dialog and attaches the adapter on the main
 * thread. appList, pm and mInflater are static because the static nested adapter reads them
 * directly. Tapping a row saves the choice and closes the screen.
 */
package net.renbetia.bedsidepro2.preferences;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import net.renbetia.bedsidepro2.R;

public class shortcutExtra extends ListActivity {

	/**
	 * Filled on the loader thread by loadApps and read by the adapter and click handler only after
	 * the handler message; it is null before that.
	 */
	static List<ResolveInfo> appList;
	private static PackageManager pm;
	private ListAdapter mAdapter;
	private static LayoutInflater mInflater;
	
	public static final String PKG_NAME = "prefs_shortcut_extra_package";
	public static final String PKG_CLASS = "prefs_shortcut_extra_class";
	public static final String PKG_APPNAME = "prefs_shortcut_extra_package_name";

	// Loading dialog
	ProgressDialog pd1;
	
    @Override   
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		final ListView lv = getListView();
		lv.setCacheColorHint(Color.argb(0, 0, 0, 0));
		lv.setBackgroundColor(Color.BLACK);
		
		// Must be assigned before LoadingThread starts, because loadApps and the adapter use it.
		pm = getPackageManager();
		
		setUpLoadingDialog();
		showLoadingDialog();

		//
		// Starting the Searching in a Runnable Thread
		//###################################################################
		LoadingThread();

    }

	//
	// Find launcher applications
	//###################################################################
	public void loadApps(){
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Each entry is one launcher activity, so an app with several launcher activities appears
		// once per activity.
		appList = pm.queryIntentActivities(mainIntent, 0);
		// Sorts by each activity's loaded display label.
		Collections.sort(appList, new ResolveInfo.DisplayNameComparator(pm));
		
	}

	//###################################################################
	private void setUpLoadingDialog(){
		// The dialog is built only once per instance; later calls reuse it.
		if (pd1 == null) {
			pd1 = new ProgressDialog(this);
			pd1.setTitle("Loading Applications");
			pd1.setMessage("Please wait...");
		}
	}
	
	//###################################################################
	private void showLoadingDialog(){
		if(pd1 != null && !pd1.isShowing()) {
			pd1.show();
		} 
	    setProgressBarIndeterminateVisibility(true); 
	}

	//###################################################################
	private void dismissLoadingDialog(){
		if(pd1 != null && pd1.isShowing()) {
			pd1.dismiss();
		}
	    setProgressBarIndeterminateVisibility(false);
	}

	//###################################################################
	private void LoadingThread(){
		Thread loader = new Thread(){
			public void run() {

				try {	
					// sleep(0) is what makes the InterruptedException catch necessary; the handler
					// message below is sent either way.
					sleep(0);
					loadApps();
				} catch (InterruptedException e) {}

				// Send Handler Message to Search Threat
				searchHandler.sendEmptyMessage(0);
			}
		};

		loader.start();
	}

	//
	// Handler for the thread
	//###################################################################
	private Handler searchHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The handler was created on the main thread during field setup, so this runs there
			// and may touch the views.
			dismissLoadingDialog();
			loadAdapter();
		}

	};

	//
	// Once Apps are loaded, get come info
	//###################################################################
	public void loadAdapter(){
		// The adapter is only created here, after appList has been filled, so getCount never sees
		// the list before loading.
		mAdapter = new appsAdapter(this);
		setListAdapter(mAdapter);
	}
	
	private static class appsAdapter extends BaseAdapter{

		public appsAdapter(Context context){
			// Stores the inflater in the shared static field used by getView.
			mInflater = LayoutInflater.from(context);
		}

		//################### Listado Adapter ##################
		public int getCount() {
			return appList.size();
		}

		public Object getItem(int position) {
			// Returns the position rather than the ResolveInfo; the click handler indexes appList
			// itself.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent){
			ViewHolder holder;

			// Recycled rows keep their ViewHolder in the tag, so the lookups run only when a row
			// is first inflated.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_app_line, null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.app_name);//Referenciando el valor de text
				holder.icon = (ImageView) convertView.findViewById(R.id.app_icon);//Referenciando el valor de icon

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Label and icon are loaded from the package manager on every bind, not cached.
			holder.text.setText(appList.get(position).loadLabel(pm));
			holder.icon.setImageDrawable(appList.get(position).loadIcon(pm));

			return convertView;
		}

		static class ViewHolder {
			TextView text;
			ImageView icon;
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// Save new shortcut
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		// The package comes from the activity's application and the class from the activity name,
		// which is enough to build an explicit launch component.
		editor.putString(shortcutExtra.PKG_APPNAME,
				appList.get(position).loadLabel(pm).toString());
		editor.putString(shortcutExtra.PKG_NAME,
				appList.get(position).activityInfo.applicationInfo.packageName.toString());
		editor.putString(shortcutExtra.PKG_CLASS,
				appList.get(position).activityInfo.name.toString());
		// commit writes synchronously, so the values are saved before finish closes the screen.
		editor.commit();

		// We are done!
		finish();
	}

}
