/*
 * Prepares and drives a private copy of the system screenrecord binary, using su for root
 * commands. The static patch methods stream /system/bin/screenrecord into the app's files folder,
 * rewriting one byte wherever a fixed byte pattern appears, then mark the copy executable; run()
 * triggers this only when no copy exists yet. The capture methods write a one-line shell script
 * that starts that copy in the background, then after a fixed wait call killallKitkat, which
 * creates stopKK.dat in the daemon folder and interrupts every screenrecord process through su.
 * Shell work goes either through plain Runtime.exec or through a command piped into su.
 */
package com.ralvatro.Ascrecorder;

import android.app.Activity;
import android.os.Build;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

    /**
     * Functions and routines for kitkat system
     * 
    */

    public class ThreadKitKat{
    
    Activity act;
    public Boolean SCREENRECORD_NOT_PATCHED = false;
    public Boolean KITKAT_DIRECT_CAPTURE = false;
    public Boolean KITKAT_DAEMON_CAPTURE = false;
    
    
    /**
     * Constructor
     * @param activity
    */
    public ThreadKitKat(Activity activity)
    {
        act = activity;
    }
    
    /**
     * Thread run
    */  
    public void run() 
    { 
        act.getApplicationContext().getFilesDir().getPath();
        
        // Only the presence of the output file is tested, so any file already at that path,
        // whatever its contents, counts as patched and is not rebuilt.
        if(!isPatched())
        {
            Integer rc = screenrecordPatch();
            // A 0 result means the SDK is below KitKat and neither patch method ran, so the system
            // binary is copied across unchanged; for 1 or 2 the patch method has already written
            // the file.
            if(rc == 0)
            {
                // Prepare binary copy
                File systemBinary = new File("/system/bin/screenrecord");
                File output = new File("/data/data/com.ralvatro.Ascrecorder/files/screenrecord");
                
                try 
                {
                    // Copy file
                    Utils.copyFile(systemBinary, output);
                    output.setExecutable(true);
                    
                    String cmd="chmod 755 "+"/data/data/com.ralvatro.Ascrecorder/files/screenrecord";
                    Runtime run = Runtime.getRuntime();
                    run.exec(cmd);
                } 
                catch (IOException e) 
                {
                    e.printStackTrace();
                }
            }
        }
    }
    
    public Boolean isPatched()
    {
        Boolean result = false;
        File i = new File("/data/data/com.ralvatro.Ascrecorder/files/screenrecord");
        if(i.exists())
        {
            return true;
        }
        else
        {
            return result;
        }
    }
    
    /**
     * Starts the daemon only when Utils.captureDaemonExist() returns 0, running it in the
     * background through su and then blocking the caller for 4 seconds; any other value returns at
     * once.
     */
    public void startDaemon()
    {
        if(Utils.captureDaemonExist()==0)
        {
            runSudoScript(Globals.EXEC_DAEMON_WITH_PATH + " &");
            try {
                Thread.sleep(4000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    
    
    /**
     * Screen capture using screenrecord kitkat mode method.
     * Writes the capture script to the daemon folder.
     */    
    public Boolean screenrecordRecordCaptureDaemon()
    {
        Boolean result = false;
        String script = "#!/system/bin/sh\n" +
                        "/data/data/com.ralvatro.Ascrecorder/files/screenrecord "+Globals.TMP_FOLDER+"/TEST.mp4"+" &";
                        
        // The script is written and made executable but not run here; after the 4-second wait
        // killallKitkat is called, and false is returned on every path.
        String scriptPath=Globals.DAEMON_FOLDER+"/captureKK.dat";
        // Create script
        createScript(scriptPath ,script);
        
        try
        {
            //Set script permissions
            Runtime.getRuntime().exec(Globals.EXEC_BUSYBOX_WITH_PATH+" "+"chmod 755 "+scriptPath);
            Thread.sleep(4000);     
            killallKitkat();
            
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }    
    
    
    /**
     * Screen capture using screenrecord 
     * Runs the capture script as superuser.
     */    
    public Boolean screenrecordRecordRawCapture()
    {
        Boolean result = false;
        String script = "#!/system/bin/sh\n" +
                "/data/data/com.ralvatro.Ascrecorder/files/screenrecord "+Globals.TMP_FOLDER+"/TEST.mp4"+" &";
                
        String scriptPath=Globals.DAEMON_FOLDER+"/captureKitkat.sh";
        // Create script
        createScript(scriptPath ,script);
        
        try
        {
            //Set script permissions
            Runtime.getRuntime().exec(Globals.EXEC_BUSYBOX_WITH_PATH+" "+"chmod 700 "+scriptPath);
            // The script backgrounds screenrecord, so su exits at once; the 4-second sleep is then
            // the recording length into TEST.mp4 before killallKitkat stops it, and false is
            // returned on every path.
            runSudoScript(scriptPath);
            Thread.sleep(4000);     
            killallKitkat();
            
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Write script to file
     * @param scriptPath
     * @param script
     */
    public void createScript(String scriptPath, String script)
    {
        try
        {
            // Create script
            FileWriter fos = new FileWriter(scriptPath);
            fos.write(script);
            fos.flush();
            fos.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public void runSudoScript(String script)
    {
        try
        {
            // The command and an exit line go to su's standard input, and waitFor blocks until
            // that shell ends; the process output is never read, and any exception, including no
            // su binary, is only printed.
            Process p = Runtime.getRuntime().exec("su");
            DataOutputStream os =
                new DataOutputStream(p.getOutputStream());
            os.writeBytes(script+"\n");
            os.writeBytes("exit\n");
            os.flush();
            os.close();
            p.waitFor();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Apply the screenrecord patch for the running SDK
     * @return 1 for kitkat, 2 for lollipop or higher, 0 otherwise
    */
    public static Integer screenrecordPatch()
    {
        // SDK 19 and 20 take the KitKat patch, and 21 or higher take the Lollipop one; the
        // returned code says which patch ran, not whether its byte pattern was found.
        if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) || (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT_WATCH))
        {
            // KITKAT patch
            patchScreenRecordFileKitKat();
            return 1;
        }
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            patchScreenRecordFileLollipod();
            return 2;
        }
        // Sdk lower than 19
        return 0;
    }
    /**
     * Copy screenrecord from system to files data with the kitkat patch applied.
    */
    public static Boolean patchScreenRecordFileKitKat()
    {
        // Set once any block matches, and returned on every path, including after a failed copy.
        Boolean isFound = false;
        String chmodCmd="chmod 755 "+"/data/data/com.ralvatro.Ascrecorder/files/screenrecord";
        File output = new File("/data/data/com.ralvatro.Ascrecorder/files/screenrecord");
        File systemBinary = new File("/system/bin/screenrecord");

        try
        {
            // Read in 4-byte blocks
            byte byteHeader[] = new byte[4];
            
            // Reset output file, once the system binary is open
            InputStream in = new FileInputStream(systemBinary);
            FileOutputStream out = new FileOutputStream(output);
            int cnt;
            // Each read fills the 4-byte buffer and the whole block is compared from offset 0, so
            // the pattern is matched only where it starts a block; every matching block is
            // changed, not just the first.
            while ((cnt = in.read(byteHeader)) != -1) 
            {
                if (byteHeader[0] == (byte)0xB4  &&
                byteHeader[1] == (byte)0x00  &&
                byteHeader[2] == (byte)0x00  &&
                byteHeader[3] == (byte)0x00)
                {
                    // This is the HEX pattern we are searching for!
                    // Patch edit screenrecord binary, & overwrite for make a normal capture utility
                    byteHeader[1] = (byte)0xB4;
                    isFound = true;
                }
                // Only cnt bytes are written, so a short final read does not write bytes left in
                // the buffer from the previous block.
                out.write(byteHeader, 0, cnt);
            }
            // Close streams!!
            out.close();
            in.close();
            // Chmod the file
            output.setExecutable(true);
            Runtime run = Runtime.getRuntime();
            // The global patched flag below is set after the whole copy finishes without an
            // exception, whether or not any block matched.
            run.exec(chmodCmd);
            // Artificial kitkat pacth
            Globals.KIT_KAT_PATCHED = true;
        }
        catch (Exception e) 
        {
            // On an exception the partly written output file stays in place, the chmod is still
            // attempted, and isFound reports whatever matched before the failure.
            try
            {
                Runtime run = Runtime.getRuntime();
                run.exec(chmodCmd);
                return isFound;
            }
            catch(IOException e1)
            {
                e1.printStackTrace();
            }
            
        }
        try
        {
            Runtime run = Runtime.getRuntime();
            run.exec(chmodCmd);
            return isFound;
        }
        catch(IOException e1)
        {
            e1.printStackTrace();
            return isFound;
        }
    }
    
    /**
     * Copy screenrecord from system to files data with the lollipop patch applied.
    */
    public static Boolean patchScreenRecordFileLollipod()
    {
        // Uses the same stream-and-patch scheme as the KitKat version with 8-byte blocks, of which
        // only the first six bytes are compared; this version does not set
        // Globals.KIT_KAT_PATCHED.
        Boolean isFound = false;
        String chmodCmd="chmod 755 "+"/data/data/com.ralvatro.Ascrecorder/files/screenrecord";
        File output = new File("/data/data/com.ralvatro.Ascrecorder/files/screenrecord");
        File systemBinary = new File("/system/bin/screenrecord");

        try
        {
            // Read in 8-byte blocks
            byte byteHeader[] = new byte[8];
            
            // Reset output file, once the system binary is open
            InputStream in = new FileInputStream(systemBinary);
            FileOutputStream out = new FileOutputStream(output);
            int cnt;
            while ((cnt = in.read(byteHeader)) != -1) 
            {
                if (byteHeader[0] == (byte)0xB4  &&
                byteHeader[1] == (byte)0x00  &&
                byteHeader[2] == (byte)0x00  &&
                byteHeader[3] == (byte)0x00 &&
                byteHeader[4] == (byte)0x00 &&
                byteHeader[5] == (byte)0x09)
                {
                    // This is the HEX pattern we are searching for!
                    // Patch edit screenrecord binary, & overwrite for make a normal capture utility
                    byteHeader[1] = (byte)0xB4;
                    isFound = true;
                }
                out.write(byteHeader, 0, cnt);
            }
            // Close streams!!
            out.close();
            in.close();
            // Chmod the file
            output.setExecutable(true);
            Runtime run = Runtime.getRuntime();
            run.exec(chmodCmd);
        }
        catch (Exception e) 
        {
            try
            {
                Runtime run = Runtime.getRuntime();
                run.exec(chmodCmd);
                return isFound;
            }
            catch(IOException e1)
            {
                e1.printStackTrace();
            }
            
        }
        try
        {
            Runtime run = Runtime.getRuntime();
            run.exec(chmodCmd);
            return isFound;
        }
        catch(IOException e1)
        {
            e1.printStackTrace();
            return isFound;
        }
    }
        /**
         * Kill screen record daemon stub
    */
    public void killallKitkat()
    {
        // The empty stopKK.dat file is created first; then busybox from the app's files folder
        // sends signal 2 (SIGINT), as root, to every process named screenrecord.
        createFile("", "stopKK.dat");
        runSudoScript(act.getFilesDir().getAbsolutePath()+"/busybox killall -2 screenrecord");
    }
    
    public void createFile(String val, String fileName)
    {
        try
        {
            // The name is always resolved inside Globals.DAEMON_FOLDER, the file gets chmod 777,
            // and any failure is silently dropped.
            fileName = Globals.DAEMON_FOLDER + "/" + fileName;
            File trigFile = new File(fileName);
            trigFile.createNewFile();
            FileWriter fstream = new FileWriter(fileName);
            BufferedWriter out = new BufferedWriter(fstream);   
            out.write(val);
            out.close();
            fstream.close();
            Runtime.getRuntime().exec("chmod 777 " + fileName);
        }
        catch (Exception e)
        {
            // Don't care for this...
        }
    }
    
}
