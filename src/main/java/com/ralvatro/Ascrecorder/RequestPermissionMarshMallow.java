/*
 * Wraps the AndroidX permission helpers for one Activity. It offers two checks that report whether
 * storage writing or audio recording is granted, and three requests. The answers come back to that
 * activity's onRequestPermissionsResult, tagged with the request code passed here.
 */
package com.ralvatro.Ascrecorder;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class RequestPermissionMarshMallow {

	Activity activity;

	public RequestPermissionMarshMallow(Activity activity) {
		this.activity = activity;
	}

	public boolean isWriteStorageAllowed() {

		// Returns true only for PERMISSION_GRANTED; any other result, including a denial, gives
		// false.
		int result = ContextCompat.checkSelfPermission(activity,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);

		if (result != PackageManager.PERMISSION_GRANTED) {

			return false;
		}

		return true;
	}

	public boolean isRecordAudioAllowed() {

		int result = ContextCompat.checkSelfPermission(activity,
				Manifest.permission.RECORD_AUDIO);

		if (result != PackageManager.PERMISSION_GRANTED) {

			return false;
		}

		return true;
	}

	public void requestStoragePermission() {

		// Rationale result is not used
		if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
		}

		ActivityCompat
				.requestPermissions(
						activity,
						new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
						Constants.REQUEST_WRITE_STORAGE);

	}

	public void requestRecordAudioPermission() {

		// Rationale result is not used
		if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
				Manifest.permission.RECORD_AUDIO)) {
		}

		// Asks for audio only and uses REQUEST_RECORD_AUDIO, so the result can be told apart from
		// storage requests.
		ActivityCompat.requestPermissions(activity,
				new String[] { Manifest.permission.RECORD_AUDIO },
				Constants.REQUEST_RECORD_AUDIO);

	}

	public void requestStorageAudioPermission() {

		// Rationale result is not used
		if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
		}

		// The combined request reuses REQUEST_WRITE_STORAGE, so its result arrives with the same
		// code as a storage-only request, and the handler must read grantResults for each
		// permission.
		ActivityCompat
				.requestPermissions(
						activity,
						new String[] {
								Manifest.permission.WRITE_EXTERNAL_STORAGE,
								Manifest.permission.RECORD_AUDIO },
						Constants.REQUEST_WRITE_STORAGE);

	}

}
