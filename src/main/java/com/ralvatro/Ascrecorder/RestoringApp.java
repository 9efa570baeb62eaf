/*
 * Shows a restoring layout while MainActivity's static handlerinflate inflates the main view, then
 * starts MainActivity and finishes. onCreate clears Globals.MAIN_INFLATED, sends
 * HANDLE_INFLATE_MAIN to handlerinflate from a background thread, and polls every 100 ms until the
 * flag becomes true. Either that thread, through runOnUiThread, or handlerRestoringApp, on
 * receiving HANDLE_START_MAIN_ACTIVITY, calls startInicio, and its isFinishing guard keeps
 * MainActivity to a single launch.
 */
package com.ralvatro.Ascrecorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class RestoringApp extends Activity {
	
	Handler mHandler;	

	public Handler handlerRestoringApp = new Handler() {

		public void handleMessage(Message msg) {

			try {
				// Bundle.getInt returns 0 when the key is absent, so messages without this int are
				// ignored here.
				if (msg.getData().getInt("inflate_string") == Constants.HANDLE_START_MAIN_ACTIVITY) {
					Globals.MAIN_INFLATED = true;
					startInicio();
				}
			} catch (Exception e) {

				if (!String.valueOf(e.getMessage()).contains(
						"java.lang.ClassCastException"))
					Log.e("<Debug Ascrecorder>", "Exception: " + e.getMessage());

			}
			
			try {

				// The string is read and its value discarded; any failure is ignored.
				msg.getData().getString(
						"daemon_watch_STRING");

			} catch (Exception e) {

			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			
			super.onCreate(savedInstanceState);
			setContentView(R.layout.restoringapp);
			Globals.INFLATER = getLayoutInflater();
			
			final Thread runningThread = new Thread() {
				public void run() {
					try {
						
						Globals.MAIN_INFLATED = false;
						// Clearing the flag before sending ensures that the loop below waits for
						// this request rather than for an earlier inflation.
						sendMessageInt(Constants.HANDLE_INFLATE_MAIN);
						
						while (Globals.MAIN_INFLATED == false) {
							try {
								sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}

						// Handed to the UI thread, where the handler path also runs,
						// so MainActivity is started once
						runOnUiThread(new Runnable() {
							public void run() {
								startInicio();
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						Log.d("ASCDBG", " " + e);

					}
				}
			};
			
			runningThread.start();
			
		} catch (Exception e) {

		}
	}
	
	public void startInicio() {
		// Once only, whether the handler or the polling thread comes first
		if (isFinishing()) return;
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	public void sendString(String string) {
		try {

			// Requires MainActivity.handlerinflate to be set; any exception while sending is
			// caught and ignored, so the message is simply not delivered.
			Message msg = MainActivity.handlerinflate.obtainMessage();
			// Create data bundle
			Bundle b = new Bundle();
			// Add our string to it
			b.putString("inflate_string", string);
			msg.setData(b);
			MainActivity.handlerinflate.sendMessage(msg);
		} catch (Exception e) {

		}
	}

	public void sendMessageInt(int num) {
		try {

			Message msg = MainActivity.handlerinflate.obtainMessage();
			// Create data bundle
			Bundle b = new Bundle();
			// Add our number to it
			b.putInt("inflate_int", num);
			msg.setData(b);
			MainActivity.handlerinflate.sendMessage(msg);
		} catch (Exception e) {

		}
	}

}
