/*
 * Holds the recorder's shared values as static fields: names of helper executables, libraries and
 * marker files, integer codes for messages and requests, and string keys for preferences and
 * message extras. The class only defines values and has no methods. Many integer codes share a
 * value across groups, so an int alone does not show which constant it came from.
 */
package com.ralvatro.Ascrecorder;

public class Constants {
	/**
	 * These three fields, and the REQUEST_CODE_ ints further down, are not final. Any code can
	 * reassign them at run time, and the compiler does not inline them the way it inlines the
	 * final fields.
	 */
	public static String SONY_TEST_DEVICE="B9893FC74CFCAB5043C65F0638201DD8";
	public static String LG_MINI="9B58F2B4A0DD1A262F1BF06F7D4BE6B6";
	public static String OPPO_TEST_DEVICE="B0AE87AF63506A1785AE8BCA982E1F5D";
	
	/**
	 * These are bare names with no directory, unlike EXEC_SCREENRECORD_KITKAT below, so where the
	 * file is found depends on the folder a caller joins them with.
	 */
	public static final String EXEC_DAEMON = "captureDaemon";
	public static final String EXEC_DAEMON_PIE = "captureDaemonPIE";
	public static final String EXEC_FFMPEG = "ffmpeg";
	public static final String EXEC_FFMPEG_PIE = "ffmpeg_pie";
	public static final String EXEC_FFMPEG_ARMV6 = "ffmpeg_armv6_x264";
	public static final String EXEC_FFMPEG_ARMV7 = "ffmpeg_armv7_x264";
	public static final String EXEC_BUSYBOX = "busybox";
	public static final String EXEC_SOX = "sox";
	public static final String EXEC_SH = "sh";
	public static final String EXEC_GETFRAMES = "frameread";
	public static final String EXEC_DAEMON_UP = "daemonUp.sh";
	public static final String EXEC_SOX_PIE  = "sox_pie";
	public static final String EXEC_SOX_ARMV7 = "sox_pie";
	/**
	 * Absolute path that includes the package name. It stays valid only while the package id is
	 * com.ralvatro.Ascrecorder.
	 */
	public static final String EXEC_SCREENRECORD_KITKAT="/data/data/com.ralvatro.Ascrecorder/files/screenrecord";
	public static final String EXEC_JAR_ENABLE="AscrecorderOpen.jar";
	public static final String FIRST_EXEC="A6.77SDAFASDF";
	
	public static final String LIB_X264 = "libx264.so.142";
	public static final String LIB_X264_ARMV6 = "libx264.so.142_armv6";
	public static final String LIB_X264_ARMV7 = "libx264.so.142_armv7";
	
	/**
	 * CAPTURE and VIDEO are 1 and 2, and so are MODE_FFMPEG and MODE_FBDIRECT below. Nothing in
	 * their int type stops one pair from being passed where the other is expected.
	 */
	public final static int CAPTURE = 1;
	public final static int VIDEO = 2;
	
	/**
	 * Holds, word for word, the text of an exec() error for the command [su, -c, id]. Any change
	 * in spacing or punctuation gives a different string.
	 */
	public static final String ERROR_NO_ROOT="Error running exec(). Command: [su, -c, id] Working Directory: null Environment: null";
	public static final int MODE_FFMPEG=1;
	public static final int MODE_FBDIRECT=2;
	
	public static final int REQUEST_WRITE_STORAGE = 0;
	public static final int REQUEST_RECORD_AUDIO = 1;
	
	/**
	 * Values repeat across groups. HANDLE_NATIVE_REFRESH, HANDLE_FINALIZED,
	 * HANDLE_EXTRACTING_AUDIO, HANDLE_CIERRA, HANDLE_ADMOB_LOAD_REQUESTS and
	 * HANDLE_CREATING_VIDEO_STOP are all 1, so one switch cannot list two of them, because Java
	 * rejects duplicate case labels.
	 */
	static final int HANDLE_NATIVE_REFRESH = 1;
	
	
	public static final int HANDLE_SDCARD_CLASS_SLOW=16;
	public static final int HANDLE_RESTART_DAEMON=17;
	public static final int HANDLE_CONFIG_DOIT=18;
	/**
	 * HANDLE_START_CAPTURE shares 5 with HANDLE_ABRE_BOCA_MAS and
	 * HANDLE_TOOLS_SHOW_ADV_INTERSTITAL. HANDLE_CUT_VIDEO shares 6 with HANDLE_ERROR_INFO_FBDEV at
	 * the end of the class.
	 */
	public static final int HANDLE_START_CAPTURE=5;
	/**
	 * Fields without public, like this one, are package-private and visible only inside
	 * com.ralvatro.Ascrecorder.
	 */
	static final int HANDLE_CUT_VIDEO=6;
	public static final int HANDLE_VIDEO_PROGRESS=10;
	public static final int HANDLE_VIDEO_FINISH=9;
	public static final int HANDLE_ERROR_CREATING_VIDEO=7;
	public static final int HANDLE_BEGIN_CAPTURE=8;
	public static final int HANDLE_FINALIZED=1;
	public static final String INTERSTIALS_ID="YOUR_INTERSTITIAL_AD_ID";
	/**
	 * Codes 11 to 14 follow HANDLE_VIDEO_PROGRESS (10). HANDLE_FIRST_TIME (15) and the three codes
	 * near the top (16 to 18) continue the same run.
	 */
	public static final int HANDLE_DETECT_FFMPEG_FB=11;
	public static final int HANDLE_DETECT_FB_ERROR=12;
	public static final int HANDLE_DETECT_DAEMON_ERROR=13;
	public static final int HANDLE_ERROR_FB=14;
	public static final int HANDLE_ERROR_PARSING_IMG=3;

	
	/**
	 * The value 4 is used by HANDLE_ABRE_BOCA, HANDLE_BEGIN_IMG_PROCESS and
	 * HANDLE_MIXING_AUDIO_VIDEO alike. The value 2 is used by HANDLE_NO_DAEMON,
	 * HANDLE_PROCESSING_AUDIO, HANDLE_FINAL and others.
	 */
	static final int HANDLE_ABRE_BOCA_MAS=5;
	static final int HANDLE_ABRE_BOCA=4;
	public static final int HANDLE_NO_DAEMON=2;
	public static final int HANDLE_BEGIN_IMG_PROCESS=4;
	
	public static final int HANDLE_FIRST_TIME=15;
	
	/**
	 * These are declared from 4 down to 1. Sorted by value, they read extracting (1), processing
	 * (2), mixing (3), then mixing with video (4).
	 */
	static final int HANDLE_MIXING_AUDIO_VIDEO=4;
	static final int HANDLE_MIXING_AUDIO=3;
	static final int HANDLE_PROCESSING_AUDIO=2;
	static final int HANDLE_EXTRACTING_AUDIO=1;
	
	static final int HANDLE_INTRO_START_DAEMON=3;
	
	static final int HANDLE_CIERRA=1;
	static final int HANDLE_ABRE=0;
	static final int HANDLE_ADMOB_LOAD_REQUESTS=1;
	static final int HANDLE_FINAL=2;
	
	static final int HANDLE_CREATING_VIDEO_STOP=1;
	static final int HANDLE_CREATING_VIDEO_WORKING=2;
	
	static final String CAPTURING = "capturing";
	public static final String PREF_CAPTURING = "PREF_CAPTURING";
	public static final String PREF_NO_SDCARD_PERMISSIONS = "PREF_NO_SDCARD_PERMISSIONS";
	public static final String PREF_CREATING_VIDEO="PREF_CREATING_VIDEO";
	/**
	 * These are file names without directories. The .dat and .end names come in pairs with the
	 * same stem (capffmpeg, capframe, dovideo), and the two _yes.end names add a third file for
	 * the framebuffer and video steps.
	 */
	static final String FINISH_AUDIO_MIX_FILE = "FINISH_AUDIO_MIX";
	static final String FILE_NAME_RAWVIDEO = "rawvideo";
	static final String FILE_NAME_MOVIE = "videoscr.mp4";
	static final String FILE_NAME_MOVIE_AUDIO = "videoscrAudio.mp4";
	static final String STOP_CAPTURE = "stop.dat";
	static final String SHELL_FRAMEBUFFER = "capframe.dat";
	static final String SHELL_FFMPEG = "capffmpeg.dat";
	static final String SHELL_FFMPEG_FINISH = "capffmpeg.end";
	static final String VIDEO_CREATE_LOG = "video.log";
	static final String BITS = "BITS";
	static final String SHELL_FRAMEBUFFER_FINISH_YES = "fbcapt_yes.end";
	static final String SHELL_VIDEO_FINISH_YES = "video_yes.end";
	static final String SHELL_FRAMEBUFFER_FINISH = "capframe.end";
	static final String SHELL_VIDEO = "dovideo.dat";
	static final String SHELL_VIDEO_FINISH = "dovideo.end";
	static final String SHELL_EXIT_DAEMON = "exit.dat";
	static final String SDCARD_FILE_PERM = "perm.lock";
	static final String FB_ACCES_ERROR = "FBACCESS_ERROR";
	static final String PREF_FILE_NAME_USER = "PREF_FILE_NAME_USER";
	static final String AUDIO_FILE = "audio.mp4";
	static final String CHANGE_DISPLAY = "changedisplay.dat";
	static final String RESET_DISPLAY = "resetdisplay.dat";
	static final String XRES = "XRES";
	static final String YRES = "YRES";
	/**
	 * Some keys drop the PREF_ prefix in their value (X_LOW_RES, SCALE, ROTATE, LOW_RES, 16_BITS,
	 * FINAL_MOVIE_FILE), so the stored text is not always the field name.
	 */
	static final String PREF_X_LOW_RES="X_LOW_RES";
	static final String PREF_Y_LOW_RES="Y_LOW_RES";
	static final String SHELL_MIX_AUDIO = "doaudio.dat";
	static final String FBINFO = "fbinfo.dat";
	static final String PREF_SDCARD_FOLDER = "PREF_SDCARD_FOLDER";
	static final String PREF_TEMP_FOLDER = "PREF_TEMP_FOLDER";
	static final String PREF_ROOT = "PREF_ROOT";
	static final String RGB_CODE = "RGB_CODE";
	static final String PREF_SCALE="SCALE";
	static final String PREF_ROTATE="ROTATE";
	static final String PREF_LOW_RES="LOW_RES";
	static final String PREF_MMAP="PREF_MMAP";
	static final String PREF_16_BITS="16_BITS";
	static final String PREF_AUDIO="PREF_AUDIO";
	/**
	 * Begins with a slash, unlike the file names around it.
	 */
	static final String FOLDER_EXT_SDCARD="/ext_card";
	static final String CREATE_FILE_SDCARD = "createFileSdcard.dat";
	/**
	 * Equals the file name DebugLog writes to, and APP_NAME_FOLDER equals its folder. DebugLog
	 * builds that path from its own literal, so editing these values does not move its log.
	 */
	static final String FILE_LOG = "ascrecorder.log";
	static final String FILE_KIT_KAT_CAPTURE = "captureKK.dat";
	static final String FILE_KIT_KAT_STOP = "stopKK.dat";
	public static final String APP_NAME_FOLDER = "ascrecorder";
	static final String PREF_SDCARD_PERM_CHECKED = "PREF_SDCARD_PERM_CHECKED";
	static final String PREF_FB_PERM_CHECKED = "PREF_FB_PERM_CHECKED";
	public static final String PREF_ONFLY_VIDEO="PREF_ONFLY_VIDEO";
	public static final String PREF_BITRATE="PREF_BITRATE";
	public static final String PREF_BITRATE_LOLLI="PREF_BITRATE_LOLLI";
	public static final String PREF_FRAME_RATE="PREF_FRAME_RATE";
	public static final String PREF_TIME_START="PREF_TIME_START";
	public static final String PREF_WIDGET_STOP="PREF_WIDGET_STOP";
	public static final String PREF_WIDGET_RECORD="PREF_WIDGET_RECORD";
	public static final String PREF_FRAME_BUFFER_ACCES_ERROR="PREF_FRAME_BUFFER_ACCES_ERROR";
	public static final String PREF_VIDEO_FINISH="PREF_VIDEO_FINISH";
	public static final String PREF_FINAL_MOVIE_FILE="FINAL_MOVIE_FILE";
	static final String PREF_FRAME_CODEC = "PREF_FRAME_CODEC";
	static final String  PREF_MOVIE_CODEC = "PREF_MOVIE_CODEC";
	public static final String PREF_LANDSCAPE_MODE="PREF_LANDSCAPE_MODE";
	public static final String  PREF_PORTRAIT_MODE="PREF_PORTRAIT_MODE";
	public static final String PREF_AUDIO_CABLE="PREF_AUDIO_CABLE";
	public static final String PREF_AUDIO_CABLE_HOST="PREF_AUDIO_CABLE_HOST";
	public static final String PREF_SCREENRECORD_WORKING="PREF_SCREENRECORD_WORKING";
	public static final String PREF_SCREENRECORD_PATCHED_WORKING="PREF_SCREENRECORD_PATCHED_WORKING";
	public static final String PREF_CHANGE_RESOLUTION_ENABLED = "PREF_CHANGE_RESOLUTION_ENABLED";
	public static final String PREF_MODE_KITKAT="PREF_MODE_KITKAT";
	public static final String PREF_MODE_FFMPEG="PREF_MODE_FFMPEG";
	public static final String PREF_MODE_FBDIRECT="PREF_MODE_FBDIRECT";
	static final String FRAME_SIZE="FRAME_SIZE";
	static final String PREF_DEBUG="PREF_DEBUG";
	/**
	 * Names come in _INT and _STRING pairs for each source: performance, frame processing, video
	 * restore, daemon watch, intro, fb info and inflate. Every value in the list is distinct.
	 */
	public static final String MSG_NAME_PERFOMANCE_INT="performance_int";
	public static final String MSG_NAME_PERFOMANCE_STRING="performance_string";
	public static final String MSG_NAME_PROCESS_FRAMES_INT="process_video_int";
	public static final String MSG_NAME_PROCESS_FRAMES_STRING="process_video_string";
	public static final String MSG_NAME_RESTORE_SESSION_CREATE_VIDEO_INT="creating_video_int";
	public static final String MSG_NAME_RESTORE_SESSION_CREATE_VIDEO_STRING="creating_video_string";
	public static final String MSG_NAME_PROCESS_AUDIO_DELAY="process_audio_delay";
	public static final String MSG_NAME_START_DIALOG_ANIMATION="start_dialog_animation";
	public static final String MSG_NAME_STOP_DIALOG_ANIMATION="stop_dialog_animation";
	public static final String MSG_NAME_BACK_DIALOG_ANIMATION="back_dialog_animation";
	public static final String MSG_NAME_WATCH_DAEMON_INT="daemon_watch_int";
	public static final String MSG_NAME_WATCH_DAEMON_STRING="daemon_watch_STRING";
	public static final String MSG_NAME_INTRO_INT="intro_thread_int";
	public static final String MSG_NAME_INTRO_STRING="intro_thread_string";
	public static final String MSG_NAME_FB_INFO_INT="get_fb_info_int";
	public static final String MSG_NAME_FB_INFO_STRING="get_fb_info_string";
	public static final String MSG_NAME_INFLATE_INT="inflate_int";
	public static final String MSG_NAME_INFLATE_STRING="inflate_string";
	
	
	
	/**
	 * The two progress codes reuse 2 and 3. The animation loaders below take the separate block
	 * 100 to 105, and the main-screen ones take 567 to 571. No other constant here uses those
	 * blocks, 432 or 9993.
	 */
	static final int HANDLE_LOAD_ANIM_PROGRESS_1=2;
	static final int HANDLE_LOAD_ANIM_PROGRESS_2=3;
	
	static final int HANDLE_LOAD_PLAY_ANIM=102;
	static final int HANDLE_LOAD_STOP_ANIM=101;
	static final int HANDLE_LOAD_RECORD_ANIM=100;
	static final int HANDLE_LOAD_SETTINGS_ANIM=103;
	static final int HANDLE_LOAD_PROCESSING_1_ANIM=104;
	static final int HANDLE_LOAD_PROCESSING_2_ANIM=105;
	
	static final int HANDLE_TOOLS_FINALIZED=7;
	static final int HANDLE_TOOLS_SHOW_ADV_INTERSTITAL=5;
	static final int HANDLE_TOOLS_STARTING_PROCESS=0;
	
	
	static final int HANDLE_LOAD_ANIM_OBJECTS_MAIN_SCREEN_1=567;
	static final int HANDLE_LOAD_ANIM_OBJECTS_MAIN_SCREEN_2=568;
	static final int HANDLE_LOAD_ANIM_OBJECTS_MAIN_SCREEN_3=569;
	static final int HANDLE_LOAD_ANIM_OBJECTS_MAIN_SCREEN_4=570;
	static final int HANDLE_LOAD_ANIM_OBJECTS_MAIN_SCREEN_5=571;
	static final int HANDLE_START_MAIN_ACTIVITY = 432;
	static final int HANDLE_INFLATE_MAIN= 9993;

	public static int REQUEST_CODE_PICK_FILE_TO_SAVE_INTERNAL = 123;
	public static int REQUEST_CODE_AUDIO_TRACK = 124;
	public static int REQUEST_CODE_AUDIO_MIX = 125;
    
	  public static final int HANDLE_ERROR_INFO_FBDEV=6;
}
