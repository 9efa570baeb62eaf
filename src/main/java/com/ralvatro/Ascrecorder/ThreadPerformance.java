/*
 * Runs a one-off device check on a high-priority thread and reports to a handler: text under
 * "performance_string", then the int 1 under "performance_int" when done. On KitKat it runs two
 * Utils screenrecord checks in a chain and sets the KitKat flags in Globals. Otherwise, only when
 * Globals.CONFIG_SAVED is true, it times SD card writes with dd and reads BogoMIPS from
 * /proc/cpuinfo, storing a speed class in Globals.SD_CLASS and the per-CPU list in Globals.CPUS.
 * The static setOptimalConfiguration reads those two values and the screen size to pick one of
 * five recording profiles, each written to Globals and saved.
 */
package com.ralvatro.Ascrecorder;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.DataInputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ThreadPerformance extends Thread{

    Handler mHandler;
    MainActivity a;
    /**
     * This field is static but assigned in the constructor, so the static profile methods below
     * need a ThreadPerformance to have been constructed first.
     */
    private static Utils common;
    
    public ThreadPerformance(Handler handler, MainActivity activity)
    {
        common = new Utils(activity);
        a = activity;
        mHandler = handler;
    }
    
    public void run() 
    { 
        // Priority max
        this.setPriority(MAX_PRIORITY);
        sendString(a.getString(R.string.MESSAGE_IM_WORKING)+"-->Test");

        if(common.isKitKat())
        {
            // Any exception in this block, including an interrupted sleep, is dropped, and the
            // completion message at the end of run is still sent.
            try
            {
                sendString("Kitkat detected.");
                Log.d("Ascrecorder kitkat impl.", "Is kit_kat detected");
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
                // Set kitkat patched as default to false
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("PREF_SCREENRECORD_PATCHED_WORKING", false);
                editor.putBoolean("PREF_SCREENRECORD_WORKING", false);
                editor.commit();
                
                if(prefs.getBoolean("PREF_SCREENRECORD_PATCHED_WORKING", false) && prefs.getBoolean("PREF_SCREENRECORD_WORKING", false))
                {
                    Globals.KITKAT_MODE = true;
                    a.onClickKitKat(null);                  
                }
                else
                {
                    sendString("Checking kitkat component: 1");
                    Log.d("Ascrecorder kitkat impl.", "Detected fist time or error in patched binary..");
                    // Detect fist time or error
                    if(common.hasScreenrecordKitKat())
                    {
                        sendString("Kitkat component 1: Pass.");
                        // The sleeps space out the status lines, with 4-second pauses after the
                        // error messages.
                        sleep(1000);
                        // Ok 1st time has right binary, test kitkat patch
                        Log.d("Ascrecorder kitkat impl.", "Detected good S.O. binary..");
                        Globals.KITKAT_MODE = true;
                        a.onClickKitKat(null);
                        
                        // Test long record time!
                        sendString("Checking kitkat component: 2");
                        if(common.isScreenRecordPatchedWorking())
                        {
                            sendString("Kitkat component 2: Pass.");
                            sleep(1000);
                            sendString("--Kitkat correctly configured--");
                            sleep(1000);
                            Log.d("Ascrecorder kitkat impl.", "Detected good patched. binary..");
                            Globals.KIT_KAT_PATCHED = true;
                            
                        }
                        else
                        {
                            // Patched binary not working, capture time is limited
                            sendString("->Error: FAIL kitkat component: 2\nYou can use capture with limited time of 3 minutes.");                        
                            sleep(4000);
                        }
                    }
                    else
                    {
                        // Fatal error
                        sendString("->Error: FAIL kitkat component: 1\nYour kitkat SO seems to be incorrect or do you have a custom rom?\n" +
                        "Maybe kitkat mode fails to capture in this device.\nTry enable ffmpeg in options menu.");
                        sleep(4000);
                    }
                }
                
            }
            catch(Exception e0)
            {
                // No problem
            }
        }
        else
        {
            // Not kitkat just run test
            if(Globals.CONFIG_SAVED)
            {
                // When no configuration is saved neither test runs, and SD_CLASS and CPUS are left
                // untouched.
                sendString(a.getString(R.string.MESSAGE_SDCARD_TEST_IN_PROGRESS));      
                
                // return sdcard class
                Globals.SD_CLASS = getSdcardClass();
    
                Globals.CPUS = getCpuInfo();
                
            }
        }
        // End
        sendMessageInt(1);
    }
    
    /**
     * Get sdcard class by time taken writting files
     * @return int
    */
    public int getSdcardClass()
    {
        // Collects up to five valid write times in at most ten attempts, because errorIndex rises
        // on every pass; each attempt writes 50000 blocks of 512 bytes, which is 25,600,000 bytes.
        BigDecimal[] timeArray = new BigDecimal[10];
        BigDecimal totalTime = new BigDecimal(0);
        Integer speedSD = 0;
        Integer index = 0;
        Integer errorIndex=0;
        Log.d("<-Ascrecorder Debug->", "Speed sdcard test 25MB:");     
        while((index < 5) && (++errorIndex <= 10))
        {
            timeArray[index] = getTimeWriteSdcard(50000);
            // Check for errors in time
            if ((timeArray[index].equals(new BigDecimal(0))) || (timeArray[index].intValue() > 30))
            {
                // Discard non valid time
                Log.d("<-Ascrecorder Debug->", "Speed sdcard bad time: "+timeArray[index]);                
                // A time of 0, which getTimeWriteSdcard returns when it cannot parse dd's output,
                // or a time whose integer part is above 30 seconds is dropped; this decrement
                // cancels the increment at the loop end, so the slot is reused.
                index--;
            }
            else
            {
                sendString(a.getString(R.string.MESSAGE_SDCARD_TEST_IN_PROGRESS)+"\n"+"Test: "+(index+1)+"/5");
                totalTime = totalTime.add(timeArray[index]);
                Log.d("<-Ascrecorder Debug->", "Time "+index+":"+timeArray[index]);
                // Stops as soon as the running total reaches 60 seconds, which already places the
                // card in the slowest class.
                if(totalTime.intValue()>= 60)
                {
                    break;
                }
                else
                {
                    // Early exits: after the second valid time a total of 20 s or more is forced
                    // to 61 (class 1); failing that, after the third valid time a total of 20 s or
                    // more is forced to 35 (class 4). For example 12.5 + 9.0 = 21.5 at index 1
                    // gives 61, while 6 + 7 + 8 = 21 at index 2 gives 35.
                    if ((index == 1) && (totalTime.intValue() >= 20))
                    {
                        // Slow after two tries, treat as slow card
                        totalTime = new BigDecimal(61);
                        break;
                    }
                    else
                    {
                        if ((index == 2) && (totalTime.intValue() >= 20))
                        {
                            // Slow after three tries, treat as medium card
                            totalTime = new BigDecimal(35);
                            break;
                        }
                    }
                }
            }
            index++;
            
        }
        Log.d("<-Ascrecorder Debug->", "Total time: "+totalTime);     
        Log.d("<-Ascrecorder Debug->", "-----------------------------");             
        // Finally assign speed index
        if (totalTime.intValue() < 23)
        {
            // Super fast
            speedSD = 10;
        }
        else
        {
            if (totalTime.intValue() < 40)
            {
                // Faster
                speedSD = 4;
            }
            else
            {
                if (totalTime.intValue() < 60)
                {
                    // Fast
                    speedSD = 2;
                }
                else
                {
                    // Slow
                    speedSD = 1;
                }
            }
        }
        return speedSD;
    }
    
    /**
     * Get time to write in path
     * @param count number of 512 byte blocks to write
     * @return BigDecimal time in seconds
    */
    private BigDecimal getTimeWriteSdcard(int count)
    {
        String line="";
        BigDecimal value = new BigDecimal(0);
        try
        {
            // dd writes its summary to standard error, so that stream is read below, after
            // waitFor, in a single read of at most 100 bytes.
            String cmd = Globals.EXEC_BUSYBOX_WITH_PATH+" "+"dd if=/dev/zero of="+Globals.TMP_FOLDER+"/speed.tst bs="+512+" count="+count;
            Process process = Runtime.getRuntime().exec(cmd);
            process.waitFor();
            DataInputStream pInputStream = new DataInputStream(process.getErrorStream());
            byte[] output = new byte[100];
            pInputStream.read(output);
            line=line+(new String(output));
            
            // Parse the elapsed seconds from the dd summary
            int indexEnd = line.indexOf("copied,");
            int indexStart = line.indexOf("seconds,");
            if (indexEnd != -1 && indexStart != -1)
            {
                // The number sits between "copied," and "seconds,": skipping 8 characters drops
                // "copied, " and ending one character early drops the space, so "…copied, 3.512
                // seconds, …" gives 3.512. If either marker is missing from the bytes read, the
                // value stays 0.
                line = line.substring(indexEnd+8, indexStart-1);
                value = new BigDecimal(line);
            }
        }
        catch(Exception e)
        {
            // A process or parse failure also leaves 0, which getSdcardClass treats as an invalid
            // run.
            Log.d("getTimeWriteSdcard", "<Debug> Line: "+line);
        }
        Log.d("getTimeWriteSdcard", "<Debug> time: "+value);
        return value;
    }
    
    /**
     * Read processors number and bogomips
     * @return list of BogoMIPS values, one per processor
    */    
    public List getCpuInfo()
    {
        Log.d("<-Ascrecorder Debug->", "Starting getCpuInfo.");
        List result = new ArrayList();
        try
        {
            String cmd = Globals.EXEC_BUSYBOX_WITH_PATH+" "+"cat /proc/cpuinfo ";
            Process process = Runtime.getRuntime().exec(cmd);
            DataInputStream pInputStream = new DataInputStream(process.getInputStream());
            byte[] output = new byte[4096];
            // Only one read of up to 4096 bytes is made, so BogoMIPS lines past that point are
            // never seen, and a last segment with no newline is skipped by the loop.
            pInputStream.read(output);
            String line = new String(output);
            int index;

            while ((index = line.indexOf("\n")) != -1)
            {
                String lineIndex = line.substring(0, index);
                if (lineIndex.contains("BogoMIPS"))
                {
                    int start = lineIndex.indexOf(":");
                    lineIndex = lineIndex.substring(start + 1);
                    // The text after the first colon becomes a Float, for example "BogoMIPS :
                    // 38.40" gives 38.4 because float parsing trims the surrounding whitespace; a
                    // value that fails to parse ends the scan but keeps the entries already added.
                    result.add(new Float(lineIndex));
                }
                line = line.substring(index + 1);
            }
        }
        catch(Exception e)
        {
            Log.d("<-Ascrecorder Debug->", "Exception in getCpuInfo: "+e.getCause());
        }
        return result;
    }
    
    public static void setProfile320x480()
    {
        Globals.ON_FLY = false;
        Globals.SCALE = false;
        Globals.ROTATE = false;
        Globals.FFMPEG_MODE = false;
        Globals.FBDIRECT_MODE = true;
        Globals.BITS_16 = false;
        Globals.FRAMERATE = 15; 
        Globals.LOW_RES = false;
        common.savePreferences();
    }

    public static void setProfileBadSdBadCpu()
    {
        Globals.ON_FLY = false;
        Globals.SCALE = false;
        Globals.ROTATE = false;
        Globals.FFMPEG_MODE = true;
        Globals.FBDIRECT_MODE = false;
        Globals.BITS_16 = true;
        Globals.FRAMERATE = 5;
        Globals.LOW_RES = true;
        common.savePreferences();
    }

    public static void setProfileBadSdGoodCpu()
    {
        Globals.ON_FLY = true;
        Globals.SCALE = false;
        Globals.ROTATE = false;
        Globals.FFMPEG_MODE = true;
        Globals.FBDIRECT_MODE = false;
        Globals.BITS_16 = true;
        Globals.FRAMERATE = 8;
        Globals.LOW_RES = true;
        common.savePreferences();
    }

    public static void setProfileGoodSdBadCpu()
    {
        Globals.ON_FLY = false;
        Globals.SCALE = false;
        Globals.ROTATE = false;
        Globals.FFMPEG_MODE = true;
        Globals.FBDIRECT_MODE = false;
        Globals.BITS_16 = true;
        Globals.FRAMERATE = 8;
        Globals.LOW_RES = true;
        common.savePreferences();
    }

    public static void setProfileGoodSdGoodCpu()
    {
        Globals.ON_FLY = true;
        Globals.SCALE = false;
        Globals.ROTATE = false;
        Globals.FFMPEG_MODE = true;
        Globals.FBDIRECT_MODE = false;
        Globals.BITS_16 = false;
        Globals.FRAMERATE = 12;
        // On this profile the rate rises from 12 to 16 when the first CPU's BogoMIPS is 3000 or
        // more; the isEmpty check keeps an empty list from being read.
        if (!Globals.CPUS.isEmpty() && (Float) Globals.CPUS.get(0) >= 3000.0F)
        {
            // 3000 BogoMIPS or more
            Globals.FRAMERATE = 16;
        }
        Globals.LOW_RES = true;
        common.savePreferences();

    }

    public static void setOptimalConfiguration()
    {
        // Screens up to 320x480 always get that profile, whatever the card or CPU; above that
        // size, any SD class other than 10 counts as a slow card.
        if ((Globals.XRES <= 320) && (Globals.YRES <= 480))
        {
            setProfile320x480();
        }
        else
        {
            if (Globals.SD_CLASS != 10)
            {
                // Bad sdcard
                if (Globals.CPUS.size() == 1)
                {
                    if ((Float) Globals.CPUS.get(0) < 1000.0F)
                    {
                        setProfileBadSdBadCpu();
                    }
                    else
                    {
                        setProfileBadSdGoodCpu();
                    }
                }
                else
                {
                    setProfileBadSdGoodCpu();
                }
            }
            else
            {
                // Good sdcard
                if (Globals.CPUS.size() == 1)
                {
                    if ((Float) Globals.CPUS.get(0) < 1000.0F)
                    {
                        setProfileGoodSdBadCpu();
                    }
                    else
                    {
                        setProfileGoodSdGoodCpu();
                    }
                }
                else
                {
                    setProfileGoodSdGoodCpu();

                }
            }
        }
    }
    
    public void setCupPerformance()
    {
        try
        {
            // Needs root through Shell.sudo and changes only cpu0's governor.
            Shell.sudo("echo performance > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor");
        }
        catch(Exception e)
        {
            Log.d("setCupPerformance", e.getCause().toString());
        }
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
            bundle.putString("performance_string", string);
            msg.setData(bundle);
            // Failures to post are written to the app log through Utils rather than thrown.
            mHandler.sendMessage(msg);
        }
        catch (Exception e)
        {
            common.writeLog("ThreadPerformance.sendString", e);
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
            bundle.putInt("performance_int", val);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }
        catch (Exception e)
        {
            common.writeLog("ThreadPerformance.sendMessageInt", e);
        }
    }
}
