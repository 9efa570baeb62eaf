/*
 * Runs the app's startup preparation on a low-priority thread and reports progress to a handler:
 * text lines under "intro_thread_string" while it works, then the int 3 under "intro_thread_int"
 * once every step has run. The steps go in a fixed order: load paths and preferences, delete
 * temporary files, handle the first-launch case, create directories, copy binaries, ask the media
 * scanner to index one file, save preferences and set permissions on the log file. A stored
 * boolean selects the first-launch case, and that case clears it.
 */
package com.ralvatro.Ascrecorder;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import java.io.File;

/**
 * Class for intro initalization settings
*/
public class ThreadIntro extends Thread{

    Handler mHandler;
    Activity a;
    Utils common;
    
    /**
     * Constructor
    */
    public ThreadIntro(Activity activity, Handler handler)
    {
        a=activity;
        mHandler = handler;
        common = new Utils(activity);
    }
    
    /**
     * Thread run
    */    
    public void run() 
    { 
        setPriority(Thread.MIN_PRIORITY);
        sendString("Configure settings...");
        common.getContextPaths();
        Utils.getPreferences();
        sendString("Deleting temp files...");
        common.deleteAllTmp();
        // Check if it is first time running or not
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
        // The key defaults to true, so an install with no stored value takes the first-launch
        // branch; that branch writes it as false, and commit() stores it synchronously before the
        // thread goes on.
        Boolean first_time = prefs.getBoolean("A6.77SDAFASDF", true);
        if(first_time)
        {
            common.writeLog("---->Checking root", new Exception("<Debug>Checking root!"));
            sendString("Detected first time...");
            Globals.FIRST_TIME = true;
            common.createDirectories();
            sendString("Installing components...");
            sendString("Configured ok.");
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("PREF_CAPTURING", false);
            editor.putBoolean("A6.77SDAFASDF", false);
            editor.putBoolean("VIDEO_FINISH", true);
            editor.putBoolean("PREF_CREATING_VIDEO", false);
            editor.commit();
        }
        else
        {
            Globals.FIRST_TIME = false;
        }
        
        // Runs on both branches, so on a first launch the directories are created twice, once
        // inside the branch and again here.
        common.createDirectories();
        common.copyBinaries();
        
        // Scan files.
        File f= new File(Globals.EXEC_JAR_ENABLE_WITH_PATH);
        // With null MIME types and a null callback the scanner infers the type from the file name
        // and gives no completion notice; the thread does not wait for the scan.
        MediaScannerConnection.scanFile(a, 
                new String[] { f.getAbsolutePath() },
                null,
                null);
        
        Utils.savePreferences();
        
        // Set log permissions
        try
        {
            // A failure here is ignored, so the completion message below is still sent.
            Runtime.getRuntime().exec("chmod 755 "+Globals.APP_FOLDER+"/ascrecorder.log");
        }
        catch(Exception e)
        {
            // No problem
        }
        
        sendMessageInt(3);
    }
    
    /**
     * Send string to handler
     * @param string
    */
    public void sendString(String string)
    {
        // Send message
        try
        {
            Message msg = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putString("intro_thread_string", string);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }
        catch (Exception e)
        {
            common.writeLog("ThreadIntro.sendString", e);
        }
    }
    
    /**
     * Send int to handler
     * @param val
    */
    public void sendMessageInt(int val)
    {
        // Send message
        try
        {
            Message msg = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putInt("intro_thread_int", val);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }
        catch (Exception e)
        {
            common.writeLog("ThreadIntro.sendMessageInt", e);
        }
    }
}
