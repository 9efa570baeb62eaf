/*
 * Keeps the screen recorder's settings in the static Globals fields and in the default
 * SharedPreferences, and runs the device-level work behind recording. It moves settings between
 * the two stores, installs bundled executables into the app's files directory, and probes root
 * access, storage, the framebuffer, CPU and SD speed. From those results it picks a capture
 * profile. It talks to an external capture daemon only through files: createFile drops scripts or
 * empty flag files into Globals.DAEMON_FOLDER, and waitForScript polls for answer files and
 * deletes them. Every instance shares the static activity and mPrefs, so a Utils(Activity) must be
 * built first, and getContextPaths must fill the Globals paths before any method that uses them.
 */
package com.ralvatro.Ascrecorder;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import dalvik.system.DexFile;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;

/**
 * Holds no per-instance state: both fields are static, so every instance, including the many
 * short-lived ones built only to call writeLog, sees the same activity and preferences.
 */
public class Utils{
	
	/**
	 * Shared Context for preferences, assets, the files directory and startActivity. It stays null
	 * until the first Utils(Activity) is built; methods that then use it throw, and most of them
	 * catch and log.
	 */
	static Activity activity;
	/**
	 * Reassigned from activity by most methods on every call, so a stale value seldom matters;
	 * getRealStorage and getRealStorageRootMode use it without reassigning.
	 */
	static SharedPreferences mPrefs;

	 /**
	  * Leaves the static fields untouched, so an instance built this way works only after some
	  * earlier Utils(Activity) call.
	  */
	 Utils(){}
	 /**
	  * Replaces the shared static activity for every existing instance; whichever activity was
	  * passed last is the one all later calls use.
	  */
	 Utils(Activity activity){
		 Utils.activity=activity;
		 mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
	 }
	
	 /**
	  * Detect if ascrecorder is recording the screen
	  * @return true if detected capturing
	  */
	 public static boolean isAscRecordingWorking(){
		
		 // Checks in a fixed order and stops at the first true. Because each check returns true
		 // when reading preferences fails, a failed read also counts as recording.
		 if(isCaptureOn()){
			 return true;
		 }
		 
		 if(isCreatingVideo()){
			 return true;
		 }
		 
		 if(isOnflyVideo()){
			 return true;
		 }
		 
		 return false;
				 
	 }

	 /**
	  * A missing PREF_CAPTURING key counts as true here, while getPreferences treats the same
	  * missing key as false. Any exception also yields true.
	  */
	 public static boolean isCaptureOn(){
		 
		 // Built only to reach writeLog; as a side effect the constructor resets the shared
		 // activity and mPrefs to their current values.
		 Utils utils=new Utils(activity);
		 try{
			 mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
			 
			 boolean capture=mPrefs.getBoolean("PREF_CAPTURING", true);
			 // The Exception only carries text; the "<Debug>" marker makes writeLog append one
			 // line without a stack trace or a report.
			 utils.writeLog("Utils.isCaptureOn", new Exception("<Debug>Capture: "+capture)); 

			 return capture;
		 }catch (Exception e) {
			 utils.writeLog("Utils.isCaptureOn", e);
		 }
		 return true;
	 }
	 
	 /**
	  * A missing key gives false, but an exception gives true, so an unreadable preference store
	  * makes isAscRecordingWorking report true.
	  */
	 public static boolean isCreatingVideo(){
		 
		 Utils utils=new Utils(activity);
		 try{
			 mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
			 
			 boolean capture=mPrefs.getBoolean("PREF_CREATING_VIDEO", false);
			 utils.writeLog("Utils.isCreatingVideo", new Exception("<Debug>Capture: "+capture)); 

			 return capture;
		 }catch (Exception e) {
			 utils.writeLog("Utils.isCreatingVideo", e);
		 }
		 return true;
	 }
	 
	 /**
	  * Same pattern as isCreatingVideo: false by default, true on any exception.
	  */
	 public static boolean isOnflyVideo(){
		 
		 Utils utils=new Utils(activity);
		 try{
			 mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
			 
			 boolean capture=mPrefs.getBoolean("PREF_ONFLY_VIDEO", false);
			 utils.writeLog("Utils.isOnflyVideo", new Exception("<Debug>Capture: "+capture)); 

			 return capture;
		 }catch (Exception e) {
			 utils.writeLog("Utils.isOnflyVideo", e);
		 }
		 return true;
	 }
	 
	/**
	 * PREF_MODE_FFMPEG wins over PREF_MODE_FBDIRECT when both are set. With neither key saved, the
	 * missing-key default here is false, so the result is 0 rather than a mode constant.
	 */
	public static int getModeCapturing(){

		Utils utils=new Utils(activity);
		
		try{
			mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);

			boolean ffmpegMode = mPrefs.getBoolean("PREF_MODE_FFMPEG", false);
			if (ffmpegMode) {
				return Constants.MODE_FFMPEG;
			}else{
				boolean directMode = mPrefs.getBoolean("PREF_MODE_FBDIRECT", false);
				if (directMode) {
					return Constants.MODE_FBDIRECT;
				}else{
					return 0;
				}
			}
		} catch (Exception e) {
			utils.writeLog("Utils.getModeCapturing", e);
			// Any failure falls back to the ffmpeg mode rather than to 0.
			return Constants.MODE_FFMPEG;
		}

	}
	
	/**
	 * Halves the full resolution with integer division, for example 720x1280 becomes 360x640 and
	 * an odd 481 becomes 240. It then persists every setting through savePreferences; XRES of 0
	 * gives a low resolution of 0.
	 */
	public void getLowRes(){
		try{
			Globals.X_LOW_RES=Globals.XRES / 2;
			Globals.Y_LOW_RES=Globals.YRES / 2;
			this.writeLog("getLowRes", new Exception("<Debug> ---->GETTING LOW RES)"));
			savePreferences();
			this.writeLog("getLowRes", new Exception("<Debug> XRES:"+Globals.X_LOW_RES+" YRES: "+Globals.Y_LOW_RES));
			this.writeLog("getLowRes", new Exception("<Debug> ---->ENDING LOW RES"));
		}catch (Exception e) {
			writeLog("getLowRes", e);
		}
	}
	
	/**
	 * Same halving as getLowRes, but it only returns the pair and leaves Globals and the
	 * preferences alone.
	 */
	public Integer[] getLowResVar(){
		
		Integer[] result=new Integer[2];
		
		try{
			result[0]=Globals.XRES / 2;
			result[1]=Globals.YRES / 2;
			this.writeLog("getLowRes", new Exception("<Debug> ---->GETTING LOW RES)"));
		}catch (Exception e) {
			writeLog("getLowRes", e);
		}
		
		return result;
	}
	
	/**
	 * Copies every stored setting into Globals, using the defaults shown for missing keys. It must
	 * run after activity is set; the temporary folder keeps its current Globals value when no
	 * preference exists.
	 */
	public static void getPreferences(){
		try {
			 
			 mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
			  
			 Globals.TMP_FOLDER 	 	  = mPrefs.getString("PREF_TEMP_FOLDER" ,Globals.TMP_FOLDER) ;
		     // The preference holds the text "png" or "jpeg", while Globals holds 1 or 2. Any
		     // stored value other than "jpeg" maps to 1; savePreferences performs the reverse
		     // mapping.
		     Globals.FRAME_CODEC      	  = 1;
			 if(mPrefs.getString("PREF_FRAME_CODEC", "png").equals("jpeg"))Globals.FRAME_CODEC=2;
		     Globals.EXTENSION_MOVIE      = mPrefs.getString("PREF_MOVIE_CODEC" ,".mp4") ; 
		     Globals.DEBUG                = mPrefs.getBoolean("PREF_DEBUG",false); 
		     Globals.AUDIO_ENABLED        = mPrefs.getBoolean("PREF_AUDIO",true); 
		     Globals.ROOT_MODE            = mPrefs.getBoolean("PREF_ROOT",true);
		     // These framebuffer keys use 0 or "" for "not measured yet". savePreferences never
		     // writes them, so their values must be stored under these keys by code outside this
		     // file.
		     Globals.XRES 	  		 	  = mPrefs.getInt("XRES", 0); 
		     Globals.YRES 	  			  = mPrefs.getInt("YRES", 0);  
		     Globals.BYTES_PIXELS 		  = mPrefs.getInt("BITS", 0); 
		     Globals.SIZE_FRAME 		  = mPrefs.getInt("FRAME_SIZE", 0);  
		     Globals.FRAME_BUFFER_CODEC   = mPrefs.getString("RGB_CODE" ,""); 
		     Globals.ROTATE 			  = mPrefs.getBoolean("ROTATE",false); 
		     Globals.SCALE                = mPrefs.getBoolean("SCALE",false); 
		     Globals.BITS_16              = mPrefs.getBoolean("16_BITS",false); 
		     Globals.LOW_RES              = mPrefs.getBoolean("LOW_RES",true); 
		     Globals.X_LOW_RES            = mPrefs.getInt("X_LOW_RES",0) ; 
		     Globals.Y_LOW_RES            = mPrefs.getInt("Y_LOW_RES" ,0); 
		     Globals.FRAMERATE            = mPrefs.getInt("PREF_FRAME_RATE" ,10); 
		     Globals.FFMPEG_MODE          = mPrefs.getBoolean("PREF_MODE_FFMPEG" ,true); 
		     Globals.KITKAT_MODE          = mPrefs.getBoolean("PREF_MODE_KITKAT" ,false); 
		     Globals.FBDIRECT_MODE        = mPrefs.getBoolean("PREF_MODE_FBDIRECT" ,false); 
		     Globals.CAPTURING            = mPrefs.getBoolean("PREF_CAPTURING" ,false); 
		     Globals.CREATING_VIDEO       = mPrefs.getBoolean("PREF_CREATING_VIDEO" ,false); 
		     Globals.ON_FLY               = mPrefs.getBoolean("PREF_ONFLY_VIDEO" ,true); 
		     Globals.BITRATE              = mPrefs.getBoolean("PREF_BITRATE" ,false); 
		     Globals.NO_SDCARD_PERMISSIONS= mPrefs.getBoolean("PREF_NO_SDCARD_PERMISSIONS" ,false);
		     Globals.FRAME_BUFFER_ACCES_ERROR=mPrefs.getBoolean("PREF_FRAME_BUFFER_ACCES_ERROR" ,false);
		     Globals.CHANGE_RESOLUTION_ENABLED=mPrefs.getBoolean("PREF_CHANGE_RESOLUTION_ENABLED" ,false);
		     Globals.PORTRAIT_MODE         =mPrefs.getBoolean("PREF_PORTRAIT_MODE" ,true);
		     Globals.LANDSCAPE_MODE        =mPrefs.getBoolean("PREF_LANDSCAPE_MODE" ,false);
		     Globals.AUDIO_CABLE_ENABLED   =mPrefs.getBoolean("PREF_AUDIO_CABLE" ,false);
		     Globals.BITRATE_LOLLI        =mPrefs.getInt("PREF_BITRATE_LOLLI" ,5000000);
		     
		     // CONFIG_SAVED becomes true only when the pixel format, both sizes, the bits and the
		     // frame size are all nonzero or nonempty. Nothing here sets it back to false.
		     if(!Globals.FRAME_BUFFER_CODEC.equals("") && Globals.XRES!=0 && Globals.YRES!=0  && Globals.BYTES_PIXELS!=0 && Globals.SIZE_FRAME!=0){
		    	 Globals.CONFIG_SAVED=true;
		     }
		     
		}catch (Exception e) {
			new Utils(activity).writeLog("Utils.getPreferences", e);
		}
		
	}
	
	/**
	 * Writes Globals back under the same keys getPreferences reads, except that the framebuffer
	 * geometry keys and PREF_CREATING_VIDEO are not written. PREF_FRAME_RATE is put twice with the
	 * same value, which is harmless.
	 */
	public static void savePreferences(){
		try{
			
			mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		    SharedPreferences.Editor editor = mPrefs.edit();
		    
			// Encodes FRAME_CODEC back to text: 2 becomes "jpeg" and any other number becomes
			// "png".
			String code="png";
			if(Globals.FRAME_CODEC==2)code="jpeg";
		    
		    editor.putInt("PREF_FRAME_RATE", Globals.FRAMERATE);							//Frame rate
		    editor.putString("PREF_FRAME_CODEC",code);                             			//Frame codec
		    editor.putString("PREF_TEMP_FOLDER",Globals.TMP_FOLDER);          				//Temporary folder
		    editor.putString("PREF_MOVIE_CODEC",Globals.EXTENSION_MOVIE);             		//Final movie codec
		    editor.putBoolean("PREF_DEBUG",Globals.DEBUG) ;                  		   		//Debug mode
		    editor.putBoolean("PREF_AUDIO",Globals.AUDIO_ENABLED);                  		//Audio
		    editor.putBoolean("PREF_ROOT",Globals.ROOT_MODE);                  		   		//Root mode
		    editor.putBoolean("ROTATE" ,Globals.ROTATE);                            		//Rotate
		    editor.putBoolean("SCALE" ,Globals.SCALE);                           		 	//SCALE
		    editor.putBoolean("16_BITS",Globals.BITS_16);                   		 		//16 BITS 
		    editor.putBoolean("LOW_RES",Globals.LOW_RES);         					 	   	//Low resolution
		    editor.putInt("X_LOW_RES",Globals.X_LOW_RES);                		 		   	//X_lOW_RES
		    editor.putInt("Y_LOW_RES",Globals.Y_LOW_RES);                			 	    //Y_LOW_RES
		    editor.putInt("PREF_FRAME_RATE",Globals.FRAMERATE);        						//Framerate
		    editor.putBoolean("PREF_MODE_FFMPEG",Globals.FFMPEG_MODE); 						//MODE_FFMPEG
		    editor.putBoolean("PREF_MODE_FBDIRECT",Globals.FBDIRECT_MODE);					//FB_DIRECT
		    editor.putBoolean("PREF_MODE_KITKAT",Globals.KITKAT_MODE);					    //KITKAT_MODE
		    editor.putBoolean("PREF_CAPTURING",Globals.CAPTURING);					 		//CAPTURING
		    editor.putBoolean("PREF_ONFLY_VIDEO",Globals.ON_FLY);					 	 		//ONFLY_VIDEO
		    editor.putBoolean("PREF_BITRATE",Globals.BITRATE);					 	 		//Bitrate
		    editor.putBoolean("PREF_NO_SDCARD_PERMISSIONS",Globals.NO_SDCARD_PERMISSIONS);					 	 		//No sdcard permissions
		    editor.putBoolean("PREF_FRAME_BUFFER_ACCES_ERROR",Globals.FRAME_BUFFER_ACCES_ERROR);					 		//Frame buffer access error
		    editor.putBoolean("PREF_CHANGE_RESOLUTION_ENABLED",Globals.CHANGE_RESOLUTION_ENABLED);					 		//Change resolution
		    editor.putBoolean("PREF_PORTRAIT_MODE",Globals.PORTRAIT_MODE);					 		//Portrait mode
		    editor.putBoolean("PREF_LANDSCAPE_MODE",Globals.LANDSCAPE_MODE);					 		//Landscape mode
		    editor.putBoolean("PREF_AUDIO_CABLE",Globals.AUDIO_CABLE_ENABLED);					 		//Audio cable
		    editor.putInt("PREF_BITRATE_LOLLI",Globals.BITRATE_LOLLI);					 		//Bitrate lollipop
		    
		    
		    // commit writes synchronously before returning; its boolean result is not checked.
		    editor.commit();
		    
		}catch (Exception e) {
			new Utils(activity).writeLog("Utils.savePreferences", e);
		}
	}

	/**
	 * Root is confirmed only when "su -c id" exits with 0 and its first output line contains
	 * "uid=0". The outcome is stored in both Globals.ROOT_MODE and PREF_ROOT.
	 */
	public boolean checkRoot(){
		 Boolean rootAccess=false;
		 
		 mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		 SharedPreferences.Editor editor = mPrefs.edit();

	        try {

	        	Process su=Runtime.getRuntime().exec("su -c id");
	        	// The first output line is read before waitFor, so the child's output is consumed
	        	// before the code waits for it to end.
	        	String id=new BufferedReader(new InputStreamReader(su.getInputStream())).readLine();
	        	rootAccess=su.waitFor()==0 && id!=null && id.contains("uid=0");
	        	Globals.ROOT_MODE=rootAccess;
	        	writeLog("---->checkRoot", new Exception(rootAccess?"<Debug> I´m root.":"<Debug> I´m not root."));
	        	editor.putBoolean("PREF_ROOT", Globals.ROOT_MODE);
	        	editor.commit();
	        } catch (Exception e) {
	            // Matches the exact text of the IOException that exec raises when no su binary can
	            // be run, and records "not root" only in that case. Any other failure just logs,
	            // so ROOT_MODE and PREF_ROOT keep their previous values.
	            if( "Error running exec(). Command: [su, -c, id] Working Directory: null Environment: null".equals(e.getMessage())){
	        		writeLog("---->checkRoot", new Exception("<Debug> I´m not root."));
		    		Globals.ROOT_MODE=false;
		    		editor.putBoolean("PREF_ROOT", Globals.ROOT_MODE);
	        		editor.commit();
	            }else{
	            	writeLog("---->checkRoot", e);
	            }
	        }
	        return rootAccess;
	}
	
	/**
	 * Starts the capture daemon in the background through su, but only in root mode and only when
	 * captureDaemonExist sees no running copy.
	 */
	public void startDaemon(){
		
		String command=Globals.EXEC_DAEMON_WITH_PATH+" "+Globals.DAEMON_FOLDER;
		
		// killDaemon creates this flag in root mode; deleting it first means a flag left from an
		// earlier stop is gone before a new daemon starts.
		File stopCaptureDaemon=new File(Globals.DAEMON_FOLDER+"/stopCaptureDaemon");
		stopCaptureDaemon.delete();
		
		try{     

			//Run capture daemon
			String stopDaemon = "su -c "+Globals.EXEC_DAEMON_WITH_PATH;
			
			if(Globals.ROOT_MODE){
				if(captureDaemonExist()==0){					 
					// The trailing "&" puts the daemon in the background, so the su shell can
					// reach its exit line and runSudoScript's waitFor returns.
					runSudoScript(Globals.EXEC_DAEMON_WITH_PATH +" &");
				}
			}
		}catch (Exception e) {
			new Utils(activity).writeLog("Utils.startDaemon", e);
		}
	}
	
	/**
	 * Feeds one line of script to an interactive su shell on stdin and blocks until that shell
	 * ends. The output is never read, and failures are only printed.
	 */
	public static void runSudoScript(String script){
		try {
	        Process process = Runtime.getRuntime().exec("su");
	        DataOutputStream os = new DataOutputStream(process.getOutputStream());
	        os.writeBytes(script + "\n");
	        // Without "exit" the su shell would keep waiting for more input and waitFor would not
	        // return.
	        os.writeBytes("exit\n");
	        os.flush();
	        os.close();
	        process.waitFor();

	      } catch (Exception e) {
	        e.printStackTrace();
	      }
	}

	/**
	 * Signals a stop through flag files: stop.dat always, then, before Lollipop, the ffmpeg and
	 * frameread kill flags, plus stopCaptureDaemon in root mode. On Lollipop and later only
	 * stop.dat is written.
	 */
	public void killDaemon(){
		try{				
			//Fichero de parada para frameread
			createFile("","stop.dat");
			// Gives whatever watches stop.dat a second to react before the harder kills below.
			Thread.sleep(1000);
			
			if(!Utils.isLollipod()){
				//Matamos cualquier ejecución restante de ffmpeg.
				killallFfmpeg();
			
				killallFrameRead();
				
				//Con root mode paramos también el captureDaemon
				
				if(Globals.ROOT_MODE){
					createFile("","stopCaptureDaemon");
				}
			}
		}catch(Exception e){
			writeLog("---->utils.killDaemon", e);
			new Utils(activity).writeLog("Utils.killDaemon", e);

		}
	}
	

	
	/**
	 * Lists captureDaemon processes, keeps the first one it finds and sends SIGKILL to each later
	 * one. Any match also sets Globals.DAEMON_WORKS.
	 */
	public  void killOtherInstances(){
		
        //Busca instancias duplicadas de captureDaemon y las mata
        try {
       		
       		String command=Globals.EXEC_BUSYBOX_WITH_PATH+" ps | "+Globals.EXEC_BUSYBOX_WITH_PATH+" grep captureDaemon";	
       		Process process = Runtime.getRuntime().exec(command);
            
       		InputStreamReader isr = new InputStreamReader(process.getInputStream());
			BufferedReader br = new BufferedReader(isr);  
			String line = null;
			List list=new ArrayList();
			while ( (line = br.readLine()) != null){
				if(line.contains("captureDaemon")){
					Globals.DAEMON_WORKS=true;
					list.add(line);
					Log.d("Ascrecorder debug: ","process captureDaemon: "+line);
				}
			}
			 
			// Kills only when two or more matches exist; index 0 is always spared.
			if(list.size()>1){
				for(int i=0;i<list.size();i++){
					if(i!=0){
						// Takes the process id as the text before the first space of the trimmed
						// line. For a line such as "1234 root 0:00 captureDaemon" that gives
						// "1234"; if the first column is not numeric, killProcess rejects it.
						String stringPid=((String)list.get(i)).trim();
						int indexEnds=stringPid.indexOf(" ");
						String idprocess= stringPid.substring(0,indexEnds);
						Log.e("killOtherInstances","debug killing duplicate instance: "+ idprocess);
						killProcess(idprocess,"captureDaemon");
					}
				}
			}
			
			
			if (process != null) {
				process.destroy();  
			}
			
         }catch(Exception ex){
        	 Log.e("--->killOtherInstances", ex.getMessage());
        	 new Utils(activity).writeLog("Utils.killDaemon", ex);
         }
	}
	
	/**
	 * Runs busybox "kill -9" under su without waiting for it to finish. nameProcess plays no part
	 * in the command.
	 */
	public void killProcess(String idProcess,String nameProcess){
		
		try{
			
			// Only ids made of digits alone get past this check, so nothing else from a ps line
			// reaches the su command string.
			if(idProcess==null || !idProcess.trim().matches("\\d+")){
				Log.e("killProcess", "invalid process id: "+idProcess);
				return;
			}
			idProcess=idProcess.trim();
				
			String command="su -c \""+Globals.EXEC_BUSYBOX_WITH_PATH+" kill -9 "+idProcess+"\"";
			Log.d("killProcess: ","exec: "+command);
			Runtime.getRuntime().exec(command);
			
			
		 }catch(Exception e){
    		 Log.e("killProcess", e.getMessage());
    		 }		
	}
	/**
	 * Removes the flag written by killallFfmpeg so that the next run does not see an old stop
	 * request.
	 */
	public void  deleteKillFfmpeg(){
		File end=new File(Globals.DAEMON_FOLDER+"/killffmpeg.end");
		end.delete();
	}

	/**
	 * Removes the flag written by killallFrameRead.
	 */
	public void deleteKillFrameRead(){
		File end=new File(Globals.DAEMON_FOLDER+"/killframeread.end");
		end.delete();
	}
	
	/**
	 * Removes the stop.dat flag that killDaemon writes.
	 */
	public void deletestopFrameRead(){
		File end=new File(Globals.DAEMON_FOLDER+"/stop.dat");
		end.delete();
	}

	/**
	 * Creates the working folders with mkdir, which does not create parents, so each parent must
	 * already exist. The daemon folder gets 700 or 777 depending on root mode, and the app folder
	 * is opened to everyone.
	 */
	public void  createDirectories(){
		try{
			File folderInternal=new File(Globals.FOLDER_INTERNAL);
			Log.d("LOG_SDCARD", "Creating internal folder: "+folderInternal);
			folderInternal.mkdir();
			File folder=new File(Globals.DAEMON_FOLDER);
			folder.mkdir();
			
			//The root daemon runs the scripts put here: only the app may write them. Without root the
			//daemon runs as the adb shell user, which must write its answers here too.
			Runtime.getRuntime().exec("chmod "+(Globals.ROOT_MODE?"700 ":"777 ")+Globals.DAEMON_FOLDER);
			
			File folderApp=new File(Globals.APP_FOLDER);
			folderApp.mkdir();
			Runtime.getRuntime().exec("chmod 777 "+Globals.APP_FOLDER);
			
			File folderRawVideo=new File(Globals.APP_FOLDER+"/rawvideo");
			if(!folderRawVideo.exists()){
				// rawvideo is created as an empty regular file, not a folder; calculeFrameRate
				// later measures the length of TMP_FOLDER/rawvideo, which is the same path once
				// getContextPaths has set both folders to one place.
				folderRawVideo.createNewFile();
				Runtime.getRuntime().exec("chmod 777 "+Globals.APP_FOLDER+"/rawvideo");
			}
			
			Runtime.getRuntime().exec("chmod 777 "+Globals.APP_FOLDER);
			
			File folderThumbs=new File(Globals.APP_FOLDER+"/thumbs");
			folderThumbs.mkdir();
			
			File folderTemp=new File(Globals.TMP_FOLDER);
			folderTemp.mkdir();

		}catch (Exception e) {
			new Utils(activity).writeLog("Utils.createDirectories", e);
		}
	}
	
	/**
	 * Asks the media scanner to index each working folder, with no callbacks, so the scans finish
	 * in the background after this method returns.
	 */
	public void  createDirectoriesUpdateMtp(){
		try {
			
			File folderInternal=new File(Globals.FOLDER_INTERNAL);
			MediaScannerConnection.scanFile(activity,new String[]{folderInternal.getAbsolutePath()},null,null);

			File folder=new File(Globals.DAEMON_FOLDER);
			MediaScannerConnection.scanFile(activity,new String[]{folder.getAbsolutePath()},null,null);
		
			File folderApp=new File(Globals.APP_FOLDER);
			MediaScannerConnection.scanFile(activity,new String[]{folderApp.getAbsolutePath()},null,null);

			File folderThumbs=new File(Globals.APP_FOLDER+"/thumbs");
			MediaScannerConnection.scanFile(activity,new String[]{folderThumbs.getAbsolutePath()},null,null);
			
			File folderTemp=new File(Globals.TMP_FOLDER);
			MediaScannerConnection.scanFile(activity,new String[]{folderTemp.getAbsolutePath()},null,null);

		}catch (Exception e) {
			new Utils(activity).writeLog("Utils.createDirectories", e);
		}
		
	}
	/**
	 * A lighter version of createDirectories without rawvideo and without opening the app folder.
	 * The chmod runs before mkdir, so on the very first run it targets a folder that does not
	 * exist yet.
	 */
	public void  createDirectories2(){
		try{
			File folderInternal=new File(Globals.FOLDER_INTERNAL);
			folderInternal.mkdir();
			File folder=new File(Globals.DAEMON_FOLDER);
			
			Runtime.getRuntime().exec("chmod "+(Globals.ROOT_MODE?"700 ":"777 ")+Globals.DAEMON_FOLDER);
			
			folder.mkdir();
			File folderApp=new File(Globals.APP_FOLDER);
			folderApp.mkdir();
			File folderThumbs=new File(Globals.APP_FOLDER+"/thumbs");
			folderThumbs.mkdir();
			File folderTemp=new File(Globals.TMP_FOLDER);
			folderTemp.mkdir();
		}catch (Exception e) {
			new Utils(activity).writeLog("Utils.createDirectories", e);
		}
	}
	
	
	/**
	 * Copies in 1 KiB chunks until end of stream, then flushes and closes the output; the input is
	 * left open for the caller.
	 */
	static void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		out.flush();
		out.close();
	}
	
	
	/**
	 * Always overwrites pathBinary with the named asset, then marks it executable three ways: a
	 * chmod through the system shell, File.setExecutable for the owner, and busybox chmod for the
	 * case where the first chmod is unavailable. The asset stream is not closed here.
	 */
	public static void copyAssetRewrite(String nameBinary, String pathBinary){
		
		try{
			InputStream in = activity.getAssets().open(nameBinary);
			
			OutputStream out =null;
			
			File copyFile=new File(pathBinary);
			out = new FileOutputStream(copyFile);

            copyFile(in, out);
            
            Runtime.getRuntime().exec("chmod 0755 "+copyFile.getAbsolutePath());
            copyFile.setExecutable(true);
            String systemfiles = activity.getFilesDir().getAbsolutePath();
    		Runtime.getRuntime().exec(systemfiles+"/busybox chmod 0755 "+copyFile.getAbsolutePath());

		}catch (Exception e) {
			// An exception without a message is logged twice, once with its toString and once as
			// "null".
			if(e.getMessage()==null){
				Log.e("avideoConverter", "Exception: "+e);
			}
			Log.e("avideoConverter", "Exception: "+e.getMessage());
		}
	}
	
	
	/**
	 * Installs each bundled executable when its file is missing or Globals.FIRST_TIME is set. The
	 * paths come from getContextPaths, which must run first. Which asset is chosen depends on the
	 * processor family and the SDK level.
	 */
	public void copyBinaries() {
		
		AssetManager assetManager = activity.getAssets();

		
		try{

			//SI existe no sobreescribir
			
			InputStream in = null;
			
			File fileCapture=new File(Globals.EXEC_FFMPEG_WITH_PATH);
			// busybox is copied only inside the ffmpeg block, so a present ffmpeg also skips a
			// missing busybox unless FIRST_TIME is set.
			if(!fileCapture.exists() || Globals.FIRST_TIME){
				File fileBusybox=new File(Globals.EXEC_BUSYBOX_WITH_PATH);
				if(!fileBusybox.exists() || Globals.FIRST_TIME){
					in = assetManager.open("busybox");
					copyAssetToContext(in, Globals.EXEC_BUSYBOX_WITH_PATH);
					Runtime.getRuntime().exec("chmod 755 "+Globals.EXEC_BUSYBOX_WITH_PATH);
				}
				
				// ARCH_PROCESSOR is refreshed only here, so when this block is skipped the libx264
				// choice below relies on a value set earlier.
				getArchProcessor();
				if(Globals.ARCH_PROCESSOR.equals("ARMv6") || Globals.ARCH_PROCESSOR.equals("ARMv5")){
					in = assetManager.open("ffmpeg_armv6_x264.mp3");
					// This asset is read through GZIPInputStream and unpacked, unlike the other
					// assets, which are copied as they are.
					copyBigAssetZipToContext(in, Globals.EXEC_FFMPEG_WITH_PATH);
					Runtime.getRuntime().exec("chmod 755 "+Globals.EXEC_FFMPEG_WITH_PATH);
				}else{
					// On Lollipop and later no ffmpeg is written in this block; the later branch
					// installs the Lollipop-specific build instead.
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
						in = assetManager.open("ffmpeg_armv7_x264");
						copyAssetToContext(in, Globals.EXEC_FFMPEG_WITH_PATH);
						Runtime.getRuntime().exec("chmod 755 "+Globals.EXEC_FFMPEG_WITH_PATH);
					}
				}
			}
			
			File fileLibx264=new File(Globals.LIBX264_ENABLE_WITH_PATH);
			if(!fileLibx264.exists() || Globals.FIRST_TIME){
				if(Globals.ARCH_PROCESSOR.equals("ARMv6") || Globals.ARCH_PROCESSOR.equals("ARMv5")){
					in = assetManager.open("libx264.so.142_armv6");
					copyAssetToContext(in, Globals.LIBX264_ENABLE_WITH_PATH);
					Runtime.getRuntime().exec("chmod 755 "+Globals.LIBX264_ENABLE_WITH_PATH);
				}else{
					in = assetManager.open("libx264.so.142_armv7");
					copyAssetToContext(in, Globals.LIBX264_ENABLE_WITH_PATH);
					Runtime.getRuntime().exec("chmod 755 "+Globals.LIBX264_ENABLE_WITH_PATH);
				}
			}
			
			File fileFrameRead=new File(Globals.EXEC_GETFRAMES_WITH_PATH);
			if(!fileFrameRead.exists() || Globals.FIRST_TIME){
				in = assetManager.open("frameread");
				copyAssetToContext(in, Globals.EXEC_GETFRAMES_WITH_PATH);
				Runtime.getRuntime().exec("chmod 755 "+Globals.EXEC_GETFRAMES_WITH_PATH);
			}
			
			Log.d("AScreenRecorder: ", "SDK_VERSION: "+Build.VERSION.SDK_INT);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
				
				// On Lollipop and later, a missing ffmpeg or sox reinstalls the daemon, ffmpeg and
				// sox together; whether the daemon file exists is not checked.
				if(!new File(Globals.EXEC_FFMPEG_WITH_PATH).exists() || !new File(Globals.EXEC_SOX_WITH_PATH).exists() || Globals.FIRST_TIME){
					copyAssetRewrite("captureDaemonPIE",Globals.EXEC_DAEMON_WITH_PATH);
					copyAssetRewrite("ffmpeg_pie", Globals.EXEC_FFMPEG_WITH_PATH);
					copyAssetRewrite("sox_pie", Globals.EXEC_SOX_WITH_PATH);
					Runtime.getRuntime().exec("chmod 755 "+Globals.EXEC_DAEMON_WITH_PATH);
				}
			}else{

				// Before Lollipop, sox, the daemon, daemonUp.sh and the jar are copied only on the
				// first run, so the existence checks inside always pass.
				if(Globals.FIRST_TIME ){
					
					copyAssetRewrite("sox",Globals.EXEC_SOX_WITH_PATH);
					
					File fileDaemon=new File(Globals.EXEC_DAEMON_WITH_PATH);
					if(!fileDaemon.exists() || Globals.FIRST_TIME){
							in = assetManager.open("captureDaemon");
							copyAssetToContext(in, Globals.EXEC_DAEMON_WITH_PATH);
							Runtime.getRuntime().exec("chmod 755 "+Globals.EXEC_DAEMON_WITH_PATH);
					}
					

					File fileDaemonUp=new File(Globals.EXEC_DAEMON_UP_WITH_PATH);
					if(!fileDaemonUp.exists() || Globals.FIRST_TIME){
						in = assetManager.open("daemonUp.sh");
						copyAssetToContext(in, Globals.EXEC_DAEMON_UP_WITH_PATH);
						Runtime.getRuntime().exec("chmod 755 "+Globals.EXEC_DAEMON_UP_WITH_PATH);
					}
					
					File fileJar=new File(Globals.EXEC_JAR_ENABLE_WITH_PATH);
					if(!fileJar.exists() || Globals.FIRST_TIME){
						in = assetManager.open("AscrecorderOpen.jar");
						copyAssetToContext(in, Globals.EXEC_JAR_ENABLE_WITH_PATH);
						Runtime.getRuntime().exec("chmod 755 "+Globals.EXEC_JAR_ENABLE_WITH_PATH);
						new File(Globals.EXEC_JAR_ENABLE_WITH_PATH);
					}
				}
				
			}
			 
			
			
			
		} catch(IOException e) {
			new Utils(activity).writeLog("Utils.copyBinaries", e);
		}
	}
	
	/**
	 * Copies and closes both streams when it succeeds. On a failure the streams stay open and the
	 * error is only logged. The loop also stops if read returns 0.
	 */
	public static void copyAssetToContext(InputStream in,String destination){
        try {
			OutputStream out = new FileOutputStream(destination);
		    byte[] buf = new byte[1024];
		    int len;
		    while((len=in.read(buf))>0){
		        out.write(buf,0,len);
		    }
		    out.flush();
		    out.close();
		    in.close();
        	
        } catch (Exception e) {

			new Utils(activity).writeLog("Utils.copyAssetToContext", e);
        }
	} 
	
	/**
	 * Unpacks a gzip stream into destination. IOExceptions propagate, so a corrupt asset aborts
	 * the rest of copyBinaries.
	 */
	private void copyBigAssetZipToContext(InputStream in,String destination) throws IOException{
		BufferedInputStream fis = new BufferedInputStream(in);
	    GZIPInputStream zis = new GZIPInputStream(fis);
	    
	    OutputStream out = new FileOutputStream(destination);
	    byte[] buffer = new byte[1024];
	    int size;
	    while ((size = zis.read(buffer)) > 0) {
	    	out.write(buffer, 0, size);
	    }
	    out.flush();
	    out.close();
	    zis.close();	
	    fis.close();
	    in.close();
	}
	
	/**
	 * Derives every executable path and working folder from the app's files directory, and the app
	 * and temporary folders from the detected storage. Nearly every other method reads these
	 * Globals, so this must run before them.
	 */
	public void getContextPaths() {
		
		try
		{
		    	String path = activity.getApplicationContext().getFilesDir().getPath();
		    	
		    	Globals.EXEC_FFMPEG_WITH_PATH=path+"/ffmpeg";
		    	Globals.EXEC_SOX_WITH_PATH = path+"/sox";
		    	Globals.LIBX264_ENABLE_WITH_PATH=path+"/libx264.so.142";
		    	Globals.EXEC_GETFRAMES_WITH_PATH=path+"/frameread";
		    	Globals.EXEC_DAEMON_WITH_PATH=path+"/captureDaemon";	
		    	Globals.EXEC_BUSYBOX_WITH_PATH=path+"/busybox";
		    	Globals.EXEC_DAEMON_UP_WITH_PATH=path+"/daemonUp.sh";
		    	Globals.EXEX_SH_WITH_PATH=path+"/sh";
		    	Globals.FOLDER_INTERNAL=path+"/ascrecorder";
		    	Globals.DAEMON_FOLDER=path+"/tmp";
		    	// Both helpers always return an empty string, so these two Globals end up empty.
		    	Globals.INTERNAL_STORAGE=getInternalStorage();
		    	Globals.EXTERNAL_STORAGE=getExternalStorage();
		    	
		    	// getRealStorage returns a cached or probed folder; the empty case below arises
		    	// only if getRealStorage returns "".
		    	String folder=getRealStorage();
		    	
		    	
		    	//Instalamos el jar en <sdcard>/ascrecorder
		    	if(!folder.equals("")){
		    		// The temporary and app folders are the same path, so files named under either
		    		// one land together.
		    		Globals.TMP_FOLDER   =      folder+"/ascrecorder";
		    		Globals.APP_FOLDER   =      folder+"/ascrecorder";
		    		Globals.EXEC_JAR_ENABLE_WITH_PATH=folder+"/ascrecorder/AscrecorderOpen.jar";
		    	}else{
		    		// With no storage found, APP_FOLDER and TMP_FOLDER keep their earlier values,
		    		// and a warning text is stored for display.
		    		Globals.EXEC_JAR_ENABLE_WITH_PATH=Globals.APP_FOLDER+"/AscrecorderOpen.jar";
		    		Globals.SDCARD_NOT_MOUNTED="Error, SDCARD NOT MOUNTED\n, the program may be unstable\nPlease check your storage settings.";
		    	}
		    	
		}catch (Exception ex) {
	    	writeLog("Utils.getContextPaths", ex);
	    }
	   
	}



	/**
	 * Tries to create probe files at the path and encoded path of the internal video content URI.
	 * The results are discarded, exceptions are swallowed, and "" is always returned.
	 */
	public String getInternalStorage() {
	    
	    try
		{
	    	
	    	  Uri myContentUri = MediaStore.Video.Media.INTERNAL_CONTENT_URI;

	    	  String hello = myContentUri.getPath();

	    	  File archivo = new File(hello+"/proves");
	    	  archivo.createNewFile();
		      
	    	  String prueba=archivo.getAbsolutePath();
	  		 
	  		  String encodedPathd = myContentUri.getEncodedPath();
	  		
	  		  
	  		  File archivo2 = new File(encodedPathd+"/proves2");
	  		  archivo2.createNewFile();
		      
	  		  String prueba2=archivo2.getAbsolutePath();
	  		  String encodedFragment = myContentUri.getFragment();
	  		  
		}
		catch (Exception ex) {
			
		}
	    return "";
	    
	
	}
	
	/**
	 * Same probing as getInternalStorage, against the external video content URI, and it also
	 * always returns "".
	 */
	public String getExternalStorage() {
	    
	    try
		{
	    	
	    	  Uri myContentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

	    	  String hello = myContentUri.getPath();

	    	  File archivo = new File(hello+"/proves");
	    	  archivo.createNewFile();
		      
	    	  String prueba=archivo.getAbsolutePath();
	  		 
	  		  String encodedPathd = myContentUri.getEncodedPath();
	  		
	  		  
	  		  File archivo2 = new File(encodedPathd+"/proves2");
	  		  archivo2.createNewFile();
		      
	  		  String prueba2=archivo2.getAbsolutePath();
	  		  String encodedFragment = myContentUri.getFragment();
	  		  
		}
		catch (Exception ex) {
			
		}
	    return "";
	    
	
	}
	
	/**
	 * Appends one line to APP_FOLDER/ascrecorder.log per call, opening and closing the file each
	 * time. Messages containing "<Debug>" stop there; any other non-null message also writes its
	 * stack trace and is passed to ReportLog.doReport. A failure while logging goes to System.out.
	 */
	public void writeLog(String method,Exception e){
		
		try{
			 //write a log file
	    	
	    	   File fileLog=new File(Globals.APP_FOLDER+"/ascrecorder.log");
	    	   // The file lives in APP_FOLDER, so log lines are lost until getContextPaths has set
	    	   // that folder to a writable place.
	    	   if(!fileLog.exists())fileLog.createNewFile();
	    	   PrintWriter pw = new PrintWriter(new FileWriter(fileLog,true));
	    	   String mensaje =e.getMessage(); 
	    	   pw.append("--->"+method+": "+mensaje+"\n");
	    	   // The null check comes first because Exception messages may be null; such an
	    	   // exception logs "null" and nothing more.
	    	   if(mensaje!=null && !e.getMessage().toString().contains("<Debug>")){
	    		   Log.d("---->##########", "##############################################");
	    		   Log.d("->\n! Exception in "+method+": ", "Message: "+e.getMessage()+"\n");
	    		   Log.d("---->###########", "##############################################");
	    		   e.printStackTrace(pw);
	    		   ReportLog.doReport(method, e);
	    	   }
	    	   Log.d("Ascrecorder ", ""+mensaje);
	    	   pw.flush();
	    	   pw.close();
	     }catch (Exception ex) {
			System.out.println("--->AScRecorder ERROR: Utils utils= new Utils(this);utils.writeLog:"+ex.getMessage());
				
	     }
	}

	/**
	 * Deletes the files directly inside thumbs and the capturing.txt marker. delete fails silently
	 * on a non-empty subfolder, so nested content remains.
	 */
	public void deleteImages() {
		try{
			File del=new File(Globals.APP_FOLDER+"/thumbs");
			if(del.exists()){
				if(del.isDirectory()){
					File[] filesd=del.listFiles();
					if(filesd!=null){
						int i=0;
						for(i=0;i<filesd.length;i++){
							filesd[i].delete();
						}
					}
				}
			}
			File capturing=new File(Globals.APP_FOLDER+"/capturing.txt");
			if(capturing.exists())capturing.delete();
		}catch (Exception ex) {
			writeLog("ThreadProcessCapture.deleteImages", ex);
		}
		
	}
	
	// File to String
	public String fileToString(String nameFile,int maxSize){

		// Reads the file with one read call into a char array sized from its byte length. On any
		// error the result is "", and maxSize plays no part.
		String resul="";

		try {
			File fileIn=new File(nameFile);
			FileReader fr = new FileReader(new File(nameFile));

			char[] buffer = new char[Long.valueOf(fileIn.length()).intValue()];
			fr.read(buffer); // reads the content to the array
			fr.close();
			resul= new String(buffer);

		} catch (Exception e) {
			writeLog( "ThreadProcessCapture.fileToString", e);
		}

		return resul;
	}
	
	/**
	 * Only builds script text and writes nothing. LD_LIBRARY_PATH is extended with the files
	 * directory, where copyBinaries places libx264.so.142, so the bundled ffmpeg can load it.
	 */
	public String writeShellScript(String ffmpegCommand){
		
		String buffer = "";
		buffer+="#!/system/bin/sh\n";
		buffer+="export LD_LIBRARY_PATH=/data/data/com.ralvatro.Ascrecorder/files:$LD_LIBRARY_PATH\n";
		buffer+=ffmpegCommand+"\n";
			
		return buffer;
	}
	
	/**
	 * Same header as writeShellScript, plus a fixed cd before the command.
	 */
	public String writeShellScriptSox(String command){
		
		String buffer = "";
		
		buffer+="#!/system/bin/sh\n";
		buffer+="export LD_LIBRARY_PATH=/data/data/com.ralvatro.Ascrecorder/files:$LD_LIBRARY_PATH\n";
		buffer+="cd /storage/emulate/0 \n";
		buffer+=command+"\n";
			
		return buffer;
	}


	/**
	 * Writes text to DAEMON_FOLDER/filename, replacing any old content. An empty text gives an
	 * empty flag file, which is how the stop and kill requests are sent. The file mode follows
	 * root mode, like the folder. Errors are logged rather than thrown, so callers never see them.
	 */
	public void createFile(String text,String filename){
		try {
			writeLog("---->createFile", new Exception("<Debug>Start: "+ filename));
			File fileScript=new File(Globals.DAEMON_FOLDER+"/"+filename);
			String direccio = Globals.DAEMON_FOLDER+"/"+filename;
			fileScript.createNewFile();
			FileWriter fstream = new FileWriter(direccio);
			BufferedWriter out = new BufferedWriter(fstream);
			out.write(text);

			out.close();
			fstream.close();

			// This chmod runs through Runtime.exec without waiting, so it may finish after this
			// method returns.
			Runtime.getRuntime().exec("chmod "+(Globals.ROOT_MODE?"700 ":"777 ")+Globals.DAEMON_FOLDER+"/"+filename);
			
			writeLog("---->createFile", new Exception("<Debug>End"));
		} catch (Exception ex) {
			writeLog("ThreadProcessCapture.createFile", ex);
		}

	}
	
	//Waits for a file and returns its contents, or null if it never appears
	public String waitForScript(int milisecondsWait,String pathFileEnd,int numberTries){

		// A milisecondsWait of 0 or more sleeps first; -1 and -2 skip that wait, and -2 also
		// halves the poll interval to 500 ms. numberTries of -1 polls forever; otherwise there are
		// numberTries+1 checks. For example (-1, path, 3) checks at 0, 1, 2 and 3 seconds, sleeps
		// once more and returns null after about 4 seconds.
		Log.e("waitForScript", "waiting for file:"+pathFileEnd);
		
		String resul=null;
		int i=0;
		
		int velocidad=1000;
		
		if(milisecondsWait==-2){
			velocidad=500;
		}

		try {
			
			//-1 or -2 skip the initial wait
			if(!(milisecondsWait==-1 || milisecondsWait==-2)){
				Thread.sleep(milisecondsWait);
			}
			while(numberTries==-1 || i<=numberTries ){
				
				File fileIn=new File(pathFileEnd);
				
				if(fileIn.isFile()){
					FileReader fr = new FileReader(new File(pathFileEnd));
					char[] buffer = new char[8000];
					fr.read(buffer); // reads the content to the array
					fr.close();
					resul = new String(buffer);
					new File(pathFileEnd).delete();
	
					break;
				}else{
					i++;
				}	
				Thread.sleep(velocidad);
			}
		} catch (Exception ex) {
			writeLog("ThreadProcessCapture.waitForScript!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!", ex);
		}

		return resul;
	}

	//Waits for a file, deletes it and returns whether it appeared
	public boolean waitForScriptHello(int numberTries,String pathFileEnd){

		// Checks once per second for up to numberTries checks, so 5 means about five seconds; 0
		// returns false at once. A found file is deleted, and a debug line is logged on every
		// pass.
		boolean resul=false;

		try {
			int i=0;
			while(true){
				writeLog("---->waitForScriptHello", new Exception("<Debug>Waiting for fine.dat pass: 1"));
				File fileIn=new File(pathFileEnd);
				
				if(i<numberTries){
					if(fileIn.isFile()){
						new File(pathFileEnd).delete();
						resul=true;
						break;
						}else{
							i++;
						}	
						Thread.sleep(1000);
					}else{
						break;
					}
			}		
		} catch (Exception ex) {
			new Utils(activity).writeLog("ThreadProcessCapture.helloDaemon", ex);
		}

		return resul;
	}
    
	/**
	 * Does nothing in landscape mode. Otherwise it sends the user to the launcher, setting
	 * MainActivity.IM_STARTING_CAPTURE before the launch so the flag is already true when the home
	 * screen appears.
	 */
	public void goToHomeScreen(){
	try {
		if(Globals.LANDSCAPE_MODE) return;
    	Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
   	 	MainActivity.IM_STARTING_CAPTURE=true;
        activity.startActivity(startMain);
	} catch (Exception ex) {
		new Utils(activity).writeLog("ThreadProcessCapture.goToHomeScreen", ex);
	}
	}
    
    
	/**
	 * Creates the killffmpeg.end flag in every case. Before Lollipop it also sends signal 2
	 * (SIGINT) to every ffmpeg through busybox under su, then waits one second.
	 */
	public void killallFfmpeg(){
		
		try{
			createFile("", "killffmpeg.end");
			String command=activity.getFilesDir().getAbsolutePath()+"/busybox killall -2 ffmpeg";
			
			if(!Utils.isLollipod()){
				runSudoScript(command);
			}
			Thread.sleep(1000);
		}catch (Exception ex) {
			writeLog("utils.killallFfmpeg", ex);
		}

	}

	/**
	 * Sends SIGINT to screenrecord under su, but only before Lollipop; on later versions the call
	 * does nothing.
	 */
	public void killallKitkat(){

		try{
			if(!Utils.isLollipod()){
				runSudoScript(activity.getFilesDir().getAbsolutePath()+"/busybox killall -2 screenrecord");
			}
			
		}catch (Exception ex) {
			writeLog("utils.killallFfmpeg", ex);
		}

	
	}
	/**
	 * Only drops the killframeread.end flag; createFile already catches its own errors, so these
	 * handlers are rarely reached.
	 */
	public void killallFrameRead(){

		try{
			createFile("", "killframeread.end");
		}catch (Exception ex) {
			try {
				writeLog("utils.killframeread", ex);
			} catch (Exception e) {
				writeLog("utils.killframeread", e);
			}
		}

	
	}
	/**
	 * Drops stop.end, a separate name from the stop.dat that killDaemon writes.
	 */
	public void stopFrameRead(){

		try{
			 
			createFile("", "stop.end");
		}catch (Exception ex) {
			try {
				writeLog("utils.stopFrameRead", ex);
			} catch (Exception e) {
				writeLog("utils.stopFrameRead", e);
			}
		}
	
	}
	
    /**
     * Get XRES, YRES, bits and frame size from the framebuffer through frameread
     * @return true if is done correctly
     */
    private boolean getFrameBufferInfo(){
    	
		// Asks the daemon to run frameread with -get-fb-info and waits up to about four seconds
		// for fbinfo.dat. That answer must hold four "name:value" lines after XRES, each ending in
		// '\n'. For "XRES:720\nY:1280\nB:32\nS:3686400\n" this gives 720, 1280, 32 and 3686400. A
		// malformed answer throws midway and returns false, with some Globals already changed.
		boolean trobat=false;
	
		try {

			// Removes an old answer so that waitForScript cannot pick up a stale file.
			new File(Globals.DAEMON_FOLDER+"/fbinfo.dat").delete();
			Thread.sleep(500);
			//Send command
			
			String command= Globals.EXEC_GETFRAMES_WITH_PATH+" -get-fb-info "+Globals.DAEMON_FOLDER+"/fbinfo.dat";
			String script=writeShellScript(command);
			writeLog("getFrameBufferInfo", new Exception("<Debug>executing script getFbDirectinfo: "+command));
		    createFile(script,"getFb.dat");
			//Get answer;

			String result=waitForScript(-1,Globals.DAEMON_FOLDER+"/fbinfo.dat",3);
		    
		    if(result==null){
		    	writeLog("utils.getFrameBufferInfo", new Exception("<Debug>Error: not receive fbinfo response from daemon, may be daemon is not running?"));
		    	writeLog("utils.getFrameBufferInfo", new Exception("<Debug>LOG: Error: not receive fbinfo response from daemon, may be daemon is not running?"));
		    	return false;
		    }else{
		    	writeLog("getFrameBufferInfo", new Exception("<Debug>File received: "+result));
		    }
		    
			// Keeps the raw answer, including its trailing NUL padding, for later display or
			// reports.
			Globals.STDOUT_FB_DIRECT=result+"\n";

		    //La respuesta tiene una línea por valor (XRES, YRES, bits, tamaño), con el valor tras ':'
		    
			String ax=result.substring(result.indexOf("XRES"));
			
			// Takes the text from after the first ':' up to and including the first '\n', so trim
			// turns "720\n" into 720.
			String bx=ax.substring(ax.indexOf(":")+1,ax.indexOf("\n")+1);

			Globals.XRES=new Integer(bx.trim());
			
			String by=ax.substring(ax.indexOf("\n")+1);
			String byValue=by.substring(by.indexOf(":")+1);
			byValue=byValue.substring(0,byValue.indexOf("\n")+1);
			Globals.YRES=new Integer(byValue.trim());
			
			String by2=by.substring(by.indexOf("\n")+1);
			String by2Value=by2.substring(by2.indexOf(":")+1);
			by2Value=by2Value.substring(0,by2Value.indexOf("\n")+1);
			Globals.BYTES_PIXELS=new Integer(by2Value.trim());
			
			String by3=by2.substring(by2.indexOf("\n")+1);
			// The character code 10 is '\n', so the last line also needs a terminating newline.
			by3=by3.substring(by3.indexOf(":")+1,by3.indexOf(10));
			Globals.SIZE_FRAME=new Integer(by3.trim());
			
			new File(Globals.DAEMON_FOLDER+"/fbinfo.dat").delete();
			
			trobat=true;
    		
		} catch (Exception ex) {
			writeLog("---->ThreadProcessCapture.getFrameBufferInfo", ex);
			ex.printStackTrace();
		}
    	return trobat;
    }
    
	/**
	 * Probes the framebuffer with ffmpeg's fbdev input and reads the pixel format and size from
	 * the "Video:" line of its output. It tries at most three rounds; each round waits for
	 * getFbFfmpeg.end, a different name from the .swp file the script redirects into. It returns
	 * null after three failed rounds and Globals.RGB on success.
	 */
	private String getFrameBufferInfoFfmpeg(){

		Globals.RGB=null;
		
		try{

				
			boolean trobat=false;
				
			writeLog("---------------------->", new Exception("<Debug>Searching RGB code...."));
			int i=0;
			while(trobat==false){
				i++;
				String comanda = Globals.EXEC_FFMPEG_WITH_PATH+" -f fbdev -i /dev/graphics/fb0  ";
				
				createFile(writeShellScript(Globals.EXEC_FFMPEG_WITH_PATH+" -f fbdev -i /dev/graphics/fb0 2> "+Globals.DAEMON_FOLDER+"/getFbFfmpeg.swp"),"getFbFfmpeg.dat");
				
				String result=waitForScript(-1,Globals.DAEMON_FOLDER+"/getFbFfmpeg.end",3);
				
				if(result==null)result="";

				// An unsupported pixel format returns at once without retrying; whatever
				// reportFbError finds in its table, or null, is returned.
				if(result.contains("Framebuffer pixel format not supported")){
					reportFbError(result);
					writeLog("------>getFrameBufferInfoFfmpeg", new Exception("<Debug>RGB code not supported: "+Globals.RGB));
					return Globals.RGB;
				}
				// Accumulates the output of every round, each tagged with its round number, for
				// later inspection.
				Globals.STDOUT_FFMPEG = "-"+i+": \n"+Globals.STDOUT_FFMPEG+"\n"+result+"\n";
				if(result.contains("Video:")){
					
					// Sample : Video: rawvideo (BGRA / 0x41524742), bgra, 320x480, 29.97 fps, 29.97 tbr, 1k tbn, 1k tbc
					result = result.substring(result.indexOf("Video:"));
					// Tracing "Video: rawvideo (BGRA / 0x41524742), bgra, 320x480, ..." gives RGB
					// "bgra", since the +3 skips ")", "," and the space, then XRES 320 and YRES
					// 480. Bits become 32, so SIZE_FRAME is 320*480*32/8 = 614400.
					result = result.substring(result.indexOf("),") + 3);
					Globals.RGB = result.substring(0, result.indexOf(","));
					result = result.substring(result.indexOf(",") + 1);
					Globals.XRES = Integer.valueOf(result.substring(0, result.indexOf("x")).trim());
					result = result.substring(result.indexOf("x") + 1);
					Globals.YRES = Integer.valueOf(result.substring(0, result.indexOf(",")).trim());
					if(Globals.RGB.toLowerCase().contains("rgb565")){
						Globals.BYTES_PIXELS=16;
					}else{
						Globals.BYTES_PIXELS=32;
					}
					Globals.SIZE_FRAME=Globals.XRES*Globals.YRES*Globals.BYTES_PIXELS/8;
					trobat=true;
				}else{
					
					Globals.ERROR_INTRO_ACTIVITY=Globals.ERROR_INTRO_ACTIVITY + "\nInfoFfmpeg: "+ result;
					writeLog("---->RGB: ", new Exception("<Debug>NOT DETECTED FFMPEG INFORMATION OF FRAMEBUFFER DEVICE: "+ result));
					
				}

				// i counts rounds: failures in rounds 1 and 2 retry, and a failure in round 3
				// returns null.
				if(i>2 && !trobat){
					
					return null;
				}
				
				// The one-second pause also runs after a successful round, just before the loop
				// ends.
				Thread.sleep(1000);

			}
			
			writeLog("------------------>", new Exception("<Debug>End RGB code search result: "+Globals.RGB));
			 
        } catch (Exception ex) {
             writeLog("getFrameBufferInfoFfmpeg()", ex);
        }
		return Globals.RGB;
    }

	/**
	 * Reads four integers from ffmpeg's output, each taken from the two characters before the line
	 * break that ends one of four exact marker lines, so a line ending in "24" yields 24. It sets
	 * Globals.RGB to the name tied to the first table row whose first four columns match. No match
	 * leaves RGB unchanged, and a missing marker throws and is logged.
	 */
	public void reportFbError(String result) {
		Integer[][] map=new Integer[7][5];
		
		
		map[0]=new Integer[]{32,0,8,16,24};
		map[1]=new Integer[]{32,16,8,0,24};
		map[2]=new Integer[]{32,8,16,24,0};
		map[3]=new Integer[]{32,3,2,8,0};
		map[4]=new Integer[]{24,0,8,16,0};
		map[5]=new Integer[]{24,16,8,0,0};
		map[6]=new Integer[]{16,11,5,0,16};
		
		
		try {
			
			int j=0;
			int i=0;
			
			j = result.indexOf("libavdevice    93.  3.100 /  2.  3.1");
			String postBits  = result.substring(j);
			postBits = postBits.substring(postBits.indexOf("\n")-2,postBits.indexOf("\n"));

			int bpp =Integer.valueOf(postBits);
			
			j = result.indexOf("libswscale     93.  3.100 /  2.  3.1");
			String postBits2 = result.substring(j);
			postBits2 = postBits2.substring(postBits2.indexOf("\n")-2,postBits2.indexOf("\n"));
			int i1=Integer.valueOf(postBits2);

			j = result.indexOf("libswresample  93. 17.102 /  0. 17.1");
			postBits = result.substring(j);
			postBits = postBits.substring(postBits.indexOf("\n")-2,postBits.indexOf("\n"));
			int i2=Integer.valueOf(postBits);
			
			j = result.indexOf("libpostproc    93.  3.100 / 52.  3.1");
			postBits = result.substring(j);
			postBits = postBits.substring(postBits.indexOf("\n")-2,postBits.indexOf("\n"));
			int i3=Integer.valueOf(postBits);
			
			writeLog("---->reportFbError", new Exception("<Debug>Bits: "+bpp));
			writeLog("---->reportFbError", new Exception("<Debug>1:    "+i1));
			writeLog("---->reportFbError", new Exception("<Debug>2:    "+i2));
			writeLog("---->reportFbError", new Exception("<Debug>3:    "+i3));
			
			for(i=0;i<map.length;i++){
				// Only the first four columns are compared; the fifth column plays no part in the
				// match.
				if(bpp==map[i][0] && i1==map[i][1] && i2==map[i][2] && i3==map[i][3]){
					switch (i) {
					
					case 0:
						Globals.RGB="rgba";
						break;
					case 1:
						Globals.RGB="bgra";
						break;
					case 2:
						Globals.RGB="argb";
						break;
					case 3:
						Globals.RGB="abgr";
						break;
					case 4:
						Globals.RGB="rgb24";
						break;
					case 5:
						Globals.RGB="bgr24";
						break;
					case 6:
						Globals.RGB="rgb565";
						break;
					default:
						break;
					}
				}
			}

		}catch (Exception ex) {
			writeLog("---->reportFbError", ex);
		}
		
	}


	/**
	 * Clears both flags, then sets both for any format name containing rgba, bgra, argb or abgr.
	 * Formats such as rgb565le or rgb24 leave both false.
	 */
	public void selectProfile() {
		
		Globals.LOW_RES=false;
		Globals.BITS_16=false;
		
		if( Globals.FRAME_BUFFER_CODEC.contains("rgba")){
			Globals.BITS_16=true;
			Globals.LOW_RES=true;
		}
		if( Globals.FRAME_BUFFER_CODEC.contains("bgra")){
			Globals.BITS_16=true;
			Globals.LOW_RES=true;
		}
		if(Globals.FRAME_BUFFER_CODEC.contains("argb")){
			Globals.BITS_16=true;
			Globals.LOW_RES=true;
		}
		if(Globals.FRAME_BUFFER_CODEC.contains("abgr")){
			Globals.BITS_16=true;
			Globals.LOW_RES=true;
		}
	}

	/**
	 * Reads the framebuffer geometry through the daemon, trying twice, then finds the pixel format
	 * with ffmpeg and falls back to one derived from the bits. A failed geometry read (-1) turns
	 * into -3 when the format is also missing, but is replaced by 0 when the format is found. A
	 * missing format with good geometry gives -2. A successful ffmpeg probe also overwrites the
	 * sizes read before.
	 */
	public int getInfoScreen(){

		boolean framebufferOk=false;
		int resul = 0;
		try {
			Globals.STDOUT_FB_DIRECT="";
			writeLog("---->getInfoScreen", new Exception("<Debug>Start getInfoScreen."));
			// XRES, YRES & BYTES_PIXELS.
			if (!framebufferOk) {
				// framebufferOk is still false here, so the first attempt always runs.
				framebufferOk = getFrameBufferInfo();
			} else {
				resul = 0;
			}
			
			if(!framebufferOk){
				writeLog("---->getInfoScreen", new Exception("<Debug>Checking 2 times the values of getFrameBufferInfo"));
				framebufferOk = getFrameBufferInfo();
				if (!framebufferOk) {
					resul = -1;
				} else {
					resul = 0;
				}
			}

			Globals.FRAME_BUFFER_CODEC=getFrameBufferInfoFfmpeg();
			if(Globals.FRAME_BUFFER_CODEC==null || Globals.FRAME_BUFFER_CODEC.trim().equals("") ){
				
				// Fallback by bits: 24 gives rgb24, 32 gives rgba, and anything else, including 16
				// or 0, keeps rgb565le.
				Globals.FRAME_BUFFER_CODEC="rgb565le";

				//Sin código RGB detectado, se deduce de los bits
				if(Globals.BYTES_PIXELS==24){Globals.FRAME_BUFFER_CODEC="rgb24";}
				if(Globals.BYTES_PIXELS==32){Globals.FRAME_BUFFER_CODEC="rgba";}
			
				if (resul == -1) {
					resul = -3;
				} else {
					resul = -2;
				}
				writeLog("---->GetInfoScreen", new Exception("------><Debug>RGB HAS NOT BEEN DISCOVERED, CALCULATING FROM BITS, SOMETHING IS WRONG GRRRR code error: "
						+ resul));
			} else {
				resul = 0;
			}

			if(Globals.DEBUG){
				writeLog("---->getInfoScreen", new Exception("<Debug>debug:\n"
						+ "xres:"+Globals.XRES+":\n"
						+ "yres:"+Globals.YRES+":\n"
						+ "bits:"+Globals.BYTES_PIXELS+"\n"
						+ "Size Frame: "+Globals.SIZE_FRAME+"\n"
						+ "Rgb: "+Globals.FRAME_BUFFER_CODEC));
			}
			//Doing report
			

			ReportLog.doReport("getInfoScreen", new Exception("<-Debug RGB Code->"));
				
		} catch (Exception ex) {
			writeLog("---->getInfoScreen", ex);
			return resul;
		}

		
		
		//0 ---> OK
		//-2 --> RGB not detected
		//-3 --> neither framebuffer info nor RGB detected
		return resul;
	}

	//Counts the running captureDaemon processes
	public  static int captureDaemonExist(){
        
        // Counts the lines of a plain ps, run without su, that contain captureDaemon, and sets
        // DAEMON_WORKS when any match. Any failure returns the count reached so far, usually 0.
        // startDaemon treats 0 as "not running".
        int found=0;

				try{
				
					
				    ProcessBuilder processBuilder = new ProcessBuilder("ps");
					// stderr is merged into stdout, so reading one stream drains all the output
					// and an error message cannot block the child.
					processBuilder.redirectErrorStream(true);

					Process suProcess = processBuilder.start();

					DataOutputStream os = new DataOutputStream(suProcess.getOutputStream());
					
				    BufferedReader reader = null;         
				    InputStreamReader is = new InputStreamReader(suProcess.getInputStream());         
				    reader = new BufferedReader(is);         
				    String line = null;         
				    while ( (line = reader.readLine()) != null){  
				    	if(line.contains("captureDaemon")){
				    		Globals.DAEMON_WORKS = true;
							found++;
				    	}
						
				    }
				    suProcess.destroy();
				    
				}catch(Exception ex){

				}
                
                return found;
	     }

	/**
	 * Under su, creates an ascrecorder folder at each candidate path in order and picks the first
	 * one whose listing is not empty. It stores and returns the parent, so
	 * "/storage/emulated/0/ascrecorder" becomes "/storage/emulated/0". With no match it returns
	 * "/sdcard/"; an exception, such as a null mPrefs, returns "/sdcard".
	 */
	public String getRealStorageRootMode(){
		
		String folder="/sdcard";
		
		try{

		    SharedPreferences.Editor editor = mPrefs.edit();
		    
		    String[] fileSystems={
		    		"/storage/sdcard1/ascrecorder",
		    		"/storage/emulated/0/ascrecorder",
		    		"/sdcard/ascrecorder", 
		    		"/storage/emulated/legacy/ascrecorder", 
		    		"/storage/sdcard0/ascrecorder", 
		    		"/mnt/sdcard/ascrecorder", 
		    		"/mnt/ext_card/ascrecorder",
		    		"/mnt/extSdCard/ascrecorder"		    		
		    	};
		    
			int i=0;
			for(i=0;i<fileSystems.length;i++){
				Shell.sudo(Globals.EXEC_BUSYBOX_WITH_PATH +" mkdir "+fileSystems[i]);
				if(check_sdcard_folder_root(fileSystems[i])){
					folder=fileSystems[i];
					folder=folder.substring(0,folder.lastIndexOf("/"));
		            editor.putString("PREF_SDCARD_FOLDER",folder);        	
					editor.commit();
					break;
				}

			}
	
			writeLog("---->getRealStorage", new Exception("<Debug>Sdcard folder by bruteMierda method: "+fileSystems));				
			
			// i equals the array length only when the loop ran out without a break, meaning no
			// candidate matched.
			if(i==fileSystems.length){
		    	folder="/sdcard/";
		    }

		}catch(Exception e){
			
		}
    	
    	return folder;
	}

       //Calcula la memoria externa real, probando rutas conocidas
       public String getRealStorage(){  
	    	// A folder cached under PREF_SDCARD_FOLDER wins. Otherwise the mount table is tried,
	    	// then the first fixed path where a test file can be created, then "/sdcard/". The
	    	// fallback is stored under a different key, so the next call probes again.
	    	String folder="/sdcard";
	    	try{

			    SharedPreferences.Editor editor = mPrefs.edit();
			    
			    folder=mPrefs.getString("PREF_SDCARD_FOLDER", "");
			    
			    if(!folder.equals("")){
			    	return folder;
			    }
			    
			    
			    folder=getSdcardBymount();
			  
			
			   if(!folder.equals("")){
				   
				   
				   editor.putString("PREF_SDCARD_FOLDER",folder);        	
				   editor.commit();
				   
			 	   return folder;
			   }
			    
			    String[] fileSystems={
			    		"/storage/sdcard0",
			    		"/storage/sdcard1", 
			    		"/sdcard", 
			    		"/storage/emulated/legacy", 
			    		"/mnt/sdcard", 
			    		"/mnt/ext_card", 
			    		"/mnt/extSdCard"
			    	};
			    
				int i=0;
				for(i=0;i<fileSystems.length;i++){
					// check_sdcard_folder leaves a test.check file behind in each folder it
					// accepts.
					if(check_sdcard_folder(fileSystems[i])){
						folder=fileSystems[i];
						editor.putString("PREF_SDCARD_FOLDER",folder);        	
						editor.commit();
						break;
					}

				}
		
				writeLog("---->getRealStorage", new Exception("<Debug>Sdcard folder by bruteMierda method: "+fileSystems));				
				
				if(i==fileSystems.length){
					editor.putString("/ext_card","/sdcard");        	
					editor.commit();
					folder="/sdcard/";
			    }

			}catch(Exception e){
				
			}
	    	
	    	return folder;
    	}
       
       /**
        * Keeps vfat mounts that are not asec and accepts both line layouts: "dev /mnt/sdcard vfat
        * ..." and "dev on /storage/sdcard1 type vfat ..." take the mount point from the second or
        * third token. With no writable match, get(0) throws, the catch logs it and "" is returned.
        */
       public String getSdcardBymount(){
    	   String resultat="";
    	   List llistaSdcards=new ArrayList();
    	   try{
    		   Process mountProcess = null;  
    		   InputStream is;  

    		    mountProcess = Runtime.getRuntime().exec("mount");  
    		    is = mountProcess.getInputStream();  
    		            
    		    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
    		    String line = null;
    		    while ( (line = reader.readLine()) != null){ 
    		          
    		            if (line.contains("vfat") && !line.contains("asec")) {  
    		                StringTokenizer tokens = new StringTokenizer(line);  
    		                tokens.nextToken();  
    		                String blsocSlash = tokens.nextToken();
    		                
    		                if(blsocSlash.equals("on")){
    		                	blsocSlash= tokens.nextToken();
    		                }
    		                
    		         
    		                if(check_sdcard_folder(blsocSlash)){
    		                llistaSdcards.add(blsocSlash);
    		                }                                                                                 
    		            }                        
    		   }
    		   
    		   //The first one by default; with exactly 2, prefer the one containing "0"
    		   resultat= ((String) llistaSdcards.get(0));
    		   if(llistaSdcards.size()==2){
    			   int i=0;
    			   for(i=0;i<2;i++){
	    		   			// No break here, so when both names contain "0" the second one wins.
	    		   			if( ((String)llistaSdcards.get(i)).contains("0")){
	    		   				resultat=((String) llistaSdcards.get(i));
	    		   			}
    		   	   }
    		   }
    		   
    		   
    		   
    	   	} catch (Exception e) {   
    	   		Log.e("getSdcardBymount", "Exception:"+e.getMessage());
    	   	} 
    	return resultat;
    }
       
    
	/**
	 * Counts a folder as usable when test.check exists after createNewFile, which also holds if
	 * the file was already there. An unwritable folder throws, is logged and gives false.
	 */
	public boolean check_sdcard_folder(String folder){
		boolean exists=false;
		try{

			String filename=folder+"/test.check";
			File filetest=new File(filename);
			filetest.createNewFile();
			exists=filetest.exists();

		}catch(Exception e){
			writeLog("---->check_sdcard_folder", e);
			writeLog("---->check_sdcard_folder", new Exception("Error in check_sdcard_folder: "));
		}
		return exists;
	}
	
	/**
	 * Lists the folder under su and treats empty output as missing. The same listing runs again
	 * through runSudoScript, and its output is discarded; any exception gives false.
	 */
	public boolean check_sdcard_folder_root(String folder){
		boolean exists=true;
		try{

			String command=Globals.EXEC_BUSYBOX_WITH_PATH+" ls "+folder;
			String result=Shell.sudo(command);
			runSudoScript(command);
			
	          if(result.equals(""))exists=false;
			
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return exists;
	}

	
	/**
	 * Reads up to 80K chars from each log with one read call, writes both into alllogs.log under
	 * the storage folder, replacing any old copy, then deletes both source logs. Unfilled buffer
	 * slots stay NUL, so each section is always 80K chars long and a missing log becomes pure
	 * padding. It always returns 0.
	 */
	public int packageAllLogs(){

		try {
			
			String logAscrecorder=Globals.APP_FOLDER+"/ascrecorder.log";
			String logDaemon=Globals.DAEMON_FOLDER+"/scDaemon.log";
			
			char[] logAsc=new char[80*1024];
			char[] logScDaemon=new char[80*1024];

			try{
				FileReader fr = new FileReader (new File(logAscrecorder));
				fr.read(logAsc); // reads the content to the array
			}catch(Exception e){
				
			}
			
				//Logs Daemon
			try{
				FileReader fr2 = new FileReader (new File(logDaemon));
				fr2.read(logScDaemon); // reads the content to the array
			}catch(Exception e){
				
			}
				
			String conList1,conList2;
			conList1 = new String(logAsc);
			conList2 = new String(logScDaemon);
			
			String bigLog="";
			
			bigLog="\n##################### JAVA LOGS ###########################\n"+conList1+"\n##################### END  LOGS ###########################\n";
			bigLog+="\n##################### DEMON LOGS ###########################\n"+conList2+"\n##################### END  LOGS ###########################\n";
			
			File alllogs=new File(getRealStorage()+"/ascrecorder/alllogs.log");
			if(!alllogs.exists())alllogs.createNewFile();
			FileWriter flos = new FileWriter(alllogs); 
			flos.write(bigLog);
			flos.close();
			
			new File(logAscrecorder).delete();
			new File(logDaemon).delete();
			
		}catch(Exception e){
			writeLog("---->packageAllLogs", e);
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Classifies the card from the seconds dd needs to write 512*256000 = 131,072,000 bytes. More
	 * than 55 s gives 1. Otherwise the best of three runs decides: more than 37 gives 2, 17 to 37
	 * gives 4, below 7 gives 0, and 7 to 16 gives 10. For runs of 20, 15 and 30 the best is 15,
	 * which gives 10.
	 */
	public int getSdcardClass(){
		Integer SdClass=0;
		try{

			int resul=0;
			int i=0;
			// 0 from getTimeWriteSdcard means failure, so the first run repeats. The fourth
			// attempt, made with i at 3, returns -1 whatever it measured.
			while(resul==0){
				resul=getTimeWriteSdcard();
				if(i==3) return -1;  
				i=i+1;
			}
			if(resul>55){
				SdClass=1;
				return SdClass;
			}
			if(resul<56){
				int [] resultats=new int[3];
				resultats[0]=resul;
				resultats[1]=getTimeWriteSdcard();
				resultats[2]=getTimeWriteSdcard();
				
				//Non-positive measurements are discarded
				if(resultats[0]<=0)resultats[0]=99999;
				// Failed runs are replaced by 99999; if all three fail, the best is 99999 and the
				// class is 2.
				if(resultats[1]<=0)resultats[1]=99999;
				if(resultats[2]<=0)resultats[2]=99999;
				
				
				int lower=0;
				if(resultats[0]<=resultats[1] && resultats[0]<=resultats[2] )lower=resultats[0];
				if(resultats[1]<=resultats[0] && resultats[1]<=resultats[2] )lower=resultats[1];
				if(resultats[2]<=resultats[1] && resultats[2]<=resultats[0] )lower=resultats[2];
				
				if(lower>37){SdClass=2;return SdClass;}
				if(lower>=17){SdClass=4;return SdClass;}
				if(lower<7){return SdClass;}
				if(lower<=16){SdClass=10;return SdClass;}
			}
		}catch(Exception e){
			
		}
		return SdClass;
	}
	
	/**
	 * Reads at most 4096 bytes of /proc/cpuinfo in one read and adds one Float per "BogoMIPS"
	 * line. Float accepts the leading space, so " 1196.85" parses. The list order follows the
	 * file, and later code reads index 0 as the first CPU.
	 */
	public List getCpuInfo(){
		List CPUS=new ArrayList();
		
	    try {

	    	String command=Globals.EXEC_BUSYBOX_WITH_PATH +" cat /proc/cpuinfo ";	
       		Process process = Runtime.getRuntime().exec(command);
       		   
 		    DataInputStream dos = new DataInputStream(process.getInputStream());

		    byte [] buffer=new byte[4096]; 
		    String received;
		    dos.read(buffer);
			received = new String(buffer);

			//Runs until no line is left (substring throws)
			while(true){
				
				// The loop ends when no '\n' is left and substring throws. That exception reaches
				// writeLog without a "<Debug>" marker, so each call also logs a stack trace and
				// sends a report.
				int i=received.indexOf("\n");
				String linia=received.substring(0,i);
				if(linia.contains("BogoMIPS")){
					String data= linia.substring(linia.indexOf(":")+1);
					CPUS.add(new Float(data));
				}
				
				i++;
				received=received.substring(i);
			}
	    }catch(Exception e){
	    	writeLog("getCpuInfo", e);
	    }

		return CPUS;
	}
	
	/**
	 * Switches cpu0's frequency governor to performance under su; other cores are not touched.
	 */
	public void setCupPerformance(){
		
		try{
			Shell.sudo("echo performance > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor");
		}catch(Exception e){
			writeLog("setCupPerformance", e);
		}
		
	}
	
	/**
	 * Times a dd write into TMP_FOLDER/speed.tst and returns whole seconds parsed from dd's
	 * summary on stderr. It returns 0 on failure and leaves the test file behind.
	 */
	public int getTimeWriteSdcard(){
		Integer resul=0;
		String received="yes";
		try{

			
	       	String command=Globals.EXEC_BUSYBOX_WITH_PATH +" dd if=/dev/zero of="+Globals.TMP_FOLDER+"/speed.tst bs=512 count=256000";	
       		Process process = Runtime.getRuntime().exec(command);
       		DataInputStream dos = new DataInputStream(process.getErrorStream());

		    byte [] buffer=new byte[4096]; 
		    int rbytes=0;
		    
		    
			while((rbytes = dos.read(buffer)) != -1){
				received = new String(buffer);
				if(received.contains("copied,") && received.contains("seconds,")){
				
					// The +8 skips "copied," plus one space, and the -1 drops the space before
					// "seconds,". "copied, 12.345 seconds," gives "12.345", which is cut at the
					// dot to 12. A write faster than one second yields 0, which callers read as
					// failure.
					received = received.substring(received.indexOf("copied,") + 8, received.indexOf("seconds,") - 1);
					received=received.substring(0,received.indexOf("."));
					
					resul= new Integer(received.trim());
 				   	break;
				}
				
				// In the layout without "copied,", the text before " seconds," is cut at its first
				// dot, and a 0 there becomes -1.
				if(received.contains("seconds,")){
					received=received.substring(0,received.indexOf("seconds,")-1);

					received=received.substring(0,received.indexOf("."));
					
					resul=new Integer(received.trim());
	
					
					if(resul==0) resul = -1;
				}
				
		    }
			
		}catch(Exception e){
			
			 writeLog("getTimeWriteSdcard", new Exception("<Debug> Line: "+received));
			 writeLog("getTimeWriteSdcard", e);
		}
		
		if(resul==0) return 0;
		return resul;
	}
	
	/**
	 * Returns the first name that does not exist yet, counting from 1. With ".mp4" as the
	 * extension and _1 and _2 taken, it returns TMP_FOLDER/videoscr.mp4_3.mp4; type 1 uses the
	 * videoscrAudio prefix instead. The name assigned before the loop is always replaced.
	 */
	public static String getMovieName(int type) {

		String local="_1";
	
		String fileName=Globals.TMP_FOLDER+"/videoscr.mp4"+local+Globals.EXTENSION_MOVIE;
		
		if(type==1) fileName=Globals.TMP_FOLDER+"/videoscrAudio.mp4"+local+Globals.EXTENSION_MOVIE;
		
		int i=1;
		while(true){
		
			fileName=Globals.TMP_FOLDER+"/videoscr.mp4_"+i+Globals.EXTENSION_MOVIE;
			
			if(type==1) fileName=Globals.TMP_FOLDER+"/videoscrAudio.mp4_"+i+Globals.EXTENSION_MOVIE;

			File movie=new File(fileName);
			
			if(!movie.exists()){
				return fileName;
			}
			
			i++;
			
		}
		
	}


	/**
	 * Small-screen profile: 15 fps, direct framebuffer mode, full resolution and full colour,
	 * saved at once.
	 */
	public static void setProfile320x480(){
		Globals.FRAMERATE=15;
		Globals.FBDIRECT_MODE=true;
		Globals.FFMPEG_MODE=false;
		Globals.ON_FLY=false;
		Globals.ROTATE=false;
		Globals.SCALE=false;
		Globals.BITS_16=false;
		Globals.LOW_RES=false;
		savePreferences();
		
	}

	/**
	 * Weakest profile: 5 fps through ffmpeg, half resolution, 16-bit and no on-the-fly encoding.
	 */
	public static void setProfileBadSdBadCpu(){

		Globals.FRAMERATE=5;
		Globals.FBDIRECT_MODE=false;
		Globals.FFMPEG_MODE=true;
		Globals.ON_FLY=false;
		Globals.LOW_RES=true;
		Globals.SCALE=false;
		Globals.BITS_16=true;
		Globals.ROTATE=false;
		savePreferences();

	}
	
	/**
	 * Same as the weakest profile but at 8 fps and with on-the-fly encoding.
	 */
	public static void setProfileBadSdGoodCpu(){
		
		Globals.FRAMERATE=8;
		Globals.FBDIRECT_MODE=false;
		Globals.FFMPEG_MODE=true;
		Globals.ON_FLY=true;
		Globals.LOW_RES=true;
		Globals.SCALE=false;
		Globals.BITS_16=true;
		Globals.ROTATE=false;
		savePreferences();
		
	}
	
	/**
	 * 8 fps, half resolution, 16-bit, without on-the-fly encoding.
	 */
	public static void setProfileGoodSdBadCpu(){

		Globals.FRAMERATE=8;
		Globals.FBDIRECT_MODE=false;
		Globals.FFMPEG_MODE=true;
		Globals.ON_FLY=false;
		Globals.LOW_RES=true;
		Globals.SCALE=false;
		Globals.BITS_16=true;
		Globals.ROTATE=false;
		savePreferences();
	}
	
	/**
	 * Strongest profile: 12 fps, or 16 when the first CPU reports at least 3000 BogoMIPS, with
	 * on-the-fly encoding and full colour at half resolution.
	 */
	public static void setProfileGoodSdGoodCpu(){

		Globals.FRAMERATE=12;
		
		if(!Globals.CPUS.isEmpty() && (Float) Globals.CPUS.get(0)>=3000){
			Globals.FRAMERATE=16;
		}
		Globals.FBDIRECT_MODE=false;
		Globals.FFMPEG_MODE=true;
		Globals.ON_FLY=true;
		Globals.LOW_RES=true;
		Globals.SCALE=false;
		Globals.BITS_16=false;
		Globals.ROTATE=false;
		savePreferences();
	}
	
	/**
	 * Expects XRES, YRES, SD_CLASS and CPUS to be filled first. screenrecord mode wins on API 19
	 * and later when screenrecord answers; the Lollipop check is not separate, since isKitKat is
	 * true there too. Otherwise 320x480 or smaller gets its own profile, and larger screens choose
	 * by SD class 10 or not and by CPU. For example, class 4 with two CPUs gives
	 * setProfileBadSdGoodCpu at 8 fps.
	 */
	public static void setOptimalConfiguration() {

		
		Globals.KITKAT_MODE=false;

		if(isKitKat() && hasScreenrecordKitKat()){
		        Globals.KITKAT_MODE=true;
		        
		 }
		
		if(Globals.KITKAT_MODE){
		
			Globals.FFMPEG_MODE=false;
		    Globals.FBDIRECT_MODE=false;
		    savePreferences();
		}else{

			if(Globals.XRES<=320 && Globals.YRES <=480){
				Utils.setProfile320x480();
			}else{
		
				if(Globals.SD_CLASS!=10){
					
					//Asignar los fps por la calidad de sd
					if(Globals.CPUS.size()==1){
						// A "bad" CPU means exactly one entry below 1000 BogoMIPS. Several
						// entries, or an empty list, take the good-CPU branch.
						if((Float) Globals.CPUS.get(0) <1000 ){
							Utils.setProfileBadSdBadCpu();
						}else{
							Utils.setProfileBadSdGoodCpu();
						}
					}else{
						Utils.setProfileBadSdGoodCpu();
					}
				}else{
		
					
					if(Globals.CPUS.size()==1){
						if((Float) Globals.CPUS.get(0) <1000 ){
							Utils.setProfileGoodSdBadCpu();
						}else{
							Utils.setProfileGoodSdGoodCpu();
						}
					}else{
						Utils.setProfileGoodSdGoodCpu();
					}
					
		
				}
			
			}
		}
		

	}

	/**
	 * Derives the achieved frame rate as the number of frames in rawvideo divided by lengthTime,
	 * using integer division. At low resolution the frame size is recomputed at 4 bytes per pixel:
	 * 360x640 gives 921,600 bytes, so a 55,296,000-byte file over 10 gives 60 frames and 6. A
	 * lower nonzero result replaces Globals.FRAMERATE.
	 */
	public int calculeFrameRate(long lengthTime) {
		Long framerate=Long.valueOf(0);
		
		// A zero duration is treated as 1 so the division cannot fail; a zero SIZE_FRAME still
		// throws, is logged and gives 0.
		if(lengthTime==0)lengthTime=1;
		
		File rawfile=new File(Globals.TMP_FOLDER+"/rawvideo");
		
		try{
			if(Globals.LOW_RES){
				writeLog("calculateFrameRate: ", new Exception("<Debug>Detected lowRes"));
				Globals.SIZE_FRAME=Globals.X_LOW_RES*Globals.Y_LOW_RES*32/8;
				writeLog("calculateFrameRate: ", new Exception("<Debug>XRES: "+Globals.X_LOW_RES));
				writeLog("calculateFrameRate: ", new Exception("<Debug>YRES: "+Globals.Y_LOW_RES));
				writeLog("calculateFrameRate: ", new Exception("<Debug>SizeFrame: "+Globals.SIZE_FRAME));
			}else{
				writeLog("calculateFrameRate: ", new Exception("<Debug>Not Detected lowRes"));
			}
			
			Long lengthFile=rawfile.length();
			Long numFrames=lengthFile/Globals.SIZE_FRAME;
			
			framerate=numFrames/lengthTime;
			Log.d("Ascrecorder debug", "framerate real: "+ Globals.FRAMERATE);
			Log.d("Ascrecorder debug", "framerate calculated: "+ framerate);
			Log.d("Ascrecorder debug", "numFrames : "+ numFrames);
			Log.d("Ascrecorder debug", "lengthFile raw: "+ lengthFile);
			
			if(Globals.FRAMERATE > framerate.intValue() && framerate!=0){
				Globals.FRAMERATE=framerate.intValue();
			}
			
		}catch(Exception e){
			writeLog( "calculeFrameRate",e);		
		}
		return framerate.intValue();
	}


    /**
     * Copies with one FileChannel.transferFrom starting at position 0. Failures are only logged,
     * and an existing destination is overwritten.
     */
    public static void copyFile(File sourceFile, File destFile) {    
         
        try {
        	         
			FileChannel source = new FileInputStream(sourceFile).getChannel();
			FileChannel destination = new FileOutputStream(destFile).getChannel();
			destination.transferFrom(source, 0, source.size());
			source.close();
			destination.close();
			
		} catch (Exception e) {

			Log.d("Ascrecorder", "Exception copying file not kitkat: "+""+e.getLocalizedMessage());
			
		}
    }

    /**
     * Copies under su with busybox cp. shellQuote keeps each path a single shell word, even with
     * spaces or quotes in it.
     */
    public static void copyFileKitKat(File inFile, File outFile) throws IOException {

		try {

			String command=Globals.EXEC_BUSYBOX_WITH_PATH+" cp "+shellQuote(inFile.toString())+" "+shellQuote(outFile.toString());
			
			Shell.sudo(command);
			
		} catch (Exception e) {
			Log.e("->copyFileKitKat", "error: "+e.getCause() );
		}
		
	}
    
    /**
     * Moves under su through runSudoScript, which waits for the shell to exit, unlike
     * copyFileKitKat, which goes through Shell.sudo.
     */
    public static void renameFileKitKat(File inFile, File outFile) throws IOException {

  		try {

  			String command=Globals.EXEC_BUSYBOX_WITH_PATH+" mv "+shellQuote(inFile.toString())+" "+shellQuote(outFile.toString());
  			
  			Utils.runSudoScript(command);
  			
  		} catch (Exception e) {
  			Log.e("->copyFileKitKat", "error: "+e.getCause() );
  		}
  		
  	}
    
    /**
     * Wraps the value in single quotes and turns each embedded quote into '\'' (close, escaped
     * quote, reopen). For example it's becomes 'it'\''s'.
     */
    static String shellQuote(String value) {
    	return "'" + value.replace("'", "'\\''") + "'";
    }
    
    /**
     * Despite the name, this only copies; the source file stays in place.
     */
    public static void renameFileLollipod(File inFile, File outFile) throws IOException {

  		try {
  			
  			copyFile(inFile, outFile);
  			
  		} catch (Exception e) {
  			Log.e("->copyFileKitKat", "error: "+e.getCause() );
  		}
  		
  	}

/**
 * From API 15, tries the other package's icon at xhigh, then high, then tv density, and returns
 * the first one that loads. CONTEXT_IGNORE_SECURITY is needed to read another package's resources.
 * Otherwise it falls back to loadIcon; an unknown package returns null.
 */
public static Drawable getIconFromPackageName(String packagename,Context context){
	
	PackageManager pm=context.getPackageManager();
	Drawable appIcon=null;
	ApplicationInfo info = null;
	
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {

		try {
			
			PackageInfo pkgInfo = pm.getPackageInfo(packagename, 0);
		    Context otherContext = context.createPackageContext(packagename, Context.CONTEXT_IGNORE_SECURITY);
		    int[] densities = new int[] {DisplayMetrics.DENSITY_XHIGH, DisplayMetrics.DENSITY_HIGH, DisplayMetrics.DENSITY_TV};
		   
		    for (int density : densities) {
		        try {
		            appIcon = otherContext.getResources().getDrawableForDensity(pkgInfo.applicationInfo.icon, density);
		        } catch (Resources.NotFoundException e) {
		            continue;
		        }
		 
		        if (appIcon != null) {
		            return appIcon;
		        }   
		    }

		}catch(Exception e){
			
		}
	    	  
	}
	
	
	try{

	  info = pm.getApplicationInfo(packagename, PackageManager.GET_META_DATA);
	
	}catch(PackageManager.NameNotFoundException e){
		return appIcon;
	}
	try{
	    
		appIcon = info.loadIcon(pm);
	}catch(Exception e){}
	
	return appIcon;
}

public ArrayList<InfoObject> getInstalledApps(boolean getSysPackages,Context context) {
    ArrayList<InfoObject> res = new ArrayList<InfoObject>();
    List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(0);
    for(int i=0;i<packs.size();i++) {
        PackageInfo p = packs.get(i);
        // Packages without a versionName are skipped unless getSysPackages is true.
        if ((!getSysPackages) && (p.versionName == null)) {
            continue ;
        }
        // Leaves out every package whose name contains any of the three listed prefixes. The label
        // and icon are loaded for each package kept, so a long list makes this slow.
        if(!(p.packageName.contains("com.android") ||  p.packageName.contains("com.sec.") || p.packageName.contains("com.samsung"))){	
        	
        	
        	InfoObject newInfo = new InfoObject();
        	newInfo.appname = p.applicationInfo.loadLabel(context.getPackageManager()).toString();
        	newInfo.pname = p.packageName;
        	newInfo.versionName = p.versionName;
        	newInfo.versionCode = p.versionCode;
        	newInfo.icon=getIconFromPackageName(newInfo.pname,context);
        			
        	res.add(newInfo);
        }
    }
    return res; 
}


/**
 * Packages without a launch intent are ignored without any error.
 */
public static void launchApp(Context context,String mPackage) {
	    Intent LaunchIntent = context.getPackageManager().getLaunchIntentForPackage(mPackage);
	    if(LaunchIntent!=null)	context.startActivity(LaunchIntent);
}

/**
 * True for API 19 and every later level, so Lollipop devices pass as well.
 */
public static Boolean isKitKat(){
	
	    Boolean isKitKat = false;
	    int sdkVersion = android.os.Build.VERSION.SDK_INT;
	    Log.d("ASCRECORDER: ", "SDK_VERSION: "+sdkVersion);
	    if (sdkVersion>=Build.VERSION_CODES.KITKAT){
	        isKitKat=true;
	    }
	
 
	    
	    return isKitKat;
	    
}

/**
 * True for API 21 and later; several kill paths skip their su commands when this holds.
 */
public static Boolean isLollipod(){
	
    Boolean isLollipod = false;
    int sdkVersion = android.os.Build.VERSION.SDK_INT;
    if (sdkVersion>=Build.VERSION_CODES.LOLLIPOP){
    	isLollipod=true;
    }
    
    return isLollipod;
}

/**
 * Runs screenrecord with no arguments. Its complaint about a missing output file on stderr shows
 * that the binary exists and runs. If the binary cannot be started, exec throws and the result is
 * false.
 */
public static Boolean hasScreenrecordKitKat(){
	
	Boolean result=false;
	try{
		
		Process process = Runtime.getRuntime().exec("screenrecord");
		
		//If output says something about --help then it should be work
		InputStream is = process.getErrorStream();
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader br = new BufferedReader(isr);

        String line;
        while ((line = br.readLine()) != null) {
           if(line.contains("Must specify output file (see --help).")){
        	   result = true;    
        	   break;
           }
        }
        
		
	}catch (Exception e) {
		Log.e("hasScreenrecordKitKat", e.getMessage());
	}

	if(isScreenRecordWorking()){
		return result;
	}else{
		return false;
	}
	
}

/**
 * Always true, so hasScreenrecordKitKat returns its own probe result unchanged.
 */
public static Boolean isScreenRecordWorking(){
	
    return true;
}

/**
 * Always true; the local result plays no part.
 */
public static Boolean isScreenRecordPatchedWorking(){
	
	Boolean result=false;
    return true;
}

/**
 * Parses busybox df for the files directory, dropping three whitespace-separated fields and
 * reading the fourth, the Available column in 1K blocks. "/dev/block/x 1548144 900000 648144 58%
 * /data" gives 648144. The last /dev/ line wins, and 0 means failure.
 */
public static int getSpaceInternal() {
	
		int result=0;
		try{
		    
			String path=activity.getFilesDir().getAbsolutePath();
			
	        Process process = Runtime.getRuntime().exec(Globals.EXEC_BUSYBOX_WITH_PATH+" df "+path);
	        
	        InputStream is = process.getInputStream();
	        InputStreamReader isr = new InputStreamReader(is);
	        BufferedReader br = new BufferedReader(isr);

	        String line;

	        while ((line = br.readLine()) != null) {
	        
	            if(line.contains("/dev/")){
	            	line=line.substring(line.indexOf(' ')).trim();
	            	line=line.substring(line.indexOf(' ')).trim();
	            	line=line.substring(line.indexOf(' ')).trim();
	            	
	            	line=line.substring(0,line.indexOf(' ')).trim();
	            	
                    result=Integer.valueOf(line);
	            }

	        }
		}catch(Exception e){
			Log.e("", ""+e.getMessage());
		}
        return result;
	}

/**
 * Runs its check only until it has once succeeded, then returns true without probing again. It
 * writes the target path into createFileSdcard.dat for the daemon, then checks right away, without
 * waiting, whether perm.lock exists. Toast needs a thread with a Looper, normally the UI thread.
 */
public static Boolean hasUserShellSdcardPerm() {
	
	Boolean result=true;
	try{
		mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		
	    SharedPreferences.Editor editor = mPrefs.edit();
		
		if(!mPrefs.getBoolean("PREF_SDCARD_PERM_CHECKED", false)){
	        
			String filename=Globals.DAEMON_FOLDER+"/createFileSdcard.dat";
			String outfile=Globals.TMP_FOLDER+"/perm.lock";
			FileWriter fstream = new FileWriter(filename);
			fstream.write(outfile);
			fstream.flush();
			fstream.close();
			
	        Runtime.getRuntime().exec(Globals.EXEC_BUSYBOX_WITH_PATH+" chmod 777 "+filename);
	        
	        Boolean create = new File(outfile).exists();
	        
	        if(create){
	        	Toast.makeText(activity, "Sdcard permission allowed to adb shell.", Toast.LENGTH_LONG).show();
	        	editor.putBoolean("PREF_SDCARD_PERM_CHECKED",true);
	        	result=true;
	        }else{
	        	result=false;
	        	editor.putBoolean("PREF_SDCARD_PERM_CHECKED",false);
	        }
	        editor.commit();
        }

	}catch(Exception e){
			Log.e("", ""+e.getMessage());
	}
	
	return result;
}

/**
 * Writes an echo command into the same createFileSdcard.dat, waits 500 ms, and reports whether
 * shell.tst has appeared. shell.tst is not removed, so a leftover file from an earlier run also
 * gives true.
 */
public static Boolean hasUserShellInternalPerm() {
	
	Boolean result=false;
	try{
			String filename=Globals.DAEMON_FOLDER+"/createFileSdcard.dat";
			String file=Globals.DAEMON_FOLDER+"/shell.tst";
		
			String text="echo testPermissionsSdcard > "+file;
			FileWriter fstream = new FileWriter(filename);
			fstream.write(text);
			fstream.flush();
			fstream.close();
			
	        Runtime.getRuntime().exec(Globals.EXEC_BUSYBOX_WITH_PATH+" chmod 777 "+filename);
	        
	        Thread.sleep(500);
	        
	        Boolean create = new File(file).exists();
	        
	        if(create){
	        	result=true;
	        }

	}catch(Exception e){
			Log.e("", ""+e.getMessage());
	}
	
	return result;
}

/**
 * False only while an FBACCESS_ERROR file exists in the daemon folder.
 */
public static Boolean hasAdbShellFbPerm(){
	Boolean result=true;
	String errorFile=Globals.DAEMON_FOLDER+"/FBACCESS_ERROR";
	File errorFb=new File(errorFile);
	if(errorFb.exists()) result=false;
	return result;
}

/**
 * True only for release strings starting with "2.2" or "1.". "2.1" and "2.3.6" both give false.
 */
public static Boolean isAndroidLowerVersion2(){	
	Boolean result=false;
	String ver1=Build.VERSION.RELEASE;
	if(ver1.startsWith("2.2") || ver1.startsWith("1.")){
		result=true;
	}
	Log.d("ASCRECODER", "DEBUG VERSION SLOWER THAN 2.2: "+result);
	return result;
}

  /**
   * Drops the resetdisplay.dat flag for the daemon; nothing is run here directly.
   */
  public void resetResolution(){
  	
  	try{
  		createFile("", "resetdisplay.dat");
  	}catch(Exception e){
			Log.e("", ""+e.getMessage());
	}
  }

  /**
   * Puts "am display-size WxH" into changedisplay.dat for the daemon to run; 720x1280 gives "am
   * display-size 720x1080".
   */
  public void changeResolution(){
  

	Utils u=new Utils(activity);
	
  	
  	getChangeResolutionValues();
  	
  	try{
  		Globals.CHANGE_RESOLUTION=Globals.SCREEN_X_CHANGE+"x"+Globals.SCREEN_Y_CHANGE;
  		createFile("am display-size "+Globals.CHANGE_RESOLUTION, "changedisplay.dat");
  	}catch(Exception e){
			Log.e("", ""+e.getMessage());
	}

  }
  
  /**
   * Both branches assign the same values, so in either orientation the width is kept and the
   * height shrinks by 200. For example 1280x720 gives 1280x520.
   */
  public void getChangeResolutionValues(){
	  
	  if(Globals.XRES > Globals.YRES){
		  Globals.SCREEN_X_CHANGE=Globals.XRES+"";
		  Globals.SCREEN_Y_CHANGE=(Globals.YRES-200)+"";
	  }else{
		  Globals.SCREEN_Y_CHANGE=(Globals.YRES-200)+"";
		  Globals.SCREEN_X_CHANGE=Globals.XRES+"";
	  } 
  }
  
/**
 * Deletes the scripts and flag files left in the daemon folder; its logs stay for packageAllLogs.
 */
public void deleteAllTmp() {
	// listFiles returns null when the folder is missing or unreadable. Only regular files directly
	// inside the folder are removed.
	File[] files = new File(Globals.DAEMON_FOLDER).listFiles();
	if (files == null) return;
	for (File file : files) {
		if (file.isFile() && !file.getName().endsWith(".log")) file.delete();
	}
}

public void getMdsumDex() {
	
}

public void screenrecordRecordCaptureDaemon(){
	
}

public void screenrecordRecordRawCapture(){
	
}


public void screenrecordRecordTest() {
	      
}

/**
 * Writes a shell script into the files directory that reconfigures zram swap and several memory
 * values under /proc and /sys, then runs it under su. Every error is ignored.
 */
public void disableLowerKiller() {
	
	try {
		
		String asecFile=activity.getFilesDir()+"/disableLowerKiller.sh";
		File script = new File(asecFile);
		   
		script.createNewFile();
		
		FileWriter fstream = new FileWriter(asecFile);
		BufferedWriter out = new BufferedWriter(fstream);
		String instruction= "#!/system/bin/sh\n"
						  + "swapoff /dev/block/zram0\n"
						  + "echo 1 > /sys/block/zram0/reset\n"
						  + "echo 357772160 > /sys/block/zram0/disksize\n"
						  + "mkswap /dev/block/zram0\n"
						  + "swapon /dev/block/zram0\n"
						  + "echo 5000000 > /proc/sys/vm/dirty_background_bytes\n"
						  + "echo 5000000 > /proc/sys/vm/dirty_bytes\n"
						  + "echo 100 > /proc/sys/vm/overcommit_ratio\n"
						  + "echo 1024,2048,4096,4096,6192,8192 > /sys/module/lowmemorykiller/parameters/minfree\n"
						  + "echo 1024 > /proc/sys/vm/extra_free_kbytes\n";
		
		out.write(instruction);
		out.close();
		fstream.close();
		script.setExecutable(true);
		Shell.sudo(activity.getFilesDir()+"/disableLowerKiller.sh");
		
	}catch(Exception ex){
		
	}
	 
}

/**
 * Returns the first non-loopback address of the requested family, walking the interfaces in their
 * listed order. IPv4 is detected by the absence of ':', and the text is upper-cased, which only
 * affects IPv6 hex digits. It returns "" when nothing matches or on error.
 */
public static String getIPAddress(boolean useIPv4) {
try {
    List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
    for (NetworkInterface intf : interfaces) {
        List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
        for (InetAddress addr : addrs) {
            if (!addr.isLoopbackAddress()) {
                String sAddr = addr.getHostAddress().toUpperCase();

                if (useIPv4 == (sAddr.indexOf(':') < 0)) {
                    return sAddr;
                }
            }
        }
    }
} catch (Exception ignored) { } // for now eat exceptions
return "";
}

/**
 * Check if is one arm v6 processor or not (default)
 * (in dalvik can´t use sigill because dalvik force invalid instruition to something working on
 * any cpu...
 * Stores the result in Globals.ARCH_PROCESSOR.
 */
public void getArchProcessor(){

	// Any processor whose info lacks "armv6" is reported as ARMv7, whatever its real family.
	try{

		Globals.ARCH_PROCESSOR="ARMv7";
	
		if(isArmv6()){
			Globals.ARCH_PROCESSOR="ARMv6";
		}
		
	}catch(Exception ex){
		Log.d("Utils.getArchProcessor",ex.toString());
	}
}

/**
 * A case-insensitive search over the ABI line and the whole of /proc/cpuinfo.
 */
public  static Boolean isArmv6(){
	if(getInfo().toLowerCase().contains("armv6")){
		return true;
	}
	return false;
}

/**
 * Returns "abi: " followed by Build.CPU_ABI, then every line of /proc/cpuinfo when that file
 * exists.
 */
public static String getInfo() {
    StringBuffer sb = new StringBuffer();
    sb.append("abi: ").append(Build.CPU_ABI).append("\n");
    if (new File("/proc/cpuinfo").exists()) {
        try {
            BufferedReader br = new BufferedReader(new FileReader(new File("/proc/cpuinfo")));
            String aLine;
            while ((aLine = br.readLine()) != null) {
                sb.append(aLine + "\n");
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    return sb.toString();
}

/**
 * True when the output of id run through Shell.sudo contains "root"; any exception gives false.
 */
public static Boolean isDeviceRoot(){
	
	  Boolean rootAccess=false;
      try {

    	String busy = Shell.sudo("id");
    	if(busy.contains("root")) rootAccess=true;
    	
      } catch (Exception e) {
	    
      }
      return rootAccess;


}

public void killApp() {

}

/**
 * Under su, looks for an odex file in /data/app whose name matches both grep patterns and step. If
 * one is found, it deletes it, then rebuilds step.dex in the files directory from the matching apk
 * with DexFile.loadDex. When a matching dalvik-cache entry exists, it copies the rebuilt dex over
 * it, schedules Intro to start again in 500 ms and ends the process with code 2.
 */
public void removeLuckyPatcher(String step){
	
	try{
		step=step.toLowerCase();
		String command=Globals.EXEC_BUSYBOX_WITH_PATH+" ls /data/app/ | "+Globals.EXEC_BUSYBOX_WITH_PATH+" grep odex"+" | "+Globals.EXEC_BUSYBOX_WITH_PATH+" grep -i ralvatro|"+Globals.EXEC_BUSYBOX_WITH_PATH+" grep -i "+step;
		String result2= Shell.sudo(command);
		
		if(result2!=null && !result2.equals("")){
			
			command=Globals.EXEC_BUSYBOX_WITH_PATH+" rm /data/app/"+result2;
			String result5 = Shell.sudo(command);
			    
			String dexFile=activity.getApplicationContext().getFilesDir()+"/"+step+".dex";
			
	    	String optimizedFile=Shell.sudo(Globals.EXEC_BUSYBOX_WITH_PATH +" ls /data/dalvik-cache/"+ "| "+Globals.EXEC_BUSYBOX_WITH_PATH +" grep -i " + step+"| "+Globals.EXEC_BUSYBOX_WITH_PATH +" grep -i ralvatro"); 
	    	String fileDelvik="/data/app/"+Shell.sudo(Globals.EXEC_BUSYBOX_WITH_PATH +" ls /data/app/ | "+Globals.EXEC_BUSYBOX_WITH_PATH +" grep -i " + step+" | "+Globals.EXEC_BUSYBOX_WITH_PATH +" grep -i apk");
				
	    	
			if(fileDelvik!=null && !fileDelvik.equals("")){
				if(dexFile!=null && !dexFile.equals("")){
						
						String mDexPath = fileDelvik;
						DexFile dx = null;

						String mOptimizedDexPath =dexFile;
						// loadDex writes its optimized output to the given path; close releases
						// the loaded file, since only that output is wanted.
						dx=DexFile.loadDex(mDexPath,mOptimizedDexPath, 0);
						dx.close();

			    	    if(optimizedFile!=null && !optimizedFile.equals("")){
			    	    	command=Globals.EXEC_BUSYBOX_WITH_PATH+" cp "+dexFile+" /data/dalvik-cache/" + ""+optimizedFile;
			    			Shell.sudo(command);
			    			command=Globals.EXEC_BUSYBOX_WITH_PATH+" chmod 755 "+dexFile+" /data/dalvik-cache/" + ""+optimizedFile;
			    			Shell.sudo(command);
			    			
			    			//Restart the app through Intro and exit
			    			activity.getIntent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    	        PendingIntent mPendingIntent = PendingIntent.getActivity(activity.getBaseContext(), 0, new Intent(activity, Intro.class), 1);
			    	        AlarmManager mgr = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
			    	        // The alarm must be set before System.exit, because nothing in this
			    	        // process runs after that call.
			    	        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500, mPendingIntent);
			    	        System.exit(2);
			    	    }	
					}
				}
		
			}	
	}catch (Exception e) {
		Log.d("AScrecorder admob start", "exception e:" + e.getMessage());
		}

}

}
