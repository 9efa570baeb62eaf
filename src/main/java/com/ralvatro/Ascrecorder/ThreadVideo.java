/*
 * Keeps a VideoView playing: once a second, if playback has stopped, it clicks the media
 * controller and restarts the video. The loop ends only when sleep or a view call throws, for
 * example on interrupt.
 */
package com.ralvatro.Ascrecorder;

import android.widget.MediaController;
import android.widget.VideoView;

public class ThreadVideo extends Thread {

	MediaController mc;
	VideoView videoView;
	
	
	public ThreadVideo(MediaController mc,VideoView videoView){
		this.mc=mc;
		this.videoView=videoView;
	}
	
	
	public void run(){
		
		try{
			while(true){
				if(!videoView.isPlaying()){
					mc.performClick();
					videoView.start();
				}

				sleep(1000);
				
			}
		}catch(Exception e){
			return;
		}
	}
	
}
