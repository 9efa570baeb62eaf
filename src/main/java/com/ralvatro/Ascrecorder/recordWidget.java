/*
 * Handles the widget's record action on every resume. If PREF_CAPTURING is false, it opens
 * MainActivity and commits PREF_WIDGET_RECORD as true; otherwise it shows a toast saying recording
 * is already running. It then finishes itself.
 */
package com.ralvatro.Ascrecorder;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

public class recordWidget extends Activity {
	SharedPreferences mPrefs;

	@Override
	public void onResume() {
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		Boolean PREF_CAPTURING = mPrefs.getBoolean("PREF_CAPTURING", false);

		if (!PREF_CAPTURING) {

			Intent startingIntent = new Intent(this, MainActivity.class);
			startActivity(startingIntent);

			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putBoolean("PREF_WIDGET_RECORD", true);
			editor.commit();
		} else {

			Toast.makeText(this, "I\u00b4m recording already", Toast.LENGTH_LONG)
					.show();
		}
		finish();
		super.onResume();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
