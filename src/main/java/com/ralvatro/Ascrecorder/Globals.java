/*
 * Holds process-wide mutable state as static fields with no methods: capture geometry and codec
 * settings, executable paths, storage folders, mode flags, dialogs and views, and timing values.
 * Activities, handlers and the recording service read and write these fields directly, so values
 * carry across activities for the life of the process and return to the defaults written here when
 * the process restarts. Intro fills arrayListApps and clears MAIN_INFLATED. RestoringApp sets
 * INFLATER and uses MAIN_INFLATED as a handshake with MainActivity. RecorderLollipodService reads
 * BITRATE_LOLLI.
 */
package com.ralvatro.Ascrecorder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class Globals {

	public static Boolean BITS_16 = false;
	
	public static int XRES = 0;
	public static int YRES = 0;	
	public static int BYTES_PIXELS = 0;	
    public static int SIZE_FRAME = 0;	
    
	public static String RGB = "";	
	public static String FRAME_BUFFER_CODEC = "";
	
	public static int FRAME_RATE = 0;
	/**
	 * TMP_FOLDER and APP_FOLDER start out with the same path, but they are separate fields, so
	 * changing one does not change the other.
	 */
	static String TMP_FOLDER = "/sdcard/ascrecorder";
	public static String ARCH_PROCESSOR;
	/**
	 * Raw List with no element type, so callers must cast what they read from it.
	 */
	public static List CPUS;	
	public static String CHANGE_RESOLUTION;
	
	public static String SCREEN_X_CHANGE;
	public static String SCREEN_Y_CHANGE;
	
	public static String  LIBX264_ENABLE_WITH_PATH = "";
	public static String  EXEC_FFMPEG_WITH_PATH = "";
	public static String  EXEC_SOX_WITH_PATH = "";
	public static String  EXEC_BUSYBOX_WITH_PATH = "";
	public static String  EXEC_DAEMON_WITH_PATH = "";
	public static String  EXEC_GETFRAMES_WITH_PATH = "";
	public static String  EXEX_SH_WITH_PATH = "";
	public static String  EXEC_DAEMON_UP_WITH_PATH = "";
	public static String  EXEC_JAR_ENABLE_WITH_PATH = "";
	
	public static int SD_CLASS;
	
	public static String EXTENSION_MOVIE = ".mov";
	
	static String APP_FOLDER = "/sdcard/ascrecorder";
	/**
	 * Empty until assigned; Intro.helloDaemon appends "/fine.dat" to it, so while it is empty that
	 * path resolves to the filesystem root.
	 */
	static String DAEMON_FOLDER = ""; 
	static int FRAME_CODEC = 1;
    static boolean AUDIO_ENABLED = false;

    static String SIZE_CAPTURE = "";
    static boolean ROOT_MODE = false;
    static boolean DAEMON_WORKS = false;
    static String INTERNAL_STORAGE;
    static String EXTERNAL_STORAGE;
    static String FOLDER_INTERNAL = "";
    
    /**
     * The boxed Boolean fields unbox when compared with a primitive, as RestoringApp does with
     * MAIN_INFLATED, so they must never be set to null.
     */
    public static Boolean ROTATE = false;
    public static Boolean SCALE = true;
    public static Boolean LOW_RES = false;
    public static Boolean CHANGE_RESOLUTION_ENABLED = false;
    
    public static Integer X_LOW_RES = 0;
    public static Integer Y_LOW_RES = 0;
    
    public static String ERROR_INTRO_ACTIVITY = null;
    
    public static Dialog dialogStartCapture;
    public static AlertDialog dialogStopCapture;
    public static String SDCARD_NOT_MOUNTED = "";
    
    public static String STDOUT_FFMPEG = "";
    
    public static String STDOUT_FB_DIRECT = "";
    
    public static Boolean TEST_MODE = false;
    
    public static Boolean CONFIG_SAVED = false;
    
    public static Boolean FIRST_TIME = true;
    
    public static Boolean LAUNCH_APP = false;
    public static String APP_LAUNCH = "";
    
    public static String FINAL_MOVIE_FILE = "";
    
    public static String FILE_NAME_MOVIE_AUDIO = "";
    
    public static boolean FFMPEG_MODE = false;
    public static boolean FBDIRECT_MODE = false;
    
    public static boolean KITKAT_MODE = false;
    public static boolean LOLLIPOD_MODE = false;
    
    public static boolean KIT_KAT_PATCHED = false;
    
    /**
     * Separate from FRAME_RATE above: this one defaults to 10, while FRAME_RATE starts at 0.
     */
    public static Integer FRAMERATE = 10;
    
    public static Boolean CAPTURING = false;
    
    public static Boolean CREATING_VIDEO = false;
    
    public static Boolean ASCRECORDER_RESTARTED = true;
    
    /**
     * Set on the UI thread by Intro's handlerIntro from utils.getInstalledApps(false, ...) just
     * before MainActivity is launched.
     */
    public static ArrayList arrayListApps;
    
    public static Boolean FIRST_ACTIVITY_WORKING = false;
    public static Boolean STARTING_ACTIVITY = false;
    
    public static Boolean AUDIO_CABLE_ENABLED = true;
    public static Boolean FINISH_AUDIO_CABLE = false;
    
    public static long TIME_START = 0;
    public static long TIME_STOP  = 0;
    public static long TIME_ELAPSED = 0;
    
    public static boolean PORTRAIT_MODE = false;
    public static boolean LANDSCAPE_MODE = false;
    
    public static String PATH_AUDIO_FILE = "";
    
    public static Boolean RECORD_AUDIO_READY = false;
    public static Boolean WATCH_DAEMON = true;
    
    public static View MAIN_VIEW = null;
    /**
     * Handshake flag: it is cleared before MainActivity is asked to inflate, and RestoringApp's
     * polling thread waits until it becomes true.
     */
    public static Boolean MAIN_INFLATED = false;
    
    /**
     * Assigned in RestoringApp.onCreate from that activity's getLayoutInflater(), so it refers to
     * whichever activity set it last.
     */
    public static LayoutInflater INFLATER = null;
    
    public static Integer INTERNAL_SIZE = 0;
    public static Boolean WARNING_STORAGE_FULL = false;
    
    public static Boolean NO_SDCARD_PERMISSIONS = false;
    
    public static Boolean FRAME_BUFFER_ACCES_ERROR = false;
    
    /**
     * Passed as the bitrate argument to ScreenRecorder by RecorderLollipodService.
     */
    public static Integer BITRATE_LOLLI = 500000;
    
    public static boolean BITRATE = true;
    
    public static boolean DEBUG = true;
    
    public static Boolean TEST_MODE_ADS_AVOCARROT = false;
    
    public static boolean ON_FLY = true;
    
    public static Boolean MAINACTIVITY_STARTED = false;
    
}
