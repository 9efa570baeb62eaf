/*
 * Plays the file named by MainActivity.FILE_TO_PLAY, sized to the display with room left for the
 * AdMob banner, and adds a Facebook banner to its own container. onCreate measures the display,
 * sizes the VideoView, attaches a MediaController and starts ThreadVideo to keep playback going.
 * Each configuration change repeats the measure, size and controller steps. Back, realFinish and
 * closing the interstitial each open MainActivity and then finish this activity.
 */
package com.ralvatro.Ascrecorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class VideoActivity extends Activity {

	VideoView videoView;
	MediaController mc;
	/**
	 * Display size in pixels, set by loadDisplaySize. setVideoViewRes reads these values, so they
	 * must be loaded first.
	 */
	int width = 0;
	int height = 0;
	String pathFileUser;
	private InterstitialAd mInterstitialAdVideoStart;
	Boolean REAL_EXIT_DOIT = false;
	AdRequest adRequestVideoPlay;
	Utils utils;

	@Override
	public void onResume() {
		super.onResume();
		if (!Utils.isAndroidLowerVersion2()) {
			Log.d("ASCRECORDER----->", "Starting onResume.STARTAP");
		}
	}

	@Override
	public void onBackPressed() {
		// Opens MainActivity explicitly instead of relying on the back stack, then finishes.
		videoView.stopPlayback();
		Intent MainStartingIntent = new Intent(VideoActivity.this,
				MainActivity.class);
		VideoActivity.this.startActivity(MainStartingIntent);
		this.finish();
	}

	private void realFinish() {
		final Intent startingIntent = new Intent(VideoActivity.this,
				MainActivity.class);
		VideoActivity.this.startActivity(startingIntent);
		this.finish();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (!Utils.isAndroidLowerVersion2()) {
			Log.d("ASCRECORDER------>", "Starting onPause.STARTAP");
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rereads the display size and rebuilds the video size and controller for the new
		// orientation.
		setOrientation(null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any exception during setup goes to Utils.writeLog instead of ending the activity.
		try {
			super.onCreate(savedInstanceState);
			// requestWindowFeature has to come before setContentView, or Android throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			utils = new Utils(this);
			setContentView(R.layout.dialogvideo);

			// Must run before setVideoViewRes, which uses width and height.
			loadDisplaySize();
			LinearLayout ll = (LinearLayout) findViewById(R.id.linearVideo);

			loadFacebookAds();
			videoView = (VideoView) findViewById(R.id.videoView);

			PreferenceManager.getDefaultSharedPreferences(this);

			// A null or empty FILE_TO_PLAY leaves nothing to play; startMcProperties takes null as
			// empty.
			pathFileUser = MainActivity.FILE_TO_PLAY;

			setVideoViewRes();
			// The URI and controller are set before start is called.
			startMcProperties();
			videoView.start();
			Toast.makeText(VideoActivity.this,
					"Click play to start the video.", Toast.LENGTH_LONG).show();
			// The thread keeps the controller created above; controllers that setOrientation
			// builds later are not passed to it.
			ThreadVideo tv = new ThreadVideo(mc, videoView);
			tv.start();
		} catch (Exception e) {
			Utils utils = new Utils(this);
			utils.writeLog("VideoActivity.onCreate", e);
		}

	}

	public void loadAdmobInterstitial() {

		// Requests an interstitial with two registered test devices. When the user closes the ad,
		// the listener opens MainActivity and finishes this activity.
		adRequestVideoPlay = new AdRequest.Builder()
				.addTestDevice(Constants.OPPO_TEST_DEVICE)
				.addTestDevice(Constants.SONY_TEST_DEVICE)
				.build();
		mInterstitialAdVideoStart = new InterstitialAd(this);
		mInterstitialAdVideoStart
				.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		mInterstitialAdVideoStart.loadAd(adRequestVideoPlay);
		mInterstitialAdVideoStart.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				final Intent startingIntent = new Intent(VideoActivity.this,
						MainActivity.class);
				VideoActivity.this.startActivity(startingIntent);
				VideoActivity.this.finish();
			}

			@Override
			public void onAdLoaded() {

			}
		});
	}

	public void setOrientation(View v) {

		loadDisplaySize();
		setVideoViewRes();
		startMcProperties();
	}

	/**
	 * Each call builds a new MediaController anchored to the VideoView and replaces the earlier
	 * one.
	 */
	public void startMcProperties() {
		String vidAddress = pathFileUser;

		Uri vidUri = Uri.parse(vidAddress == null ? "" : vidAddress);
		videoView.setVideoURI(vidUri);

		mc = new MediaController(this);
		mc.setAnchorView(videoView);
		mc.setMediaPlayer(videoView);
		videoView.setMediaController(mc);
	}

	private void setVideoViewRes() {

		AdView mAdView = (AdView) findViewById(R.id.adViewVideo);
		ViewGroup.LayoutParams adparams = mAdView.getLayoutParams();
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) videoView
				.getLayoutParams();
		// The video height is the display height minus 1.5 times the banner height. For example, a
		// 1920 px display and a 150 px banner give 1920 - 150 - 75 = 1695; integer division rounds
		// the half down.
		params.height = height - adparams.height - (adparams.height / 2); // this is the way to modify the height.
		params.width = width; 
		videoView.setLayoutParams(params);
	}
	
	/**
	 * Display.getWidth and getHeight return pixels. If either throws, the failure is logged and
	 * the earlier values are kept.
	 */
	private void loadDisplaySize() {
		try {
			Display mDisplay = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			this.width = mDisplay.getWidth();
			this.height = mDisplay.getHeight();
		} catch (Exception e) {
			Utils utils = new Utils(this);
			utils.writeLog("VideoActivity.getDisplay", e);
		}
	}

	/**
	 * Adds a Facebook banner 50 dp high to banner_container_video and starts loading it.
	 */
	private void loadFacebookAds() {

		com.facebook.ads.AdView adView = new com.facebook.ads.AdView(this,
				"YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
		LinearLayout container = (LinearLayout) findViewById(R.id.banner_container_video);

		container.addView(adView);
		adView.loadAd();
	}

	/**
	 * Returns false for any density under 3.0, for example 2.0.
	 */
	public boolean isThisScreenWithXxhdpiDensity() {
		boolean xxhdpiOrMore = false;

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		// True for a density of 3.0 or more, which is xxhdpi and above.
		if (displayMetrics.density >= 3.0) {
			xxhdpiOrMore = true;
		}

		return xxhdpiOrMore;
	}

	/**
	 * True only for a LARGE screen layout with one of five listed densities; a large xxhdpi screen
	 * returns false. XLARGE layouts also return false, because the masked value has to equal LARGE
	 * exactly.
	 */
	private static boolean isTabletDevice(Context activityContext) {
		boolean device_large = ((activityContext.getResources()
				.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);

		if (device_large) {
			DisplayMetrics metrics = new DisplayMetrics();
			Activity activity = (Activity) activityContext;
			activity.getWindowManager().getDefaultDisplay()
					.getMetrics(metrics);
			if (metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT
					|| metrics.densityDpi == DisplayMetrics.DENSITY_HIGH
					|| metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM
					|| metrics.densityDpi == DisplayMetrics.DENSITY_TV
					|| metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
				return true;
			}
		}
		return false;
	}

}
