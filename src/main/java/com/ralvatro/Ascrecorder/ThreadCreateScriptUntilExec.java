/*
 * Polls every three seconds until the given file exists. On each pass that finds no file, it
 * writes the shell script to capffmpeg.dat, and when audio is enabled it also starts a new
 * ThreadRecordAudio. While that happens, RECORD_AUDIO_READY is held false until one second after
 * the script is written.
 */
package com.ralvatro.Ascrecorder;

import android.app.Activity;
import android.util.Log;

import java.io.File;

public class ThreadCreateScriptUntilExec extends Thread {
	Utils utils;
	String shellScript;
	String filename;
	Activity activity;	
	
public ThreadCreateScriptUntilExec(String shellScript,String filename, Activity activity){
	utils = new Utils();
	this.shellScript = shellScript;
	this.filename = filename;
	this.activity = activity;
}
public void run(){
	while (true){
		try {
			sleep(3000);
			File f = new File(filename);
			if ((f.exists())){
				Log.d("Ascrecorder","ThreadCheckFilevideo-->Filevideo exists, finishing thread..");
				break;
			}
			else {
				if (Globals.AUDIO_ENABLED){
					Globals.RECORD_AUDIO_READY = false;
					new ThreadRecordAudio((MainActivity) activity).start();
				}
				Log.d("Ascrecorder","ThreadCheckFilevideo-->Filevideo not exists, creating file to daemon...");
				utils.createFile(shellScript,"capffmpeg.dat");
				
				sleep(1000);
				Globals.RECORD_AUDIO_READY = true;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
}
