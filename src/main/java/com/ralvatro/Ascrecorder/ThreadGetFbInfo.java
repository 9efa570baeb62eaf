/*
 * Runs the startup checks in the background and reports to the UI handler, sending text under
 * get_fb_info_string and result codes under get_fb_info_int. If any stored screen value is zero or
 * empty, it marks the configuration unsaved. It then handles KitKat devices, and when no
 * configuration is saved, it waits for the capture daemon and reads and stores the framebuffer
 * info. Normal paths end by sending an error code or HANDLE_FINALIZED, with HANDLE_FIRST_TIME sent
 * first on a first run. An exception is only logged.
 */
package com.ralvatro.Ascrecorder;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * Is the thread in charge of loading the information of framebuffer, this work in background. 
 * 
 *
 */

public class ThreadGetFbInfo extends Thread{
	Handler mHandler;
	MainActivity activity;
	SharedPreferences mPrefs;
	Utils utils;
	public ThreadGetFbInfo(Handler mHandler,MainActivity activity){
		this.mHandler = mHandler;
		this.activity = activity;
		this.mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		utils = new Utils(activity);
	}
	public void run(){
		try{
			// Cleared first so the non-empty check near the end reflects only this run.
			Globals.ERROR_INTRO_ACTIVITY = "";
			// Any missing value forces the daemon and framebuffer steps below, even if
			// CONFIG_SAVED was set earlier.
			if (Globals.XRES == 0 || Globals.YRES == 0 || Globals.FRAME_BUFFER_CODEC.equals("") || Globals.SIZE_FRAME == 0 || Globals.BYTES_PIXELS == 0)
				Globals.CONFIG_SAVED = false;			
			// --------------------------------------------------------------------------------
			// Get framebuffer information and creates the empty file to detect when the record begin.
			// ---------------------------------------------------------------------------------
			int result = 0;
			int counter = 0;


			// --------------------------------------------------------------------------------
			// IF KitKat
			if (utils.isKitKat()){
				sendString("Kitkat detected.");
				Log.d("Ascrecorder kitkat.","Is kit_kat detected");
				// When both stored flags are true, the binary test is skipped. CONFIG_SAVED is set
				// here, so the framebuffer steps are skipped too.
				if (mPrefs.getBoolean("PREF_SCREENRECORD_PATCHED_WORKING", false) && mPrefs.getBoolean("PREF_SCREENRECORD_WORKING", false)){
					Globals.KITKAT_MODE = true;
					Globals.CONFIG_SAVED = true;
					activity.onClickKitKat(null);
				}
				else{
					sendString("Checking kitkat component: 1");
					Log.d("Ascrecorder kitkat.","Detected fist time or error in patched binary..");
						// On success, KitKat mode is enabled and both flags are saved, but
						// CONFIG_SAVED is left as it was. An incomplete config therefore still
						// goes through the daemon wait, where getInfoScreen is skipped and result
						// stays 0.
						if (utils.hasScreenrecordKitKat()){
							Log.d("Ascrecorder kitkat","Detected good S.O. binary..");
							sendString("Kitkat component 1: Pass.");
							sleep(1000);
							Globals.KITKAT_MODE = true;
							activity.onClickKitKat(null);
							SharedPreferences.Editor editor = mPrefs.edit();
							editor.putBoolean("PREF_SCREENRECORD_WORKING", true);
							editor.putBoolean("PREF_SCREENRECORD_PATCHED_WORKING", true);
							editor.commit();
						}
						else{
							
							Globals.KITKAT_MODE = false;
							sendString("->Error: FAIL kitkat component: 1");
							// The wait keeps the failure text on screen before detection goes on
							// without KitKat mode.
							sleep(4000);	
						}
					}

			}
			//----------------------------------------------------------------------------
			// Getting the framebuffer information
			// ---------------------------------------------------------------------------
			if (!Globals.CONFIG_SAVED){
				// IF have not existing config information
				sendString(activity.getString(R.string.MESSAGE_DETECTING_DAEMON));
				int waitTime = 6;
				Boolean daemonFound = false;
				// The counter starts at 0 and the daemon check runs before the limit test. Up to
				// seven checks are made with six one-second sleeps between them, about 6 s, before
				// giving up.
				while (true){			
					if (utils.captureDaemonExist() != 0){
						daemonFound = true;
						break;
					}
					if (counter == waitTime){
						daemonFound = false;
						Globals.ERROR_INTRO_ACTIVITY = activity.getString(R.string.ERROR_DAEMON);
						break;
					}
					Thread.sleep(1000);
					counter++;
					utils.writeLog("---->onCreate",new Exception("<Debug>Waiting captureDaemon to start: "+counter));	
				}
				if (!daemonFound){
					// if error in the start of capture daemon
					sendString(activity.getString(R.string.MESSAGE_DAEMON_NOT_STARTED));
					Thread.sleep(2000);					
					Globals.ERROR_INTRO_ACTIVITY = Globals.ERROR_INTRO_ACTIVITY.trim()+activity.getString(R.string.MESSAGE_TUTORIAL);
					sendMessageInt(Constants.HANDLE_DETECT_DAEMON_ERROR);
					return;
				}
				//----------------------------------------------
				// Now the daemon works propertly must get information
				//-------------------------------------------------
				if (Globals.DAEMON_WORKS){
					sendString(activity.getString(R.string.MESSAGE_FIRST_TIME_GET_INFO));
					utils.writeLog("---->onCreate",new Exception("<Debug>Getting framebuffer info."));
					if (!Globals.KITKAT_MODE)
					result =  utils.getInfoScreen();

					// getInfoScreen codes: -1 and -2 each get their own message, and -3 shows
					// both. Any other non-zero value sets no message but still ends with the error
					// code.
					if (result != 0 && !Globals.KITKAT_MODE ){

						Log.d("AScrecorder: debug","Errorinfofb: "+result);
						utils.writeLog("---->onCreate",new Exception("<Debug>Error: No information received of framebuffer in utils.getInfoScreen"));

						if (result == -1 ){
							Globals.ERROR_INTRO_ACTIVITY = activity.getString(R.string.ERROR_INFO_FBDIRECT);
							sendString(activity.getString(R.string.ERROR_INFO_FBDIRECT));
						}
						if (result == -2){
							Globals.ERROR_INTRO_ACTIVITY  = activity.getString(R.string.ERROR_INFO_FFMPEG);
							sendString(activity.getString(R.string.ERROR_INFO_FFMPEG));
						}
						if (result == -3){
							Globals.ERROR_INTRO_ACTIVITY  = activity.getString(R.string.ERROR_INFO_FBDIRECT);
							Globals.ERROR_INTRO_ACTIVITY = Globals.ERROR_INTRO_ACTIVITY + activity.getString(R.string.ERROR_INFO_FFMPEG);
							sendString(activity.getString(R.string.ERROR_INFO_FBDIRECT)+"\n"+activity.getString(R.string.ERROR_INFO_FFMPEG));
						}

						// The pause keeps the error text visible before the error code is sent.
						Thread.sleep(3000);
						sendMessageInt(Constants.HANDLE_DETECT_FB_ERROR); // send error
						return;

					}
					Log.d("AScrecorder: debug","Finish getting framebuffer "+result);
					sendString(activity.getString(R.string.RECEIVED_INFO)); 
					Thread.sleep(2000);
					// Save information to preference manager
					SharedPreferences.Editor editor = mPrefs.edit();
					// Saved for later launches; the BITS key holds BYTES_PIXELS.
					editor.putInt("XRES", Globals.XRES);
					editor.putInt("YRES", Globals.YRES);
					editor.putInt("BITS", Globals.BYTES_PIXELS);
					editor.putInt("FRAME_SIZE", Globals.SIZE_FRAME);
					editor.putString("RGB_CODE", Globals.FRAME_BUFFER_CODEC);
					editor.commit();
					Globals.CONFIG_SAVED = true;
					if (Globals.FIRST_TIME){
						sendMessageInt(Constants.HANDLE_FIRST_TIME);
						sendMessageInt(Constants.HANDLE_FINALIZED); // send finish, go to select activity
						return;// exit, first activity finished
					}
				}
				
			}
			// Also reached when the config was already saved or the daemon reported not working.
			if (Globals.FIRST_TIME){
				sendMessageInt(Constants.HANDLE_FIRST_TIME);
				sendMessageInt(Constants.HANDLE_FINALIZED); // send finish, go to select activity
				return;// exit, first activity finished
			}
			// The tutorial text is appended when there is any error text or the SD card message is
			// non-empty. HANDLE_FINALIZED is sent either way.
			if (!Globals.ERROR_INTRO_ACTIVITY.equals("") || !Globals.SDCARD_NOT_MOUNTED.equals("")){
				Globals.ERROR_INTRO_ACTIVITY = Globals.ERROR_INTRO_ACTIVITY.trim()+activity.getString(R.string.MESSAGE_TUTORIAL);			
			}
			sendMessageInt(Constants.HANDLE_FINALIZED); // send finish, go to select activity
			return;
		}catch(Exception e){
			utils.writeLog("doInBackground",e);
		}
	}
	/**
	 * Send failures are ignored without logging.
	 */
	public void sendMessageInt(int pro){
		try{
			Message m = mHandler.obtainMessage();
			Bundle b1 = new Bundle();
			b1.putInt("get_fb_info_int", pro);
			m.setData(b1);
			mHandler.sendMessage(m);
		}catch(Exception e){}
	}
	public void sendString(String message){
		try{
			Message m = mHandler.obtainMessage();
			Bundle b1 = new Bundle();
			b1.putString("get_fb_info_string", message);
			m.setData(b1);
			mHandler.sendMessage(m);
		}catch(Exception e){}
	}
}
