/*
 * Foreground service that records the screen through a MediaProjection into a file. Callers must
 * assign the static mediaProjection before starting the service, because onStartCommand passes it
 * straight to ScreenRecorder together with MainActivity's width, height and density.
 * onStartCommand posts an ongoing notification, deletes any existing file at the intent's data
 * path and starts a ScreenRecorder writing to that path. onDestroy quits the recorder and removes
 * the notification.
 */
package com.ralvatro.Ascrecorder;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

public class RecorderLollipodService extends Service {

	public static MediaProjectionManager mMediaProjectionManager;

	public static MediaProjection mediaProjection;

	public ScreenRecorder mRecorder;

	public static Boolean stopRecorder = false;

	@Override
	public void onCreate() {
		Log.i("AscrecorderService", "onCreate Service Ascrecorder");
		super.onCreate();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Intent notificationIntent = new Intent(this, MainActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
		        Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
		        notificationIntent, 0);
		startForeground(1338, new Notification.Builder(this)
		        .setContentTitle("Ascrecorder")
		        .setContentText("Capturing screen")
		        .setSmallIcon(R.drawable.ascrecorder)
		        .setContentIntent(pendingIntent).build());

		// The intent's data string is the output path. The service is not sticky: after its
		// process is killed the projection is gone, so there is nothing to restart.
		String path = intent.getDataString();

		File file = new File(path);
		// A file left over at the same path is removed so that the recorder starts with a new
		// file.
		if (file.exists()) {
			file.delete();
		}

		mRecorder = new ScreenRecorder(MainActivity.width,
				MainActivity.height, Globals.BITRATE_LOLLI, MainActivity.density, mediaProjection, path);
		mRecorder.start();

		return START_NOT_STICKY;

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		Log.i("AscrecorderService", "onDestroy");

		// Checked because onDestroy can run without a recorder having been created; setting it to
		// null prevents a second quit.
		if (mRecorder != null) {
			mRecorder.quit();
			mRecorder = null;
		}

		stopForeground(true);
		
		Toast.makeText(this,
				"onDestroy: ", Toast.LENGTH_LONG);
		super.onDestroy();
	}

}
