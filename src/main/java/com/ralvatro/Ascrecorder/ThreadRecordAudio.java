/*
 * Records microphone audio to an MP4 file with AAC encoding, on its own thread, for as long as the
 * main activity is capturing. The constructor picks the output path, deletes older copies of the
 * file, configures the MediaRecorder and publishes the path in Globals.PATH_AUDIO_FILE. run then
 * waits for Globals.RECORD_AUDIO_READY, prepares and starts the recorder, and polls
 * activity.CAPTURING every 100 ms. Once that flag turns false, run stops and releases the
 * recorder. Construct the object first and then call start, so the configuration is done before
 * prepare.
 */
package com.ralvatro.Ascrecorder;

import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class ThreadRecordAudio extends Thread {

	
	MainActivity activity;
	final String path;
    final MediaRecorder recorder;
	
	ThreadRecordAudio(MainActivity act){
		// Maximum priority lasts only until recording begins; run lowers the thread to minimum
		// priority right after recorder.start.
		this.setPriority(Thread.MAX_PRIORITY);
		// Creates Music/ascrecorder so that a path inside it can be used; the returned File is
		// ignored here.
		createMusicPublicDirectory();
		activity=act;
		recorder = new MediaRecorder();
		// With the kitkat option checked, the file goes under the public Music directory;
		// otherwise it goes under Globals.TMP_FOLDER.
		if (activity.kitkatRadio.isChecked()) {
			File musicDir = Environment
					.getExternalStoragePublicDirectory((Environment.DIRECTORY_MUSIC));
			String TMP_FOLDER = musicDir + "/ascrecorder";
			path = TMP_FOLDER + "/audio.mp4";
			
			// Clears any earlier audio.mp4 at the chosen path and at the fixed sdcard0 and sdcard1
			// locations; File.delete only returns false when there is nothing to delete.
			new File(path).delete();
			try {
				// In root mode on releases before Lollipop, the deletes run through a superuser
				// shell; a shell failure is printed and construction continues.
				if (Globals.ROOT_MODE && !Utils.isLollipod()) {
					Shell.sudo("rm " + "/storage/sdcard0/Music/ascrecorder/audio.mp4");
					Shell.sudo("rm " + "/storage/sdcard1/Music/ascrecorder/audio.mp4");
				}else {
					new File("/storage/sdcard0/Music/ascrecorder/audio.mp4").delete();
					new File("/storage/sdcard1/Music/ascrecorder/audio.mp4").delete();
					
				}
				if (Utils.isLollipod()){
					new File("/storage/sdcard0/"+ Environment.DIRECTORY_MUSIC+ "/ascrecorder/audio.mp4").delete();
					new File("/storage/sdcard1/"+ Environment.DIRECTORY_MUSIC+ "/ascrecorder/audio.mp4").delete();
				}

			} catch (Shell.ShellException e) {
				e.printStackTrace();
			}			
			
		} else {
			path =  Globals.TMP_FOLDER + "/audio.mp4";
		}
		// VOICE_RECOGNITION is used from API level 5 (ECLAIR) on, and MIC below that.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION);
		}else {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		}

		// MediaRecorder needs the output format set before the encoder and the output file. Any
		// exception here is only logged, and Globals.PATH_AUDIO_FILE is then not updated.
		try {
			Log.e("ThreadRecordAudio",
					"Before recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);");
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			Log.e("ThreadRecordAudio", "MediaRecorder.AudioEncoder.AAC");
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			Log.e("ThreadRecordAudio", "recorder.setOutputFile(path);");
			recorder.setOutputFile(path);
			Globals.PATH_AUDIO_FILE = path;
		} catch (Exception e) {
			Log.e("ThreadRecordAudio", e.getMessage());
		}
	}
	
	/**
	 * Any exception from the ready wait, from prepare or from the capture loop is logged, and the
	 * recorder is released.
	 */
	public void run(){
		Log.e("ThreadRecordAudio", "Starting ThreadAudio run.");
		try{
			sleep(100);
		}catch(Exception e){
			try{
				Log.e("ThreadRecordAudio", e.getMessage());
			}catch(Exception logError){
				Log.e("ThreadRecordAudio", logError.getMessage());
				return;
			}
		}
		
		try {
			new Utils(activity);
			// Waits in 10 ms steps until another thread sets RECORD_AUDIO_READY; this wait has no
			// timeout.
			while(Globals.RECORD_AUDIO_READY==false){
				sleep(10);
			}
			Log.e("ThreadRecordAudio", "Before recorder.prepare");
			recorder.prepare();
			// A failed start is only logged: the thread still waits for CAPTURING to turn false
			// before it releases the recorder.
			try{
				Log.e("ThreadRecordAudio", "Before recorder.start");
				recorder.start();
				Log.e("ThreadRecordAudio", "After recorder.start");
			}catch(Exception e){Log.e("ThreadRecordAudio", e.getMessage());}
			this.setPriority(Thread.MIN_PRIORITY);
			while(activity.CAPTURING){
				Thread.sleep(100);
			}
			// Exceptions from stop and reset are swallowed, so the release below still runs.
			try{
				recorder.stop();
				recorder.reset();
			}catch(Exception e){
				}
			recorder.release();
		} catch (Exception e) {
		
			Log.e("ThreadRecordAudio", e.getMessage());
			recorder.release();
		}
		
		
		
		}
	
	/**
	 * Returns Music/ascrecorder on public external storage. mkdirs also returns false when the
	 * folder already exists, so the log line appears in that case too.
	 */
	public File createMusicPublicDirectory(){
		File musicDir = Environment.getExternalStoragePublicDirectory((Environment.DIRECTORY_MUSIC));
		File TMP_FOLDER_OBJ = new File(musicDir,"/ascrecorder/");
		if(!TMP_FOLDER_OBJ.mkdirs()){
			Log.e("ascrecorder","Directory not created");
		} 
		return TMP_FOLDER_OBJ;
	}
	
}
