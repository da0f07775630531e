/*
 * Draws the widget from the serviceRunning preference and wires its button to send ACTION_TOGGLE
 * to TogglerReceiver. onReceive lets the provider base class handle the standard widget actions,
 * which call onUpdate for the ids they carry. Every other broadcast is treated as a refresh of all
 * instances of this provider. Both paths end in the same onUpdate, so the drawing code lives in
 * one place.
 */
package net.renbetia.bedsidepro2;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import net.renbetia.bedsidepro2.services.TogglerReceiver;

/**
 * Home-screen widget showing whether bedside mode runs; its button toggles it through
 * TogglerReceiver, which refreshes the widget after every change.
 */
public class Widget extends AppWidgetProvider {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The base class turns the standard widget actions into onUpdate and the other callbacks.
		super.onReceive(context, intent);
		// TogglerReceiver's refresh carries no action; the provider's own actions are handled above.
		if (!String.valueOf(intent.getAction()).startsWith("android.appwidget.action.")) {
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			// Looks up every placed instance of this provider, so all of them are redrawn, not
			// just one.
			onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, Widget.class)));
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Defaults to not running when the preference has never been written.
		boolean running = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("serviceRunning", false);
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
		views.setImageViewResource(R.id.widget_btn, running ? R.drawable.appwidget_icon_on : R.drawable.appwidget_icon_off);
		// The icon and the indicator switch together, so they always show the same state.
		views.setImageViewResource(R.id.widget_ind, running ? R.drawable.appwidget_ind_on_c_rounded : R.drawable.appwidget_ind_off_c);

		Intent toggle = new Intent(context, TogglerReceiver.class);
		toggle.setAction(TogglerReceiver.ACTION_TOGGLE);
		// Request code 0 and no flags; every instance gets an equal pending broadcast to the same
		// receiver.
		views.setOnClickPendingIntent(R.id.widget_btn, PendingIntent.getBroadcast(context, 0, toggle, 0));
		// One RemoteViews is pushed to all the given ids at once.
		appWidgetManager.updateAppWidget(appWidgetIds, views);
	}
}
