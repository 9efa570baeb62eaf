/*
 * Talks to a recording server over a TCP socket with a plain-text protocol. The constructor opens
 * the socket to the host stored in preferences. run() then either starts or stops recording and
 * closes the socket. Each send method writes one bare command word, flushes, and reads reply lines
 * until it sees the expected word, a blank line or end of stream. startRecording and stopRecording
 * chain these steps and stop at the first one that fails. The bytes field is scratch space that
 * every send overwrites.
 */
package com.ralvatro.Ascrecorder;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;

public class SoundClient extends Thread{
	Socket socket = null;
	String host = "192.168.43.64";
	/**
	 * Set to true when opening the socket or its streams fails; out and reader may then be null.
	 */
	public Boolean NO_NETWORK = false;
	int mode = 0;
	int delay = 0;
	BufferedOutputStream out;
	byte[] bytes;
	BufferedReader reader;
	public SoundClient(int mode, int delay)
	{

		try {
			this.mode = mode;
			this.delay = delay;
			// The constructor runs on the caller's thread, not in run(). Lifting the StrictMode
			// policy for that thread lets the socket be opened there without the
			// network-on-main-thread check throwing.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		    StrictMode.setThreadPolicy(policy); 
			// The stored preference wins; the field's initial host is used only when no preference
			// is saved.
			host = PreferenceManager.getDefaultSharedPreferences(Utils.activity).getString(Constants.PREF_AUDIO_CABLE_HOST, host);
			socket = new Socket(host, 4444);
			out = new BufferedOutputStream(socket.getOutputStream());
			reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		}
		catch (Exception e) {
			Log.e("Exception starting audio socket.","cause:"+e.getMessage());
			NO_NETWORK = true;
		}
	}
	public void run()
	{
		setPriority(Thread.MAX_PRIORITY);
		// Mode 0 waits delay milliseconds and then starts recording; mode 1 stops it; any other
		// mode does nothing. The socket is closed after.
		if(mode == 0)
		{
			try
			{
				// If the sleep is interrupted, the stack trace is printed and recording still
				// starts, just earlier.
				sleep(delay);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			startRecording();
		}
		if(mode == 1) stopRecording();
		try {
			socket.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns 0 on success, -1 if HELO got no WELCOME, -2 if PREPARED got no READY, and -3 if
	 * START_RECORD got no RECORDING. FINISH is sent last and its result is not checked.
	 */
	public Integer startRecording()
	{
		if( ! sendHelo()) return -1;
		if( ! sendPrepared()) return -2;
		if( ! sendStart()) return -3;
		sendFinish();
		return 0;
	}
	public Integer stopRecording()
	{
		if( ! sendHelo()) return -1;
		if( ! sendPrepared()) return -2;
		if( ! sendStop()) return -3;
		return 0;
	}
	
	public void findServer()
	{
		String ip =  Utils.getIPAddress(true);
		scanByBroadcast();
		if (ip == null)
		{ 
			scanAllNet();
		}
		
	}
	public String scanAllNet()
	{
		return null;
	}
	public String scanByBroadcast(){
		
		return null;
	}

	public Boolean testServer(){
		return true;
	}
	  /**
	   * Plays a 200 ms beep on the music stream at ToneGenerator's top volume of 100, using a new
	   * generator on each call.
	   */
	  public static void playStartSound(){
		  new ToneGenerator(AudioManager.STREAM_MUSIC, 100).startTone(ToneGenerator.TONE_PROP_BEEP, 200);
	  }
	public Boolean sendHelo()
	{
		
		String line;
		bytes = "HELO".getBytes();
		try {
			// The length argument equals the command's byte count, so exactly the word is sent,
			// with no line terminator.
			out.write(bytes,0,4);
		
			out.flush();
		
			// readLine returns null when the server closes the stream, which ends the wait with
			// false.
			line = reader.readLine();
			while (line != null && ! line.equals(""))
			{
				if(line.equals("WELCOME"))
				{
					
					return true;
				}
				else System.out.println(line);
				line = reader.readLine();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	public Boolean sendPrepared()
	{
		String line;
		bytes = "PREPARED".getBytes();
		try {
			out.write(bytes,0,8);
			out.flush();
			line = reader.readLine();
			while (line != null && ! line.equals(""))
			{
				if(line.equals("READY"))
					return true;
				else System.out.println(line);
				line = reader.readLine();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	public Boolean sendStart()
	{
		String line;
		bytes = "START_RECORD".getBytes();
		try {
			out.write(bytes,0,12);
			out.flush();
			line = reader.readLine();
			while (line != null && ! line.equals(""))
			{
				if(line.equals("RECORDING"))
				{
					
					return true;
				}
				else System.out.println(line);
				line = reader.readLine();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	public void FinishSocketCable(){
		Globals.FINISH_AUDIO_CABLE = true;	
	}
	public Boolean sendStop()
	{
		String line;
		bytes = "STOP_RECORD".getBytes();
		try {
			out.write(bytes,0,11);
			out.flush();
			line = reader.readLine();
			while (line != null && ! line.equals(""))
			{
				if(line.equals("STOPPED"))
				{
					
					return true;
				}
				else System.out.println(line);
				line = reader.readLine();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Writes FINISH without waiting for any reply, and returns false whether or not the write
	 * succeeds.
	 */
	public Boolean sendFinish()
	{
		
		bytes = "FINISH".getBytes();
		try {
			out.write(bytes,0,6);
			out.flush();
		}
		catch (IOException e) {
			
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Asks for the recorded file. If the reply line is exactly SEND_FILE, it waits 2 s and copies
	 * every following byte into file.wav in the temp folder until the server closes the stream.
	 * Any other reply writes nothing.
	 */
	public void getFile()
	{
		String line;
		bytes = "GET_FILE".getBytes();
		try {
			out.write(bytes,0,8);
			out.flush();
			// The reply line is read a byte at a time from the socket stream, so no byte of the
			// file that follows it is taken into a buffer.
			line = new DataInputStream(socket.getInputStream()).readLine();
			if("SEND_FILE".equals(line))
			{
				 try 
				{
					sleep(2000);
				} 
				catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
				int buffersize = socket.getReceiveBufferSize();
				// Reads the file bytes straight from the socket stream.
				InputStream in2 = socket.getInputStream();
				System.out.println("Buffer size: "+buffersize);
				FileOutputStream fileOut = new FileOutputStream(Globals.TMP_FOLDER+"/file.wav");
				BufferedOutputStream bos = new BufferedOutputStream(fileOut);
				byte[] filebyte = new byte[256];
				int read = 0;
				while((read = in2.read(filebyte)) > 0)
				{
					 bos.write(filebyte,0,read);
				}
				bos.flush();
				bos.close();
				// Closing the reader closes the socket's input stream, and in Java that closes the
				// socket too.
				reader.close();
				return;
			}
		}
		catch (IOException e) {
			
			e.printStackTrace();
		}
	}	
}
