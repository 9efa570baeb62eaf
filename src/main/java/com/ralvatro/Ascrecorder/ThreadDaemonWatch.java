/*
 * Runs a root check, then, in root mode only, watches the capture daemon. It polls
 * utils.captureDaemonExist() while Globals.WATCH_DAEMON stays true. When the poll returns more
 * than 1, or has returned 0 twice, it creates the stopCaptureDaemon file and sends code 3 to the
 * handler.
 */
package com.ralvatro.Ascrecorder;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class ThreadDaemonWatch extends Thread{
	Handler mHandler;
	Utils utils;
	Activity activity;
	
	public ThreadDaemonWatch(Activity activity, Handler mHandler){
		this.activity = activity;
		this.mHandler = mHandler;
		utils = new Utils(activity);
	}
	public void run(){
		
		// Maximum priority holds only for the root check; it is lowered to minimum once root mode
		// is found.
		setPriority(Thread.MAX_PRIORITY); // Set priority to maximum
		utils.checkRoot(); // Check if are rooted device
		if (Globals.ROOT_MODE){
			sendMessageInt(3);
			setPriority(Thread.MIN_PRIORITY);
		    // A poll of 1 does not reset the counter, so the two zero polls need not come in a
		    // row. Negative values match no branch and only wait 500 ms.
		    int counter = 0;
		    
			try{
				Globals.WATCH_DAEMON = true;
				while (Globals.WATCH_DAEMON) {
					int a = utils.captureDaemonExist();
					if (a == 1)
						sleep(5000);
					if (a == 0){
						counter++;
						sleep(500);
					}
					if (a > 1){
						Thread.sleep(1000);
						if (Globals.ROOT_MODE)
							utils.createFile("", "stopCaptureDaemon");
						sleep(1000);
						sendMessageInt(3);
						sleep(3000);
						counter = 2;
					}
					sleep(500);
					if (counter == 2){
						Thread.sleep(1000);
						if (Globals.ROOT_MODE)
						utils.createFile("", "stopCaptureDaemon");
						sleep(1000);
						sendMessageInt(3);
						sleep(2000);
						counter = 0;
					}
				}
			}
			catch(Exception e){
				Log.e("ThreadDaemonWatch","message: "+e.getMessage());
			}
		}

	}
	public void sendString(String message){
		try{
			Message m = mHandler.obtainMessage();
			Bundle b1 = new Bundle();
			b1.putString("daemon_watch_STRING", message);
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
			b1.putInt("daemon_watch_int", pro);
			m.setData(b1);
			mHandler.sendMessage(m);
		}catch(Exception e){
			utils.writeLog("ThreadIntro.sendMessageInt",e);
		}
	}
}
