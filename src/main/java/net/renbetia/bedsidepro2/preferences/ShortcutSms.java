/*
 * Lets the user pick one launcher activity as the SMS shortcut, stores its label, package and
 * class name in the default shared preferences under the three PKG_ keys, and then closes.
 * onCreate shows a progress dialog and starts a background thread that queries and sorts the apps
 * into the static appList. When the thread is done it messages searchHandler, which dismisses the
 * dialog and installs the adapter. The static adapter reads appList, pm and mInflater directly, so
 * the rows and the click handling share one order of entries.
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

public class ShortcutSms extends ListActivity {

	/**
	 * Keys under which the chosen app is saved, so other code can read the choice.
	 */
	public static final String PKG_APPNAME = "prefs_shortcut_sms_package_name";
	public static final String PKG_NAME = "prefs_shortcut_sms_package";
	public static final String PKG_CLASS = "prefs_shortcut_sms_class";
	
	/**
	 * Static so the static adapter class can reach them. appList is filled on the worker thread
	 * before the adapter exists.
	 */
	static List<ResolveInfo> appList;
	private static LayoutInflater mInflater;
	private static PackageManager pm;

	private ListAdapter mAdapter;
	
	ProgressDialog pd1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ListView view = getListView();
		int color_trans = Color.argb(0, 0, 0, 0);
		view.setCacheColorHint(color_trans);
		view.setBackgroundColor(Color.BLACK);
		
		// Must be set before the loading thread starts, because both loadApps and the adapter use
		// it.
		pm = getPackageManager();
		
		setUpLoadingDialog();
		showLoadingDialog();
		LoadingThread();

	}
	
	/**
	 * Queries for all available activites with category CATEGORY_LAUNCHER.
	 * Sorts into alphabetical order by app name
	 */
	public void loadApps() {
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Returns only activities that declare both MAIN and LAUNCHER.
		appList = pm.queryIntentActivities(mainIntent, 0);
		// Sorting by display label fixes the order that both the rows and onListItemClick rely on.
		Collections.sort(appList, new ResolveInfo.DisplayNameComparator(pm));
	}
	
	private void setUpLoadingDialog() {
		// Builds the dialog only once per activity instance.
		if (pd1 == null) {
			pd1 = new ProgressDialog(this);
			pd1.setTitle("Loading Applications");
			pd1.setMessage("Please wait...");
		}
	}

	private void showLoadingDialog() {
		if (pd1 != null) {
			if (!pd1.isShowing())
				pd1.show();
		}
		setProgressBarIndeterminateVisibility(true);
	}

	private void dismissLoadingDialog() {
		if (pd1 != null) {
			if (pd1.isShowing())
				pd1.dismiss();
		}
		setProgressBarIndeterminateVisibility(false);
	}
	
	/**
	 * Queries and sorts apps, dismisses progress dialog
	 */
	private void LoadingThread()
	{
		new Thread() {
			public void run() {
				try {

					Thread.sleep(0);
					loadApps();

				} catch (InterruptedException e) {
				}
				// All is done, dismiss progress dialog
				searchHandler.sendEmptyMessage(0);
			}
		}.start();
	}
	
	/**
	 * Built with no Looper argument as the activity is constructed, so handleMessage runs on that
	 * thread and may touch views. The message content is ignored.
	 */
	private Handler searchHandler = new Handler() {
		/*
		 * handleMessage() defines the operations to perform when the
		 * Handler receives a new Message to process.
		 */
		public void handleMessage(Message msg) {
			dismissLoadingDialog();
			loadAdapter();
		}
	};
	
	public void loadAdapter() {
		// Created only after loadApps, because getCount reads appList.size().
		mAdapter = new appsAdapter(this);
		this.setListAdapter(mAdapter);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		// The position indexes appList directly, which matches what the user clicked because the
		// adapter shows appList in the same order.
		editor.putString(PKG_APPNAME, appList.get(position).loadLabel(pm).toString());
		editor.putString(PKG_NAME, appList.get(position).activityInfo.applicationInfo.packageName.toString());
		editor.putString(PKG_CLASS, appList.get(position).activityInfo.name.toString());
		// commit writes synchronously before finish closes the picker.
		editor.commit();

		finish();
	}
	
	private static class appsAdapter extends BaseAdapter {
		

		public appsAdapter(Context context) {
			// Stores the inflater in the static field used by getView.
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return appList.size();
		}

		public Object getItem(int position) {
			// The item and the id are both just the position; the data is looked up in appList.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Inflates a row only when no recycled view is given. A recycled row carries its
			// ViewHolder in its tag, which saves repeated findViewById calls.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_app_line, null);

				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.app_name);
				holder.icon = (ImageView) convertView.findViewById(R.id.app_icon);

				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextView
				// and the ImageView.
				holder = (ViewHolder) convertView.getTag();
			}

			// Bind the data efficiently with the holder.

			holder.text.setText(appList.get(position).loadLabel(pm));
			// Label and icon are loaded from the PackageManager on every bind rather than cached.
			holder.icon.setImageDrawable(appList.get(position).loadIcon(pm));

			return convertView;
		}

		static class ViewHolder {
			TextView text;
			ImageView icon;
		}
	}
	

}
