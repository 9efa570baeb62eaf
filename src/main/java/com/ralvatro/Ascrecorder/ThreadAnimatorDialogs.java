/*
 * Pulses one dialog button by streaming a counter to the UI handler. Choice 0 drives the back
 * button, 1 the start-capture button and 2 the stop-capture dialog; any other value does nothing.
 * Each animation loops until another thread clears its MainActivity flag.
 */
package com.ralvatro.Ascrecorder;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Thread that animates the dialog buttons by sending pulsing values to the handler.
 */

public class ThreadAnimatorDialogs extends Thread{
	Handler mHandler;
	/**
	 * Direction of the counter, shared by the three animation methods, though one run uses only
	 * one of them.
	 */
	Boolean up = true;
	Utils utils;
	int choice;

	public ThreadAnimatorDialogs(Handler mHandler, Activity activity, int choice){
		this.mHandler = mHandler;
		utils = new Utils(activity);
		this.choice = choice;
	}

	public void run(){
		if (choice == 0)
			makeBackAnimation();
		if (choice == 1)
			makeStartAnimation();
		if (choice == 2)
			makeStopCaptAnimation();
	}

	/**
	 * Makes animation to button start capture
	 */
	public void makeStartAnimation(){
		try{
			sendMessageInt(0,"start_dialog_animation");
			// Clearing the flag and waiting 100 ms gives an earlier loop on the same flag time to
			// see false and exit before this one sets it again.
			MainActivity.START_CAPT_ANIM_ON = false;

			sleep(100);
			MainActivity.START_CAPT_ANIM_ON = true;
			// The counter bounces between 10 and 20 inclusive, one step every 50 ms: 10, 11 … 20,
			// 19 … 10, so a full cycle takes about one second.
			int counter = 10;
			while(MainActivity.START_CAPT_ANIM_ON){
				sendMessageInt(counter,"start_dialog_animation");
				if (up)
					counter++;
				else
					counter--;				
				if (counter == 20)
					up = false;
				if (counter == 10)
					up = true;
				sleep(50);
			}
		}catch(InterruptedException e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Makes animation to back button
	 */
	public void makeBackAnimation(){
		try{
			sendMessageInt(0,"back_dialog_animation");
			MainActivity.BACK_ANIM_ON = false;

			sleep(100);
			MainActivity.BACK_ANIM_ON = true;
			int counter = 10;
			while(MainActivity.BACK_ANIM_ON){
				sendMessageInt(counter,"back_dialog_animation");
				if (up)
					counter++;
				else
					counter--;				
				if (counter == 20)
					up = false;
				if (counter == 10)
					up = true;
				sleep(50);
			}
		}catch(InterruptedException e){
			e.printStackTrace();
		}
	}
	/**
	 * Makes animation to stop capture dialog
	 */
	public void makeStopCaptAnimation(){
		try{
			sendMessageInt(0,"stop_dialog_animation");
			MainActivity.STOP_CAPT_ANIM_ON = false;
			sleep(100);
			MainActivity.STOP_CAPT_ANIM_ON = true;
			int counter = 10;
			while(MainActivity.STOP_CAPT_ANIM_ON){
				sendMessageInt(counter,"stop_dialog_animation");
				if (up)
					counter++;
				else
					counter--;				
				if (counter == 20)
					up = false;
				if (counter == 10)
					up = true;
				sleep(50);
			}
		}catch(InterruptedException e){
			e.printStackTrace();
		}
	}
	/**
	 * The Bundle key is the animation name, so the handler can tell which button a value belongs
	 * to; failures are logged through Utils.
	 */
	public void sendMessageInt(int pro, String name){
		try{
			Message m = mHandler.obtainMessage();
			Bundle b1 = new Bundle();
			b1.putInt(name, pro);
			m.setData(b1);
			mHandler.sendMessage(m);
		}catch(Exception e){
			utils.writeLog("ThreadIntro.sendMessageInt",e);
		}
	}
}
