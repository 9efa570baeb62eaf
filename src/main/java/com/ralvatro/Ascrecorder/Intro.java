/*
 * Shows a splash screen and then hands off to MainActivity. The splash is two GIF assets and a
 * drawable stacked in a white vertical layout. onCreate builds the views and calls gatitoGuinya,
 * whose Timer posts drawable swaps to handlerCat and, at 900 ms, starts ThreadIntro with
 * handlerIntro. ThreadIntro reports progress text and a completion code through handlerIntro; code
 * 3 loads the installed-app list into Globals and starts MainActivity in a new, cleared task. The
 * interstitial ad callbacks also start MainActivity, but only after THREAD_INTRO_FINISHED has been
 * set; before that they only set WAITING_THREAD_INTRO.
 */
package com.ralvatro.Ascrecorder;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class Intro extends Activity implements InterstitialAdListener {

	Utils utils;
	Alert alert;

	ProgressDialog progDialog;

	public TextView gatoAnimation;

	int width;
	int height;

	public boolean gatito_finish = false;

	/**
	 * Static, and onAdLoaded calls show() on it, so it must be assigned before the ad finishes
	 * loading.
	 */
	public static InterstitialAd facebookInterstitialIntroAd;
	public static boolean ADV_INTRO_DONE = false;

	private boolean SHOWING_ADD = false;

	private boolean FIRST_TIME_START_APP = false;

	/**
	 * Cleared in onCreate and set by handlerIntro after MainActivity is launched; the ad callbacks
	 * check it to decide whether to start MainActivity themselves.
	 */
	public boolean THREAD_INTRO_FINISHED = false;

	private boolean WAITING_THREAD_INTRO = false;

	@Override
	public void onBackPressed() {
		// Ends the whole process rather than finishing just this activity, so every Globals value
		// is lost as well.
		System.exit(0);
		return;
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		// Runs for each new dialog id; it dismisses the previous spinner and replaces progDialog,
		// so progDialog always refers to the most recently created dialog.
		try {
			if (progDialog != null)
				progDialog.dismiss();
			progDialog = new ProgressDialog(this);
			progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDialog.setMessage(getString(R.string.MESSAGE_IM_WORKING));
			progDialog.setCancelable(false);
			return progDialog;
		} catch (Exception e) {
			ReportLog.doReport("MyActivity.onCreateDialog", e);
			return null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			THREAD_INTRO_FINISHED = false;

			// Runs only when isKitKat is true and isLollipod is false; this call returns before
			// getResolution and the layout are built.
			if (Utils.isKitKat() && !Utils.isLollipod()) {
				ThreadKitKat threadKitKat = new ThreadKitKat(this);
				threadKitKat.run();
			}

			getResolution();

			// Each of the three stacked views gets this as its minimum size; for example, a height
			// of 1920 gives 620, so the three views take at least 1860 pixels.
			int bestsize = height / 3 - 20;

			InputStream inputgif = null;
			try {
				// If opening the asset fails, inputgif stays null and is still passed to
				// GifDecoderView.
				inputgif = getAssets().open("ralvatro_tools.gif");
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			GifDecoderView view = new GifDecoderView(this, inputgif);

			InputStream inputgif2 = null;
			try {
				inputgif2 = getAssets().open("progressanim.gif");

			} catch (IOException e) {
				e.printStackTrace();
			}

			GifDecoderView view2 = new GifDecoderView(this, inputgif2);

			LinearLayout mLinearLayout = new LinearLayout(this);

			mLinearLayout.setBackgroundColor(Color.WHITE);

			mLinearLayout.setOrientation(LinearLayout.VERTICAL);

			gatoAnimation = new TextView(this);
			gatoAnimation.setBackgroundResource(R.drawable.gatonegro);

			view.setPadding(0, 20, 0, 0);

			view.setPadding(0, 20, 0, 0);

			view.setMinimumHeight(bestsize);
			view.setMinimumWidth(bestsize);

			view2.setPadding(0, 20, 0, 0);

			view2.setMinimumHeight(bestsize);
			view2.setMinimumWidth(bestsize);

			gatoAnimation.setPadding(0, 20, 0, 0);

			gatoAnimation.setMinimumHeight(bestsize);
			gatoAnimation.setMinimumWidth(bestsize);

			mLinearLayout.addView(view);
			mLinearLayout.addView(view2);
			mLinearLayout.addView(gatoAnimation);

			setContentView(mLinearLayout);

			gatitoGuinya();

			utils = new Utils(this);
			alert = new Alert(Intro.this);

			// showDialog(1) makes onCreateDialog create progDialog, which is dismissed at once, so
			// progDialog is non-null before the timer and handlerIntro use it.
			showDialog(1);
			progDialog.dismiss();

		} catch (Exception e) {
			// On any failure while building the splash, the error is logged and MainActivity
			// starts immediately with the same task flags.
			utils = new Utils(this);
			utils.writeLog("Intro.onCreate", e);
			Intent myIntent = new Intent(this,
					MainActivity.class);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(myIntent);
			finish();

		}

	}

	/**
	 * Blinks the cat at 400, 600 and 800 ms, then at 900 ms starts ThreadIntro; that last task
	 * cancels the Timer, so its thread ends.
	 */
	public void gatitoGuinya() {
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg = handlerCat.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("gatito", Constants.HANDLE_CIERRA);
				msg.setData(b);
				handlerCat.sendMessage(msg);
			}
		}, 400);

		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg = handlerCat.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("gatito", Constants.HANDLE_ABRE);
				msg.setData(b);
				handlerCat.sendMessage(msg);
			}
		}, 600);

		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg = handlerCat.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("gatito", Constants.HANDLE_CIERRA);
				msg.setData(b);
				handlerCat.sendMessage(msg);
			}
		}, 800);

		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Cancelling from inside the last task lets this task finish; after that the Timer
				// thread ends and no other task runs.
				timer.cancel();
				Message msg = handlerCat.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("gatito", Constants.HANDLE_ABRE);
				msg.setData(b);
				handlerCat.sendMessage(msg);
				// handlerIntro was created on the UI thread, so ThreadIntro's messages are handled
				// there even though the thread is started from the Timer thread.
				ThreadIntro thread = new ThreadIntro(Intro.this, handlerIntro);
				thread.start();
				Intro.this.showDialog(3);
				Intro.this.progDialog.dismiss();
			}
		}, 900);
	}

	/**
	 * Writes hello.dat through utils.createFile and returns whatever waitForScriptHello reports,
	 * given 5 and the fine.dat path under DAEMON_FOLDER.
	 */
	private boolean helloDaemon() {

		utils.writeLog("---->helloDaemon", new Exception("<Debug>Start"));

		utils.createFile("ddd", "hello.dat");

		return utils.waitForScriptHello(5, Globals.DAEMON_FOLDER
				+ "/fine.dat");

	}

	public void getResolution() {

		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		width = metrics.widthPixels;
		height = metrics.heightPixels;

	}

	/**
	 * Each message is checked for both keys independently, so one message can carry a completion
	 * code and progress text together; Bundle.getInt returns 0 for a missing key, so text-only
	 * messages never match code 3.
	 */
	final Handler handlerIntro = new Handler() {

		public void handleMessage(Message msg) {
			try {
				if (msg.getData().getInt("intro_thread_int") == 3) {
					Globals.arrayListApps = utils.getInstalledApps(false,
							Intro.this);
					progDialog.dismiss();
					// Cleared before MainActivity starts, so later inflation is tracked from a
					// false state.
					Globals.MAIN_INFLATED = false;
					Intent myIntent = new Intent(Intro.this,
							MainActivity.class);
					myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(myIntent);
					finish();
					// Set only after MainActivity has been launched, so an ad dismissed or failing
					// later starts MainActivity directly.
					THREAD_INTRO_FINISHED = true;
				}
			} catch (Exception e) {

				Log.e("<Debug Ascrecorder>", "Exception: " + e.getMessage());

			}

			try {
				if ((msg.getData().getString("intro_thread_string") != null)
						&& (progDialog != null)) {
					progDialog.setMessage(msg
							.getData().getString("intro_thread_string"));
				}
			} catch (Exception e) {
				// getMessage() can be null, which is logged as "null".
				if (!String.valueOf(e.getMessage()).contains("java.lang.ClassCastException"))
					Log.e("<Debug Ascrecorder>", "Exception: " + e.getMessage());

			}

		}
	};

	/**
	 * Maps each "gatito" code to one of four drawables on gatoAnimation; any other code leaves the
	 * image unchanged.
	 */
	final Handler handlerCat = new Handler() {
		public void handleMessage(Message msg) {

			try {
				switch (msg.getData().getInt("gatito")) {
				case Constants.HANDLE_ABRE:
					gatoAnimation.setBackgroundResource(R.drawable.gatonegro);
					break;
				case Constants.HANDLE_CIERRA:
					gatoAnimation.setBackgroundResource(R.drawable.gatonegroguinyo);

					break;
				case Constants.HANDLE_ABRE_BOCA:
					gatoAnimation.setBackgroundResource(R.drawable.gatonegroguinyoboca);

					break;
				case Constants.HANDLE_ABRE_BOCA_MAS:
					gatoAnimation
							.setBackgroundResource(R.drawable.gatonegroguinyobocamas);
					break;
				}
			} catch (Exception e) {
				if (!String.valueOf(e.getMessage()).contains("java.lang.ClassCastException"))
					Log.e("<Debug Ascrecorder>", "Exception: " + e.getMessage());
			}
		}
	};

	@Override
	public void onInterstitialDisplayed(Ad ad) {

	}

	@Override
	public void onInterstitialDismissed(Ad ad) {

		if (THREAD_INTRO_FINISHED)
			startActivity(new Intent(this, MainActivity.class));
		else
			WAITING_THREAD_INTRO = true;

	}

	@Override
	public void onError(Ad ad, AdError error) {

		Log.d("Facebook adv",
				"Facebook start adv error:" + error.getErrorMessage());
		// Set on failure as well as on load, so it records only that the intro ad attempt is over.
		ADV_INTRO_DONE = true;

		if (THREAD_INTRO_FINISHED)
			startActivity(new Intent(this, MainActivity.class));
		else
			WAITING_THREAD_INTRO = true;

	}

	@Override
	public void onAdLoaded(Ad ad) {

		Log.d("Facebook adv", "Facebook start adv loaded, showing adv");

		facebookInterstitialIntroAd.show();
		ADV_INTRO_DONE = true;

	}

	@Override
	public void onAdClicked(Ad ad) {

	}

	@Override
	public void onLoggingImpression(Ad ad) {

	}

}
