/*
 * Runs one phase of screen recording on a background thread, chosen by the mode passed in. Capture
 * mode starts recording by whichever methods the activity's radio buttons select: waiting out an
 * ffmpeg-driven capture, launching a frame-reading helper, starting the screenrecord binary
 * through shell scripts, or requesting a media projection on Lollipop and later. Video mode turns
 * the result into an MP4 and can merge audio into it. Status goes back to the UI through the
 * Handler as bundles that carry either a string or an int code. Folders and flags are shared
 * through Globals static fields and default SharedPreferences, and the heavy work runs as shell
 * scripts written into the daemon folder, with sleeps giving those processes time to start or
 * finish.
 */
package com.ralvatro.Ascrecorder;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;

public class ThreadProcessCapture extends Thread{

    /**
     * Receives every status message; sendString and sendMessageInt both post to it.
     */
    Handler mHandler;
    MainActivity activity;
    /**
     * Passed as the first argument to the frame-reading helper in doCaptureFrameDirect.
     */
    int time=0;
    /**
     * Used as ffmpeg's input -framerate for the raw frames, and as the divisor when a duration is
     * estimated from the frame count.
     */
    int frameRate=0;
    /**
     * Frame count derived from the size of TMP_FOLDER/rawvideo by getTotalFrames.
     */
    Long totalFrames;

    int FRAMES_COUNT =0;
    /**
     * Snapshot of Globals.FRAME_CODEC taken in the constructor, so later changes to the global are
     * not seen here.
     */
    int codec =0;
    int REAL_FRAMERATE=0;
    /**
     * Last duration parsed from ffmpeg's stderr in doVideo and shown in the progress text; it
     * stays "0" until a Duration line is seen.
     */
    String time_video="0";
    String rgb="";


    /**
     * Constants.CAPTURE or Constants.VIDEO selects the branch in run; any other value makes run do
     * nothing.
     */
    int MODE=0;
    Utils utils;
    /**
     * Set by doCaptureKitKat when cable audio starts; doAudio replaces it with a new client that
     * stops the remote recording and fetches the file.
     */
    SoundClient soundClient=null;

    ThreadProcessCapture(Handler mHand , int times, int frameRates,MainActivity activity,int mode) {

        mHandler=mHand;
        this.activity=activity;
        this.time=times;
        this.frameRate=frameRates;
        codec=Globals.FRAME_CODEC;

        MODE=mode;
        utils=new Utils(activity);
    }

    /**
     * Dispatches on MODE. Any exception from either branch is caught at the end and logged, and in
     * that case no final message is posted to the Handler.
     */
    public void run () {
        try{

        if (MODE==Constants.CAPTURE) {
            //Start screen capture
            try{
                // Before Lollipop, a leftover audio.mp4 is removed as root before a new capture
                // starts; a failure here is ignored so the capture still goes ahead.
                if (!Utils.isLollipod()) {

                    Shell.sudo("rm " + Globals.TMP_FOLDER + "/audio.mp4");


                }
            }
            catch(Exception e){

            }

            sendString(activity.getString(R.string.CHECK_DAEMON));

                // Before Lollipop, and unless KitKat mode is chosen, the daemon has to answer the
                // hello check; otherwise the UI gets HANDLE_NO_DAEMON and the thread ends without
                // capturing.
                if (!Utils.isLollipod()&&!helloDaemon()&&!activity.kitkatRadio.isChecked()){

                    sendMessageInt(Constants.HANDLE_NO_DAEMON);
                return;
            }


            // The three method checks are separate ifs rather than else-ifs, so if more than one
            // button were checked each selected method would run in turn.
            if (activity.ffmpegRadio.isChecked() ||activity.ffmpegRadioNew.isChecked() ){
                doCaptureFfmpeg();

            }

            if (activity.directFbRadio.isChecked() || activity.directFbRadioNew.isChecked()){

                // Clears the frame reader's kill and stop markers through Utils and waits a second
                // before the helper is launched.
                utils.deleteKillFrameRead();
                utils.deletestopFrameRead();
                sleep(1000);
                doCaptureFrameDirect();

            }

            if (activity.kitkatRadio.isChecked()){

                if (Utils.isLollipod()) {
                    doCaptureLollipod();
                } else {
                    doCaptureKitKat();
                }
            }


        }
        // The four-second pause comes before any file is moved, converted or merged.
        if (MODE==Constants.VIDEO) {

            sleep(4000);

            // Do video and audio

            if ((activity.ffmpegRadio.isChecked() || activity.ffmpegRadioNew.isChecked()) && !Globals.AUDIO_ENABLED && activity.checkBoxOnFly.isChecked()) {
                //No audio enabled, no converting to create final video.
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
                // Reloads the final movie name from preferences; it is empty if it was never
                // stored.
                Globals.FINAL_MOVIE_FILE = sp.getString("FINAL_MOVIE_FILE", "");


                // Without root and without sdcard permissions the recording was written to the
                // daemon folder, so it is copied to TMP_FOLDER/videoscr.mp4, where the later steps
                // look for it, and the daemon copy is removed.
                if (!Globals.ROOT_MODE && Globals.NO_SDCARD_PERMISSIONS) {

                    File fileToRead = new File(Globals.DAEMON_FOLDER + "/videoscr.mp4");
                    File fileToWriteD = new File(Globals.TMP_FOLDER + "/videoscr.mp4");
                    utils.copyFile(fileToRead,fileToWriteD);
                    fileToRead.delete();
                }

                sendMessageInt(Constants.HANDLE_FINALIZED);


                return;
            }
            else if ((activity.ffmpegRadio.isChecked() || activity.ffmpegRadioNew.isChecked()) && Globals.AUDIO_ENABLED && activity.checkBoxOnFly.isChecked()){

                if (!Globals.ROOT_MODE && Globals.NO_SDCARD_PERMISSIONS) {

                    File fileToRead = new File(Globals.DAEMON_FOLDER + "/videoscr.mp4");
                    File fileToWriteD = new File(Globals.TMP_FOLDER + "/videoscr.mp4");
                    utils.copyFile(fileToRead,fileToWriteD);
                    fileToRead.delete();
                }

                doAudio();
                sendMessageInt(Constants.HANDLE_FINALIZED);
                return;
            }
            else if (activity.kitkatRadio.isChecked()){

                // On Lollipop and later the projection service is stopped first, so the recording
                // is complete before audio is merged into it.
                if (Utils.isLollipod()) {

                    Intent serviceData = new Intent(activity, RecorderLollipodService.class);
                    activity.stopService(serviceData);

                    if (Globals.AUDIO_ENABLED) {
                        doAudio();
                    }

                    sendMessageInt(Constants.HANDLE_FINALIZED);
                    return;

                }

                if (!Globals.ROOT_MODE && Globals.NO_SDCARD_PERMISSIONS) {

                    File fileToRead = new File(Globals.DAEMON_FOLDER + "/videoscr.mp4");
                    File fileToWriteD = new File(Globals.TMP_FOLDER + "/videoscr.mp4");
                    // The KitKat path uses copyFileKitKat instead of copyFile for the same
                    // relocation.
                    utils.copyFileKitKat(fileToRead, fileToWriteD);
                    fileToRead.delete();
                }



                if (Globals.AUDIO_ENABLED) {
                    // doAudio stops the cable's recording, fetches it and merges it, as it merges
                    // the microphone's
                    doAudio();
                }
                sendMessageInt(Constants.HANDLE_FINALIZED);
                return ;
            }




            // Both outcomes post HANDLE_FINALIZED; on failure doVideo has already posted
            // HANDLE_ERROR_CREATING_VIDEO, so the UI receives the error code first and then the
            // finalized code.
            if (!doVideo()) sendMessageInt(Constants.HANDLE_FINALIZED);
            else
                sendMessageInt(Constants.HANDLE_FINALIZED);
        }
        }
        catch (Exception e){
                new Utils(activity).writeLog("ThreadProcessCapture.run",e);
        }
    }





    /**
     * Builds one ffmpeg command that muxes the recorded video with an audio file into a new MP4,
     * saves it as the script doaudio.dat and runs it. If the expected output file is missing
     * afterwards, Globals.AUDIO_ENABLED is switched off. Audio comes from one of three sources: a
     * WAV fetched from the cable client, audio.mp4 in TMP_FOLDER, or audio.mp4 in a Music folder
     * in KitKat mode.
     */
    private void doAudio() {

       String finalVideoPath="";

        try {

            Log.d("Ascrecorder","DoAudio:Init");
            sleep(1000);

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);

            String userVideoPath = (Globals.TMP_FOLDER + "/" + sp.getString("PREF_FILE_NAME_USER", "videoscr.mp4")).toLowerCase().replace(".mp4", "") + ".mp4";

            String dataAudio ="";


            if(Globals.AUDIO_CABLE_ENABLED){

                //Stopping audio
                soundClient = new SoundClient(1, 0);
                // The remote recording is stopped and its file fetched only when the client has a
                // network connection.
                if (!soundClient.NO_NETWORK) {
                    soundClient.stopRecording();

                    sendString("Receiving file from computer, please wait...");
                    soundClient.getFile();

                    sendString("Done.");

                    // The video stream is copied as it is, while the WAV is encoded to AAC;
                    // -strict -2 allows ffmpeg's built-in AAC encoder, and -y overwrites any
                    // earlier videoscrAudio.mp4.
                    dataAudio = Globals.EXEC_FFMPEG_WITH_PATH+ " -i " + Globals.TMP_FOLDER + "/videoscr.mp4" + " -i " + Globals.TMP_FOLDER + "/file.wav"
                            + " -vcodec copy  -acodec aac -strict -2  -y " + Globals.TMP_FOLDER + "/videoscrAudio.mp4";
                    finalVideoPath=Globals.TMP_FOLDER + "/videoscrAudio.mp4";

                } else {
                    // With no network, the audio.mp4 in TMP_FOLDER is muxed instead, with both
                    // streams copied.
                    dataAudio = Globals.EXEC_FFMPEG_WITH_PATH+ " -i " + Globals.TMP_FOLDER + "/videoscr.mp4" + " -i " + Globals.TMP_FOLDER + "/audio.mp4"
                            + " -vcodec copy  -acodec copy  -y " + Globals.TMP_FOLDER + "/videoscrAudio.mp4";
                }

            }else {


                Log.d("Ascrecorder","DoAudio:Entering no audio cable");
                String audioFile=Globals.TMP_FOLDER + "/audio.mp4";
                String videoFile=Globals.TMP_FOLDER + "/videoscr.mp4";

                finalVideoPath=Globals.TMP_FOLDER + "/videoscrAudio.mp4";

                // KitKat mode looks for the microphone file on sdcard0, then on sdcard1, then in
                // the public Music directory, and the first one that exists is used. Before
                // Lollipop, if none exists, audio is switched off and nothing is merged.
                if (activity.kitkatRadio.isChecked()){

                    Log.d("Ascrecorder","DoAudio:Entering kitkat");
                    audioFile="/storage/sdcard0/Music/ascrecorder/audio.mp4";
                    if (!new File(audioFile).exists())
                        audioFile="/storage/sdcard1/Music/ascrecorder/audio.mp4";

                    if (!new File(audioFile).exists()){

                        File audioFile2=new File( Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "/ascrecorder/audio.mp4");
                        audioFile=audioFile2.getAbsolutePath();

                    }

                    if (!new File(audioFile).exists()&&!Utils.isLollipod()) {
                        Globals.AUDIO_ENABLED=false;
                        return;
                    }



                    // On Lollipop the video sits in the public Movies/ascrecorder folder under the
                    // user's file name, and the output name strips ".mp4" and appends "audio.mp4";
                    // for example Movies/ascrecorder/clip.mp4 gives
                    // Movies/ascrecorder/clipaudio.mp4.
                    if (Utils.isLollipod()){
                        Log.d("Ascrecorder","DoAudio:Entering lollipop");
                        String videoName=sp.getString("PREF_FILE_NAME_USER","videoscr.mp4");
                        File videoFilePublic = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "/ascrecorder/" + videoName);


                        videoFile=videoFilePublic.getAbsolutePath();
                        finalVideoPath=videoFilePublic.getAbsolutePath().replaceAll(".mp4","") + "audio.mp4";
                        File audioFile2=new File( Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "/ascrecorder/audio.mp4");
                        audioFile=audioFile2.getAbsolutePath();

                    }

                }

                Log.d("Ascrecorder","DoAudio:Creating exec.");
                // The paths are single-quoted because they are written into a shell script and may
                // contain spaces or quotes.
                dataAudio = Globals.EXEC_FFMPEG_WITH_PATH+ " -i " + shellQuote(videoFile)
                        + " -i " + shellQuote(audioFile)  + " -vcodec copy  -acodec copy  -y " + shellQuote(finalVideoPath);
                Log.d("Ascrecorder","DoAudio:Created exec:"+dataAudio);

            }

            // sleep takes milliseconds here, so this is a 4 ms pause.
            sleep(4);

            // writeShellScript and createFile place the command under the name doaudio.dat, which
            // is then run from DAEMON_FOLDER with sh.
            String tmpFileName=utils.writeShellScript(dataAudio);
            utils.createFile(tmpFileName,"doaudio" + ".dat");
            String dataaudio_a="sh " + Globals.DAEMON_FOLDER + "/" + "doaudio.dat";

            sleep(1);

            // Before lollipop the script is piped into a su shell so it can reach root-owned
            // files; "exit" ends that shell so waitFor returns. ffmpeg's output goes to /dev/null,
            // as nothing reads the pipes and a full pipe would block it.
            if (activity.kitkatRadio.isChecked()){

                if (!Utils.isLollipod()) {


                    Process process = Runtime.getRuntime().exec("su");
                    DataOutputStream os = new DataOutputStream(process.getOutputStream());


                    os.writeBytes(dataaudio_a + " > /dev/null 2>&1\n");


                    os.writeBytes("exit\n");
                    os.flush();
                    os.close();
                    process.waitFor();
                }
                else{
                    Log.d("Ascrecorder","DoAudio:Entering in lollipop if.");
                    Log.d("Ascrecorder","DoAudio:executing exec.");
                    // On Lollipop the script is run through Shell.exec instead of a su pipe.
                    Shell.exec(dataaudio_a);
                }


            }
            else{

                    // Outside KitKat mode the script runs directly. Its stderr is read until end
                    // of stream, which keeps ffmpeg from blocking on a full pipe and makes the
                    // loop return only once the process closes stderr; the text that is read is
                    // discarded.
                    Process process = Runtime.getRuntime().exec(dataaudio_a);
                    DataInputStream in2 = new DataInputStream(process.getErrorStream());

                    byte[] dataInput = new byte[4096];
                    while (in2.read(dataInput) != -1) {

                        String s = new String(dataInput);
                    }


                }



            // On the lollipop path finalVideoPath is the public Movies file; without a merged file
            // audio gets switched off, so the video is kept as it is.
            if (!(new File(finalVideoPath).exists())) {
                Globals.AUDIO_ENABLED=false;
                return;
            }



        } catch (Exception e) {

            // An exception is only logged, and Globals.AUDIO_ENABLED keeps its value.
            utils.writeLog("ThreadProcessCapture.doAudio", e);
        }

    }

    /**
     * Converts the raw frame dump TMP_FOLDER/rawvideo into TMP_FOLDER/videoscr.mp4 with ffmpeg
     * while parsing its stderr for progress. The conversion counts as successful once at least one
     * progress line has been parsed. On success it merges audio if enabled, posts
     * HANDLE_VIDEO_FINISH, stores VIDEO_FINISH in preferences and deletes rawvideo; on failure it
     * posts the error and returns false.
     */
    private boolean doVideo(){

        int xres = Globals.XRES;
        int yres = Globals.YRES;
        // Any running ffmpeg is killed first, and the four-second wait that follows comes before
        // the new one starts.
        utils.killallFfmpeg();

        try {

            Thread.sleep(4000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
       sendString(activity.getString(R.string.CREATING_VIDEO));

        setPriority(MAX_PRIORITY);

        boolean creabienVideo=false;

        final SharedPreferences.Editor editor;

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        editor = sp.edit();

        utils.writeLog("---->----->doVideo",new Exception("<Debug>Starting"));


            // Sets the global pixel format to rgb565le for 16-bit ffmpeg captures; because this
            // writes Globals, the value persists after this call.
            if ((activity.ffmpegRadio.isChecked() || activity.ffmpegRadioNew.isChecked()) && Globals.BITS_16) {
                Globals.FRAME_BUFFER_CODEC = "rgb565le";
            }
            // Resolution precedence: native XRES×YRES, then the low-res values, and
            // CHANGE_RESOLUTION_ENABLED overrides both since it is applied last.
            if (Globals.LOW_RES) {
                xres = Globals.X_LOW_RES;
                yres = Globals.Y_LOW_RES;
            }
            if (Globals.FBDIRECT_MODE) {
                utils.getLowRes();

            }

            if (Globals.CHANGE_RESOLUTION_ENABLED){
                xres=new Integer (Globals.SCREEN_X_CHANGE);
                yres=new Integer(Globals.SCREEN_Y_CHANGE);
            }

            // Raw video has no header, so the rate, pixel format and size all have to come before
            // -i; for example frameRate 10 at 720x1280 yields "-framerate 10 ... -s 720x1280 -i
            // TMP_FOLDER/rawvideo".
            String data2create =    Globals.EXEC_FFMPEG_WITH_PATH + " -framerate " + frameRate
                                    + " -vcodec rawvideo -f rawvideo -pix_fmt " + Globals.FRAME_BUFFER_CODEC
                                    + " -s " + xres + "x" + yres +" -i " + Globals.TMP_FOLDER + "/" + "rawvideo";

            // Rotates the frames by 180 degrees; with SCALE set, the image is first scaled to a
            // height of 480, where -1 keeps the aspect ratio.
            if (Globals.ROTATE){

                if (Globals.SCALE)
                    data2create += " -vf \"[in] scale=-1:480 ,rotate=180*PI/180 [out]\" ";
                else
                data2create+= " -vf \"rotate=180*PI/180\" ";
            }


            // Scaling alone, used only when no rotation filter has already included it.
            if (Globals.SCALE && !Globals.ROTATE){

                data2create+= " -vf \"scale=-1:480\" ";
            }



            // H.264 baseline at 500 kbit/s, capped at 600k with a 600k buffer and using two
            // threads; otherwise MPEG-4 is used at quality 0 with a 25 fps output.
            if (activity.radioButtonh264Encoder.isChecked()){

                data2create += " -c:v libx264 -pix_fmt yuv420p -profile:v baseline -level:v 1.0 -preset slow ";
                data2create += " -b:v 500k -maxrate 600k -bufsize 600k ";
                data2create+=" -threads 2 ";
                data2create += " -y " + Globals.TMP_FOLDER + "/" + "videoscr.mp4";
            }
            else {
                data2create += " -c:v mpeg4 -vb 20M -q:v  0  -r 25  -y " + Globals.TMP_FOLDER + "/" + "videoscr.mp4";
            }
            utils.writeLog("doVideo",new Exception("<Debug>Ffmpeg video create exec: " + data2create));

            try {

                    if (Globals.DEBUG)
                        utils.writeLog("---->doVideo",new Exception("<Debug>Exec command line: " + data2create));
                    sendString(activity.getString(R.string.CREATING_VIDEO));
                    String tmpFileName;

                        tmpFileName = utils.writeShellScript(data2create);

                    if (Globals.DEBUG)
                        utils.writeLog("---->doVideo",new Exception("<Debug>Preparins shellscript : " + tmpFileName));
                    utils.createFile(tmpFileName, "dovideo" + ".dat2");
                    utils.writeLog("---->doVideo",new Exception("<Debug>Creating shellscript : " + "dovideo.dat2"));
                    String dataAudioFile =  "sh " + Globals.DAEMON_FOLDER + "/" + "dovideo.dat2";

                        utils.writeLog("---->doVideo",new Exception("<Debug>Executing: " + "dovideo.dat2"));
                        // The script runs directly, and ffmpeg's stderr is where both its header
                        // and its progress lines appear.
                        Process process = Runtime.getRuntime().exec(dataAudioFile);

                        DataInputStream in = new DataInputStream(process.getErrorStream());

                        byte[] dataInput = new byte[81924];
                        utils.writeLog("---->doVideo",new Exception("<Debug>Parsing out of ffmpeg: "));

                        while ((in.read(dataInput)) != -1) {

                            try {
                                String s = new String(dataInput);
                                int first = 0;
                                int last = 0;

                                try {


                                    // Extracts the text between the first colon and the first
                                    // comma after "Duration"; for example "Duration: 00:01:05.20,
                                    // start: 0.000" gives " 00:01:05.20", keeping the leading
                                    // space.
                                    if (s.contains("Duration") && s.contains("start")) {

                                        try {
                                            String subString1 = s.substring(s.indexOf("Duration"));
                                            first = subString1.indexOf(":") + 1;
                                            last = subString1.indexOf(",");
                                            time_video = subString1.substring(first, last);
                                        } catch (Exception e) {
                                        }
                                    }
                                } catch (Exception e) {
                                }
                                try {

                                    // Progress lines look like "... time=00:00:39.72 bitrate= 954.5kbits/s"
                                    if (s.contains("time") && s.contains("bitrate")) {
                                        // The +5 skips "time=" and the -1 drops the space before
                                        // "bitrate"; the example above gives "00:00:39.72".
                                        String subString2 = s.substring(s.indexOf("time") + 5);
                                        last = subString2.indexOf("bitrate") - 1;
                                        String size = subString2.substring(0, last);



                                        sendString(activity.getString(R.string.PROCESS_CREATING) + size + "\n" +
                                                activity.getString(R.string.PROCESS_DURATION) + time_video);

                                        if (Globals.DEBUG) utils.writeLog("---->doVideo",new Exception( "<Debug>" + size+ "\n" +"Video Duration: " + time_video));
                                        // Any parsed progress line marks the conversion as good.
                                        creabienVideo = true;

                                    }


                                } catch (Exception e) {
                                    utils.writeLog("---->doVideo",e);
                                }
                            }
                            catch (Exception e2){

                                utils.writeLog("---->doVideo",e2);
                            }



                        }


                    // The script is deleted whether or not the conversion succeeded.
                    new File(Globals.DAEMON_FOLDER+"/"+"dovideo.dat2").delete();
                    if (creabienVideo)
                        utils.writeLog("---->doVideo",new Exception("<Debug>Video created!!"));



                    if (creabienVideo) {

                        // Audio is merged before the finish message, so the UI sees the finished
                        // file.
                        if (Globals.AUDIO_ENABLED) {

                                doAudio();

                        }



                        sendMessageInt(Constants.HANDLE_VIDEO_FINISH);

                        editor.putBoolean("VIDEO_FINISH",true);
                        editor.commit();

                        // The raw frames are deleted only on success, so a failed conversion keeps
                        // its input.
                        new File(Globals.TMP_FOLDER+"/rawvideo").delete();

                    } else {

                        sendString(activity.getString(R.string.ERROR_CREATING_VIDEO));
                        sendMessageInt(Constants.HANDLE_ERROR_CREATING_VIDEO);

                        return false;

                    }
                }
            catch(Exception e){
                // On an exception the script is removed and the method returns whatever
                // creabienVideo had reached.
                new File(Globals.DAEMON_FOLDER + "/" + "dovideo.dat2").delete();
                utils.writeLog("ThreadProcessCapture.doVideo", e);

            }


            return creabienVideo;
    }

    /**
     * mkdirs also returns false when the folder already exists, so the log line appears then too;
     * the File is returned in either case.
     */
    public File createMoviesPublicDirectory() {
        // Get the directory for the user's public movies directory.
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_MOVIES), "/ascrecorder/");
        if (!file.mkdirs()) {
            Log.e("ascrecorder", "Directory not created");
        }
        return file;
    }


    /**
     * Starts microphone recording if enabled, makes sure the public Movies folder exists, stores
     * the MediaProjectionManager in the service's static field and launches the screen-capture
     * permission request with request code 1. It returns right after the launch and does not wait
     * for the user's answer.
     */
    private void doCaptureLollipod(){



        //Android lollipod way
        if (Globals.LANDSCAPE_MODE)
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        if (Globals.AUDIO_ENABLED) {
            Globals.RECORD_AUDIO_READY = true;
            ThreadRecordAudio threadRecordAudio = new ThreadRecordAudio(activity);
            threadRecordAudio.start();

        }

        createMoviesPublicDirectory();

        RecorderLollipodService.mMediaProjectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        Intent permissionIntent = RecorderLollipodService.mMediaProjectionManager.createScreenCaptureIntent();
        activity.startActivityForResult(permissionIntent, 1);

    }


    /**
     * Lists the path with busybox as root and treats any non-empty output as proof that it exists;
     * an exception gives false.
     */
    private boolean folderExist(String path){

        boolean result=false;
  try {

      String command = Globals.EXEC_BUSYBOX_WITH_PATH + " ls " + path;

      String s=Shell.sudo(command);
      utils.runSudoScript(command);

      if (!s.equals(""))
          result=true;

  }
  catch(Exception e){
      e.printStackTrace();
  }


        return result;
    }


    /**
     * When TMP_FOLDER cannot be listed, the storage root is detected again and TMP_FOLDER becomes
     * PREF_SDCARD_FOLDER plus "/ascrecorder"; for example "/storage/sdcard1" gives
     * "/storage/sdcard1/ascrecorder". Without that preference, the old TMP_FOLDER gets
     * "/ascrecorder" appended.
     */
    private void checkPathFolder(){

        if (!folderExist(Globals.TMP_FOLDER)){

            utils.getRealStorageRootMode();
            SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(activity);
            String path=sp.getString("PREF_SDCARD_FOLDER",Globals.TMP_FOLDER );
            Globals.TMP_FOLDER=path+"/ascrecorder";


        }

    }



    /**
     * Writes a script that starts the screenrecord binary, then checks ps for it. If it is not
     * found, it retries by writing captureKitkat.sh and running it through runSudoScript, and
     * after that runs the same script through Shell.sudo. Each retry restarts microphone
     * recording. It then blocks until the activity stops capturing or storage runs full.
     */
    private void doCaptureKitKat(){


        Boolean result =false;
        if (Globals.LANDSCAPE_MODE)
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(activity);
        try {

            // The microphone thread starts only when cable audio is off, because the two audio
            // sources are exclusive here.
            if (Globals.AUDIO_ENABLED &&!Globals.AUDIO_CABLE_ENABLED) {

                Globals.CAPTURING = true;
                Globals.RECORD_AUDIO_READY = true;
                ThreadRecordAudio threadRecordAudio = new ThreadRecordAudio(activity);
                threadRecordAudio.start();

            }


            checkPathFolder();

            String path_sdcard = Globals.TMP_FOLDER+"/videoscr.mp4";

            if (!Globals.ROOT_MODE && Globals.NO_SDCARD_PERMISSIONS) path_sdcard = Globals.DAEMON_FOLDER + "/videoscr.mp4";

            // Lower-cases the file name, strips every ".mp4" and appends one ".mp4", so the
            // extension appears exactly once. Example: /X/Video.MP4 becomes /X/video.mp4.
            path_sdcard = new File(path_sdcard).getParent() + "/" + new File(path_sdcard).getName().toLowerCase().replace(".mp4", "") + ".mp4";

            // The trailing "&" backgrounds screenrecord so the script returns at once; the bit
            // rate comes from the text field and is quoted with the path.
            String data = "#!/system/bin/sh\n"
                    +     "/data/data/com.ralvatro.Ascrecorder/files/screenrecord --bit-rate " + shellQuote(activity.editTextBitRateNew.getText().toString()) + " " + shellQuote(path_sdcard) + " &";
            FileWriter fstream = new FileWriter(Globals.DAEMON_FOLDER + "/captureKK.dat");

            // The cable client is created with the number typed in audioView; a non-numeric entry
            // makes Integer.valueOf throw, which the outer catch logs, ending the capture.
            if(Globals.AUDIO_ENABLED&&Globals.AUDIO_CABLE_ENABLED) {

                //Creating SoundClient
                soundClient = new SoundClient(0, Integer.valueOf(activity.audioView.getText().toString()));
                if (!soundClient.NO_NETWORK) {
                    soundClient.start();
                }else {

                    Log.e("Ascrecorder cable : ", "Error in starting.");
                }
            }

            fstream.write(data);
            fstream.flush();
            fstream.close();

            if(Globals.AUDIO_ENABLED&&Globals.AUDIO_CABLE_ENABLED) {
                SoundClient.playStartSound();
            }

            Log.d("---->ASCRECORDER DEBUG", "Exec screenrecorder: \n" + data + "\n");


            // Makes captureKK.dat executable; the check that follows waits two seconds and then
            // looks for screenrecord in ps.
            Runtime.getRuntime().exec(Globals.EXEC_BUSYBOX_WITH_PATH + " chmod 755 " + Globals.DAEMON_FOLDER + "/captureKK.dat");

           result= checkScreenRecorderCapture();


            if (!result) {

                // Clears Globals.CAPTURING for 100 ms, then sets it again and starts a fresh audio
                // thread, so the microphone recording restarts alongside the retry.
                Globals.CAPTURING=false;
                Thread.sleep(100);

                if (Globals.AUDIO_ENABLED&&!Globals.AUDIO_CABLE_ENABLED) {

                    Globals.CAPTURING = true;
                    Globals.RECORD_AUDIO_READY = true;
                    ThreadRecordAudio threadRecordAudio = new ThreadRecordAudio(activity);
                    threadRecordAudio.start();

                }

                String tmpFileNameScreenCap = Globals.DAEMON_FOLDER+"/captureKitkat"+ ".sh";
                fstream = new FileWriter(tmpFileNameScreenCap);

                fstream.write(data);
                fstream.flush();
                fstream.close();




                Runtime.getRuntime().exec(Globals.EXEC_BUSYBOX_WITH_PATH + " chmod 700 " + tmpFileNameScreenCap);

                utils.runSudoScript(tmpFileNameScreenCap);

                result= checkScreenRecorderCapture();

                if (!result) {

                    Globals.CAPTURING=false;
                    Thread.sleep(100);

                    if (Globals.AUDIO_ENABLED&&!Globals.AUDIO_CABLE_ENABLED) {

                        Globals.CAPTURING = true;
                        Globals.RECORD_AUDIO_READY = true;
                        ThreadRecordAudio threadRecordAudio = new ThreadRecordAudio(activity);
                        threadRecordAudio.start();

                    }

                    // The third attempt reuses captureKitkat.sh as written for the second one and
                    // runs it through Shell.sudo.
                    tmpFileNameScreenCap = Globals.DAEMON_FOLDER+"/captureKitkat"+ ".sh";


                    Runtime.getRuntime().exec(Globals.EXEC_BUSYBOX_WITH_PATH + " chmod 700 "+tmpFileNameScreenCap);

                    String command = Globals.DAEMON_FOLDER+"/captureKitkat.sh";
                    Shell.sudo(command);

                }

            }

            // Polls once a second; this thread holds here for the whole recording.
            while(activity.CAPTURING&&!Globals.WARNING_STORAGE_FULL)
            {
                sleep(1000);
            }

        }catch (Exception e){
            new Utils(activity).writeLog("ThreadProcessCapture.doCaptureFfmpeg",e);
        }
    }


    /**
     * Wraps the value in single quotes and turns each embedded quote into '\'' (close the quotes,
     * add an escaped quote, reopen them), so the shell expands nothing inside it; for example it's
     * becomes 'it'\''s'.
     */
    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }


    /**
     * After two seconds, runs ps as the app user and returns true if any line contains
     * "screenrecord", setting DAEMON_WORKS too. Any exception gives false.
     */
    private Boolean checkScreenRecorderCapture(){

        Boolean result=false;
        try {
            Thread.sleep(2000);
            String line = "";
            Process p = new ProcessBuilder("ps").redirectErrorStream(true).start(); /* run as normal user */
            InputStreamReader inputStreamReader = new InputStreamReader(p.getInputStream());
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            while ((line = bufferedReader.readLine()) != null) {

                if (line.contains("screenrecord")) {

                    Globals.DAEMON_WORKS=true;
                    result= true;
                }

            }
            p.destroy();

        }
        catch(Exception e){

        }
        return result;

    }




    /**
     * Starts the audio thread with RECORD_AUDIO_READY false and sets the flag true only once the
     * frame reader has been launched, then blocks until the reader signals that it is done.
     */
    private void doCaptureFrameDirect(){

        int debug=0;
        int res_low=0;

        if (Globals.DEBUG) debug=1;
        if (Globals.LOW_RES) res_low=1;
        if (Globals.AUDIO_ENABLED) {
            ThreadRecordAudio threadRecordAudio = new ThreadRecordAudio(activity);
            Globals.RECORD_AUDIO_READY=false;
            threadRecordAudio.start();
        }

        try {
            sleep(250);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
     // Positional arguments for the helper: time, frame rate, the "capturing" marker path,
     // TMP_FOLDER with a trailing slash, a temp file, the daemon folder, 0, the debug flag and the
     // low-res flag.
     String command=Globals.EXEC_GETFRAMES_WITH_PATH
             + " "+time
             + " "+frameRate
             + " "+Globals.DAEMON_FOLDER+"/capturing"
             + " "+Globals.TMP_FOLDER+"/"
             + " "+Globals.DAEMON_FOLDER+"/tempfile"
             + " "+Globals.DAEMON_FOLDER+""
             + " "+0
             + " "+debug
             +" "+res_low
             +" ";

        // In debug mode the helper's output is appended to scDaemon.log.
        if (Globals.DEBUG) command+=" &>> "+Globals.DAEMON_FOLDER+"/scDaemon.log";


        utils.writeLog("--->Frameread direct:", new Exception("<Debug>Launching frameread comand: " + command));


        try {
            sendString(activity.getString(R.string.EXECUTE_SCRIPT));
            String shell=utils.writeShellScript(command);
            String realShellScriptName = shell.trim();
            utils.createFile(realShellScriptName, "capframe.dat");

            // Without LAUNCH_APP audio is released at once; otherwise it waits for the capturing
            // marker before releasing audio and stamping TIME_START.
            if (!Globals.LAUNCH_APP) Globals.RECORD_AUDIO_READY=true;
            else{

                //Wait for the capture to start and save the timestamp.

                String result=utils.waitForScript(-2, Globals.DAEMON_FOLDER + "/" + "capturing", 1);

                Globals.RECORD_AUDIO_READY=true;
                Globals.TIME_START=java.util.Calendar.getInstance().getTimeInMillis();



            }



            // Blocks until fbcapt_yes.end is reported, then removes the capturing marker.
            String result=utils.waitForScript(-1,Globals.DAEMON_FOLDER + "/"+ "fbcapt_yes.end", -1);
            new File(Globals.DAEMON_FOLDER + "/" + "capturing").delete();




        } catch (Exception e) {

            new Utils(activity).writeLog("ThreadProcessCapture.doCaptureFrames", e);
        }

    }

    /**
     * Tells the UI to start capturing, lowers this thread's priority and polls once a second until
     * the activity stops capturing or storage runs full, then waits three more seconds before
     * returning.
     */
    private void doCaptureFfmpeg(){

        try {
            sendMessageInt(Constants.HANDLE_START_CAPTURE);
            setPriority(MIN_PRIORITY);

            while(activity.CAPTURING &&!Globals.WARNING_STORAGE_FULL)
            {
                sleep(1000);
            }



            Thread.sleep(3000);



        }catch(Exception e){new Utils(activity).writeLog("ThreadProcessCapture.doCaptureFfmpeg",e);}
    }

    /**
     * Waits for the capturing marker, stamps TIME_START and saves it as PREF_TIME_START before
     * checking the result, so the stamp is stored even on failure. Results "-1" and "-2" report an
     * sdcard error and "-3" a framebuffer error; anything else posts HANDLE_BEGIN_CAPTURE.
     */
    private void goToHomeScreen(){

        try {

            String result=utils.waitForScript(-2, Globals.DAEMON_FOLDER + "/" + "capturing", 1);

            Globals.RECORD_AUDIO_READY=true;
            Globals.TIME_START=java.util.Calendar.getInstance().getTimeInMillis();

            utils.writeLog("time_start: ",new Exception("<Debug>TIME-START: Start record at: " + Globals.TIME_START));
            SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(activity);
            SharedPreferences.Editor editor=sp.edit();
            editor.putLong("PREF_TIME_START",Globals.TIME_START);
            editor.commit();


            sendString(activity.getString(R.string.CAPTURING));

            if (result.equals("-1")||result.equals("-2")) {
                sendString(activity.getString(R.string.ERROR_ACCESSING_SDCARD));
                return;
            }
            if (result.equals("-3")) {
                sendString(activity.getString(R.string.ERROR_ACCESSING_FRAMEBUFFER));
                return;
            }

                    sendString(activity.getString(R.string.CAPTURING));
                    sendMessageInt(Constants.HANDLE_BEGIN_CAPTURE);


        }catch(Exception e){new Utils(activity).writeLog("ThreadProcessCapture.goToHomeScreen!!!!!!!!!!!!!!! ERROR !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!",e);}
    }



    /**
     * Frames per elapsed unit plus 3, capped at frameRate; for example 300 frames over 20 gives
     * 18, which becomes REAL_FRAMERATE when frameRate is 25 but stays 15 when frameRate is 15. A
     * TIME_ELAPSED of zero throws, the exception is swallowed and REAL_FRAMERATE stays unchanged.
     */
    private int calculateRealFrameRate(){
        try {

            totalFrames = getTotalFrames();

            Long rfrate = totalFrames / Globals.TIME_ELAPSED;

            rfrate +=3;
            REAL_FRAMERATE = frameRate;

            if (rfrate < frameRate) REAL_FRAMERATE = rfrate.intValue();
        }catch(Exception e){


        }

        return 0;

    }

    /**
     * Whole frames only: a 10,000,000-byte file with SIZE_FRAME 3,000,000 gives 3, dropping the
     * partial frame. A missing file has length 0 and gives 0, and an exception is logged and also
     * gives 0.
     */
    private long getTotalFrames() {

        try {
            File file = new File(Globals.TMP_FOLDER + "/" + "rawvideo");
            long size = file.length();
            return ((size / Globals.SIZE_FRAME));
        }
        catch(Exception e){
            new Utils(activity).writeLog("ThreadProcessCapture.getTotalFrames",e);
        }
        return 0;
    }

    /**
     * Creates hello.dat through createFile and returns what waitForScriptHello reports for
     * fine.dat, called with the value 10.
     */
    private boolean helloDaemon(){

        if (Globals.DEBUG)sendString(activity.getString(R.string.CHECK_DAEMON));

            utils.createFile("ddd","hello.dat");

            return utils.waitForScriptHello(10, Globals.DAEMON_FOLDER + "/" + "fine.dat");

    }



    /**
     * Runs ffmpeg with only the raw input so its stderr prints the Duration header, which is
     * parsed the same way as in doVideo. It tries up to six passes, and if none finds a duration
     * the time is estimated as totalFrames / frameRate in whole seconds; for example 300 frames at
     * 10 gives "30". On an exception, a non-zero TIME_ELAPSED is used instead.
     */
    private String getVideoTime(){

        utils.writeLog("---->getVideoTime",new Exception("<Debug>Start"));
        String full_path=Globals.TMP_FOLDER + "/" + "rawvideo";
        String time_video="";
        int pass=0;
       totalFrames= getTotalFrames();

        try{
        do {


                utils.writeLog("---->getVideoTime",new Exception("<Debug>In loop pass: " + pass));

                String data2create = Globals.EXEC_FFMPEG_WITH_PATH + " -framerate " + frameRate + " -vcodec rawvideo -f rawvideo -pix_fmt "
                        + Globals.FRAME_BUFFER_CODEC + " -s " + Globals.XRES + "x" +
                        Globals.YRES +" -i " + full_path;

                utils.writeLog("---->getVideoTime",new Exception("<Debug>Launching process: \n"+data2create+"\n"));

                Process p = Runtime.getRuntime().exec(data2create);

                DataInputStream in2 = new DataInputStream(p.getErrorStream());

                byte[] dataInput = new byte[4096];

                while (in2.read(dataInput) != -1) {
                    int first = 0;
                    int last = 0;

                    String s = new String(dataInput);

                    if (s.contains("Duration")&&s.toLowerCase().contains("bitrate")) {
                        if (Globals.DEBUG)
                            utils.writeLog("---->getVideoTime",new Exception("<Debug>Ffmpeg duration info:\n"+s.substring(s.indexOf("Duration"),256)));
                        String subString1 = s.substring(s.indexOf("Duration"));
                        first = subString1.indexOf(":") + 1;
                        last = subString1.indexOf(",");

                        time_video=  subString1.substring(first, last);
                        utils.writeLog("---->getVideoTime",new Exception("<Debug>Time ffmpeg: " + time_video));
                        // Setting pass to 6 here becomes 7 after the increment below, so the
                        // frame-count fallback is skipped and the loop ends.
                        pass=6;
                    }


                }

                //After six passes without a duration, fall back to the frame count
                pass++;
                if (pass==6){

                    time_video=  "" + totalFrames / frameRate ;
                    utils.writeLog("---->getVideoTime",new Exception("<Debug>Time rawvideo: " + time_video));

                }

            } while (pass <6);

        }
    catch (Exception e) {


            if (Globals.TIME_ELAPSED!=0) time_video= ""+Globals.TIME_ELAPSED;

            new Utils(activity).writeLog("ThreadProcessFrame.getVideoTime",e);
        }

        utils.writeLog("---->getVideoTime",new Exception("<Debug>Time calculated from rawvideo and framerate: " + totalFrames /frameRate));

        if (activity.directFbRadio.isChecked()){

        utils.writeLog("---->getVideoTime",new Exception("T<Debug>ime calculated in java with timers: " + Globals.TIME_ELAPSED));

            Long framesJavaRate=totalFrames/ Globals.TIME_ELAPSED;

        }

        // Falls back to the frame-count estimate when no duration text was obtained at all.
        if (time_video.trim().equals("")){

            time_video="" + totalFrames / frameRate ;
        }
        utils.writeLog("---->getVideoTime",new Exception("<Debug>Final time: "+"'"+time_video+"'"));
        utils.writeLog("---->getVideoTime",new Exception("<Debug>End"));
        return time_video;

    }


    /**
     * Posts the text under the key "process_video_string"; a failure to post is only logged.
     */
    public void  sendString(String result){

        try{
        Message msg = mHandler.obtainMessage();
        Bundle bundleData = new Bundle();
        bundleData.putString("process_video_string",result);
        msg.setData(bundleData);
        mHandler.sendMessage(msg);
        }

        catch(Exception e)
        {
            new Utils(activity).writeLog("ThreadProcessCapture.sendString",e);

        }

    }


    /**
     * Posts the code under the key "process_video_int", so the receiver can tell codes from text;
     * a failure to post is only logged.
     */
    public void sendMessageInt(int mes){

        try {
            Message msg = mHandler.obtainMessage();
            Bundle bundleData = new Bundle();
            bundleData.putInt("process_video_int", mes);
            msg.setData(bundleData);
            mHandler.sendMessage(msg);

        }

        catch(Exception e){
            new Utils(activity).writeLog("ThreadProcessCapture.sendMessageIng",e);

        }


    }



}
