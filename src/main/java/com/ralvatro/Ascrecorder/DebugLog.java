/*
 * Appends debug text to ascrecorder.log in an ascrecorder folder under the public Movies
 * directory. The constructor creates the folder and an empty file if they are missing. writeDebug
 * then opens, appends to and closes the file on every call.
 */
package com.ralvatro.Ascrecorder;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class DebugLog {
public File logDebug;
public String LOG_EXCEPTIONS;

public DebugLog(){
	Log.d("Ascrecorder","Init debug log");
	LOG_EXCEPTIONS="-Starting degug log\n";
    File logfolder ;
        logfolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),"/ascrecorder/");
   
	try {
	logfolder.mkdir();
	} catch (Exception e) {			
		e.printStackTrace();
	}
    logDebug = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),"/ascrecorder/ascrecorder.log"); 
    try {
		if(!logDebug.exists())
			logDebug.createNewFile();
	} catch (IOException e2) {
		
		e2.printStackTrace();
	}
	
}
public void writeDebug(String text){
	PrintWriter out;
	try {
		// With append set to true, FileWriter adds to the end of the file instead of truncating
		// it, so earlier entries survive new DebugLog instances.
		out = new PrintWriter(new FileWriter(logDebug, true));
		out.append(text);
		out.flush();
		out.close();		
	} catch (IOException e) {		
		e.printStackTrace();
	}
}

}
