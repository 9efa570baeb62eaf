/*
 * Stores an Activity and a Handler given to its constructor; doProgressBar has an empty body.
 */
package com.ralvatro.Ascrecorder;

import android.app.Activity;
import android.os.Handler;

public class ProgressBarCustom {

	public Activity activity;
	public Handler mHandler;

	public ProgressBarCustom(Activity mActivity, Handler handler) {
		mHandler = handler;
		activity = mActivity;
	}

	public void doProgressBar() {
	}
}
