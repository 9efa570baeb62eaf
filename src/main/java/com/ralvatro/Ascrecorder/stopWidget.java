/*
 * Handles a tap on the widget button using the default preferences. While PREF_CREATING_VIDEO is
 * set, it only finishes. Otherwise it opens MainActivity and sets the widget flags from
 * PREF_CAPTURING: while capturing it sets PREF_WIDGET_STOP and clears PREF_WIDGET_RECORD, and when
 * idle it does the reverse.
 */
package com.ralvatro.Ascrecorder;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class stopWidget extends Activity {
	SharedPreferences mPrefs;

	@Override
	public void onResume() {
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		Boolean PREF_CREATING_VIDEO = mPrefs.getBoolean("PREF_CREATING_VIDEO",
				false);

		if (PREF_CREATING_VIDEO) {
			finish();
		} else {

			Boolean PREF_CAPTURING = mPrefs.getBoolean("PREF_CAPTURING", false);

			if (PREF_CAPTURING) {

				Intent startingIntent = new Intent(this, MainActivity.class);
				startActivity(startingIntent);

				SharedPreferences.Editor editor = mPrefs.edit();
				editor.putBoolean("PREF_WIDGET_STOP", true);
				editor.putBoolean("PREF_WIDGET_RECORD", false);
				editor.commit();
				finish();
			} else {

				Intent startingIntent = new Intent(this, MainActivity.class);
				startActivity(startingIntent);

				SharedPreferences.Editor editor = mPrefs.edit();
				editor.putBoolean("PREF_WIDGET_RECORD", true);
				editor.putBoolean("PREF_WIDGET_STOP", false);
				editor.commit();
				finish();
			}
		}

		// Every branch has already called finish; a second call has no further effect.
		finish();
		super.onResume();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
