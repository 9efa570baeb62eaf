package com.ralvatro.Ascrecorder;

import android.util.Log;

public class ReportLog {
	
	/**
	 * Writes the reported exception to the device log.
	 */
	static void doReport(String nameActivity,Exception err){
		Log.e("Ascrecorder report", nameActivity, err);
	}

}
