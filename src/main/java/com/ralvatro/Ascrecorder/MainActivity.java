/*
 * Runs the recorder's main screen. It builds the record, tools and settings tabs, copies the
 * user's choices into Globals fields and shared preferences, and starts worker threads
 * (ThreadProcessCapture, ThreadGetFbInfo, ThreadPerformance, ThreadDaemonWatch,
 * ThreadCreatingVideo), handing each one of the Handler fields built in the constructor. A capture
 * goes through doCapture, then handleProcessFrames messages that build an ffmpeg framebuffer
 * command or switch the UI, then doVideo when the user stops, and then a finish message that
 * copies or renames the output and brings back the record button. The capture state is kept in
 * three places: the CAPTURING field, Globals.CAPTURING, and the PREF_CAPTURING, VIDEO_FINISH and
 * PREF_CREATING_VIDEO preferences, and most state changes write them together. onCreate must run
 * showDialog(1), initVariables and initGuiObjects before anything else here, because nearly every
 * method uses progDialog, utils, mPrefs or the views found there.
 */
package com.ralvatro.Ascrecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvatro.Ascrecorder.adv.AdvAdmob;
import com.ralvatro.Ascrecorder.adv.AdvFan;
import com.ralvatro.Ascrecorder.adv.AdvShow;
import com.ralvatro.Ascrecorder.adv.WaterfallAdmob;
import com.ralvatro.Ascrecorder.adv.WaterfallFacebook;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Static fields here keep their values across activity instances in the same process. That is why
 * onCreate resets REAL_EXIT_DOIT and FIRST_RESUME itself instead of relying on their initial
 * values.
 */
public class MainActivity extends Activity {


    static final int REQUEST_CODE = 1;

	/**
	 * Set to true by onCreate, and by setVariablesFromContext when no capture is running; set to
	 * false by onPause.
	 */
	public static Boolean FIRST_RESUME = true;
	public AdvAdmob advAdmob;
	public AdvFan advFan;
	public WaterfallAdmob waterfallAdmob;
	List images;
	public WaterfallFacebook waterfallFacebook;
	public AdvShow advShow; 
	
	/**
	 * A static flag that onPause clears whenever it finds it set.
	 */
	public static Boolean IM_STARTING_CAPTURE = false; 
	
	public LinearLayout adContainerMain;
    /**
     * Start movie capture layout stuff
     */
	Bitmap iconRecordNew;
	Bitmap iconbuttonPlay;
	Bitmap iconbuttonSettings;
	/**
	 * Once true, the next back press ends the process at once. The exit dialog's OK, realFinish
	 * and restartApplication set it, and onCreate sets it back to false.
	 */
	static Boolean REAL_EXIT_DOIT = false;
	static Boolean BACK_ANIM_ON = false;
	static Boolean START_CAPT_ANIM_ON = false;
	static Boolean STOP_CAPT_ANIM_ON = false;
	/**
	 * Absolute path of the video chosen in the list that showVideListPlay builds. Each radio
	 * button's click listener writes it, and the first radio is clicked automatically.
	 */
	static String FILE_TO_PLAY = "";
	static String FILE_TO_EDIT = "";
	ImageButton buttonRecordNew;
	ImageButton buttonPlay;
	ImageButton buttonSettings;
	ImageButton buttonRecordNewText;
	ImageButton buttonPlayText;
	ImageButton buttonSettingsText;
	Button negativeButtonBack;
	Button positiveButtonBack;
	AlertDialog backAnimDialog;
	LayoutInflater inflater;
	/**
	 * End layout stuff
	 */
	public static Boolean EXIT_APP_CLICKED = false;
	public static Boolean AVOCARROT_DISMISSED_EXIT = false;
	/**
	 * Instance copy of the capture state. onCaptureButton reads it to choose between the stop
	 * dialog and the start dialog. Globals.CAPTURING is the shared copy, and most paths set the
	 * two side by side.
	 */
	public boolean CAPTURING = false;
	public boolean OPTIONS_LAYOUT = false;
	/**
	 * Current display size in pixels. getResolution refreshes it, and onActivityResult overwrites
	 * it from the default display just before it starts the recording service.
	 */
	static int width;
	/**
	 * Filled by getResolutionPortrait. createButtonsMain calls that after locking the screen to
	 * portrait, so these values size the main buttons even when the capture is in landscape.
	 */
	static int widthPortrait;
	static int height;
	static int heightPortrait;
	static int density;
	/**
	 * Capture size. Both getResolution and getResolutionPortrait copy it from width and height,
	 * not from the portrait values.
	 */
	static int heightCapture;
	static int widthCapture;
	static String[] qualityList;
	static EditText editTextSizeCapture;
	/**
	 * Index of the next picture in images for nextImage. It is reset to 0 when it runs past the
	 * last picture.
	 */
	int idx = 0;
	/**
	 * Fixed 75-pixel allowance that createButtonsMain subtracts from the portrait height to get
	 * heighMyLayout.
	 */
	Integer marginTabsNotification;
	boolean isCAPTURING_RESUME_BUG = false;
	static Button buttonAudioTrack;
	public ScrollView layoutScroll;
	Animation animationMoveButtonInfinite;
    /**
     * Default shared preferences, assigned in initVariables and again in configureAscrecorder.
     * handleProcessFrames calls mPrefs.edit() outside its try block, so this must be set before
     * that handler gets any message.
     */
    SharedPreferences mPrefs;
	Alert alert;
	TextView progressFrames;
	Utils utils;
	/**
	 * The ThreadProcessCapture started most recently. doCapture starts one in capture mode and
	 * doVideo one in video mode. onActivityResult sends it the error message when screen capture
	 * is refused.
	 */
	ThreadProcessCapture threadProcess;
	CheckBox checkboxDebug;
	CheckBox checkBoxAudioCable;
	CheckBox checkBoxChangeResolution;
	CheckBox checkBox16Bits;
	CheckBox checkBoxLowRes;
	public SeekBar seekBarFrames;
	public SeekBar seekBarFramesNew;
	public SeekBar seekBarAudio;
	public TextView frameRateView;
	public EditText frameRateViewNew;
	public TextView audioView;
	ProgressDialog progDialog;
	CheckBox checkBoxAudio;
	CheckBox checkBoxLowResNEW;
	public RelativeLayout relativeLayoutAudio;
	RelativeLayout relativeLayoutAudioCable;
	public RadioButton ffmpegRadio;
	public RadioButton ffmpegRadioNew;
	public RadioButton directFbRadio;
	public RadioButton directFbRadioNew;
	public RadioButton kitkatRadio;
	RadioButton radioButtonMpeg4Encoder;
	RadioButton radioButtonh264Encoder;
	CheckBox checkBoxScale;
	CheckBox checkBoxRotate;
	CheckBox checkBoxOptions;
	CheckBox checkBoxOnFly;
	CheckBox checkBoxBitRate;
	public TextView textViewBitRate;
	CheckBox checkBoxRoot;
	CheckBox checkBoxAudioNew;
	public LinearLayout layoutRoot;
	public LinearLayout layoutDebug;
	public RelativeLayout layoutDocuments;
	public LinearLayout layoutTestPerfomance;
	LinearLayout layoutSettings;
	public LinearLayout layoutTempFolder;
	LinearLayout linearLayoutEncoding;
	static EditText editTextBitRateNew;
	TextView debugText;
	static Button buttonAudioSync;
	static Button buttonAudioMaximice;
	static Button buttonEffects;
	static Button buttonAudioMix;
	static Button buttonVideoCut;
	Button buttonRecord;
	Button buttonTestPerfomance;
	Button nextButton;
	Button buttonTutorial;
	Button buttonUnrootTutorial;
	Button buttonQuality;
	PopupMenu popMenuQuality;
	RadioButton radioButtonHorizontal;
	RadioButton radioButtonVertical;
	DebugLog debugLog;
	EditText editTextTempFolder;
	public LinearLayout linearLayoutOptions;
	public LinearLayout linearLayoutBitRate;
    /**
     * Static handler that inflates the main layout into Globals.MAIN_VIEW when asked. Because it
     * is static it belongs to no activity instance and works only through Globals.
     */
    public static Handler handlerinflate = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            try {
                // Bundle.getInt returns 0 when the key is missing, so a message without
                // inflate_int only reaches the second try block.
                int inflate_int = msg.getData().getInt("inflate_int");
                if (inflate_int == Constants.HANDLE_INFLATE_MAIN) { // Inflate the main layout
                	// Globals.INFLATER must already be set by whoever sends this message.
                	// MAIN_INFLATED is raised only after the inflated view is stored, so code that
                	// checks the flag first finds a complete view.
                	Globals.MAIN_VIEW = Globals.INFLATER.inflate(R.layout.main, null);
                	Globals.MAIN_INFLATED = true;
                }
            } catch (Exception e) {
                if (!String.valueOf(e.getMessage()).contains("java.lang.ClassCastException")) {
                    Log.e("<Debug Ascrecorder>", "Exception: " + e.getMessage());
                }
            }
            try {
                msg.getData().getString("daemon_watch_STRING");

            } catch (Exception e) {
            }
        }
    };


	RelativeLayout RelativeLayoutFramesView;

	/**
	 * All six instance Handler fields are final, so they are assigned here. Their bodies use
	 * mPrefs, utils, progDialog, thos and the views, which stay null until onCreate runs
	 * initVariables and initGuiObjects. They only work for messages handled after onCreate.
	 */
	public MainActivity() {

        // Receives capture progress. The int key process_video_int selects a state change, and the
        // string key process_video_string carries text for the progress line. Both parts are read
        // from every message, so one message can do both.
        handleProcessFrames = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The editor is taken outside the try block. A message handled before mPrefs is
                // assigned throws out of handleMessage instead of being logged.
                SharedPreferences.Editor editor = mPrefs.edit();
                // Raised on every message. restoriSessioncreatingVideoHandler returns at once
                // while this flag is true, so the live capture's messages win over the
                // session-restore thread.
                Globals.FIRST_ACTIVITY_WORKING = true;
                try {
                    int h = msg.getData().getInt("process_video_int");

                    switch (h) {

                        case Constants.HANDLE_START_CAPTURE:  // Start capture
                        {
                            // Extra pixel-format option. It stays empty unless the 16-bit raw
                            // branch below fills it.
                            String pixFmt = "";
                            // With audio on there are two paths. Without the cable option a
                            // ThreadRecordAudio thread is started. With it, a SoundClient is built
                            // from the number shown in audioView, which the audio seek bar keeps
                            // equal to its progress.
                            if (Globals.AUDIO_ENABLED) {
                                if (!Globals.AUDIO_CABLE_ENABLED) {
                                    // RECORD_AUDIO_READY stays false while the capture command is
                                    // prepared. It is set to true only at the very end of this
                                    // case, after the UI has switched to stop.
                                    Globals.RECORD_AUDIO_READY = false;
                                    new ThreadRecordAudio(thos).start();
                                } else {
                                    // Integer.valueOf throws on non-numeric text. The catch at the
                                    // end of the switch would then log it and skip the whole start
                                    // sequence.
                                    soundClient = new SoundClient(0, Integer.valueOf(audioView.getText().toString()));
                                    // The client is started only when its NO_NETWORK flag is
                                    // false. After starting it, the handler pauses one second
                                    // before it builds the capture command.
                                    if (!soundClient.NO_NETWORK) {
                                        soundClient.start();
                                        Thread.sleep(1000);
                                    }
                                }
                            }
                            // The three flags describe one state: capturing, with the flow not yet
                            // in the creating-video step. They are committed together with the
                            // on-fly choice just below.
                            editor.putBoolean("PREF_CAPTURING", true);
                            editor.putBoolean("VIDEO_FINISH", true);
                            editor.putBoolean("PREF_CREATING_VIDEO", false);

                            // PREF_ONFLY_VIDEO records which path is taken. Checked means ffmpeg
                            // encodes straight to mp4; unchecked means raw frames are dumped to a
                            // file.
                            if (checkBoxOnFly.isChecked()) {
                                editor.putBoolean("PREF_ONFLY_VIDEO", true);

                            } else {
                                editor.putBoolean("PREF_ONFLY_VIDEO", false);

                            }

                            editor.commit();
                            utils.writeLog("Main Handle", new Exception("<Debug> Start capture."));


                            // Base command: the ffmpeg binary reads the framebuffer device through
                            // the fbdev input at the rate of the settings seek bar. For example,
                            // progress 10 gives "... -framerate 10 -f fbdev -i /dev/graphics/fb0".
                            String ffmpegCaptureExec = Globals.EXEC_FFMPEG_WITH_PATH + " -framerate " + seekBarFramesNew.getProgress() + " -f fbdev -i /dev/graphics/fb0 ";

                            // Default low-resolution frame, in width:height form. It is kept when
                            // LOW_RES is off, or when the spinner position matches none of the
                            // branches below.
                            String videoFrame = "240:320";
                            //-------------------------------------------------------- Landscape---------------------------
                            if (Globals.LANDSCAPE_MODE) {
                                // Landscape adds a quarter-turn rotate filter and swaps the output
                                // size to YRES:XRES. For example, XRES 480 and YRES 800 give -s
                                // 800:480.
                                ffmpegCaptureExec += " -vf 'rotate=-PI/2' -s " + Globals.YRES + ":" + Globals.XRES + " ";
                            }
                            //----------------------------------------------------------------LOW RES--------------------------------
                            if (Globals.LOW_RES) {
                                // Spinner positions map to the list built in initGuiObjects.
                                // Position 0 is the device-derived size from getLowResVar, and
                                // positions 1 to 4 are the fixed sizes. The choice is stored in
                                // X_LOW_RES and Y_LOW_RES; for example, position 3 gives 320:480.
                                Integer[] res = utils.getLowResVar();
                                if (spinnerResolutions.getSelectedItemPosition() == 0) {
                                    videoFrame = res[0] + ":" + res[1];
                                    Globals.X_LOW_RES = res[0];
                                    Globals.Y_LOW_RES = res[1];

                                }
                                if (spinnerResolutions.getSelectedItemPosition() == 1) {
                                    videoFrame = "240:320";
                                    Globals.X_LOW_RES = 240;
                                    Globals.Y_LOW_RES = 320;
                                }
                                if (spinnerResolutions.getSelectedItemPosition() == 2) {
                                    videoFrame = "240:400";
                                    Globals.X_LOW_RES = 240;
                                    Globals.Y_LOW_RES = 400;
                                }

                                if (spinnerResolutions.getSelectedItemPosition() == 3) {
                                    videoFrame = "320:480";
                                    Globals.X_LOW_RES = 320;
                                    Globals.Y_LOW_RES = 480;
                                }
                                if (spinnerResolutions.getSelectedItemPosition() == 4) {
                                    videoFrame = "400:800";
                                    Globals.X_LOW_RES = 400;
                                    Globals.Y_LOW_RES = 800;
                                }
                                // Persists the chosen low-resolution size before the capture
                                // starts.
                                utils.savePreferences();
                            }
                            //------------------------------------------------------------------------------------------------
                            if (checkBoxOnFly.isChecked()) {
                                // On-fly mode encodes while capturing, so every filter and encoder
                                // option has to be on this one command line.
                                Globals.ON_FLY = true;
                                //-----------------------------------------------------------ROTATE-----------------------------------------------
                                if (Globals.ROTATE) {
                                    // 180-degree rotation. With LOW_RES, scaling and rotation
                                    // share one filter chain from [in] to [out], e.g.
                                    // "scale=240:320 ,rotate=180*PI/180".
                                    if (Globals.LOW_RES) {
                                        ffmpegCaptureExec += " -vf \"[in] scale=" + videoFrame + " ,rotate=180*PI/180 [out]\" ";
                                    } else {
                                        ffmpegCaptureExec += " -vf \"rotate=180*PI/180\" ";
                                    }
                                }
                                //---------------------------------------------------------LOW RES--------------------------------------------------------------------
                                if ((Globals.LOW_RES) && (!Globals.ROTATE) && (!Globals.LANDSCAPE_MODE)) {
                                    // Portrait low-res without rotation uses a plain size option,
                                    // e.g. -s 240:320. The next test handles landscape low-res by
                                    // rotating and swapping the size to Y_LOW_RES:X_LOW_RES, e.g.
                                    // 320:240.
                                    ffmpegCaptureExec += " -s " + videoFrame;
                                }
                                if ((Globals.LOW_RES) && (Globals.LANDSCAPE_MODE) && (!Globals.ROTATE)) {
                                    ffmpegCaptureExec += " -vf 'rotate=-PI/2' -s " + Globals.Y_LOW_RES + ":" + Globals.X_LOW_RES + " ";

                                }//-------------------------------------------------------------------------------------------------------------------------------
                                radioButtonh264Encoder.setChecked(false);
                                if (radioButtonh264Encoder.isChecked()) {
                                    ffmpegCaptureExec += " -c:v libx264 " +
                                            " -pix_fmt yuv420p" +
                                            " -profile:v baseline" +
                                            " -level:v 1.0" +
                                            " -preset ultrafast ";
                                    if (checkBoxBitRate.isChecked()) {
                                        ffmpegCaptureExec += " -b:v " + textViewBitRate.getText() + "k" +
                                                " -maxrate 500k" +
                                                " -bufsize 500k ";
                                    } else {
                                        ffmpegCaptureExec += " -b:v 250k" +
                                                " -maxrate 500k" +
                                                " -bufsize 500k ";
                                    }
                                    ffmpegCaptureExec += " -threads 2 ";
                                } else {
                                    // mpeg4 branch: the bit-rate options come from the settings
                                    // text field editTextBitRateNew.
                                    ffmpegCaptureExec += " -c:v mpeg4 ";

                                    if (checkBoxBitRate.isChecked()) {
                                        ffmpegCaptureExec += " -b:v  " + editTextBitRateNew.getText() + "k ";
                                    }
                                    // The field text followed by 000 is read by ffmpeg as bits per
                                    // second, so a text of 500 becomes -b:v 500000.
                                    ffmpegCaptureExec += " -b:v  " + editTextBitRateNew.getText() + "000 ";
                                }

                            } else {
                                // Raw dumps get only a scale filter for LOW_RES. No rotation or
                                // encoder options are added on this path.
                                if (Globals.LOW_RES) {
                                    ffmpegCaptureExec += " -vf \"scale=" + videoFrame + "\" ";
                                }
                            }
                            //------------------------------------------------16 BITS--------------------------------------------
                            if ((Globals.BITS_16) && !(checkBoxOnFly.isChecked())) {
                                // The rgb565le pixel format is added only for raw dumps.
                                // FRAME_BUFFER_CODEC records it, and the debug line shows it.
                                pixFmt = " -pix_fmt rgb565le ";
                                Globals.FRAME_BUFFER_CODEC = "rgb565le";
                                ffmpegCaptureExec += pixFmt;
                            }
                            //---------------------------------------------------------------------------------------------------
                            //Begin capturing screen
                            String out = Globals.TMP_FOLDER + "/videoscr.mp4";
                            // On-fly output is videoscr.mp4, and FINAL_MOVIE_FILE is saved with
                            // that name. The old file is deleted first, so nothing left from an
                            // earlier run stays at that path.
                            if (checkBoxOnFly.isChecked()) {
                                editor.putString("FINAL_MOVIE_FILE", "videoscr.mp4");
                                editor.commit();
                                Globals.ON_FLY = true;
                                out = Globals.TMP_FOLDER + "/videoscr.mp4";
                                File efile = new File(out);
                                efile.delete();

                                // Without root and without sdcard permission, the file is written
                                // under DAEMON_FOLDER instead of TMP_FOLDER.
                                if ((!Globals.ROOT_MODE) && (Globals.NO_SDCARD_PERMISSIONS)) {

                                    out = Globals.DAEMON_FOLDER + "/videoscr.mp4";
                                }

                                // -y overwrites the output, 2> /dev/null drops ffmpeg's error
                                // output, and the trailing & puts ffmpeg in the background. The
                                // script therefore returns while the capture keeps running.
                                ffmpegCaptureExec += " -y " + out + " 2> /dev/null &";

                            } else {

                                // Raw mode writes unencoded frames to TMP_FOLDER/rawvideo. The
                                // finish and error cases delete that file afterwards.
                                ffmpegCaptureExec += " -f rawvideo -vcodec rawvideo " + " -y " + Globals.TMP_FOLDER + "/rawvideo 2> /dev/null &";

                            }

                            // The full command is logged through utils.writeLog before it is
                            // written out, which gives a trace of the exact options used.
                            utils.writeLog("HANDLE_START_CAPTURE", new Exception("<Debug>Ffmpeg capture exec: " + ffmpegCaptureExec));
                            // The command goes into a shell script. The script's path is then
                            // handed to utils.createFile under the name capffmpeg.dat.
                            String scriptpath = utils.writeShellScript(ffmpegCaptureExec);


                            //-------------------------------------
                            utils.createFile(scriptpath, "capffmpeg.dat");
                            // Only on-fly captures start ThreadCreateScriptUntilExec, which gets
                            // the script path and the output path.
                            if (checkBoxOnFly.isChecked()) {

                                new ThreadCreateScriptUntilExec(scriptpath, out, thos).start();
                            }
                            // The UI switches to its stop state only after the command has been
                            // queued, so a failure above leaves the record button as it was.
                            progressFrames.setText(thos.getString(R.string.CAPTURING));

							changeAnimationToStop();


                            buttonRecord.setBackgroundDrawable(getResources().getDrawable(R.drawable.stop_button));
                            buttonRecord.setEnabled(true);
                            invalidateAll();

                            // Raised last, after the UI has changed. This is the counterpart of
                            // the false written when audio recording was started.
                            Globals.RECORD_AUDIO_READY = true;
                        }
                        break;
                        // Final step of a capture: the flags are reset, then the result is copied
                        // or renamed to the user's file name.
                        case Constants.HANDLE_FINALIZED:  //////////////////VIDEO FINISH
                        {
                            buttonRecord.setEnabled(false);
                            // Target name example: a PREF_FILE_NAME_USER of Clip.MP4 is lowercased
                            // to clip.mp4, has .mp4 removed, and gets it back, giving
                            // TMP_FOLDER/clip.mp4. Every .mp4 inside the name is removed, so
                            // a.mp4b.mp4 becomes ab.mp4.
                            String fileNameUser = mPrefs.getString("PREF_FILE_NAME_USER", "videoscr.mp4");
                            String newFileName = Globals.TMP_FOLDER + "/" + fileNameUser.toLowerCase().replace(".mp4", "");
                            newFileName += ".mp4";
                            CAPTURING = false;
                            editor.putBoolean("PREF_CAPTURING", false);
                            editor.putBoolean("VIDEO_FINISH", true);
                            editor.putBoolean("PREF_CREATING_VIDEO", false);
                            editor.commit();
                            invalidateAll();
                            utils.writeLog("Main Handle", new Exception("<Debug> handle Finalized, finish"));
                            if (progDialog != null) {
                                progDialog.dismiss();
                            }
                            enableAllComponents();
                            // dovideo.dat2 in DAEMON_FOLDER is removed at every finish.
                            File dovideo = new File(Globals.DAEMON_FOLDER + "/" + "dovideo.dat2");
                            dovideo.delete();
                            utils.writeLog("HANDLE-Finalizing", new Exception("<Debug> go to copy"));
                            try {
                                File original;
                                // The source is videoscrAudio.mp4 when audio was recorded,
                                // otherwise videoscr.mp4. Both are in TMP_FOLDER.
                                if (Globals.AUDIO_ENABLED) {
                                    original = new File(Globals.TMP_FOLDER + "/" + "videoscrAudio.mp4");
                                } else {
                                    original = new File(Globals.TMP_FOLDER + "/" + "videoscr.mp4");
                                }
                                File copy = new File(newFileName);

                                // KitKat mode with root: before Lollipop the file is renamed with
                                // renameFileKitKat. From Lollipop on, only an audio capture gets
                                // renamed here.
                                if (kitkatRadio.isChecked() && Globals.ROOT_MODE) {
                                    if (!Utils.isLollipod()) {
                                        utils.renameFileKitKat(original, copy);
                                    } else {
                                        if (Globals.AUDIO_ENABLED) {
                                            File copyVideoAudio = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "/ascrecorder/" + mPrefs.getString("PREF_FILE_NAME_USER", "videoscr.mp4"));
                                            newFileName = copyVideoAudio.getAbsolutePath();
                                            // replaceAll takes a regular expression, so the dot
                                            // matches any character. Movies/ascrecorder/clip.mp4
                                            // becomes .../clip, then .../clipaudio.mp4, and that
                                            // file is passed to renameFileLollipod together with
                                            // the final path.
                                            newFileName = newFileName.replaceAll(".mp4", "");
                                            newFileName += "audio.mp4";
                                            File copyAudio = new File(newFileName);
                                            utils.renameFileLollipod(copyAudio, copyVideoAudio);
                                        }
                                    }

                                } else {
                                    // Every other mode copies the source file to the lowercased
                                    // name in TMP_FOLDER.
                                    utils.copyFile(original, copy);
                                    Log.d("Ascrecorder", "Finished copy final file...");
                                }
                                // On Lollipop and later, the shown path is rebuilt under
                                // Movies/ascrecorder with the user's spelling of the name, and the
                                // audio rename is made here as well.
                                if (Utils.isLollipod()) {
                                    File copyVideo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "/ascrecorder/");
                                    newFileName = copyVideo.getAbsolutePath() + "/" + mPrefs.getString("PREF_FILE_NAME_USER", "videoscr.mp4");
                                    if (Globals.AUDIO_ENABLED) {
                                        File copyVideoAudio = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "/ascrecorder/" + mPrefs.getString("PREF_FILE_NAME_USER", "videoscr.mp4"));
                                        newFileName = copyVideoAudio.getAbsolutePath();
                                        newFileName = newFileName.replaceAll(".mp4", "");
                                        newFileName += "audio.mp4";
                                        File copyAudio = new File(newFileName);
                                        utils.renameFileLollipod(copyAudio, copyVideoAudio);
                                    }
                                }
                            } catch (Exception e) {
                                // A failing copy or rename only shows a toast. The record button
                                // and progress line are still reset below.
                                Toast.makeText(thos, "Error creating file...", Toast.LENGTH_LONG).show();
                                Log.d("Ascrecorder", "Exception copying the file: " + e.getLocalizedMessage());
                            }
                            // Restores the record icon and its animation; this also dismisses
                            // progDialog.
                            changeAnimationToRecord();
                            buttonRecord.setEnabled(true);

                            buttonRecord.setBackgroundDrawable(getResources().getDrawable(R.drawable.record_ascrecorder));


                            // The progress line shows the final path, whichever branch produced
                            // it.
                            progressFrames.setText("Video path:\n" + newFileName);


                            Log.d("Ascrecorder", "Finished capture..");
                            // The widget is refreshed after the flags were committed above.
                            widgetProvider.updateWidgetFromApp(thos);


                        }
                        break;

                        // Framebuffer error during capture: the record button comes back and the
                        // idle flags are written.
                        case Constants.HANDLE_ERROR_INFO_FBDEV:  /////////////Fb error
                        {
                            changeAnimationToRecord();

                            buttonRecord.setEnabled(true);
                            buttonRecord.setBackgroundDrawable(getResources().getDrawable(R.drawable.record_ascrecorder));
                            utils.writeLog("Main Handle", new Exception("<Debug> Error info Fbdev"));
                            editor.putBoolean("VIDEO_FINISH", true);
                            editor.putBoolean("PREF_CAPTURING", false);
                            editor.putBoolean("PREF_CREATING_VIDEO", false);
                            editor.commit();
                            widgetProvider.updateWidgetFromApp(thos);


                        }
                        break;


                        // Conversion started: only PREF_CREATING_VIDEO changes, and the capture
                        // flags keep their values.
                        case Constants.HANDLE_VIDEO_PROGRESS:  ///////////////////Create video
                        {
                            progressFrames.setText(getString(R.string.MESSAGE_CREATING_VIDEO_PLEASE_WAIT));
                            invalidateAll();
                            utils.writeLog("Main Handle", new Exception("<Debug> Invalidating all in main Thread.."));
                            editor.putBoolean("PREF_CREATING_VIDEO", true);
                            editor.commit();
                            widgetProvider.updateWidgetFromApp(thos);
                        }
                        break;

                        // Conversion failed: the UI, the option widgets and the widget return to
                        // idle.
                        case Constants.HANDLE_ERROR_CREATING_VIDEO:  ////Error creating video
                        {
                            changeAnimationToRecord();


                            buttonRecord.setEnabled(true);
                            buttonRecord.setBackgroundDrawable(getResources().getDrawable(R.drawable.record_ascrecorder));

                            utils.writeLog("Main Handle", new Exception("<Debug> Error Creating video"));

                            editor.putBoolean("PREF_CAPTURING", false);
                            editor.putBoolean("VIDEO_FINISH", true);
                            editor.putBoolean("PREF_CREATING_VIDEO", false);
                            editor.commit();
                            enableAllComponents();
                            // The raw dump removed here is under APP_FOLDER. The finish cases
                            // delete TMP_FOLDER/rawvideo instead.
                            File rawvideo = new File(Globals.APP_FOLDER + "/rawvideo");
                            rawvideo.delete();
                            widgetProvider.updateWidgetFromApp(thos);
                        }
                        break;

                        // An on-fly capture is confirmed running: the stop button is shown and the
                        // instance CAPTURING is set to true.
                        case Constants.HANDLE_BEGIN_CAPTURE:  //ON Fly
                        {
                            buttonRecord.setBackgroundDrawable(getResources().getDrawable(R.drawable.stop_button));
                            buttonRecord.setEnabled(true);
                            CAPTURING = true;
                            editor.putBoolean("PREF_CAPTURING", true);
                            editor.putBoolean("VIDEO_FINISH", true);
                            editor.putBoolean("PREF_CREATING_VIDEO", false);
                            editor.commit();
                            utils.writeLog("Main Handle", new Exception("<Debug> Begin Capture"));
                            widgetProvider.updateWidgetFromApp(thos);

                        }
                        break;

                        // Conversion finished. The path is shown as in HANDLE_FINALIZED but
                        // nothing is copied. Globals.CAPTURING and CREATING_VIDEO are cleared and
                        // the raw dump is deleted.
                        case Constants.HANDLE_VIDEO_FINISH:  //Video finished
                        {
                            String fileNameUser = mPrefs.getString("PREF_FILE_NAME_USER", "videoscr.mp4");
                            String newFileName = Globals.TMP_FOLDER + "/" + fileNameUser.toLowerCase().replace(".mp4", "");
                            newFileName += ".mp4";
                            progressFrames.setText("Video path:\n" + newFileName);
                            invalidateAll();
                            Globals.CAPTURING = false;
                            Globals.CREATING_VIDEO = false;
                            utils.writeLog("Main Handle", new Exception("<Debug> Video finish"));
                            if (progDialog != null) {
                                progDialog.dismiss();
                            }
                            editor.putBoolean("PREF_CAPTURING", false);
                            editor.putBoolean("VIDEO_FINISH", true);
                            editor.putBoolean("PREF_CREATING_VIDEO", false);
                            editor.commit();
                            File rawvideo = new File(Globals.TMP_FOLDER + "/rawvideo");
                            rawvideo.delete();
                            enableAllComponents();
                            widgetProvider.updateWidgetFromApp(thos);
                        }
                        break;

                        // No daemon answered. utils.startDaemon restarts it, the capture is
                        // abandoned, and the idle flags are written through a second editor.
                        case Constants.HANDLE_NO_DAEMON:  ///////////////Start daemon error!
                        {
                            progressFrames.setText(thos.getString(R.string.RESTARTING_DAEMON));
                            utils.startDaemon();
                            changeAnimationToRecord();
                            buttonRecord.setEnabled(true);
                            buttonRecord.setBackgroundDrawable(getResources().getDrawable(R.drawable.record_ascrecorder));
                            CAPTURING = false;
                            SharedPreferences.Editor editor2 = mPrefs.edit();
                            utils.writeLog("Main Handle", new Exception("<Debug> Error No daemon"));
                            editor2.putBoolean("PREF_CAPTURING", false);
                            editor2.putBoolean("VIDEO_FINISH", true);
                            editor2.putBoolean("PREF_CREATING_VIDEO", false);

                            editor2.commit();
                            enableAllComponents();
                            widgetProvider.updateWidgetFromApp(thos);

                        }
                        break;
                        //----------------------------------------------------------------------------------
                    }
                } catch (Exception e) {
                    Log.e("<Debug Ascrecorder>", "Exception: " + e.getMessage());
                }

                // The string part is read even when the int part threw. Text containing debug:
                // goes to the debug line; any other text goes to the progress line and, when one
                // exists, the progress dialog.
                try {
                    String status = msg.getData().getString("process_video_string");
                    if (status != null) {
                        Globals.FIRST_ACTIVITY_WORKING = true;
                        if (msg.getData().getString("process_video_string").contains("debug:")) {
                            debugText.setText(msg.getData().getString("process_video_string"));
                            debugText.invalidate();

                        } else {
                            progressFrames.setText(msg.getData().getString("process_video_string"));
                            if (progDialog != null) {
                                progDialog.setMessage(progressFrames.getText());
                            }
                            progressFrames.invalidate();

                        }
                    }

                } catch (Exception e) {
                    Log.e("<Debug Ascrecorder>", "Exception: " + e.getMessage());


                }

            }
        };

        // Receives the framebuffer probe results from ThreadGetFbInfo, which configureAscrecorder
        // starts on devices before Lollipop. After any int case it recomputes the two permission
        // flags and rewrites the debug line.
        handleFbInfo = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                try {
                    int h = msg.getData().getInt("get_fb_info_int");

                    switch (h) {

                        // Probe finished: only the progress dialog is closed.
                        case Constants.HANDLE_FINALIZED:  //////////////////FINISH
                        {
                            Log.d("Ascrec.handleFbInfo", "Handerl handleFbInfo state: HANDLE_FINALIZED");

                            if (progDialog != null) {
                                progDialog.dismiss();
                            }

                        }
                        break;
                        // Slow sdcard: the progress dialog closes and an info dialog with only an
                        // OK button is shown.
                        case Constants.HANDLE_SDCARD_CLASS_SLOW:  ////////////Slow sd card
                        {
                            if (progDialog != null) {
                                progDialog.dismiss();
                            }
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(thos);
                            alertDialog.setTitle(getString(R.string.ALERT_INFO));
                            alertDialog.setMessage(getString(R.string.ALERT_SLOW_SDCARD_REPORT));
                            alertDialog.setPositiveButton(getString(R.string.ALERT_OK), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            alertDialog.show();


                        }
                        break;
						// First probe. If the preference A6.77SDAFASDF still has its default of
						// true, it is set to false and Globals.FIRST_TIME is cleared. Later
						// messages find it false and change nothing.
						case Constants.HANDLE_FIRST_TIME:  ////////////FIRST UPDATE!
						{
							Log.d("Ascrec.handleFbInfo", "Handerl handleFbInfo state: HANDLE_FIRST_TIME");
							if (mPrefs.getBoolean("A6.77SDAFASDF",true)) {
								Globals.FIRST_TIME = false;

								SharedPreferences.Editor editor = mPrefs.edit();

								editor.putBoolean("A6.77SDAFASDF",false);
								editor.commit();

							}
						}
						break;
                        // The dialog's title and text are set several times and the last call
                        // wins. Order: the generic error, then the first-time text while
                        // A6.77SDAFASDF is still true, then the root text. Without root it is the
                        // non-root text instead, replaced again when FRAME_BUFFER_ACCES_ERROR is
                        // set.
                        case Constants.HANDLE_DETECT_FB_ERROR:  ////////////Fb error!
                        {
                            Log.d("Ascrec.handleFbInfo", "Handerl handleFbInfo state: HANDLE_DETECT_FB_ERROR");
                            boolean af =  mPrefs.getBoolean("A6.77SDAFASDF",true);
                            if (progDialog != null) {
                                progDialog.dismiss();
                            }
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(thos);
                            alertDialog.setTitle(getString(R.string.ALERT_ERROR));
                            alertDialog.setMessage(getString(R.string.ERROR_INFO_FBDIRECT) + "\nDo you want restart Ascrecorder?");

							if (af) {
								alertDialog.setTitle(getString(R.string.ALERT_FIRST_TIME));
								alertDialog.setMessage(getString(R.string.ERROR_INFO_FBDIRECT) + "\nAscrecorder need restart it");
							}




                            if (Globals.ROOT_MODE) {

								alertDialog.setTitle(getString(R.string.ALERT_FIRST_TIME));
								alertDialog.setMessage("Ascrecorder needs restart it.");

								}else {
                                alertDialog.setTitle(getString(R.string.ALERT_ERROR));
                                alertDialog.setMessage(getString(R.string.ERROR_INFO_FBDIRECT) + "Root not detected, enable non root mode in:\n settings tab->Docs" + "\nDo you want restart Ascrecorder?");

                                if (Globals.FRAME_BUFFER_ACCES_ERROR) {
                                    alertDialog.setMessage("Your framebuffer has restricted permission to root user.\nAscrecorder team is working to solve this issue.\nWait the next updates to take support or consider get root in your device." + "\nDo you want restart Ascrecorder?");
                                }

                            }
                            // OK restarts the application through restartApplication. Cancel only
                            // closes the dialog.
                            alertDialog.setPositiveButton(getString(R.string.ALERT_OK), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    restartApplication();

                                }
                            });
                            alertDialog.setNegativeButton(getString(R.string.ALERT_CANCEL), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            alertDialog.show();
                        }
                        break;
                        case Constants.HANDLE_DETECT_DAEMON_ERROR:  ////////////Daemon perm error!
                        {
                            Log.d("Ascrec.handleFbInfo", "Handerl handleFbInfo state: HANDLE_DETECT_DAEMON_ERROR");
                            if (progDialog != null) {
                                progDialog.dismiss();
                            }
                        }
                        break;
                        // Restart request: the progress line is blanked and the daemon started
                        // again.
                        case Constants.HANDLE_RESTART_DAEMON:  ////////////Restart daemon
                        {
                            Log.d("Ascrec.handleFbInfo", "Handerl handleFbInfo state: HANDLE_RESTART_DAEMON");
                            progressFrames.setText(" ");
                            utils.startDaemon();
                        }
                        break;

                    }
                    // Root mode cancels both permission errors. Otherwise a perm.lock file in
                    // TMP_FOLDER cancels the sdcard error.
                    if (Globals.ROOT_MODE) {
                        Globals.FRAME_BUFFER_ACCES_ERROR = false;
                        Globals.NO_SDCARD_PERMISSIONS = false;
                    }
                    if ((Globals.NO_SDCARD_PERMISSIONS) && (new File(Globals.TMP_FOLDER + "/perm.lock").exists())) {
                        Globals.NO_SDCARD_PERMISSIONS = false;
                    }
                    // Unlike onResume, this rewrites the debug line whatever Globals.DEBUG says.
                    debugText.setText("debug:xres:" + Globals.XRES + ",yres:" + Globals.YRES + ",bits:" + Globals.BYTES_PIXELS + "\nSize Frame: " + Globals.SIZE_FRAME + ",Rgb: " + Globals.FRAME_BUFFER_CODEC + "\nFb Access: " + !Globals.FRAME_BUFFER_ACCES_ERROR + ",Sdcard Perm: " + !Globals.NO_SDCARD_PERMISSIONS);

                } catch (Exception e) {
                    // Exceptions whose message mentions ClassCastException are silently dropped.
                    // Any other exception message is logged, a null one as "null".
                    if (!String.valueOf(e.getMessage()).contains("java.lang.ClassCastException")) {
                        Log.e("<Debug Ascrecorder>", "Exception: " + e.getMessage());
                    }
                }
                // The string key only changes the progress dialog's text. It is ignored while
                // progDialog is null.
                try {
                    String status = msg.getData().getString("get_fb_info_string");
                    if (status != null) {

                        if (progDialog != null) {
                            progDialog.setMessage(msg.getData().getString("get_fb_info_string"));
                        }
                    }
                } catch (Exception e) {
                    if (!String.valueOf(e.getMessage()).contains("java.lang.ClassCastException")) {
                        Log.e("<Debug Ascrecorder>", "Exception: " + e.getMessage());
                    }
                }
            }
        };

        // Handles the result of ThreadPerformance, which onClickPerfomanceTest starts. Case 1
        // builds a hardware report and offers to reconfigure the app; any other value is ignored.
        handlePerfomance = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                try {
                    int h = msg.getData().getInt("performance_int");

                    switch (h) {
                        case 1:  //Finish
                        {

                            if (progDialog != null) {
                                progDialog.dismiss();
                            }

                            Float cpuFrecuency;
                            Boolean showReport = false;
                            int CPU_SINGLE = 1;
                            int CPU_RESOLUTION_LIMIT = 600;
                            int SDCARD_CLASS_LIMIT = 10;
                            String content = "";
                            int sdCardClass = Globals.SD_CLASS;

                            int numCores = 0;
                            // Without CPU data no report is shown. The progress dialog has already
                            // been dismissed at this point.
                            if (Globals.CPUS == null) {
                                return;
                            }
                            // The first entry of Globals.CPUS is read as the CPU frequency and the
                            // list size as the core count. For example, four entries whose first
                            // is 1200.0 give 1200.0 and 4.
                            cpuFrecuency = (Float) Globals.CPUS.get(0);
                            numCores = Globals.CPUS.size();
                            // A BYTES_PIXELS value of 16 selects the 16-bit report. Any other
                            // value is reported as 32 bits.
                            if (Globals.BYTES_PIXELS == 16) {
                                content = "CPU:         " + cpuFrecuency + "\n" +
                                        "Core:        " + numCores + "\n" +
                                        "Sdcard:      CLASS (" + sdCardClass + ")\n" +
                                        "Temp folder: " + Globals.TMP_FOLDER + "\n" +
                                        "Bits:        " + 16 + "\n" +
                                        "Resolution:  " + Globals.XRES + "x" + Globals.YRES + "\n" + "\n";
                                // Any sdcard class other than 10 adds the slow-sdcard warning,
                                // e.g. class 4 or 6.
                                if (sdCardClass != SDCARD_CLASS_LIMIT) {
                                    showReport = true;
                                    content += getString(R.string.REPORT_SLOW_SDCARD);
                                }

                                // One core below 600 with XRES above 320 adds the resolution
                                // warning. For example, XRES 480, one core at 500 adds it; two
                                // cores at 500 does not.
                                if ((Globals.XRES > 320) && (numCores == CPU_SINGLE) && (cpuFrecuency < CPU_RESOLUTION_LIMIT)) {
                                    showReport = true;
                                    content += getString(R.string.REPORT_RES_TOO_HI);
                                }
                                // In the 16-bit report the ready message appears only when neither
                                // warning fired.
                                if (!showReport) {
                                    content += getString(R.string.REPORT_HARDWARE_READY);
                                }


                            } else {
                                content = "CPU:         " + cpuFrecuency + "\n" +
                                        "Sdcard:      CLASS (" + sdCardClass + ")\n" +
                                        "Temp folder: " + Globals.TMP_FOLDER + "\n" +
                                        "Core:        " + numCores + "\n" +
                                        "Bits:        " + 32 + "\n" +
                                        "Resolution:  " + Globals.XRES + "x" + Globals.YRES + "\n" + "\n";


                                if (sdCardClass != SDCARD_CLASS_LIMIT) {
                                    showReport = true;

                                    content += getString(R.string.REPORT_SLOW_SDCARD) + "\n";

                                }

                                if ((Globals.XRES > 320) && (numCores == CPU_SINGLE) && (cpuFrecuency < CPU_RESOLUTION_LIMIT)) {
                                    showReport = true;
                                    content += getString(R.string.REPORT_RES_TOO_HI);

                                }
                                // The 32-bit ready message needs more than one core, a frequency
                                // above 1000 and class 10, e.g. two cores at 1400 on a class 10
                                // card. Because class 10 is required, it never appears together
                                // with the sdcard warning.
                                if ((numCores > CPU_SINGLE) && (cpuFrecuency > 1000) && (sdCardClass == SDCARD_CLASS_LIMIT)) {
                                    content += getString(R.string.REPORT_HARDWARE_READY_32);
                                }
                                // The 32-bit report always ends by asking whether to configure the
                                // application. OK and Cancel below answer that question.
                                content += "\n" + getString(R.string.REPORT_CONFIGURE_APPLICATION_ASK);
                            }

                            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.AlertDialogCustom));

                            builder = new AlertDialog.Builder(thos);
                            builder.setTitle(getString(R.string.REPORT_TITLE_REPORT));
                            builder.setMessage(content);
                            // OK applies utils.setOptimalConfiguration, reloads the screen state
                            // with setVariablesFromContext and restarts the app.
                            builder.setPositiveButton(getString(R.string.ALERT_OK), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    utils.setOptimalConfiguration();
                                    setVariablesFromContext();
                                    //Restart Application
                                    restartApplication();
                                }
                            });


                            // Cancel forces ffmpeg, on-fly and low-resolution capture, applies the
                            // ffmpeg widgets through onClickFfmpeg, and restarts.
                            builder.setNegativeButton(getString(R.string.ALERT_CANCEL), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    Globals.FFMPEG_MODE = true;
                                    Globals.FBDIRECT_MODE = false;
                                    Globals.ON_FLY = true;
                                    Globals.LOW_RES = true;
                                    onClickFfmpeg(null);
                                    restartApplication();
                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                            // getButton returns the buttons only once the dialog is shown, so the
                            // styling comes after show() and is guarded against null.
                            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                            if (positiveButton != null) {
                                positiveButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector));
                                positiveButton.setTextColor(Color.parseColor("#c1ff95"));
                                ((LinearLayout) positiveButton.getParent()).setBackgroundColor(Color.BLACK);


                            }
                            Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                            if (negativeButton != null) {
                                negativeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector));
                                negativeButton.setTextColor(Color.parseColor("#c1ff95"));
                            }

                        }
                        break;

                    }
                } catch (Exception e) {
                    if (!String.valueOf(e.getMessage()).contains("java.lang.ClassCastException")) {
                        Log.e("<Debug Ascrecorder>", "Exception: " + e.getMessage());
                    }
                }
                try {
                    String status = msg.getData().getString("performance_string");
                    if (status != null) {

                        if (progDialog != null) {
                            progDialog.setMessage(msg.getData().getString("performance_string"));
                        }
                    }
                } catch (Exception e) {
                    if (!String.valueOf(e.getMessage()).contains("java.lang.ClassCastException")) {
                        Log.e("<Debug Ascrecorder>", "Exception: " + e.getMessage());
                    }
                }
            }
        };
        // Listens to ThreadDaemonWatch. The value 3 restarts the daemon; a missing key reads as 0
        // and does nothing.
        handlerWatchDaemon = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    int h = msg.getData().getInt("daemon_watch_int");
                    if (h == 3) { // Daemon is dead
                        utils.startDaemon();
                    }
                } catch (Exception e) {
                    if (!String.valueOf(e.getMessage()).contains("java.lang.ClassCastException")) {
                        Log.e("<Debug Ascrecorder>", "Exception: " + e.getMessage());
                    }
                }
                try {
                    // The string key only updates the progress dialog's text, and its errors are
                    // swallowed without logging.
                    String status = msg.getData().getString("daemon_watch_STRING");
                    if (status != null) {
                        if (progDialog != null) {
                            progDialog.setMessage(msg.getData().getString("daemon_watch_STRING"));
                        }
                    }
                } catch (Exception e) {

                }
            }
        };

        // Used only while restoring a conversion that was running when the activity was recreated.
        // setVariablesFromContext hands it to ThreadCreatingVideo.
        restoriSessioncreatingVideoHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Once Globals.FIRST_ACTIVITY_WORKING is true, every message here is ignored;
                // handleProcessFrames sets that flag on each message it handles.
                if (Globals.FIRST_ACTIVITY_WORKING) {
                    return;
                } else {
                    SharedPreferences.Editor editor = mPrefs.edit();
                    try {
                        int h = msg.getData().getInt("creating_video_int");
                        switch (h) {
                            // Restore finished: the screen goes back to idle just as in
                            // HANDLE_VIDEO_FINISH, and the instance CAPTURING is cleared too.
                            case Constants.HANDLE_CREATING_VIDEO_STOP: //Change animation to record
                            {

                                changeAnimationToRecord();

                                buttonRecord.setEnabled(true);
                                buttonRecord.setBackgroundDrawable(getResources().getDrawable(R.drawable.record_ascrecorder));
                                String fileNameUser = mPrefs.getString("PREF_FILE_NAME_USER", "videoscr.mp4");
                                String newFileName = Globals.TMP_FOLDER + "/" + fileNameUser.toLowerCase().replace(".mp4", "");
                                newFileName += ".mp4";
                                progressFrames.setText("Video path:\n" + newFileName);
                                invalidateAll();
                                CAPTURING = false;
                                Globals.CAPTURING = false;
                                Globals.CREATING_VIDEO = false;
                                utils.writeLog("Main Handle", new Exception("<Debug> Video finish"));
                                if (progDialog != null) {
                                    progDialog.dismiss();
                                }
                                editor.putBoolean("PREF_CAPTURING", false);
                                editor.putBoolean("VIDEO_FINISH", true);
                                editor.putBoolean("PREF_CREATING_VIDEO", false);
                                editor.commit();
                                File rawvideo = new File(Globals.TMP_FOLDER + "/rawvideo");
                                rawvideo.delete();
                                enableAllComponents();
                                widgetProvider.updateWidgetFromApp(thos);

                            }
                            break;
                            // Conversion still running: only the progress line changes.
                            case Constants.HANDLE_CREATING_VIDEO_WORKING: // Start animation
                            {
                                progressFrames.setText("Creating video, please wait");

                            }
                            break;
                        }
                    } catch (Exception e) {
                        if (!String.valueOf(e.getMessage()).contains("java.lang.ClassCastException")) {
                            Log.e("<Debug Ascrecorder>", "Exception: " + e.getMessage());
                        }
                    }

                    try {
                        // Text from the restore thread reaches the progress line only while no
                        // live handler has taken over.
                        String status = msg.getData().getString("creating_video_string");
                        if (status != null) {
                            if ((progressFrames != null) && (!Globals.FIRST_ACTIVITY_WORKING)) {
                                progressFrames.setText(msg.getData().getString("creating_video_string"));
                            }
                        }
                    } catch (Exception e) {
                        if (!String.valueOf(e.getMessage()).contains("java.lang.ClassCastException")) {
                            Log.e("<Debug Ascrecorder>", "Exception: " + e.getMessage());
                        }
                    }
                }
            }
        };


        // Progress of the audio and video tools. The key process_audio_delay carries the stage for
        // every tool, and each stage replaces the dialog text. The finalized stage closes the
        // dialog and shows a success dialog.
        handlerTools = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                try {
                    // progDialog is used here without a null check. Any exception, including one
                    // from a missing dialog, is swallowed by the empty catch.
                    int h = msg.getData().getInt("process_audio_delay");
                    switch (h) {
                        case Constants.HANDLE_TOOLS_STARTING_PROCESS:
                            progDialog.setMessage(getResources().getString(R.string.TOOLS_PROGRESS_STARTING_PROCESS));
                            break;
                        case Constants.HANDLE_EXTRACTING_AUDIO:
                            progDialog.setMessage(getResources().getString(R.string.TOOLS_PROGRESS_EXTRACTING_AUDIO));
                            break;
                        case Constants.HANDLE_PROCESSING_AUDIO:
                            progDialog.setMessage(getResources().getString(R.string.TOOLS_PROGRESS_PROCESSING_AUDIO));
                            break;
                        case Constants.HANDLE_MIXING_AUDIO:
                            progDialog.setMessage(getResources().getString(R.string.TOOLS_PROGRESS_MIXING_AUDIO));
                            break;
                        case Constants.HANDLE_MIXING_AUDIO_VIDEO:
                            progDialog.setMessage(getResources().getString(R.string.TOOLS_PROGRESS_MIXING_AUDIO_VIDEO));
                            break;
                        // The success dialog reuses the dialoggeneric layout and its OK button
                        // only closes it.
                        case Constants.HANDLE_TOOLS_FINALIZED:
                            progDialog.setMessage("End process.");
                            progDialog.dismiss();
                            final Dialog dialog2 = new Dialog(MainActivity.this);
                            dialog2.setTitle("Info");
                            dialog2.setContentView(R.layout.dialoggeneric);
                            dialog2.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                            Button buttonOk2 = (Button) dialog2.getWindow().findViewById(R.id.buttonOkChooseFileAudio);
                            TextView text = (TextView) dialog2.getWindow().findViewById(R.id.textViewDialogChooseFileAudio);
                            text.setText(MainActivity.this.getResources().getString(R.string.TOOLS_VIDEO_CREATED_SUCCES));
                            dialog2.setOnShowListener(new DialogInterface.OnShowListener() {
                                public void onShow(DialogInterface dialogInterface) {
                                    ((Dialog) dialogInterface).getWindow().setBackgroundDrawableResource(R.drawable.dialogstyledark);
                                }
                            });
                            dialog2.show();

                            buttonOk2.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    dialog2.dismiss();
                                }
                            });
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {

                }
            }
        };
    }


	/**
	 * Positions 0 to 4 are the sizes listed in initGuiObjects, which HANDLE_START_CAPTURE decodes
	 * again. The two lists must stay in the same order.
	 */
	private Spinner spinnerResolutions;
	private ArrayAdapter<String> adaptador;
	/**
	 * A quarter of the screen width, e.g. 180 on a 720-pixel-wide screen.
	 */
	int sizeButtonAnim;
	
	/**
	 * Target of both ThreadProcessCapture starts and of the error message in onActivityResult.
	 */
	final Handler handleProcessFrames; 

	final Handler handleFbInfo;
	final Handler handlePerfomance;
	final Handler handlerWatchDaemon;
	Boolean FIRST_TIME_START_APP = false;
	/**
	 * Main-button geometry computed in createButtonsMain and reused by changeAnimationToStop and
	 * changeAnimationToRecord.
	 */
	Integer heightButton, witdthButton, heightButtonText, witdthButtonText, startPositionWidthCentered, heighMyLayout;
	SoundClient soundClient;
	/**
	 * Alias of this, set in initVariables and used in handlers and anonymous listeners. It stays
	 * null until initVariables runs.
	 */
	MainActivity thos;


	/**
	 * The restore thread's handler; see setVariablesFromContext.
	 */
	final Handler restoriSessioncreatingVideoHandler;
	final Handler handlerTools;

    /**
     * Only reports the outcome in a toast. An empty grantResults array counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case Constants.REQUEST_WRITE_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    Toast.makeText(this, "Permission granted now you can record movies.", Toast.LENGTH_LONG).show();
                } else {
                    // Permission denied

                    Toast.makeText(this, "Oops you just denied the permission, ASCRECORDER will not work.", Toast.LENGTH_LONG).show();
                }
                break;
            case Constants.REQUEST_RECORD_AUDIO:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    Toast.makeText(this, "Permission granted now you can record microphone.", Toast.LENGTH_LONG).show();
                } else {
                    // Permission denied
                    Toast.makeText(this, "Oops you just denied the permission, audio recording is disabled.", Toast.LENGTH_LONG).show();
                }
            default:
                break;
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        // File picks for the audio track and audio mix tools return here. The chosen path comes
        // back in the file browser's return-path extra and goes to the second step of the tool
        // dialog; a cancelled pick is ignored.
        if (requestCode == Constants.REQUEST_CODE_AUDIO_TRACK) {
            if (resultCode == RESULT_OK) {
                Tools.showDialogAudioTrackSecond(MainActivity.this, data.getStringExtra("ua.com.vassiliev.androidfilebrowser.filePathRet"));

            }
            return;
        } else if (requestCode == Constants.REQUEST_CODE_AUDIO_MIX) {
            if (resultCode == RESULT_OK) {
                Tools.showDialogAudioMixSecond(MainActivity.this, data.getStringExtra("ua.com.vassiliev.androidfilebrowser.filePathRet"));

            }
            return;
        }


        // The projection is built from this result. A refusal yields null, and the capture that
        // doCapture began is rolled back so that the app is idle again.
        RecorderLollipodService.mediaProjection = RecorderLollipodService.mMediaProjectionManager.getMediaProjection(resultCode, data);

        // Any other request code is taken as the screen-capture consent result.
        if (RecorderLollipodService.mediaProjection == null) {
            Log.e("@@", "media projection is null");
            CAPTURING = false;
            Globals.CAPTURING = false;
            threadProcess.sendMessageInt(Constants.HANDLE_ERROR_CREATING_VIDEO);
            return;
        }

        // The display size and density are stored in the static fields before the service starts.
        // getWidth and getHeight describe the display in its current orientation.
        Display display = getWindowManager().getDefaultDisplay();
        width = display.getWidth();
        height = display.getHeight();

        density = getResources().getDisplayMetrics().densityDpi;
        String fileNameUser = mPrefs.getString("PREF_FILE_NAME_USER", "videoscr.mp4");
        // The output path Movies/ascrecorder/ plus PREF_FILE_NAME_USER is passed to
        // RecorderLollipodService as the intent's data URI.
        File copyVideo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "/ascrecorder/" + fileNameUser);
        Intent startService = new Intent(this, RecorderLollipodService.class);
        startService.setData(Uri.parse(copyVideo.getAbsolutePath()));
        startService(startService);
        // Landscape recordings lock the activity to landscape. With LAUNCH_APP set, the chosen app
        // is then opened with utils.launchApp.
        if (!Globals.LAUNCH_APP) {

            if (Globals.LANDSCAPE_MODE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else {
            if (Globals.LANDSCAPE_MODE) {

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            utils.launchApp(this, Globals.APP_LAUNCH);
        }

    }

    @Override
    public void onStart() {
        Log.d("MainActivity", "+ onStart");
        super.onStart();
        // Runtime permission checks only apply from Android M on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            RequestPermissionMarshMallow rq = new RequestPermissionMarshMallow(MainActivity.this);
            boolean permissionWriteOk = rq.isWriteStorageAllowed();
            boolean permissionAudioOk = rq.isRecordAudioAllowed();
            // With both permissions missing, one combined request is made. Otherwise only the
            // missing one is asked for.
            if ((!permissionWriteOk) && (!permissionAudioOk)) {
                rq.requestStorageAudioPermission();

            } else {
                if (!permissionWriteOk) {
                    rq.requestStoragePermission();

                }
                if (!permissionAudioOk) {
                    rq.requestRecordAudioPermission();
                }
            }
        }
    }


    /**
     * Without root, probes framebuffer and sdcard access and sets the two error flags. In root
     * mode the flags keep their values. Both are persisted either way.
     */
    public void checkPermissionsAdb() {
        SharedPreferences.Editor editor = mPrefs.edit();
        if (!Globals.ROOT_MODE) {
            if (!Utils.hasAdbShellFbPerm()) {
                if (Globals.DEBUG) {
                    Toast.makeText(this, "ERROR: FRAME BUFFER ACCESS", Toast.LENGTH_LONG).show();
                }
                Globals.FRAME_BUFFER_ACCES_ERROR = true;
            } else {
                Globals.FRAME_BUFFER_ACCES_ERROR = false;
            }
            if (!Utils.hasUserShellSdcardPerm()) {
                if (Globals.DEBUG) {
                    Toast.makeText(this, "ERROR: SDCARD ACCESS, TMP FOLDER MOVED TO INTERNAL MEMORY", Toast.LENGTH_LONG).show();
                }
                Globals.NO_SDCARD_PERMISSIONS = true;
            } else {
                Globals.NO_SDCARD_PERMISSIONS = false;
            }
        }
        editor.putBoolean("PREF_FRAME_BUFFER_ACCES_ERROR", Globals.FRAME_BUFFER_ACCES_ERROR);
        editor.putBoolean("PREF_NO_SDCARD_PERMISSIONS", Globals.NO_SDCARD_PERMISSIONS);
        editor.commit();
    }

    @Override
    protected void onResume() {
        // Rebuilds the main buttons first, because the layout and orientation below depend on
        // their geometry.
        createButtonsMain();
        try {

            // Landscape is kept only during a capture when isCAPTURING_RESUME_BUG is set;
            // otherwise the screen returns to portrait.
            if ((isCAPTURING_RESUME_BUG) && (Globals.LANDSCAPE_MODE) && (Globals.CAPTURING)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                isCAPTURING_RESUME_BUG = false;
                utils.getChangeResolutionValues();
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            // Order matters. Paths and preferences must be loaded before setOptionsChecks and
            // setSettingsChecks copy them into the widgets, and setVariablesFromContext then
            // restores any running capture or conversion.
            SharedPreferences.Editor editor = mPrefs.edit();
            utils.getContextPaths();
            utils.getPreferences();
            setOptionsChecks();
            setSettingsChecks();
            utils.getChangeResolutionValues();
            setVariablesFromContext();
            progressFrames.invalidate();

            // The installed-app list is built once per process and kept in Globals.
            if (Globals.arrayListApps == null) {
                Globals.arrayListApps = utils.getInstalledApps(false, this);
            }
            //Checks if come from widget, then launch capture already
            if (Boolean.valueOf(mPrefs.getBoolean("PREF_WIDGET_RECORD", false))) {
                // The flag is cleared and committed before onCaptureButton runs, so a later resume
                // does not repeat the action.
                editor.putBoolean("PREF_WIDGET_RECORD", false);
                editor.commit();
                onCaptureButton(null);
            }
            // The stop request makes the same call as the record request. onCaptureButton chooses
            // the start or stop dialog from CAPTURING.
            if (Boolean.valueOf(mPrefs.getBoolean("PREF_WIDGET_STOP", false))) {
                editor.putBoolean("PREF_WIDGET_STOP", false);
                editor.commit();
                onCaptureButton(null);
            }
            Globals.STARTING_ACTIVITY = false;
            // Permission probing is skipped while capturing and in root mode.
            // setNoSdcardPermissions also runs configureAscrecorder again.
            if ((!Globals.CAPTURING) && (!Globals.ROOT_MODE)) {
                this.checkPermissionsAdb();
                this.setNoSdcardPermissions();
            }
            if (Globals.ROOT_MODE) {
                Globals.FRAME_BUFFER_ACCES_ERROR = false;
                Globals.NO_SDCARD_PERMISSIONS = false;
            }
            // The debug line is blanked unless DEBUG is on. When DEBUG is on it shows resolution,
            // bit depth, frame size, codec and the two access flags.
            if (!Globals.DEBUG) {
                debugText.setText("");
            } else {
                if ((Globals.NO_SDCARD_PERMISSIONS) && (new File(Globals.TMP_FOLDER + "/perm.lock").exists())) {
                    Globals.NO_SDCARD_PERMISSIONS = false;
                }
                debugText.setText("debug:xres:" + Globals.XRES + ",yres:" + Globals.YRES + ",bits:" + Globals.BYTES_PIXELS + "\nSize Frame: " + Globals.SIZE_FRAME + ",Rgb: " + Globals.FRAME_BUFFER_CODEC + "\nFb Access: " + !Globals.FRAME_BUFFER_ACCES_ERROR + ",Sdcard Perm: " + !Globals.NO_SDCARD_PERMISSIONS);

            }
        } catch (Exception e) {
            debugLog.writeDebug("Exception in function onResume:" + e.getMessage() + "\n");
            Log.e("---Onresume ERROR", "May be first time execute?");
        }
        Globals.STARTING_ACTIVITY = false;
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
        // The next onResume sees FIRST_RESUME false unless onCreate or setVariablesFromContext
        // sets it again.
        FIRST_RESUME = false;
        if (IM_STARTING_CAPTURE){
            IM_STARTING_CAPTURE=false;
        }

    }


    //*******************************Exit******************************
    public void showExitDialog(){

        // The capture and creating-video preferences are cleared as soon as the dialog opens, even
        // if the user then cancels.
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean("PREF_CAPTURING", false);
        editor.putBoolean("PREF_CREATING_VIDEO", false);
        editor.commit();
        final Dialog exitdialog = new Dialog(this);
        exitdialog.setTitle("Exit");
        exitdialog.setContentView(R.layout.dialogexit);
        exitdialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        Button buttonOk = (Button) exitdialog.getWindow().findViewById(R.id.buttonOkExitApp);
        Button buttonCancel = (Button) exitdialog.getWindow().findViewById(R.id.buttonCancelExitApp);
        TextView text = (TextView) exitdialog.getWindow().findViewById(R.id.textViewExitApp);
        text.setText(getString(R.string.ALERT_DO_YOU_WANT_EXIT) + "?");
        // OK stops the daemon watch, kills the daemon, deletes temporary files, saves preferences
        // and packages the logs. Only then does realFinish end the process, so all of this is done
        // before the exit.
        buttonOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                exitdialog.dismiss();
                REAL_EXIT_DOIT = true;
                if (Globals.DEBUG) {
                    Toast.makeText(thos, "Deleting tmp files...", Toast.LENGTH_LONG).show();
                }
                Globals.WATCH_DAEMON = false;
                utils.killDaemon();
                utils.deleteAllTmp();
                utils.savePreferences();


				MainActivity.this.utils.packageAllLogs();
                realFinish();

            }
        });
        // Cancel only closes the dialog; the preferences cleared above stay cleared.
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                exitdialog.dismiss();
            }
        });
        exitdialog.setOnShowListener(new DialogInterface.OnShowListener() {

            public void onShow(DialogInterface dialogInterface) {
                ((Dialog) dialogInterface).getWindow().setBackgroundDrawableResource(R.drawable.dialogstyledark);
            }
        });
        exitdialog.show();

    }



    @Override
    public void onBackPressed() {

        // The first back press opens the exit dialog. Once REAL_EXIT_DOIT is true, as after the
        // exit dialog's OK or restartApplication, a back press ends the process with
        // System.exit(0).
        EXIT_APP_CLICKED = true;
        if (REAL_EXIT_DOIT) {
            System.exit(0);
            return;
        }
        EXIT_APP_CLICKED = false;
        showExitDialog();
    }

    /**
     * Clears the capture flags, commits them, and ends the whole process with System.exit(0). The
     * exception handler only prints a stack trace.
     */
    private void realFinish() {
        try {
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putBoolean("PREF_CAPTURING", false);
            editor.putBoolean("PREF_CREATING_VIDEO", false);
            editor.commit();
            REAL_EXIT_DOIT = true;
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No menu items are added; returning true only allows a menu to be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Every dialog id gets a new non-cancelable spinner dialog, and any previous progDialog is
     * dismissed first. The activity keeps the dialog it creates for each id, so this runs at most
     * once per id, and progDialog points at the last one created.
     */
    protected Dialog onCreateDialog(int id) {
        try {
            if (progDialog != null) {
                progDialog.dismiss();
            }
            progDialog = new ProgressDialog(this);
            progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDialog.setMessage("Loading, please wait...");
            progDialog.setCancelable(false);
            return progDialog;
        } catch (Exception e) {
            ReportLog.doReport("MyActivity.onCreateDialog", e);
        }
        return null;
    }

    static View cachedView;

    /**
     * Called when the activity is first created
     */
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        // The order is required. showDialog(1) creates progDialog; initVariables creates utils,
        // mPrefs and thos; createTabs and initGuiObjects find the views; createSettingsTab adds
        // the settings items that configureAscrecorder and the mode methods use.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.main);
            REAL_EXIT_DOIT = false;
            FIRST_RESUME = true;
            showDialog(1);
            getResolutionPortrait();
            // The watch thread starts before initVariables, but it only reaches utils through
            // handlerWatchDaemon when a message arrives.
            startThreadsWatch();
            initVariables();
            createTabs();
            initGuiObjects();

            initAdvertising();
			createSettingsTab();
			configureAscrecorder();

			// Before Lollipop the app needs root. Without it an error dialog is shown and onCreate
			// stops here, so the tool sections stay switched off.
			if ((!Utils.isLollipod()) && (!Utils.isDeviceRoot())) {

				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				alertDialog.setTitle("Error");
				alertDialog.setMessage("No root detected.\nAscrecorder only works within rooted devices.");
				alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alertDialog.show();
				progDialog.dismiss();
				return;
			}
			progDialog.dismiss();
			FIRST_RESUME = true;
			Log.d("Ascrecorder", "Finish create.");
			Log.d("Ascrecorder", this.debugLog.LOG_EXCEPTIONS);

			// Both processor flags start false, so these two calls switch the tool sections on.
			onClickAudioProcessor(null);
			onClickVideoProcessor(null);



        } catch (Exception e) {
            // progDialog is dismissed on failure too. debugLog only gets the message when it is
            // not null, while utils.writeLog always gets the exception.
            progDialog.dismiss();
            if (e.getMessage() != null) {
                debugLog.writeDebug("Exception in function onCreate:" + e.getMessage() + "\n");
            }
            utils.writeLog("MainActivity.onCreate", e);
        }
    }



	//-------------------------------------------Threads init--------------------------------------------------------------------
	public void startThreadsWatch()
	 {
			 // Only devices before Lollipop start ThreadDaemonWatch, which is given
			 // handlerWatchDaemon.
			 try {
				 if (!Utils.isLollipod()) {
					 new ThreadDaemonWatch(this, handlerWatchDaemon).start();
				 }
			} catch (Exception e) {
              		debugLog.writeDebug("Exception in function startThreadsWatch:" + e.getMessage() + "\n");	

			}
	 }
//-------------------------------------------------------------------------------------------------------------------------	
	public void initVariables() {
		// Sets the start-up Globals flags, then creates the helper objects in dependency order:
		// thos first, because Alert and Utils take it, then mPrefs, then the screen size.
		try {
			Globals.STARTING_ACTIVITY = true;
			Globals.ASCRECORDER_RESTARTED = true;
			Globals.WATCH_DAEMON = false;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			// Objects needed
			thos = this;
			debugLog = new DebugLog();
			Log.d("Ascrecorder", "Debug version. test only");
			debugLog.writeDebug("\n----Exception logs debug-----\n");
			alert = new Alert(thos);
			utils = new Utils(thos);
			// getResolution below fills width, which sizeButtonAnim needs.
			mPrefs = PreferenceManager.getDefaultSharedPreferences(thos);
			getResolution();
			sizeButtonAnim = width / 4;
		} catch (Exception e) {
              		debugLog.writeDebug("Exception in function initVariables:" + e.getMessage() + "\n");	

		}
	}

	public void initGuiObjects() {

		// Each group of lookups has its own try block, so a missing view in one group leaves the
		// other groups set.
		try {
            adContainerMain = (LinearLayout)findViewById(R.id.banner_container);
			progressFrames = (TextView) findViewById(R.id.TextViewProgressFrames);


			linearLayoutOptions = (LinearLayout) findViewById(R.id.linearLayoutOptions);
			linearLayoutBitRate = (LinearLayout) findViewById(R.id.LinearLayoutBitRate);

			audioView = (TextView) findViewById(R.id.textViewAudio);
			frameRateView = (TextView) findViewById(R.id.textViewFrame);

			buttonRecord = (Button) findViewById(R.id.button);


			seekBarFrames = (SeekBar) findViewById(R.id.seekBarFrameRate);
			seekBarAudio = (SeekBar) findViewById(R.id.seekBarAudio);

			debugText = (TextView) findViewById(R.id.textViewDebug);
			ffmpegRadio = (RadioButton) findViewById(R.id.radioButtonFFmpeg);
			directFbRadio = (RadioButton) findViewById(R.id.radioButtonFbDirect);
			kitkatRadio = (RadioButton) findViewById(R.id.radioButtonKitKat);
			checkBoxOnFly = (CheckBox) findViewById(R.id.checkBoxOnFly);
			relativeLayoutAudio = (RelativeLayout) findViewById(R.id.RelativeLayoutAudio);

			try {
				layoutScroll = (ScrollView)findViewById(R.id.layoutScroll);

				// Start value 10 for the frame rate; setVariablesFromContext later replaces it
				// with the saved value.
				seekBarFrames.setProgress(10);
				frameRateView.setText("10");
				checkBoxOnFly.setVisibility(View.VISIBLE);
				checkBoxOnFly.setChecked(true);
				// The on-fly checkbox is shown checked here, while Globals.ON_FLY is set to false.
				Globals.ON_FLY = false;
				Log.d("-----ASCRECORDER ", "DEBUG4");
				checkBoxOptions = (CheckBox) findViewById(R.id.checkBoxOptions);
				checkBoxRotate = (CheckBox) findViewById(R.id.checkBoxRotate);
				checkBoxScale = (CheckBox) findViewById(R.id.checkBoxScale);
				checkBox16Bits = (CheckBox) findViewById(R.id.checkBox16Bits);
				checkBoxLowRes = (CheckBox) findViewById(R.id.checkBox2LowRes);

				textViewBitRate = (TextView) findViewById(R.id.textViewBitRate);
				checkBoxBitRate = (CheckBox) findViewById(R.id.checkBoxBitrate);
				checkBoxAudio = (CheckBox) findViewById(R.id.radioButtonAudioEnabled);

				checkBoxChangeResolution = (CheckBox) findViewById(R.id.checkBoxChangeResolution);

				checkBoxAudioCable = (CheckBox) findViewById(R.id.checkBoxAudioCable);
				relativeLayoutAudioCable = (RelativeLayout) findViewById(R.id.relativeLayoutAudioCable);
			} catch (Exception e){
				debugLog.writeDebug("Exception in function initGuiObjects->OLD CHECKBOX:" + e.getMessage() + "\n");

			}
			
			
			
			/////////////Settings tabs
			
			try {
				checkboxDebug = (CheckBox) findViewById(R.id.radioButtonDebug);
				checkBoxRoot = (CheckBox) findViewById(R.id.checkBoxRoot);
				editTextTempFolder = (EditText) findViewById(R.id.editTextTempFolder);
				layoutTestPerfomance = (LinearLayout) findViewById(R.id.linearLayoutAutoConfig);
				layoutTempFolder = (LinearLayout) findViewById(R.id.linearLayoutTempFolder);
				layoutRoot = (LinearLayout) findViewById(R.id.linearLayoutRoot);
				layoutDebug = (LinearLayout) findViewById(R.id.linearLayoutDebug);
				linearLayoutEncoding = (LinearLayout) findViewById(R.id.linearLayoutEncoding);
				layoutDocuments = (RelativeLayout) findViewById(R.id.linearLayoutDocuments);

				RelativeLayoutFramesView = (RelativeLayout) findViewById(R.id.RelativeLayoutFramesView);
				radioButtonMpeg4Encoder = (RadioButton) findViewById(R.id.radioButtonMpeg4Encoder);
				radioButtonh264Encoder = (RadioButton) findViewById(R.id.radioButtonH264Encoder);
			} catch (Exception e){
				debugLog.writeDebug("Exception in function initGuiObjects->SETTINGS TABS:" + e.getMessage() + "\n");    		

			}
			

			//////////NEW GUI STUFF:
		     try {
			
		    	 nextButton = (Button) findViewById(R.id.buttonNext);
		    	 buttonUnrootTutorial = (Button) findViewById(R.id.buttonNonRoot);
		    	 buttonTutorial = (Button) findViewById(R.id.buttonTutorial);
				layoutSettings = (LinearLayout) findViewById(R.id.layoutSettings);
		    	 nextButton.setVisibility(View.GONE);
		    	 // Six tutorial pictures, shown one after another by nextImage.
		    	 images = new ArrayList();
		    	 
		    	 buttonTestPerfomance = (Button) findViewById(R.id.buttonTest);		    	 
		    	 images.add(this.getResources().getDrawable(R.drawable.usb_debugging));
		    	 images.add(this.getResources().getDrawable(R.drawable.connect_mobile));
		    	 images.add(this.getResources().getDrawable(R.drawable.search_jar));
		    	 images.add(this.getResources().getDrawable(R.drawable.check_online));
		    	 images.add(this.getResources().getDrawable(R.drawable.enable_button));
		    	 images.add(this.getResources().getDrawable(R.drawable.check_status));
		    	 //----------------------------------------------------------------------------------------
				Integer[] resList = utils.getLowResVar();

				// The order fixes the positions that HANDLE_START_CAPTURE reads. Entry 0 is built
				// from getLowResVar, so values 360 and 640 give 360x640.
				String[] resoluciones = {resList[0] + "x" + resList[1],"240x320", "240X400", "320x480", "400x800"};

				adaptador = new ArrayAdapter<String>(this, 
						android.R.layout.simple_spinner_item, resoluciones);
				spinnerResolutions = (Spinner) findViewById(R.id.spinnerResolutions);
				adaptador.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinnerResolutions.setAdapter(adaptador);
				// The seek-bar listeners are attached only after the bars were found in the first
				// group.
				setSeekBarTimeListeners();
			} catch (Exception e){
				debugLog.writeDebug("Exception in function initGuiObjects->SETTINGS:" + e.getMessage() + "\n");    		
			}
			


			try {
				buttonAudioSync = (Button) findViewById(R.id.buttonSync);
				buttonAudioMaximice = (Button) findViewById(R.id.buttonMax);
				buttonEffects = (Button) findViewById(R.id.buttonEffect);
				buttonAudioTrack = (Button) findViewById(R.id.buttonAudioTrack);
				buttonAudioMix = (Button) findViewById(R.id.buttonAudioMix);
				buttonVideoCut = (Button) findViewById(R.id.buttonVideoCut);
			} catch (Exception e){
				debugLog.writeDebug("Exception in function initGuiObjects->TOOLS:" + e.getMessage() + "\n");

			}
			

		} catch (Exception e) {
              		debugLog.writeDebug("Exception in function initGuiObjects:" + e.getMessage() + "\n");    

		}
		
	}
	
	/**
	 * Reloads paths and preferences, then picks the capture mode that fits the platform. Before
	 * Lollipop it also starts a framebuffer probe; the chosen state is saved at the end.
	 */
	public void configureAscrecorder() {
		try {
			Log.i("ASCRECORDER: ", "GO TO CONFIGURE");
			utils.getContextPaths();
			utils.getPreferences();

			mPrefs = PreferenceManager.getDefaultSharedPreferences(thos);
			// On KitKat and later, when idle, every radio is cleared and KitKat mode is forced
			// through onClickKitKat. Lollipop also turns ROOT_MODE off, sets LOLLIPOD_MODE and
			// relabels the radio.
			if ((Utils.isKitKat())&&(!Globals.CAPTURING)) {
				ffmpegRadio.setChecked(false);
				ffmpegRadioNew.setChecked(false);
				directFbRadio.setChecked(false);
				directFbRadioNew.setChecked(false);
				Globals.FFMPEG_MODE = false;
				Globals.FBDIRECT_MODE = false;
				Globals.KITKAT_MODE = true;

				onClickKitKat(null);
				if(Utils.isLollipod()){
					Globals.ROOT_MODE = false;
					Log.i("ASCRECORDER: ", "INTO lollipod");
					Globals.LOLLIPOD_MODE = true;
					kitkatRadio.setText("Lollipod");
				}
			} else {
				Log.i("ASCRECORDER: ", "INTO VERSION MINOR THAN KITKAT");

				// Older devices probe the framebuffer through ThreadGetFbInfo, which reports to
				// handleFbInfo, and the progress dialog is shown meanwhile. Nothing is probed
				// while a capture runs.
				if (!Globals.CAPTURING) {
					if (!Utils.isLollipod()) {
						new ThreadGetFbInfo(handleFbInfo, this).start();
						showDialog(1);
					}
				}
			}
			// Saves whatever mode was chosen above, so the next preference load sees it.
			utils.savePreferences();
			
		} catch (Exception e) {
            				debugLog.writeDebug(" Exception in function createSettingsTab:" + e.getMessage() + "\n");   
		}
		
	}public void createSettingsTab() {
		// Inflates the settings items into layoutSettingsNew and keeps the radios, bars and fields
		// they contain in fields. On KitKat and later most items are hidden.
		try {
			LayoutInflater inflater = LayoutInflater.from(this);
			ViewGroup parent = (ViewGroup) findViewById(R.id.layoutSettingsNew);
			/////////////-----------MODE CAPTURER------------------------/////////////////////////
			View scriptItem = inflater.inflate(R.layout.layoutcapturerconfig,null);
			ffmpegRadioNew = (RadioButton) scriptItem.findViewById(R.id.radioButtonFfmpegNew);
			directFbRadioNew = (RadioButton) scriptItem.findViewById(R.id.radioButtonFbdirectNew);
			scriptItem.setPadding(2, 0, 2, 0);
			// Insert order builds the list: capturer at 0, frame rate at 1, resolution at 2, bit
			// rate at 3. The audio item inserted later at 0 pushes all of them down, giving audio,
			// capturer, frame rate, resolution, bit rate.
			parent.addView(scriptItem, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			
			/////////////-----------FRAMERATE------------------------/////////////////////////
			
			View frameItem = LayoutInflater.from(this).inflate(R.layout.layoutframerateconfig,null);
			frameItem.setPadding(2, 0, 2, 0);
			parent.addView(frameItem,1,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));			
			frameRateViewNew = (EditText) frameItem.findViewById(R.id.editTextFrameRateNew);
			seekBarFramesNew = (SeekBar) frameItem.findViewById(R.id.seekBarFrameRateNew);
			// Moving this bar updates the text field and Globals.FRAMERATE. The value is saved
			// only when the touch ends.
			seekBarFramesNew.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					frameRateViewNew.setText(Math.round(progress) + "");
					Globals.FRAMERATE = progress;

				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					utils.savePreferences();
				}

			});
			
			/////////////-----------RESOLUTION------------------------/////////////////////////
			View resolutionItem = LayoutInflater.from(this).inflate(R.layout.layoutresolutionconfig,null);
			resolutionItem.setPadding(2, 0, 2, 0);
			parent.addView(resolutionItem,2,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));			
			checkBoxLowResNEW= (CheckBox) resolutionItem.findViewById(R.id.radioButtonResLowNew);

			/////////////-----------MOVIE BITRATE------------------------/////////////////////////
			
			LayoutInflater inflaterBitRate = LayoutInflater.from(this);
			View bitRateItem = inflaterBitRate.inflate(R.layout.layoutbitrateconfig,null);
			bitRateItem.setPadding(2, 0, 2, 0);
			parent.addView(bitRateItem,3,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));			
			editTextBitRateNew = (EditText) bitRateItem.findViewById(R.id.editTextBitRateNew);
			// Kept in a static field; nothing else in this file reads it.
			qualityList = new String[]{"High", "Mid", "low"};

			// Non-numeric bit-rate text throws here and skips the rest of the method, including
			// the audio item and the KitKat hiding.
			Globals.BITRATE_LOLLI = Integer.valueOf(editTextBitRateNew.getText().toString());
			/////////////-----------AUDIO ENABLED------------------------/////////////////////////

			View audioItem = inflaterBitRate.inflate(R.layout.dialog_audio_enabled,null);
			audioItem.setPadding(2, 0, 2, 0);
			// Inserted at index 0, so the audio item ends up first.
			parent.addView(audioItem,0,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			checkBoxAudio = (CheckBox) findViewById(R.id.radioButtonAudioEnabled);
			//--------------Common operations--------------------------------------------
			if (Utils.isKitKat()) {
				// On KitKat and later the resolution, capturer and frame-rate items are hidden.
				// The bit-rate text is preset to 5000000, after BITRATE_LOLLI has already been
				// read from the previous text.
				resolutionItem.setVisibility(View.GONE);
				scriptItem.setVisibility(View.GONE);
				frameItem.setVisibility(View.GONE);
				Log.d("ASCRECORDER: ", "SDK_VERSION: " + android.os.Build.VERSION.SDK_INT );
				bitRateItem.setVisibility(View.VISIBLE);
				editTextBitRateNew.setText("5000000");
			}
		}catch (Exception e) {
            				debugLog.writeDebug("Exception in function createSettingsTab:" + e.getMessage() + "\n");   
		}
	}
	/**
	 * Shows the bundled privacy_policy.html asset in a WebView inside a plain dialog.
	 */
	public void showPrivacyPolicy(View v){
	    AlertDialog.Builder mPrivacyDialog = new AlertDialog.Builder(this);
	    LayoutInflater face = getLayoutInflater();
	    View myview = face.inflate(R.layout.policy, null);

	    WebView myWebView = (WebView) myview.findViewById(R.id.webview1);
	    myWebView.loadUrl("file:///android_asset/privacy_policy.html");

	    mPrivacyDialog.setView(myview);
	    AlertDialog alert = mPrivacyDialog.create();
	    alert.show();
	}

	/**
	 * Each icon and its text button share an action: record calls onCaptureButton, play calls
	 * showVideListPlay, settings calls openDialogSettings. setOnClickListener replaces any earlier
	 * listener, so repeated calls from createButtonsMain do not stack them.
	 */
	public void setListenersButtonsMain() {
		try{
			buttonRecordNew.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onCaptureButton(null);


				}
			});
			buttonPlay.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showVideListPlay();
				}
			});
			buttonSettings.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					openDialogSettings();
				}
			});
			buttonRecordNewText.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onCaptureButton(null);
				}
			});
			buttonPlayText.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showVideListPlay();
				}
			});
			buttonSettingsText.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					openDialogSettings();
				}
			});
		}catch (Exception e){
			
            				debugLog.writeDebug("Exception in function loadAnimationButtons:" + e.getMessage() + "\n");
			
		}
	}
	/**
	 * vision 0 gives the record icon the rotation animation, like the other icons. Any other value
	 * gives it the endless scale animation used while capturing.
	 */
	public void loadAnimationButtons(int vision) {
		try{
			
			Animation rotation = AnimationUtils.loadAnimation(this,R.anim.rotation);
			animationMoveButtonInfinite = AnimationTools.makeAnimationScaleDownInfinite(this);
			
			// From API 11, hardware layers let the running animations draw from a cached layer.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				buttonRecordNew.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				buttonPlay.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				buttonSettings.setLayerType(View.LAYER_TYPE_HARDWARE,null);
			}
			if (vision==0) {
				buttonRecordNew.startAnimation(rotation);
			} else{
				buttonRecordNew.startAnimation(animationMoveButtonInfinite);
			}
			buttonPlay.startAnimation(rotation);
			buttonSettings.startAnimation(rotation);
			buttonRecordNewText.startAnimation(animationMoveButtonInfinite);
			buttonPlayText.startAnimation(animationMoveButtonInfinite);
			buttonSettingsText.startAnimation(animationMoveButtonInfinite);
			
			Button buttonSync = (Button)findViewById(R.id.buttonSync);
			Button buttonMax = (Button)findViewById(R.id.buttonMax);
			Button buttonEffect = (Button)findViewById(R.id.buttonEffect);
			
			
			
		}catch (Exception e){
			
            debugLog.writeDebug("Exception in function loadAnimationButtons:" + e.getMessage() + "\n");
			
		}
	}	
	/**
	 * Creates each button only while it is null, so later resumes reuse the same objects.
	 */
	public void loadImagesToButtonsMain() {
		try{
			
			if (buttonRecordNew == null) {
				buttonRecordNew = new ImageButton(this);
				// Icons are scaled to the button size minus 25 pixels, e.g. 270 gives 245x245.
				// witdthButton and heightButton must already be set by createButtonsMain.
				iconRecordNew = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.record_ascrecorder),witdthButton - 25, heightButton - 25, false);

				
				buttonRecordNew.setImageBitmap(iconRecordNew);
				
				

				
				buttonRecordNew.setBackgroundColor(Color.BLACK);
				buttonRecordNew.setBackgroundDrawable(null);
						
			}

			
			if (buttonPlay == null) {
				buttonPlay = new ImageButton(this);
				buttonPlay.setBackgroundColor(Color.BLACK);
				iconbuttonPlay = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.play_button_new),witdthButton - 25, heightButton - 25, false);
				
				buttonPlay.setImageBitmap(iconbuttonPlay);
				buttonPlay.setBackgroundColor(Color.BLACK);
				buttonPlay.setBackgroundDrawable(null);

			}
			
			if (buttonSettings == null) {
				buttonSettings = new ImageButton(this);
				iconbuttonSettings = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.settings_button_new),witdthButton - 25, heightButton - 25, false);
				
				buttonSettings.setImageBitmap(iconbuttonSettings);
				buttonSettings.setBackgroundColor(Color.BLACK);
				buttonSettings.setBackgroundDrawable(null);

			}
			if (buttonRecordNewText == null) {
				buttonRecordNewText = new ImageButton(this);
				buttonRecordNewText.setBackgroundDrawable(getResources().getDrawable(R.drawable.record_button));
			}
			if (buttonPlayText == null) {
				buttonPlayText = new ImageButton(this);
				buttonPlayText.setBackgroundDrawable(getResources().getDrawable(R.drawable.play_button));
			}	
			if (buttonSettingsText == null) {
				buttonSettingsText = new ImageButton(this);
				buttonSettingsText.setBackgroundDrawable(getResources().getDrawable(R.drawable.settings_button));

			}
		}catch (Exception e){
      		debugLog.writeDebug("Exception in function loadImagesToButtonsMain:" + e.getMessage() + "\n");		
			
		}
	}
	/**
	 * Lays out the record and play rows from the portrait screen size and hides the settings row.
	 * Buttons are created on the first call and reused after that.
	 */
	public void createButtonsMain() {
		try {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			getResolutionPortrait();
			marginTabsNotification = 75;
			heighMyLayout = heightPortrait - marginTabsNotification;
			// Example with widthPortrait 1080: icons 270x270, text buttons 360x90, and
			// startPositionWidthCentered 540 - 270 = 270 pixels of left padding.
			witdthButton = widthPortrait / 4;
			heightButton = widthPortrait / 4;
			witdthButtonText = widthPortrait / 3;
			heightButtonText = widthPortrait / 12;
			Log.d("Ascrecorder","Widh Button:" + witdthButton);
			Log.d("Ascrecorder","heightButtonText Button:" + heightButtonText);
			startPositionWidthCentered = ((widthPortrait/2) - witdthButton);

    		loadImagesToButtonsMain(); 
    		loadAnimationButtons(0);
    		setListenersButtonsMain(); 
    		//Input layout
			RelativeLayout myLayerButtons = (RelativeLayout) findViewById(R.id.LayerButtons);			
			// The button objects survive across resumes, so the layer is emptied before they are
			// added again; adding a view that still has a parent throws.
			myLayerButtons.removeAllViews();
			myLayerButtons.addView(buttonRecordNew, 0,new RelativeLayout.LayoutParams(witdthButton, heightButton));
			myLayerButtons.addView(buttonRecordNewText, 1,new RelativeLayout.LayoutParams(witdthButtonText, heightButtonText));		
			myLayerButtons.setPadding(startPositionWidthCentered, 0, 0, 0);
			// here the ID are set.Mark the direction the start position
			// depends from first ID
			buttonRecordNew.setId(1);
	    	// The text button is centered vertically and placed to the right of the view with id
	    	// 1, which is the icon given that id just above.
	    	RelativeLayout.LayoutParams paramsText = new RelativeLayout.LayoutParams(width, height);
			paramsText.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			paramsText.height = heightButtonText;
			paramsText.width = witdthButtonText;
			paramsText.addRule(RelativeLayout.RIGHT_OF, 1);
			
	    	
			buttonRecordNewText.setLayoutParams(paramsText);
			/////////////////////////////////////////////////////////////////
		    //////Button play
			
			
			  ViewGroup playLayout = (ViewGroup) findViewById(R.id.LayerButtonsPlay);			
			  // Same layout for the play row. It uses id 1 again, which is fine because the play
			  // views sit in their own parent.
			  playLayout.removeAllViews();
			  playLayout.addView(buttonPlay, 0,new ViewGroup.LayoutParams(witdthButton, heightButton  + 10));
			  playLayout.addView(buttonPlayText, 1,new ViewGroup.LayoutParams(witdthButtonText, heightButtonText ));		
			  playLayout.setPadding(startPositionWidthCentered, 0, 0, 0);
			 
			// here the ID are set.Mark the direction the start position
			// depends from first ID
			  buttonPlay.setId(1);
				RelativeLayout.LayoutParams paramsPlay = new RelativeLayout.LayoutParams(width, height);
				paramsPlay.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				paramsPlay.height = heightButtonText;
				paramsPlay.width = witdthButtonText;
				paramsPlay.addRule(RelativeLayout.RIGHT_OF, 1);
				
		    	
				buttonPlayText.setLayoutParams(paramsPlay);
				
				/////////////////////////////////////////////////////////////////
				
				 ViewGroup settingsLayout = (ViewGroup) findViewById(R.id.LayerButtonsSettings);			
				 // The settings row is hidden; the settings dialog is reached only through the
				 // listeners on buttons that are not added to any layer here.
				 settingsLayout.setVisibility(View.GONE);
					
			// In landscape mode the orientation switches after the layout, and getResolution
			// refreshes width and height for the new orientation.
			if(Globals.LANDSCAPE_MODE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				getResolution();
			}
		} catch (Exception e) {
      debugLog.writeDebug("Exception in function createButtonsMain:" + e.getMessage() + "\n");		

		}
		
	}

	public void makeAnimationButton(View v){
		
		// Each scale goes from full size to half size around the view's center over 200 ms.
		Animation a = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		a.setDuration(200);


		ScaleAnimation b = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		b.setDuration(200);
		


		// The set applies both scales together, and their transformations combine, so the view
		// shrinks to 0.5 x 0.5 = 0.25 of its size.
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.setInterpolator(new LinearInterpolator());
		animationSet.addAnimation(a);
		animationSet.addAnimation(b);
			

		v.startAnimation(animationSet);
		
	}
	/**
	 * Switches the record icon and text to stop, and starts the endless scale animation on the
	 * icon.
	 */
	public void changeAnimationToStop(){
		try{		
			iconRecordNew =
							Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.stop_button_new),witdthButton - 25, heightButton - 25, false);
					
					
			buttonRecordNew.setImageBitmap(iconRecordNew);
			buttonRecordNewText.setBackgroundDrawable(getResources().getDrawable(R.drawable.stop_button));
			loadAnimationButtons(1);
		}catch (Exception e){
             		debugLog.writeDebug("Exception in function changeAnimationToStop:" + e.getMessage() + "\n");	

			
		}
	}
	/**
	 * Shows progDialog with the processing text; it is closed later by changeAnimationToRecord or
	 * a finish message.
	 */
	public void changeAnimationToProcess(){
		try{	
			progDialog.setMessage("Processing video, please wait...");
			progDialog.show();

		}catch (Exception e){
            				debugLog.writeDebug("Exception in function changeAnimationToProcess:" + e.getMessage() + "\n");
			
		}
	}	
	/**
	 * Reverses changeAnimationToStop: rebuilds the record row and restarts the normal animations.
	 * It also closes progDialog, so every path back to idle closes the processing dialog.
	 */
	public void changeAnimationToRecord(){
		try{

			buttonRecordNewText.clearAnimation();
			iconRecordNew =
							Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.record_ascrecorder),witdthButton - 25, heightButton - 25, false);
				
			
			
			buttonRecordNew.setImageBitmap(iconRecordNew);
			buttonRecordNew.setBackgroundDrawable(null);
			buttonRecordNewText.setBackgroundDrawable(getResources().getDrawable(R.drawable.record_button));
			//Input layout
			RelativeLayout myLayerButtons = (RelativeLayout) findViewById(R.id.LayerButtons);			
			// Rebuilt the same way as in createButtonsMain, but with 5 pixels of top and bottom
			// padding.
			myLayerButtons.removeAllViews();
			myLayerButtons.addView(buttonRecordNew, 0,new RelativeLayout.LayoutParams(witdthButton, heightButton));
			myLayerButtons.addView(buttonRecordNewText, 1,new RelativeLayout.LayoutParams(witdthButtonText, heightButtonText));		
			myLayerButtons.setPadding(startPositionWidthCentered, 5, 0, 5);
			// here the ID are set.Mark the direction the start position
			// depends from first ID
			buttonRecordNew.setId(1);
	    	RelativeLayout.LayoutParams paramsText = new RelativeLayout.LayoutParams(width, height);
			paramsText.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			paramsText.height = heightButtonText;
			paramsText.width = witdthButtonText;
			paramsText.addRule(RelativeLayout.RIGHT_OF, 1);
			
	    	
			buttonRecordNewText.setLayoutParams(paramsText);
			loadAnimationButtons(0);
			progDialog.dismiss();
		}catch (Exception e){
            		debugLog.writeDebug("Exception in function changeAnimationToRecord:" + e.getMessage() + "\n");		
			
		}
	}	
		 //-----------------------------------------------------Actions tools-------------------------------------------------

	   public void doActionTools(Integer typeTool){

		   // Maps a tool index to its Tools action: 0 sync, 1 maximize, 2 effects, 3 audio track,
		   // 4 audio mix, 5 video cut. Any other value does nothing.
		   switch(typeTool) {
		   case 0: Tools.doSyncronizeAudio(this);
		   			break;
		   case 1: Tools.doMaximizeAudio(this);
		   			break;
		   case 2: //Effect audio
			   		Tools.doEffectsAudio(this);
			   		break;
		   case 3: //Audio track 
			   		Tools.doAudioTrack(this);
			   		break;
		   case 4: //Audio mix 
			   		Tools.doAudioMix(this);
			   		break;
		   case 5: //Video cut 
			   		Tools.doVideoCut(this);
			   		break;
		   default:
			   
		   }
	   }

		public void onClickSyncronizeAudio(View view){
			doActionTools(0);
		}
		
		public void onClickMaximizeAudio(View view){
			doActionTools(1);
		}
		
		public void onClickEffects(View view){
			doActionTools(2);
		}
		public void onClickAudioTrack(View view){
			doActionTools(3);
		}
		public void onClickAudioMix(View view){
			doActionTools(4);
		}
		public void onClickVideoCut(View view){
			doActionTools(5);
		}
		
		/**
		 * Shows the info for the tool buttons; the clicked view is passed through to Tools.
		 */
		public void onInfoToolsClick(View view){
			Tools.showInfoToolsButtons(this,view);
				
		}
		/**
		 * Toggle states of the audio and video tool sections. Both start false, so onCreate's
		 * calls turn both sections on.
		 */
		public Boolean AUDIO_PROCESSOR = false;
		public Boolean VIDEO_PROCESSOR = false;

	public void onClickAudioProcessor(View v) {
			Button buttonAudioProcessor  = (Button) findViewById(R.id.buttonAudioProcessor);
			LinearLayout linearLayoutAudioEffects = (LinearLayout)findViewById(R.id.linearLayoutAudioEffects);
			// Each call flips the flag, the switch picture and the visibility of the audio effects
			// section.
			if (AUDIO_PROCESSOR) {
				buttonAudioProcessor.setBackgroundDrawable(getResources().getDrawable(R.drawable.switchoff2));
				linearLayoutAudioEffects.setVisibility(View.GONE);
				AUDIO_PROCESSOR = false;
			} else {
				buttonAudioProcessor.setBackgroundDrawable(getResources().getDrawable(R.drawable.switchon2));
				linearLayoutAudioEffects.setVisibility(View.VISIBLE);
				AUDIO_PROCESSOR = true;
			}
		}
	/**
	 * Same toggle for the video edit section.
	 */
	public void onClickVideoProcessor(View v) {

		Button buttonVideoProcessor = (Button)findViewById(R.id.buttonVideoProcessor);
		LinearLayout linearLayoutVideoEdit = (LinearLayout)findViewById(R.id.linearLayoutVideoEdit);
		if (VIDEO_PROCESSOR) {
			buttonVideoProcessor.setBackgroundDrawable(getResources().getDrawable(R.drawable.switchoff2));
			linearLayoutVideoEdit.setVisibility(View.GONE);
			VIDEO_PROCESSOR = false;
		} else {
			buttonVideoProcessor.setBackgroundDrawable(getResources().getDrawable(R.drawable.switchon2));
			linearLayoutVideoEdit.setVisibility(View.VISIBLE);
			VIDEO_PROCESSOR = true;
		}
	}

	/**
	 * Offers every .mp4 file from the temporary folder as a radio button and plays the chosen one
	 * in VideoActivity.
	 */
	public void showVideListPlay(){

			final Dialog dialog2 = new Dialog(this);
			dialog2.setTitle(this.getResources().getString(R.string.PLAY_VIDEO_CHOOSE));
			dialog2.setContentView(R.layout.videodialoglist );
			dialog2.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
			final TextView p = (TextView)dialog2.getWindow().findViewById(R.id.textViewVideoPath);
			Button buttonOk2 = (Button)dialog2.getWindow().findViewById(R.id.buttonOkVideoList);
			Button buttonCancel2 = (Button)dialog2.getWindow().findViewById(R.id.buttonCancelVideoList);
			File tmpFolder = new File(Globals.TMP_FOLDER );

			// From Lollipop on the list comes from Movies/ascrecorder instead of TMP_FOLDER.
			if (Utils.isLollipod()) {
				File copyVideo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "/ascrecorder/");
				tmpFolder = new File(copyVideo.getAbsolutePath());

			}
			p.setText("Path: "+ tmpFolder.getAbsolutePath());
				ViewGroup body = (ViewGroup)dialog2.findViewById(R.id.scrollViewPlayList);
			RadioGroup radioGroup = new RadioGroup(this);		    
			body.addView(radioGroup, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			int i = 0;

			Integer k = 0;
			// listFiles returns null when the folder is missing or unreadable. The list then stays
			// empty and FILE_TO_PLAY keeps its earlier value.
			if(tmpFolder.listFiles()!=null) {
				for (i = 0; i < tmpFolder.listFiles().length; i++) {
					final String fileName = tmpFolder.listFiles()[i].getAbsolutePath();
					if (tmpFolder.listFiles()[i].getName().endsWith(".mp4")) {


				RadioButton radio = new RadioButton(this);
				radio.setText(tmpFolder.listFiles()[i].getName());
				radio.setTextColor(Color.WHITE);

				radio.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// FILE_TO_PLAY is static, so VideoActivity can reach the choice.
						FILE_TO_PLAY = fileName;

					}
				});
				radioGroup.addView(radio);
				// The first mp4 found is clicked at once, so pressing OK without choosing plays
				// that file.
				if (k==0) {
			        radio.performClick();
			        
				}
						k++;

			}
				}
			}

		// OK starts VideoActivity and then closes the list.
		buttonOk2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Play the video
				videoStart(null);
				dialog2.dismiss();
			}
		});
		buttonCancel2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog2.dismiss();
				}
			});
			dialog2.show();
		}
		
//############################################################Image button animation menu ###############################
	public void nextImage(View v) {
		// Each call shows the next tutorial picture as the settings background and hides the
		// settings widgets. Once idx passes the sixth picture, images.get throws
		// IndexOutOfBoundsException and the catch restores the settings view and resets idx. For
		// example, the seventh call, with idx 6, ends the tutorial.
		try{
			layoutScroll.scrollTo(0,0);
			nextButton.setVisibility(View.VISIBLE);
			buttonUnrootTutorial.setVisibility(View.INVISIBLE);
			buttonTutorial.setVisibility(View.INVISIBLE);
			buttonTestPerfomance.setVisibility(View.INVISIBLE);
			layoutSettings.setBackgroundDrawable((Drawable)images.get(idx));
			layoutTestPerfomance.setVisibility(View.INVISIBLE);
			layoutTempFolder.setVisibility(View.INVISIBLE);
			layoutRoot.setVisibility(View.INVISIBLE);
			layoutDebug.setVisibility(View.INVISIBLE);
			layoutDocuments.setVisibility(View.INVISIBLE);
			linearLayoutEncoding.setVisibility(View.INVISIBLE);
			// idx advances only after the picture was set, so a throw leaves it unchanged until
			// the catch resets it.
			idx++;
		} catch(Exception e) {
			try{
				nextButton.setVisibility(View.GONE);
				buttonUnrootTutorial.setVisibility(View.VISIBLE);
				buttonTutorial.setVisibility(View.VISIBLE);
				buttonTestPerfomance.setVisibility(View.VISIBLE);
				layoutSettings.setBackgroundColor(Color.BLACK);
				layoutTestPerfomance.setVisibility(View.VISIBLE);
				layoutTempFolder.setVisibility(View.VISIBLE);
				layoutRoot.setVisibility(View.VISIBLE);
				layoutDebug.setVisibility(View.VISIBLE);
				layoutDocuments.setVisibility(View.VISIBLE);
				linearLayoutEncoding.setVisibility(View.VISIBLE);
				idx = 0;
			} catch (Exception e2) {
				Log.e("<Debug Aparted>", "Exception:" + e.getCause());
				
			}
		}
		


	}

	
	// Video preview
	
	public void videoStart(View v) {
		// Any failure to start VideoActivity is written to the log through a new Utils instance.
		try {
			Intent intent2 = new Intent(this, VideoActivity.class);
			startActivity(intent2);
		} catch (Exception e) {
			new Utils(this).writeLog("MainActivity.videoStart", e);

		}
	}

	/**
	 * Small dialog for orientation and audio. OK writes the choices into Globals without saving
	 * them.
	 */
	private void openDialogSettings() {
		final Dialog dialog = new Dialog(this);
		dialog.setTitle(getResources().getString(R.string.SETTINGS_DIALOG));
		dialog.setContentView(R.layout.settingsdialog);
		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		checkBoxAudioNew = (CheckBox) dialog.findViewById(R.id.checkBoxAudioNew);
		radioButtonVertical = (RadioButton) dialog.findViewById(R.id.radioButtonVerticalNew);
		radioButtonHorizontal = (RadioButton) dialog.findViewById(R.id.radioButtonHorizontal);


		// The checkbox and radio start from the current Globals values. In portrait the vertical
		// radio keeps its layout default.
		if (Globals.AUDIO_ENABLED) {
			checkBoxAudioNew.setChecked(true);
		}
		if (Globals.LANDSCAPE_MODE) {
			radioButtonHorizontal.setChecked(true);
		} 

		
		Button buttonOk = (Button)dialog.getWindow().findViewById(R.id.buttonOkSettingsDialog);
		Button buttonCancel = (Button)dialog.getWindow().findViewById(R.id.buttonCancelSettingsDialog);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Anything but the vertical radio counts as landscape, and PORTRAIT_MODE is kept
				// as the opposite.
				if (radioButtonVertical.isChecked()) {
					Globals.LANDSCAPE_MODE = false;
					Globals.PORTRAIT_MODE = true;
				} else {
					Globals.LANDSCAPE_MODE = true;
					Globals.PORTRAIT_MODE = false;
				}
				if (checkBoxAudioNew.isChecked()) {
					Globals.AUDIO_ENABLED = true;

				} else {
					Globals.AUDIO_ENABLED = false;
				}
				dialog.dismiss();
				
			}
		});
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {



				dialog.dismiss();
			}
			});
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			public void onShow(DialogInterface dialogInterface) {
				((Dialog)dialogInterface).getWindow().setBackgroundDrawableResource(R.drawable.dialogstyledark);
				}
			});

		dialog.show();

			}
	/**
	 * Shows or hides the options block; any visibility other than GONE hides it.
	 */
	public void onClickOptions(View v) {
		if (linearLayoutOptions.getVisibility()==View.GONE){
			linearLayoutOptions.setVisibility(View.VISIBLE);
		} else {
			linearLayoutOptions.setVisibility(View.GONE);
		}
		
		
	}	
	
	
	
	
	/**
	 * Check all the options in main view in OPTIONS section
	 * @param v
	 */
	public void onClickOptionsChecks(View v) {
		try {
			utils.writeLog("---->On Options clicked:", new Exception("<Debug>On OptionsClicked"));
			// Copies every option widget into Globals and saves, so the capture code reads Globals
			// rather than the widgets.
			Globals.ROTATE = checkBoxRotate.isChecked();
			Globals.SCALE = checkBoxScale.isChecked();
			Globals.LOW_RES = checkBoxLowRes.isChecked();
			// LOW_RES ends up with the settings-tab checkbox's state, because that assignment
			// comes after the options checkbox.
			Globals.LOW_RES = checkBoxLowResNEW.isChecked();
			Globals.CHANGE_RESOLUTION_ENABLED = checkBoxChangeResolution.isChecked();
			Globals.EXTENSION_MOVIE = ".mp4";
			Globals.DEBUG = checkboxDebug.isChecked();
			Globals.ROOT_MODE = checkBoxRoot.isChecked();
			// Non-numeric frame-rate text throws here, so nothing after it is applied or saved.
			Globals.FRAMERATE = Integer.valueOf(frameRateView.getText().toString());
			Globals.FFMPEG_MODE = ffmpegRadio.isChecked();
			Globals.FBDIRECT_MODE = directFbRadio.isChecked();
			Globals.KITKAT_MODE = kitkatRadio.isChecked();
			Globals.ON_FLY = checkBoxOnFly.isChecked();
			Globals.BITRATE = checkBoxBitRate.isChecked();
			Globals.KITKAT_MODE = kitkatRadio.isChecked();
			Globals.AUDIO_CABLE_ENABLED = checkBoxAudioCable.isChecked();
			
			utils.writeLog("---->On Options_clicked:", new Exception("<Debug>Saving preferences..."));

			// With audio on, the delay row is shown; the cable row stays hidden either way.
			if (Globals.AUDIO_ENABLED) {
			relativeLayoutAudio.setVisibility(View.VISIBLE);
			relativeLayoutAudioCable.setVisibility(View.GONE);
			} else {
				relativeLayoutAudio.setVisibility(View.GONE);
				relativeLayoutAudioCable.setVisibility(View.GONE);

			} 
			// On-fly ffmpeg turns 16-bit capture off and shows the bit-rate row.
			if ((Globals.ON_FLY)&&(Globals.FFMPEG_MODE)) {
				Globals.BITS_16 = false;
				linearLayoutBitRate.setVisibility(View.VISIBLE);
			} else {
				linearLayoutBitRate.setVisibility(View.GONE);
			}
			// The resolution spinner is shown only for low-res ffmpeg capture.
			if ((Globals.LOW_RES)&&(Globals.FFMPEG_MODE)) {
				spinnerResolutions.setVisibility(View.VISIBLE);
			} else {
				spinnerResolutions.setVisibility(View.GONE);
			}
			
			utils.savePreferences();
		} catch (Exception e) {
			utils.writeLog("---->On Options:", e);
		}

			
	}
	
	
	/**
	 * Brings the screen in line with Globals after preferences are loaded. It restores a running
	 * capture or conversion, reapplies the capture mode, and refreshes the option widgets.
	 */
	private void setVariablesFromContext() {
		try {

            // When A6.77SDAFASDF is still true or missing, FIRST_TIME is true.
            if (!mPrefs.getBoolean("A6.77SDAFASDF",true)){
                Globals.FIRST_TIME = false;
            } else {
                Globals.FIRST_TIME = true;
            }
			// When either low-resolution size is 0, utils.getLowRes computes them.
			if ((Globals.X_LOW_RES != 0) && (Globals.Y_LOW_RES != 0)) {
				utils.writeLog("------", new Exception("<Debug> LOW RES Variables are well initalited..\n" +
						"Globals.X_LOW_RES: " + Globals.X_LOW_RES + "\n" +
						"Globals.Y_LOW_RES: " + Globals.Y_LOW_RES + "\n" +
						"Globals.XRES: " + Globals.XRES + "\n" +
						"Globals.YRES: " + Globals.YRES + "\n"));

			} else {
				utils.writeLog("-------", new Exception("<Debug> Go to getLowRes>"));

				utils.getLowRes();

			}
			// Restores the capture UI when the activity is recreated during a capture: stop
			// button, stop animation and locked options.
			if (Globals.CAPTURING) {
				try {
                    if ((Globals.ASCRECORDER_RESTARTED)&&(Globals.DEBUG)) {
                        Toast.makeText(this, "Restoring session: Capturing",Toast.LENGTH_LONG).show();
                    }
					CAPTURING = true;
					buttonRecord.setEnabled(true);
					buttonRecord.setBackgroundDrawable(getResources().getDrawable(R.drawable.stop_button));
					changeAnimationToStop();
					progressFrames.setText("Capturing");
					dissableAllComponents();

				} catch (Exception e) {
					utils.writeLog("setVariablesFromContext", e);
				}
				
			} else {
				FIRST_RESUME = true;
				
			}
			
			// A conversion that is still running is shown again and watched through
			// ThreadCreatingVideo, whose messages go to restoriSessioncreatingVideoHandler.
			if (Globals.CREATING_VIDEO && Globals.ASCRECORDER_RESTARTED) {
                if (Globals.DEBUG) {
				Toast.makeText(this, "Restoring session: Creating video", Toast.LENGTH_LONG).show();
                }
				// Clearing Globals.CAPTURING here means the restored screen is in the converting
				// state, not the capturing state.
				Globals.CAPTURING = false;
				Log.d("Ascrecorder", "Detected CREATING_VIDEO");
				buttonRecord.setEnabled(false);
				dissableAllComponents();
				changeAnimationToProcess();
				buttonRecord.setBackgroundDrawable(getResources().getDrawable(R.drawable.stop_button));
				progressFrames.setText(getString(R.string.MESSAGE_CREATING_VIDEO_PLEASE_WAIT));
				new ThreadCreatingVideo(this,restoriSessioncreatingVideoHandler).start();
			}
			if (Globals.AUDIO_ENABLED) {
				checkBoxAudio.setChecked(true);
				relativeLayoutAudio.setVisibility(View.VISIBLE);
			} else {
				checkBoxAudio.setChecked(false);
				relativeLayoutAudio.setVisibility(View.GONE);

			}
			// Modes are applied in the order FFMPEG, FBDIRECT, KITKAT. If several flags are true,
			// the last one applied decides the radios and the visible widgets.
			if (Globals.FFMPEG_MODE) {
				onClickFfmpeg(null);

			}
			if (Globals.FBDIRECT_MODE) {
				onClickFbDirect(null);

			}
			if (Globals.KITKAT_MODE) {
				onClickKitKat(null);

			}
			//Final check
			if ((Globals.ON_FLY)&&(!Globals.KITKAT_MODE )) {

				// On-fly is shown only outside KitKat mode, together with the bit-rate row.
				checkBoxOnFly.setChecked(true);
				linearLayoutBitRate.setVisibility(View.VISIBLE);

			} else {
				checkBoxOnFly.setChecked(false);
				linearLayoutBitRate.setVisibility(View.GONE);
				
			}
				
				// A true LOW_RES checks both low-res boxes; a false one leaves them as they are.
				if (Globals.LOW_RES) {
					checkBoxLowRes.setChecked(true);
					checkBoxLowResNEW.setChecked(true);

				}

				if (Globals.BITRATE) {
					checkBoxBitRate.setChecked(true);

				} else {
					checkBoxBitRate.setChecked(false);
					
				}

					// 16-bit framebuffers hide the low-res checkbox.
					if (Globals.BYTES_PIXELS == 16) {
						checkBoxLowRes.setVisibility(View.GONE);

					}
					// The saved frame rate goes to both seek bars and the old text view.
					seekBarFrames.setProgress(Globals.FRAMERATE);
							seekBarFramesNew.setProgress(Globals.FRAMERATE);
					frameRateView.setText(Globals.FRAMERATE.toString());
					// The options block always starts collapsed, with its checkbox cleared.
					linearLayoutOptions.setVisibility(View.GONE);
					checkBoxOptions.setChecked(false);
					nextButton.setVisibility(View.GONE);
				
				}
				catch (Exception e) {
					utils.writeLog("Exception in resume..!", e);
				}
				
			}
	
	
	
	
	
		/**
		 * Enables every capture option widget, the counterpart of dissableAllComponents. The first
		 * null view ends the method through the silent catch, leaving the rest unchanged.
		 */
		private void enableAllComponents(){
			try{
				
				seekBarFrames.setEnabled(true);
				frameRateView.setEnabled(true);
	    		directFbRadio.setEnabled(true);	
				kitkatRadio.setEnabled(true);
	    		ffmpegRadio.setEnabled(true);
	    		checkBoxScale.setEnabled(true); 
	    		checkBoxRotate.setEnabled(true);
	    		checkBoxOnFly.setEnabled(true);
	    		checkBoxLowRes.setEnabled(true);
	    		checkBox16Bits.setEnabled(true);
				checkBoxBitRate.setEnabled(true);
				textViewBitRate.setEnabled(true);
				checkBoxAudio.setEnabled(true);
				audioView.setEnabled(true);
				radioButtonh264Encoder.setEnabled(true);
				radioButtonMpeg4Encoder.setEnabled(true);
				
				invalidateAll();
			} catch (Exception e){
				
			}
		}
	
		/**
		 * Locks the capture option widgets while recording or converting. Same list and same
		 * silent catch as enableAllComponents.
		 */
		private void dissableAllComponents(){
			try{
				
				seekBarFrames.setEnabled(false);
				frameRateView.setEnabled(false);
	    		directFbRadio.setEnabled(false);	
				kitkatRadio.setEnabled(false);
	    		ffmpegRadio.setEnabled(false);
	    		checkBoxScale.setEnabled(false); 
	    		checkBoxRotate.setEnabled(false);
	    		checkBoxOnFly.setEnabled(false);
	    		checkBoxLowRes.setEnabled(false);
	    		checkBox16Bits.setEnabled(false);
				checkBoxBitRate.setEnabled(false);
				textViewBitRate.setEnabled(false);
				checkBoxAudio.setEnabled(false);
				audioView.setEnabled(false);
				radioButtonh264Encoder.setEnabled(false);
				radioButtonMpeg4Encoder.setEnabled(false);
				invalidateAll();
			} catch (Exception e){
				
			}
		}
		
	
		private void setOptionsChecks() {
			try {
			// Every checkbox is cleared first, so only options true in Globals end up checked.
			checkBoxAudio.setChecked(false);
			checkBoxLowRes.setChecked(false);
    		checkBox16Bits.setChecked(false);
    		checkBoxScale.setChecked(false);
    		checkBoxRotate.setChecked(false);

    		if ( Globals.AUDIO_ENABLED) {
    			checkBoxAudio.setChecked(true);
    		} 
    		
    		if ( Globals.LOW_RES) {
    			checkBoxLowRes.setChecked(true);
    		} 
    		
    		if (Globals.BITS_16) {
    			checkBox16Bits.setChecked(true);
    		}
    		if (Globals.SCALE) {
    			checkBoxScale.setChecked(true);    			
    		}
    		if (Globals.ROTATE) {
    			checkBoxRotate.setChecked(true); 
    		}

				// The frame rate goes to both text fields and the old seek bar.
				seekBarFrames.setProgress(Globals.FRAMERATE);
    		frameRateView.setText(Globals.FRAMERATE.toString());
					frameRateViewNew.setText(Globals.FRAMERATE.toString());

    		// Same mode order as in setVariablesFromContext; the last matching onClick method
    		// decides.
    		if (Globals.FFMPEG_MODE) {
				onClickFfmpeg(null);

    		}
    		if (Globals.FBDIRECT_MODE) {
    		
				onClickFbDirect(null);
    		}
    		if (Globals.KITKAT_MODE) {
				onClickKitKat(null);
			}
				if ((Globals.ON_FLY) && (!Globals.KITKAT_MODE) ) {
					linearLayoutBitRate.setVisibility(View.VISIBLE);

				}
				else {

					linearLayoutBitRate.setVisibility(View.GONE);

				}
				// The resolution checkbox is only ever turned on here, never off.
				if (Globals.CHANGE_RESOLUTION_ENABLED) {
					if (!checkBoxChangeResolution.isChecked()) {
						checkBoxChangeResolution.setChecked(true);
					}

				}

				// KitKat mode is applied a second time after the bit-rate visibility change above.
				if(Globals.KITKAT_MODE){
					onClickKitKat(null);
				}
			} catch (Exception e) {
				utils.writeLog("MainActivity.setOptionsChecks", e);

			}
			
		}
		
		/**
		 * Checks the debug and root boxes when their Globals are true, and shows the temporary
		 * folder path.
		 */
		private void setSettingsChecks() {
			try {
    		if (Globals.DEBUG) {
    			checkboxDebug.setChecked(true);
    		}
    		
    		if (Globals.ROOT_MODE) {
    			checkBoxRoot.setChecked(true);
    		}
    		
    		
    		editTextTempFolder.setText(Globals.TMP_FOLDER);    		
    		
		} catch (Exception e) {
			utils.writeLog("MainActivity.setOptionsChecks", e);

		}
	}
	public void showDialogStartCapture(){
		try{
			// Confirms the start of a capture; OK calls doCapture and Cancel does nothing.
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustomScroll));
			alertDialog.setTitle(getString(R.string.START_CAPTURE_TITLE));
			alertDialog.setMessage(getString(R.string.START_CAPTURE));
			alertDialog.setPositiveButton(getString(R.string.ALERT_OK), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Toast.makeText(thos, "Recording screen",Toast.LENGTH_LONG).show();
					doCapture();
				}
			});
			
			
				alertDialog.setNegativeButton(getString(R.string.ALERT_CANCEL), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});


			AlertDialog dialog = alertDialog.create();
			dialog.show();
			// getButton works only after show(), so the colours are applied here and guarded
			// against null.
			Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
			if (positiveButton != null) {
				positiveButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector));
				positiveButton.setTextColor(Color.parseColor("#c1ff95"));
				((LinearLayout)  positiveButton.getParent()).setBackgroundColor(Color.BLACK);


			}
			Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
			if (negativeButton != null) {
				negativeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector));
				negativeButton.setTextColor(Color.parseColor("#c1ff95"));
			}
		} catch (Exception e) {
			utils.writeLog("", e);

		}
	}
	/**
	 * Confirms the end of a capture; OK calls doVideo, which stops the capture and processes it.
	 */
	public void showDialogStopCapture(){
		try {
			final Dialog dialog = new Dialog(this);

			dialog.setTitle(R.string.STOP_CAPTURE_TITLE);
			dialog.setContentView(R.layout.dialogstopcapture);
			dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
			Button buttonOk = (Button) dialog.getWindow().findViewById(R.id.buttonOkStopCapture);
			Button buttonCancel = (Button) dialog.getWindow().findViewById(R.id.buttonCancelStopCapture);
			TextView text = (TextView) dialog.getWindow().findViewById(R.id.textViewStopCapture);
			text.setText(getString(R.string.STOP_CAPTURE));

			buttonOk.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					Toast.makeText(thos, "Stop recorder", Toast.LENGTH_LONG).show();
					doVideo();
				}
			});
			buttonCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();

		} catch (Exception e) {
			utils.writeLog("", e);

		}
	}
	
	public void setNoSdcardPermissions(){
		// Without sdcard permission, only ffmpeg on-fly capture is offered. The framebuffer radio
		// is disabled, and on-fly is checked and made unclickable.
		if (Globals.NO_SDCARD_PERMISSIONS) {
			onClickFfmpeg(null);
			directFbRadio.setEnabled(false);
			directFbRadio.setClickable(false);
			directFbRadio.setChecked(false);
			checkBoxOnFly.setChecked(true);
			checkBoxOnFly.setEnabled(true);
			checkBoxOnFly.setClickable(false);
		} else {
			directFbRadio.setEnabled(true);
			directFbRadio.setClickable(true);
			checkBoxOnFly.setEnabled(true);
			checkBoxOnFly.setClickable(true);

		}
		// configureAscrecorder runs in both branches, after the widgets have been adjusted.
		this.configureAscrecorder();
	}
	/**
	 * Shows the tutorial text in a scrollable dialog; both buttons only close it.
	 */
	public void onClickTutorial(View view) {
		try {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustomScroll));
			alertDialog.setTitle(getString(R.string.TUTORIAL_NAME));
			alertDialog.setMessage(getString(R.string.TUTORIAL));
			alertDialog.setPositiveButton(getString(R.string.ALERT_OK), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {


				}
			});


				alertDialog.setNegativeButton(getString(R.string.ALERT_CANCEL), new DialogInterface.OnClickListener() {
					public void onClick(android.content.DialogInterface dialog, int which) {

					}
				});


			AlertDialog dialog = alertDialog.create();
			dialog.show();
			Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
			if (positiveButton != null) {
				positiveButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector));
				positiveButton.setTextColor(Color.parseColor("#c1ff95"));
				((LinearLayout)  positiveButton.getParent()).setBackgroundColor(Color.BLACK);


			}
			Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
			if (negativeButton != null) {
				negativeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector));
				negativeButton.setTextColor(Color.parseColor("#c1ff95"));
			}
		} catch (Exception e) {
			utils.writeLog("", e);

		}
	}
	/**
	 * Store settings changed at check
	 */
	public void saveSettings(){
		
		
		// Called on every tab touch. It reads the audio checkbox and the bit rate into Globals and
		// saves preferences.
		try {
			Globals.EXTENSION_MOVIE = ".mp4";

			// The checkbox is looked up again if it is still null.
			if (checkBoxAudio==null) {
				checkBoxAudio = (CheckBox)findViewById(R.id.radioButtonAudioEnabled);

			}

			Globals.AUDIO_ENABLED =  checkBoxAudio.isChecked();
			utils.writeLog("---->On settings:", new Exception("<Debug>Init root change procedure."));
			// Non-numeric bit-rate text throws here and skips savePreferences. BITRATE_LOLLI is
			// parsed again further down from the same text.
			Globals.BITRATE_LOLLI = Integer.valueOf(editTextBitRateNew.getText().toString());

			if (Globals.AUDIO_ENABLED) {
				checkBoxAudio.setChecked(true);
				relativeLayoutAudio.setVisibility(View.VISIBLE);
			} else {
				checkBoxAudio.setChecked(false);

				relativeLayoutAudio.setVisibility(View.GONE);
			}
			// Root mode clears both permission errors before the save.
			if ((Globals.ROOT_MODE)) {
				Globals.FRAME_BUFFER_ACCES_ERROR = false;
				Globals.NO_SDCARD_PERMISSIONS = false;
			}
			Globals.BITRATE_LOLLI = Integer.valueOf(""+ editTextBitRateNew.getText());

			utils.savePreferences();
		} catch (Exception e) {
			utils.writeLog("", e);
		}
		
	}


	/****
	 * Create the tabs with following styles
	 *****/
	public void createTabs() {
		// Builds three tabs: record, tools and settings. Touching a tab saves the settings or
		// refreshes them.
		try {

			Resources res = getResources(); // Resource object to get Drawables
			TabHost tabHost = (TabHost) findViewById(R.id.tabHost); // The activity TabHost
			TabHost.TabSpec spec; // Resusable TabSpec for each tab

			// setup() must run before tabs are added when the TabHost is found with findViewById.
			tabHost.setup();
			
			// Initialize a TabSpec for each tab and add it to the TabHost
			spec = tabHost.newTabSpec("mitab1");
			spec.setContent(R.id.tab1);
			spec.setIndicator("", res.getDrawable(R.drawable.recordertape));
			tabHost.addTab(spec);

			// Do the same for the other tabs

			spec = tabHost.newTabSpec("mitab2");
			spec.setContent(R.id.tab2);		
			spec.setIndicator(getString(R.string.TAB_TOOLS));
			// This indicator replaces the text indicator set on the line above, so the tools tab
			// shows only an icon.
			spec.setIndicator("", res.getDrawable(R.drawable.tools));

			tabHost.addTab(spec);

			spec = tabHost.newTabSpec("mitab3");
			spec.setContent(R.id.tab3);
			spec.setIndicator("", res.getDrawable(R.drawable.settings));
			tabHost.addTab(spec);

		
			// Set single height for all the tabs
			for (int i = 0; i < tabHost.getTabWidget().getTabCount(); i++) {
				//Text color
			    ((TextView) tabHost.getTabWidget().getChildTabViewAt(i).findViewById(android.R.id.title)).setTextColor(this.getResources().getColor(R.color.ColorBlue));

				// Tab height is 60 dp converted to pixels, e.g. density 2.0 gives 120.
				tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = (int) (getResources().getDisplayMetrics().density * 60.0f);
				
				
				// The listeners set below for tabs 0, 1 and 2 replace this one. Every listener
				// returns false so the touch still reaches the tab and it switches.
				tabHost.getTabWidget().getChildAt(i).setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {


						saveSettings(); //On change focus by default
						
						return false;
					}
				});
	
			}	
			
			// Record tab: saves settings and refreshes the debug line, blanking it unless DEBUG is
			// on.
			tabHost.getTabWidget().getChildAt(0).setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						try {
							saveSettings(); 
							//-----------------Set texts  at the right tabs------------------------------------------------------

							if (!Globals.DEBUG) {
								debugText.setText("");
							} else {
								if ((Globals.NO_SDCARD_PERMISSIONS)&&(new File(Globals.TMP_FOLDER + "/perm.lock").exists())) {
									Globals.NO_SDCARD_PERMISSIONS = false;
								}
								debugText.setText("debug:xres:" + Globals.XRES + ",yres:" + Globals.YRES + ",bits:" + Globals.BYTES_PIXELS + "\nSize Frame: " + Globals.SIZE_FRAME + ",Rgb: " + Globals.FRAME_BUFFER_CODEC + "\nFb Access: " + !Globals.FRAME_BUFFER_ACCES_ERROR + ",Sdcard Perm: " + !Globals.NO_SDCARD_PERMISSIONS);

							}
						} catch (Exception e) {
                    		debugLog.writeDebug("Exception in onTouchTab main:" + e.getMessage() + "\n");							
						}

						return false;
				    }
			});
			// Tools tab: only saves settings.
			tabHost.getTabWidget().getChildAt(1).setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					try {
						saveSettings();
				} catch (Exception e) {
            debugLog.writeDebug("Exception in onTouchTab tools:" + e.getMessage() + "\n");		
				}
					return false;
				}
				});
			// Settings tab: reloads preferences and pushes audio, bit rate and frame rate back
			// into the settings widgets. It does not save, so values edited on other tabs are
			// replaced by the stored ones.
			tabHost.getTabWidget().getChildAt(2).setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					try {
						utils.getPreferences();
						//Refresh settings
						if (Globals.AUDIO_ENABLED) {
							checkBoxAudio.setChecked(true);
							relativeLayoutAudio.setVisibility(View.VISIBLE);
						} else {
							checkBoxAudio.setChecked(false);
							relativeLayoutAudio.setVisibility(View.GONE);

						}
						if ((Globals.ROOT_MODE)) {
							Globals.FRAME_BUFFER_ACCES_ERROR = false;
							Globals.NO_SDCARD_PERMISSIONS = false;
						}

						// The bit-rate field and frame-rate bar show the stored values.
						editTextBitRateNew.setText("" + Globals.BITRATE_LOLLI);
						//Seek bar new
						seekBarFramesNew.setProgress(Globals.FRAMERATE);
						if (!Globals.DEBUG) {
							debugText.setText("");
						} else {
							if ((Globals.NO_SDCARD_PERMISSIONS)&&(new File(Globals.TMP_FOLDER + "/perm.lock").exists())) {
								Globals.NO_SDCARD_PERMISSIONS = false;
							}
							debugText.setText("debug:xres:" + Globals.XRES + ",yres:" + Globals.YRES + ",bits:" + Globals.BYTES_PIXELS + "\nSize Frame: " + Globals.SIZE_FRAME + ",Rgb: " + Globals.FRAME_BUFFER_CODEC + "\nFb Access: " + !Globals.FRAME_BUFFER_ACCES_ERROR + ",Sdcard Perm: " + !Globals.NO_SDCARD_PERMISSIONS);

						}
					} catch (Exception e) {
                		debugLog.writeDebug("Exception in onTouchTab settings:" + e.getMessage() + "\n");				
					}
					return false;
				}
			});
			}
		 catch (Exception e) {
			 debugLog.writeDebug("Exception in function createTabs:" + e.getMessage() + "\n");	
			 Log.e("----->>>ERROR GORDO",e.getMessage());
			 
		}


	}
	
	
	/**
	 * Selects ffmpeg mode on both radio sets and in Globals, shows the ffmpeg options, and saves.
	 */
	public void onClickFfmpeg(View v) {
		try {
    	        
			ffmpegRadio.setChecked(true);
			ffmpegRadioNew.setChecked(true);
			directFbRadio.setChecked(false);
			directFbRadioNew.setChecked(false);
			kitkatRadio.setChecked(false);
			Globals.FFMPEG_MODE = true;
    		Globals.FBDIRECT_MODE = false;
			Globals.KITKAT_MODE = false;
			RelativeLayoutFramesView.setVisibility(View.VISIBLE);
    		checkBoxOnFly.setVisibility(View.VISIBLE);
    		checkBoxLowRes.setVisibility(View.VISIBLE);
    		checkBox16Bits.setVisibility(View.VISIBLE);
			linearLayoutBitRate.setVisibility(View.VISIBLE);
    		// 16-bit framebuffers never offer low resolution, even in ffmpeg mode.
    		if (Globals.BYTES_PIXELS == 16) {
    			checkBoxLowRes.setVisibility(View.GONE);
    		}
    		checkBoxScale.setVisibility(View.VISIBLE); 
    		checkBoxRotate.setVisibility(View.VISIBLE);
				// The spinner is only shown here, never hidden, when LOW_RES is off.
				if(Globals.LOW_RES) {
					spinnerResolutions.setVisibility(View.VISIBLE);
				}
			utils.savePreferences();
		}catch (Exception e){

			utils.writeLog("", e);

		}
	}
	
	/**
	 * Selects KitKat mode: clears the other radios, hides every framebuffer option, and saves.
	 */
	public void onClickKitKat(View v) {
		try {
			
			ffmpegRadio.setChecked(false);
			ffmpegRadioNew.setChecked(false);
			directFbRadio.setChecked(false);
			directFbRadioNew.setChecked(false);
			kitkatRadio.setChecked(true);
    		Globals.FFMPEG_MODE = false;
    		Globals.FBDIRECT_MODE = false;
			Globals.KITKAT_MODE = true;
			RelativeLayoutFramesView.setVisibility(View.GONE);
    		checkBoxOnFly.setVisibility(View.GONE);
    		checkBoxLowRes.setVisibility(View.GONE);
    		checkBox16Bits.setVisibility(View.GONE);
			linearLayoutBitRate.setVisibility(View.GONE);
    		if (Globals.BYTES_PIXELS == 16) {
    			checkBoxLowRes.setVisibility(View.GONE);
    		}
    		checkBoxScale.setVisibility(View.GONE); 
    		checkBoxRotate.setVisibility(View.GONE);
			spinnerResolutions.setVisibility(View.GONE);

			utils.savePreferences();

		}catch (Exception e){

			utils.writeLog("", e);

		}
	}
	/**
	 * Both orientation radios just re-read all options through onClickOptionsChecks.
	 */
	public void onClickLandscape (View v) {
		onClickOptionsChecks(null);
	}
	public void onClickPortrait (View v) {
		onClickOptionsChecks(null);

	}
	/**
	 * Starts ThreadPerformance, which reports to handlePerfomance, and shows dialog 2 meanwhile.
	 * The message is blanked first when a dialog already exists.
	 */
	public void onClickPerfomanceTest(View v) {
		try {
			if (progDialog != null) {
				progDialog.setMessage("");
			}
			new ThreadPerformance(handlePerfomance,this).start();
			showDialog(2);
		}catch (Exception e){

			utils.writeLog("", e);

		}
	}
	
	
	
	/**
	 * Selects direct framebuffer mode: frame-rate and scale options are shown; on-fly, bit rate,
	 * 16-bit and the spinner are hidden.
	 */
	public void onClickFbDirect(View v) {
		try {

			directFbRadio.setChecked(true);
			directFbRadioNew.setChecked(true);
			ffmpegRadioNew.setChecked(false);
			ffmpegRadio.setChecked(false);
			kitkatRadio.setChecked(false);
			Globals.FFMPEG_MODE = false;
    			Globals.FBDIRECT_MODE = true;
			Globals.KITKAT_MODE= false;
			RelativeLayoutFramesView.setVisibility(View.VISIBLE);
    		checkBoxOnFly.setVisibility(View.GONE);
			linearLayoutBitRate.setVisibility(View.GONE);
    		checkBoxLowRes.setVisibility(View.VISIBLE);
    		checkBox16Bits.setVisibility(View.GONE);
    		if (Globals.BYTES_PIXELS == 16) {
    			checkBoxLowRes.setVisibility(View.GONE);
    		}
    		checkBoxScale.setVisibility(View.VISIBLE); 
    		checkBoxRotate.setVisibility(View.VISIBLE);
			spinnerResolutions.setVisibility(View.GONE);
			utils.savePreferences();
		} catch (Exception e) {

			utils.writeLog("", e);

		}
	}
	


	
	/**
	 * Both text clicks open dialogs from the Alert helper.
	 */
	public void onClickAudioDelayText(View v) {
		alert.createAudioDelayDialog();
	}
	public void onClickFrameext(View v) {
		alert.createFrameDialog();
		
	}

	

	// ///////////SEEK BAR LISTENERS///////////////////////////////

	public void setSeekBarTimeListeners() {
		// Attaches the frame-rate and audio seek bars. Text follows the bar while moving, and
		// preferences are saved when the touch ends.
		try {
			seekBarFrames.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					frameRateView.setText(Math.round(progress) + "");
					Globals.FRAMERATE = progress;

				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					utils.savePreferences();
				}

			});
			// The audio text is what HANDLE_START_CAPTURE parses when it builds the SoundClient.
			seekBarAudio.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					audioView.setText(Math.round(progress) + "");

				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					utils.savePreferences();
				}

			});
		}catch (Exception e) {


			new Utils(this).writeLog("MainActivity.setSeekBarTimeListeners", e);

		}
	}

	// ------------------------Capture part-----------------------------------------------------
	public void onCaptureButton(View v) {
		// Reconfigures before every start or stop. On KitKat and later, when idle, this forces
		// KitKat mode again.
		configureAscrecorder();
		// On-fly is checked on every press, whatever the user chose before.
		checkBoxOnFly.setChecked(true);
		if (Globals.ROOT_MODE) {
			Globals.FRAME_BUFFER_ACCES_ERROR = false;
			Globals.NO_SDCARD_PERMISSIONS = false; 
		}
		try {
			// While capturing, the screen returns to portrait and the stop dialog opens. Otherwise
			// landscape is locked if chosen and the start dialog opens through
			// alert.dialogStartCapture.
			if (CAPTURING) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				showDialogStopCapture();
			} else {

				if (Globals.LANDSCAPE_MODE) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				alert.dialogStartCapture();
			}
			} catch (Exception e) {
			new Utils(this).writeLog("MainActivity.onCaptureButton", e);
			
		}

		
	}

	/**
	 * Stop capture and create the video
	 */
	private void doVideo() {
		// Stops the running capture according to the checked mode, saves the state, and starts
		// ThreadProcessCapture in video mode to finish the file. Results arrive at
		// handleProcessFrames.
		try {
			Globals.CAPTURING = false;
			changeAnimationToProcess();
			buttonRecord.setEnabled(false);
			buttonRecord.setBackgroundDrawable(getResources().getDrawable(R.drawable.stop_button));
			invalidateAll();
    	SharedPreferences.Editor editor = mPrefs.edit();

		// VIDEO_FINISH false marks a capture that has stopped but has not been processed yet.
		editor.putBoolean("VIDEO_FINISH",false);
		editor.commit();
    	

    	// Framebuffer mode stops the frame readers and works out the real frame rate from the time
    	// that elapsed.
    	if (directFbRadio.isChecked()) {
    		Globals.FFMPEG_MODE = false;
    		Globals.FBDIRECT_MODE = true;
			Globals.KITKAT_MODE = false;
    		utils.killallFrameRead();
    		// PREF_TIME_START is read with a default of 0.
    		Globals.TIME_START = mPrefs.getLong("PREF_TIME_START", new Long(0));
    		long millisecondsApp = Calendar.getInstance().getTimeInMillis();
    		Globals.TIME_STOP = millisecondsApp;
    		// Milliseconds are divided by 1000, so a 30,000 ms gap gives 30.
    		Globals.TIME_ELAPSED = (Globals.TIME_STOP - Globals.TIME_START) / 1000;
    		//TIME_ELAPSED = seconds
    		Integer calculeRate = utils.calculeFrameRate(Globals.TIME_ELAPSED);
    		// A measured rate below 2 leaves the user's frame rate in place.
    		if (calculeRate >= 2) {
    			frameRateView.setText("" + calculeRate );
    			seekBarFrames.setProgress(calculeRate);
    		} else {
    			Integer myActualSelectedrate = new Integer (frameRateView.getText().toString());
    		}
    		
    		
    	}
    	// ffmpeg mode waits four seconds after killing the capture process before processing
    	// starts.
    	if ((ffmpegRadio.isChecked())||(ffmpegRadioNew.isChecked())) {
    		Globals.FFMPEG_MODE = true;
    		Globals.FBDIRECT_MODE = false;
			Globals.KITKAT_MODE = false;
    		utils.killallFfmpeg();
			Thread.sleep(4000);
    	}


    	// KitKat mode stops its recorder through utils.killallKitkat.
    	if (kitkatRadio.isChecked()) {
			Globals.KITKAT_MODE = true;
    		Globals.FFMPEG_MODE = false;
    		Globals.FBDIRECT_MODE = false;
    		utils.killallKitkat();

    	}
		utils.savePreferences();
			CAPTURING = false;
		progressFrames.setText(getString(R.string.CREATING_VIDEO));

		// PREF_CREATING_VIDEO true tells later reads of the preferences that a conversion is
		// running.
		editor.putBoolean("PREF_CREATING_VIDEO",true);
    	editor.commit();
			widgetProvider.updateWidgetFromApp(thos);
		// The rate passed on is the text in frameRateView, which the measured rate may just have
		// replaced.
		Integer frameRateUser = Integer.valueOf(frameRateView.getText().toString());
		// Finalize the captured video
		threadProcess = new ThreadProcessCapture(handleProcessFrames, 1, frameRateUser, this, Constants.VIDEO);
		// The thread is kept in threadProcess, so onActivityResult can send it an error.
		threadProcess.start();
    	invalidateAll();
			
		} catch (Exception e) {
			new Utils(this).writeLog("MainActivity.doVideo", e);


		}
	}

	/**
	 * Builds the advertising helper objects; the FAN one is also initialized and its banners
	 * prepared.
	 */
	public void initAdvertising () {

		advAdmob = new AdvAdmob(this);
		advFan = new AdvFan(this);
		advFan.initialize();
		advFan.initBanners();
		waterfallAdmob = new WaterfallAdmob(this);
		waterfallFacebook = new WaterfallFacebook(this);
		advShow = new AdvShow(this);



	}
	/**
	 * Start to capture the screen
	 */
	public void doCapture() {
		// Starts a capture: it sets the state flags and stop UI, settles the mode from the radios,
		// persists the state, and starts ThreadProcessCapture in capture mode. On failure the
		// state flags set here stay set and the exception is only logged.
		try {
			configureAscrecorder();
			CAPTURING = true;
			Globals.CAPTURING = true;

			buttonRecord.setBackgroundDrawable(getResources().getDrawable(R.drawable.stop_button));
			changeAnimationToStop();
			dissableAllComponents();
						invalidateAll();

    	SharedPreferences.Editor editor = mPrefs.edit();
    	// The checks run framebuffer, then ffmpeg, then KitKat, so a later checked radio overrides
    	// an earlier one.
    	if ((directFbRadio.isChecked())||(directFbRadioNew.isChecked())) {
    		Globals.FFMPEG_MODE = false;
    		Globals.FBDIRECT_MODE = true;
			Globals.KITKAT_MODE = false;
    	}
    	if ((ffmpegRadio.isChecked())||(ffmpegRadioNew.isChecked())) {
    		Globals.FFMPEG_MODE = true;
    		Globals.FBDIRECT_MODE = false;
			Globals.KITKAT_MODE = false;
    	}
    	
    	if ((kitkatRadio.isChecked())) {

			// Outside LOLLIPOD_MODE, KitKat capture needs Utils.hasScreenrecordKitKat to be true.
			// Without it every change made above is undone and the method returns before any
			// thread starts.
			if(!Globals.LOLLIPOD_MODE) {

				if (Utils.hasScreenrecordKitKat()) {
					Globals.KITKAT_MODE = true;
					Globals.FFMPEG_MODE = false;
					Globals.FBDIRECT_MODE = false;
				} else {
					Toast.makeText(this, "Can\u00b4t capture screen (kitkat mode) in you system :(", Toast.LENGTH_LONG).show();
					CAPTURING = false;
					Globals.CAPTURING = false;
					changeAnimationToRecord();
					buttonRecord.setBackgroundDrawable(getResources().getDrawable(R.drawable.record_button_new));
					buttonRecord.setEnabled(true);
					enableAllComponents();
					invalidateAll();
					return;
				}
			}
    	}
		// The mode is saved before the thread starts.
		utils.savePreferences();

    	editor.putBoolean("VIDEO_FINISH",true);
    	editor.putBoolean("PREF_CREATING_VIDEO",false);
    	editor.commit();
			widgetProvider.updateWidgetFromApp(thos);

		// Start the capture
		threadProcess = new ThreadProcessCapture(handleProcessFrames, 1, Globals.FRAMERATE, this, Constants.CAPTURE);
    	// Results go to handleProcessFrames, starting with HANDLE_START_CAPTURE or
    	// HANDLE_BEGIN_CAPTURE.
    	threadProcess.start();
			// Without LAUNCH_APP, landscape is locked only in KitKat mode. With it, landscape is
			// locked when chosen and the chosen app is launched.
			if (!Globals.LAUNCH_APP) {
				if ((kitkatRadio.isChecked() )&&(Globals.LANDSCAPE_MODE )){
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			} else {
			if (Globals.LANDSCAPE_MODE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

			}
				utils.launchApp(this, Globals.APP_LAUNCH);

			}
			// Devices before Lollipop also get a status-bar notification.
			if ((!Utils.isLollipod())) {
				makeNotificationOldVersions();
			}
		} catch (Exception e) {
			new Utils(this).writeLog("MainActivity.doCapture", e);

		}
	}

	public void makeNotificationOldVersions() {
		String ns = Context.NOTIFICATION_SERVICE;

		NotificationManager notificationManager = (NotificationManager) getSystemService(ns);

		// The flags bring the existing activity to the front instead of stacking a new one.
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// Request code 0 and no flags.
		PendingIntent mContentIntent = PendingIntent.getActivity(this, 0, intent, 0);


		// Empty ticker text; title and content are added by the reflective call below.
		Notification noti = new Notification(R.drawable.ascrecorder,"",  System.currentTimeMillis());

		try {
			// Looking the method up by reflection means the code does not need it at compile time.
			// If it is absent at run time, the exception is ignored and the notification is posted
			// without title and text.
			Method deprecatedMethod = noti.getClass().getMethod("setLatestEventInfo",	new Class[] { Context.class, CharSequence.class,CharSequence.class, PendingIntent.class });
			deprecatedMethod.invoke(noti, this, "Ascrecorder","Capturing screen", mContentIntent);


		} catch (Exception e) {
		}


		// Auto-cancel removes the notification when it is tapped. Id 0 means each new capture
		// replaces the previous notification.
		noti.flags |= Notification.FLAG_AUTO_CANCEL;

		notificationManager.notify(0, noti);


	}



	/**
	 * Forces a redraw of the record button, progress line and debug line. It needs initGuiObjects
	 * to have found all three.
	 */
	public void invalidateAll() {
			buttonRecord.invalidate();
			progressFrames.invalidate();
			debugText.invalidate();
	}






    /**
     * Writes hello.dat through utils.createFile and returns whether utils.waitForScriptHello sees
     * fine.dat in DAEMON_FOLDER, with 5 as its limit.
     */
    private boolean helloDaemon() {
    	utils.writeLog("---->helloDaemon", new Exception("<Debug>Start"));
    	utils.createFile("ddd", "hello.dat");
    	return utils.waitForScriptHello(5,Globals.DAEMON_FOLDER + "/" + "fine.dat");
    	
    }

	public boolean isThisScreenWithXxhdpiDensity() {
	    DisplayMetrics metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    // A density of 3 or more counts as xxhdpi, e.g. 480 dpi gives 3.0.
	    if (metrics.density >= 3) {
	        return true;
	    }
	    return false;
	}
	/**
	 * Cleans up like the exit dialog's OK, then opens Intro and finishes this activity instead of
	 * ending the process.
	 */
	public void restartApplication() {
		Toast.makeText(this, "Ascrecorder need to restart ...",Toast.LENGTH_LONG).show();

        try {
            Thread.sleep(500);
        } catch (Exception e){}
		Globals.WATCH_DAEMON = false;
		utils.killDaemon();
		utils.deleteAllTmp();
		utils.savePreferences();

		//catch remaining logs
		this.utils.packageAllLogs();
    	SharedPreferences.Editor editor = mPrefs.edit();
   		editor.putBoolean("PREF_CAPTURING",false);
   		editor.putBoolean("PREF_CREATING_VIDEO",false);
    	editor.commit();
    	// With REAL_EXIT_DOIT set, a back press ends the process at once until a new onCreate
    	// resets it.
    	REAL_EXIT_DOIT = true;
		Intent intent = new Intent(this,Intro.class);
		startActivity(intent);
		finish();
	}
	/**
	 * Unchecking the box resets the Android resolution and checking it changes it; the state is
	 * stored in Globals and saved.
	 */
	public void onChangeAndroidResolution(View v){
		if (!checkBoxChangeResolution.isChecked()) { 
			utils.resetResolution();
		} else {
			utils.changeResolution();
		}
		Globals.CHANGE_RESOLUTION_ENABLED = checkBoxChangeResolution.isChecked(); 
		utils.savePreferences();
	
	}
	public void getResolution(){ 
		  DisplayMetrics metrics = new DisplayMetrics(); 
          getWindowManager().getDefaultDisplay().getMetrics(metrics); 
          height = metrics.heightPixels; 
          width = metrics.widthPixels; 
          // The capture size follows the current display size.
          widthCapture = width;
          heightCapture = height;
          
	}
	
	public void getResolutionPortrait(){ 
		  DisplayMetrics metrics = new DisplayMetrics(); 
        getWindowManager().getDefaultDisplay().getMetrics(metrics); 
        heightPortrait = metrics.heightPixels; 
        widthPortrait = metrics.widthPixels; 
        // The capture size is copied from width and height, not from the portrait values just
        // read.
        widthCapture = width;
        heightCapture = height;
        
	}
	
   /**
    * Explains the option first. OK runs utils.disableLowerKiller on a new background thread, so
    * the UI does not wait for it; Cancel does nothing.
    */
   public void fixAudioStop(View v) {
	   
	   AlertDialog.Builder builder = new AlertDialog.Builder(this);
	   builder.setTitle("Experimental.");
	   builder.setMessage("If the audio stops when you start recording a game.\nPlease stop all the tasks before record.\nThe phone might be unstable, this is an experimental feature.\nOnly for Rooted phones.\n");
	   builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				new Thread(){
					public void run() {
                            utils.disableLowerKiller();
						
					};
				}.start();
			}
		});

	   builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				
			}
		});
	   
	   builder.create().show();
   }
    
    	public void checkOffAllSwitchs() {
    	}
    	
    	public void makeListApps() {
		}
}
