/*
 * Waits on a background thread until Globals.MAIN_INFLATED becomes true, checking every 500 ms. It
 * then posts Constants.HANDLE_START_MAIN_ACTIVITY to the handler as an int under the "inflate_int"
 * key. sendString and sendMessageInt each put one value into a Bundle on a message taken from the
 * same handler, so the receiver tells the two apart by key.
 */
package com.ralvatro.Ascrecorder;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Class for inflater notification of content.
*/
public class ThreadInflate extends Thread{

    Handler mHandler;  
    
    
    /**
     * Constructor
    */
    public ThreadInflate(Handler handler)
    {
        mHandler = handler;
    }
    
    /**
     * Thread run, sleeps until Globals.MAIN_INFLATED
    */
    public void run() 
    { 
        Log.d("Inside thread", "runn");     
        // An interrupt during the sleep is caught and printed and the loop keeps polling, so only
        // the flag ends it.
        while (Globals.MAIN_INFLATED!=true)
        {
            try 
            {
                Log.d("Inside thread loop", "runn"); 
                sleep(500);
            } catch (InterruptedException e) 
                {
                    e.printStackTrace();
                }
        }
        sendMessageInt(Constants.HANDLE_START_MAIN_ACTIVITY);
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
            bundle.putString("inflate_string", string);
            msg.setData(bundle);
            // Any failure while building or posting the message is swallowed, so the caller gets
            // no sign that nothing was sent.
            mHandler.sendMessage(msg);
        }
        catch (Exception e)
        {
            // Ups!
        }
    }
    
    /**
     * Send int to handler
     * @param val
    */
    public void sendMessageInt(int val)
    {
        // Send message.
        try
        {
            Message msg = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putInt("inflate_int", val);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }
        catch (Exception e)
        {
            // Ups!
        }
    }
    
}
