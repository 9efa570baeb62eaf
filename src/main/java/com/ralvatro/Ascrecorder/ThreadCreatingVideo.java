/*
 * Finishes a capture. If an ffmpeg process shows up in busybox ps, it sends a working code to the
 * handler and polls until the temp video stops growing. It then copies the temp video into the
 * temp folder under the user's chosen file name and sends the stop code. Progress reaches the UI
 * only through Handler messages keyed creating_video_string and creating_video_int.
 */
package com.ralvatro.Ascrecorder;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ThreadCreatingVideo extends Thread {

	private Utils utils;
	private Activity activity;
	private Handler mHandler;
	private SharedPreferences mPrefs;
	public ThreadCreatingVideo(Activity activity, Handler mHandler){
		this.activity = activity;
		this.mHandler = mHandler;				
		utils = new Utils(activity);
		mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);		

	}

	public void run(){
		try{

			if (isFfmpegExecuting()){ // detecting if ffmpeg it's working
				sendMessageInt(Constants.HANDLE_CREATING_VIDEO_WORKING);
				while (isFileVideoGrowing()){// wait for the file to stop becoming more large
					sleep(200);
				}
			}


			String nameFile  = mPrefs.getString("PREF_FILE_NAME_USER","videoscr.mp4");
			// in this moment we are sure ffmpeg finished creating temp file videoscr.mp4
			nameFile = Globals.TMP_FOLDER + "/" + nameFile.toLowerCase().replace(".mp4", "")+".mp4";
			File outputVideo;
			if (Globals.AUDIO_ENABLED) outputVideo = new File(Globals.TMP_FOLDER+"/videoscrAudio.mp4");
			else outputVideo = new File(Globals.TMP_FOLDER+"/videoscr.mp4");
			outputVideo = new File(Globals.TMP_FOLDER+"/videoscr.mp4");
			File fileReal = new File(nameFile);	
			utils.copyFile(outputVideo,fileReal);
			sendMessageInt(Constants.HANDLE_CREATING_VIDEO_STOP);
		}
		catch (Exception e){}
	}

	/**
	 * Returns true on the first ps line that contains ffmpeg anywhere in it. A failure to run or
	 * read ps is logged and gives false.
	 */
	public Boolean isFfmpegExecuting(){
		Boolean result = false;

		try{			
			Process proc = Runtime.getRuntime().exec(Globals.EXEC_BUSYBOX_WITH_PATH+" ps ");            
			InputStream  in = proc.getInputStream();   

			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String line;

			while ((line = reader.readLine()) != null) {
				if (Globals.DEBUG)
					Log.d("-------->Ascrecorder debug: isFfmpegExecuting ","process: "+line);
				if (line.contains("ffmpeg")){
					result = true;
					break;
				}
			}
			proc.destroy();
		}catch(Exception e){
			Log.e("ThreadCreatingVideo.isFfmpegExecuting",e.getMessage());
		}
		return result;
	}
	/**
	 * Samples the temp video's size three times, 500 ms apart, and compares only the first and
	 * third samples. For example, 1000, 1500, 1500 counts as growing, while 2000, 2000, 2000 or a
	 * missing file (length 0 each time) does not.
	 */
	public Boolean isFileVideoGrowing(){
		Boolean isGrowing = false;
		long a = 0;
		try{
			for (int i = 0; i < 3; i++){
				File recordedFile = new File(Globals.TMP_FOLDER+"/videoscr.mp4");
				long b = recordedFile.length();
				sendString("Creating video, please wait...\nVideo size: "+b);
				if (Globals.DEBUG)
					Log.d("-------->Ascrecorder debug: isFileVideoGrowing ","file size: "+b);

				if (i == 2){ // we compare the first an last file size
					if ( b != a){
						isGrowing = true;
					}
				}
				if (i == 0) // get the first file size
					a = b;
				sleep(500);
			}
		}catch(Exception e){
			Log.e("ThreadCreatingVideo.isFfmpegExecuting",e.getMessage());
		}
		return isGrowing;
	}

	public void sendString(String message){
		try{
			Message m = mHandler.obtainMessage();
			Bundle b1 = new Bundle();
			b1.putString("creating_video_string", message);
			m.setData(b1);
			mHandler.sendMessage(m);
		}catch(Exception e){
			utils.writeLog("ThreadIntro.sendString",e);
		}
	}
	public void sendMessageInt(int pro){
		try{
			Message m = mHandler.obtainMessage();
			Bundle b1 = new Bundle();
			b1.putInt("creating_video_int", pro);
			m.setData(b1);
			mHandler.sendMessage(m);
		}catch(Exception e){
			utils.writeLog("ThreadIntro.sendMessageInt",e);
		}
	}
}
