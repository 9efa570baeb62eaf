/*
 * Waits for the capture daemon by polling every 6 s. After six sleeps (about 36 s) with no daemon,
 * it gives up. Once the daemon is found, it checks whether the user shell has sdcard permission.
 * Without that permission it sets Globals.NO_SDCARD_PERMISSIONS and, while root mode is off,
 * checks internal space every 5 s.
 */
package com.ralvatro.Ascrecorder;

import android.app.Activity;
import android.util.Log;

public class ThreadWatchInternalStorage extends Thread {

	private int MB_MAX_STORAGE = 100;
	Utils utils;

	ThreadWatchInternalStorage(Activity main) {
		utils = new Utils(main);
	}

	@Override
	public void run() {

		Boolean waitingCapture = false;
		Boolean enoughPermissions = false;
		int cont = 0;
		while (Utils.captureDaemonExist() == 0) {
			if (cont == 6) {
				waitingCapture = false;
				return;
			}
			try {
				sleep(6000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			;
			cont++;
			Log.d("---->onCreate", "<Debug>Waiting captureDaemon to start: "
					+ cont);
		}

		Globals.NO_SDCARD_PERMISSIONS = false;
		if (!utils.hasUserShellSdcardPerm()) {

			Globals.NO_SDCARD_PERMISSIONS = true;

			Globals.WARNING_STORAGE_FULL = false;
			while (!Globals.ROOT_MODE) {
				try {
					// The threshold is MB_MAX_STORAGE plus 5, which is 105. Once
					// WARNING_STORAGE_FULL is set, this loop never clears it.
					if (utils.getSpaceInternal() < (MB_MAX_STORAGE + 5)) {
						Globals.WARNING_STORAGE_FULL = true;
					}
					sleep(5000);
				} catch (Exception e) {
				}

			}
		}

	}

}
