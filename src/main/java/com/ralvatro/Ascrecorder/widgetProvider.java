/*
 * Draws the home-screen widget from the stored capture state and wires up its taps.
 * updateWidgetContent reads PREF_CAPTURING and PREF_CREATING_VIDEO, shows the stop image while
 * either is true and the record image otherwise, and sends taps to MainActivity (logo) and
 * stopWidget (button). onUpdate and the broadcast from updateWidgetFromApp both end in that
 * method.
 */
package com.ralvatro.Ascrecorder;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.RemoteViews;

public class widgetProvider extends AppWidgetProvider {
	public static final String DEBUG_TAG = "TutWidgetProvider";

	@Override
	public void onUpdate(Context context, AppWidgetManager cwm, int[] appWidgetIds) {
		try {
			updateWidgetContent(context, cwm);
		} catch (Exception e) {
			Log.e(DEBUG_TAG, "Failed", e);
		}
	}

	public static void updateWidgetContent(Context context,
			AppWidgetManager cwm) {
		RemoteViews updateViews = new RemoteViews(context.getPackageName(),
				R.layout.appwidget_layout);

		// Android names a package's default preferences file packageName_preferences. For the
		// package com.ralvatro.Ascrecorder this is the file that recordWidget and stopWidget use
		// through PreferenceManager.
		SharedPreferences prefs = context.getSharedPreferences(
				"com.ralvatro.Ascrecorder_preferences", Context.MODE_PRIVATE);
		Boolean capturing = prefs.getBoolean("PREF_CAPTURING", false);
		Boolean creatingVideo = prefs.getBoolean("PREF_CREATING_VIDEO", false);
		Log.d("updatewidget", "capturing: " + capturing);

		if (capturing) {
			updateViews.setInt(R.id.imageViewStop, "setImageResource",
					R.drawable.stop_button);
		} else {
			updateViews.setInt(R.id.imageViewStop, "setImageResource",
					R.drawable.record_ascrecorder);
		}

		// Creating a video overrides the record image, so the stop image shows even when capturing
		// is false.
		if (creatingVideo) {
			updateViews.setInt(R.id.imageViewStop, "setImageResource",
					R.drawable.stop_button);
		}

		Intent activityIntent = new Intent(context, MainActivity.class);
		Intent stopIntent = new Intent(context, stopWidget.class);
		// Both PendingIntents use request code 0, but they target different activities, so they
		// stay distinct. FLAG_UPDATE_CURRENT refreshes an existing match instead of making a new
		// one.
		PendingIntent pendingActivityIntent = PendingIntent.getActivity(
				context, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent pendingStopIntent = PendingIntent.getActivity(context, 0,
				stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		updateViews.setOnClickPendingIntent(R.id.logo, pendingActivityIntent);
		updateViews.setOnClickPendingIntent(R.id.imageViewStop,
				pendingStopIntent);
		ComponentName thisWidget = new ComponentName(context,
				widgetProvider.class);
		// Updating by ComponentName applies the same views to every placed instance, so the ids
		// passed to onUpdate are not needed.
		cwm.updateAppWidget(thisWidget, updateViews);
	}

	// Metodo que es llamado desde MainActivity para asegurarnos que se
	// actualiza el icono del widget.

	public static void updateWidgetFromApp(MainActivity app) {
		// AppWidgetProvider passes this broadcast to onUpdate only when the id array is not empty,
		// so with no widget placed nothing is redrawn.
		ComponentName cn = new ComponentName(app, widgetProvider.class);
		int[] appWidgetIds = AppWidgetManager.getInstance(app)
				.getAppWidgetIds(cn);
		Intent i = new Intent(app, widgetProvider.class);
		i.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
		app.sendBroadcast(i);

	}

}
