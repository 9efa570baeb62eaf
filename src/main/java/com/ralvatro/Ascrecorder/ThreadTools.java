/*
 * Runs one video or audio editing job on a background thread by writing an ffmpeg or sox command
 * into a shell script, running it, and reporting progress to a Handler as integer codes. A
 * constructor stores the action code and only the fields that job reads; run() then creates the
 * output folders and dispatches to one do... method. Each do... method chains steps that pass
 * audio through fixed intermediate files under the public Music/ascrecorder folder, so the steps
 * must run in the order the do method calls them, and concurrent jobs would share those files and
 * the one script file. Every job writes an .mp4 to fileNameDest, deletes the intermediates and
 * sends HANDLE_TOOLS_FINALIZED.
 */
package com.ralvatro.Ascrecorder;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ThreadTools extends Thread {

    /**
     * Passed to Utils and, for cutting, to Tools.getDurationVideo.
     */
    Activity activity;
    /**
     * Job selector that run() compares against the action codes below.
     */
    Integer action = 0;
    /**
     * Action codes; run() calls nothing for any other value.
     */
    static final int DELAY_AUDIO = 0;
    static final int MAXIMIZE = 1;
    static final int AUDIO_EFFECT = 2;
    static final int AUDIO_TRACK = 3;
    static final int AUDIO_MIX = 4;
    static final int VIDEO_CUT = 5;
    /**
     * Effect ids compared against effectId in applyEffect; they share numbers with the action
     * codes but are a separate selector.
     */
    static final int ROBOT = 0;
    static final int REVERB = 1;
    static final int SQUIRREL = 2;
    static final int DEMON = 3;
    /**
     * Values of cutIn; cutVideo treats anything other than CUT_START as a cut at the end.
     */
    static final int CUT_START = 0;
    static final int CUT_END = 1;
    /**
     * Read only by maximizeAudio and set only by the Boolean constructor.
     */
    Boolean compressAudio;
    /**
     * Passed verbatim to sox as the -v factor of the added track in mixAudio.
     */
    String volumeAudioTrack;
    /**
     * Delay text as given by the caller; a leading minus selects trimming instead of padding, and
     * doDelayAudio removes the minus before the value reaches ffmpeg.
     */
    String audioDelayed = "";
    File fileNameEdit = null;
    /**
     * Output .mp4, computed the same way by every constructor.
     */
    File fileNameDest = null;
    /**
     * The caller's audio file at first; encodeAudioTrackToWav repoints it at the WAV copy that
     * mixAudio reads.
     */
    File fileAudioTrack = null;

    /**
     * Receives every progress code through sendMessageInt.
     */
    Handler mHandler;

    Utils utils;

    /**
     * Strength of the effect; applyEffect multiplies it in place.
     */
    Integer effectQuantity;
    Integer effectId;
    /**
     * Seconds removed by cutVideo, from the start or from the end depending on cutIn.
     */
    Integer timeSeconds;
    Integer cutIn;

    /**
     * Codec selectors for extractAudioTrack and mixVideoAudio: WAV uses .wav intermediates, AAC
     * uses .mp4 intermediates.
     */
    Integer WAV = 0;
    Integer AAC = 1;

    /**
     * Stores the effect id and strength for applyEffect. When Utils.isLollipod() is true the
     * output goes to Movies/ascrecorder/<name>.mp4, otherwise to Globals.TMP_FOLDER/<name>.mp4;
     * for example "clip" becomes .../Movies/ascrecorder/clip.mp4, because File resolves the child
     * path under the parent.
     */
    public ThreadTools(Handler callback,Activity activity,int action,String fileName,String fileNameDest, Integer effectId,Integer effectQuantity) {
        mHandler = callback;
        this.activity = activity;
        utils = new Utils(activity);
        this.action = action;
        this.fileNameEdit  = new File(fileName) ;
        if (Utils.isLollipod()){
            this.fileNameDest = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),"/ascrecorder/"+ fileNameDest + ".mp4");
        }else{
            this.fileNameDest = new File(Globals.TMP_FOLDER + "/" + fileNameDest+ ".mp4");
        }

        this.effectId = effectId;
        this.effectQuantity = effectQuantity;

    }

    //Constructor to DELAY_AUDIO function
    public ThreadTools(Handler callback, Activity activity, int action, String fileName, String audioDelay, String fileNameDest, Integer t) {
        // The trailing Integer keeps this signature apart from the one that takes three Strings,
        // which it would otherwise duplicate.
        mHandler = callback;
        this.activity = activity;
        utils = new Utils(activity);
        this.action = action;
        this.audioDelayed = audioDelay;
        this.fileNameEdit  = new File(fileName) ;
        if (Utils.isLollipod()){
            this.fileNameDest = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),"/ascrecorder/"+ fileNameDest + ".mp4");
        }else{
            this.fileNameDest = new File(Globals.TMP_FOLDER + "/" + fileNameDest+ ".mp4");
        }
    }

    /**
     * Stores the caller's audio file, which addAudioTrack copies before muxing it with the video.
     */
    public ThreadTools(Handler callback,Activity activity,int action,String fileName,String fileNameAudioTrack,String fileNameDest) {
        mHandler = callback;
        this.activity = activity;
        utils = new Utils(activity);
        this.action = action;
        this.fileNameEdit  = new File(fileName) ;
        this.fileAudioTrack  = new File(fileNameAudioTrack) ;

        if (Utils.isLollipod()){
            this.fileNameDest = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),"/ascrecorder/"+ fileNameDest + ".mp4");
        }else{
            this.fileNameDest = new File(Globals.TMP_FOLDER + "/" + fileNameDest+ ".mp4");
        }

    }

    /**
     * Adds the volume string that mixAudio applies to the added track.
     */
    public ThreadTools(Handler callback,Activity activity,int action,String fileName,String fileNameAudioTrack,String fileNameDest,String volumeAudioTrack) {
        mHandler = callback;
        this.activity = activity;
        utils = new Utils(activity);
        this.action = action;
        this.fileNameEdit  = new File(fileName) ;
        this.fileAudioTrack  = new File(fileNameAudioTrack) ;
        this.volumeAudioTrack = volumeAudioTrack;
        if (Utils.isLollipod()){
            this.fileNameDest = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),"/ascrecorder/"+ fileNameDest + ".mp4");
        }else{
            this.fileNameDest = new File(Globals.TMP_FOLDER + "/" + fileNameDest+ ".mp4");
        }

    }

    /**
     * The trailing Integer keeps this signature apart from the effect constructor's, which takes
     * the same leading parameters and two Integers.
     */
    public ThreadTools(Handler callback,Activity activity,int action,String fileName,String fileNameDest,Integer cutIn,Integer timeSeconds,Integer t) {
        mHandler = callback;
        this.activity = activity;
        utils = new Utils(activity);
        this.action = action;

        this.fileNameEdit  = new File(fileName) ;

        if (Utils.isLollipod()){
            this.fileNameDest = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),"/ascrecorder/"+ fileNameDest + ".mp4");
        }else{
            this.fileNameDest = new File(Globals.TMP_FOLDER + "/" + fileNameDest+ ".mp4");
        }

        this.cutIn = cutIn;
        this.timeSeconds = timeSeconds;

    }

    /**
     * The only constructor that sets compressAudio, which maximizeAudio unboxes.
     */
    public ThreadTools(Handler callback,Activity activity,int action,String fileName,String fileNameDest,Boolean compressAudio) {
        mHandler = callback;
        this.activity = activity;
        utils = new Utils(activity);
        this.action = action;

        this.fileNameEdit  = new File(fileName) ;
        if (Utils.isLollipod()){
            this.fileNameDest = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),"/ascrecorder/"+ fileNameDest + ".mp4");
        }else{
            this.fileNameDest = new File(Globals.TMP_FOLDER + "/" + fileNameDest+ ".mp4");
        }

        this.compressAudio = compressAudio;


    }

    /**
     * Sends the starting code, waits one second, asks for the interstitial, creates both folders,
     * then runs the selected job. An exception in these steps, such as an interrupted sleep, ends
     * the thread with HANDLE_TOOLS_FINALIZED.
     */
    @Override
    public void run() {
        try {
            sendMessageInt(Constants.HANDLE_TOOLS_STARTING_PROCESS);
            sleep(1000);

            sendMessageInt(Constants.HANDLE_TOOLS_SHOW_ADV_INTERSTITAL);

            //create necessary directorys
            createDirectoryMovies();
            createDirectoryMusic();


            // An action outside 0 to 5 matches no case, so the thread ends without sending
            // HANDLE_TOOLS_FINALIZED.
            switch (action) {
                case DELAY_AUDIO:
                    doDelayAudio();
                    break;
                case MAXIMIZE:
                    doMaximizeAudio();
                    break;
                case AUDIO_EFFECT:
                    doAudioEffect();
                    break;
                case AUDIO_TRACK:
                    doAudioTrack();
                    break;
                case AUDIO_MIX:
                    doAudioMix();
                    break;
                case VIDEO_CUT:
                    doVideoCut();
                    break;
            }
        } catch (Exception e) {
            // Sends the finalized code so the receiver stops waiting even when setup fails.
            sendMessageInt(Constants.HANDLE_TOOLS_FINALIZED);
        }




    }

    /**
     * Cuts straight into fileNameDest with stream copy and creates no intermediate audio;
     * deleteTmpFiles only removes leftovers.
     */
    public void doVideoCut(){
        sendMessageInt(6);
        cutVideo();
        deleteTmpFiles();
        sendMessageInt(Constants.HANDLE_TOOLS_FINALIZED);
    }

    /**
     * Replaces the video's audio with the caller's track in a single ffmpeg step.
     */
    public void doAudioTrack(){
        sendMessageInt(Constants.HANDLE_MIXING_AUDIO_VIDEO);
        addAudioTrack();
        deleteTmpFiles();
        sendMessageInt(Constants.HANDLE_TOOLS_FINALIZED);
    }
    /**
     * Extracts the original audio to extractedaudio.wav, converts the added track to WAV and
     * repoints fileAudioTrack at it, mixes both into finalaudio.wav, then muxes that with the
     * video, encoding the audio to AAC. Each step reads the previous step's file, so the order
     * cannot change.
     */
    public void doAudioMix(){

        sendMessageInt(Constants.HANDLE_EXTRACTING_AUDIO);
        extractAudioTrack(WAV);
        sendMessageInt(Constants.HANDLE_PROCESSING_AUDIO);
        encodeAudioTrackToWav();
        sendMessageInt(Constants.HANDLE_MIXING_AUDIO);
        mixAudio();
        sendMessageInt(Constants.HANDLE_MIXING_AUDIO_VIDEO);
        mixVideoAudio(WAV);
        deleteTmpFiles();
        sendMessageInt(Constants.HANDLE_TOOLS_FINALIZED);
    }

    /**
     * Extracts the audio as WAV, runs sox with the chosen effect into finalaudio.wav, then puts
     * that audio back under the original video.
     */
    public void doAudioEffect(){
        //Auto apply audioeffect
        sendMessageInt(Constants.HANDLE_EXTRACTING_AUDIO);//Extract  audio track
        extractAudioTrack(WAV);

        sendMessageInt(Constants.HANDLE_PROCESSING_AUDIO);

        applyEffect();
        //Mix audio
        sendMessageInt(Constants.HANDLE_MIXING_AUDIO_VIDEO);
        mixVideoAudio(WAV);
        deleteTmpFiles();
        sendMessageInt(Constants.HANDLE_TOOLS_FINALIZED);
    }

    /**
     * Extracts the audio as WAV, measures how far it can be amplified, writes the louder
     * finalaudio.wav and muxes it with the video.
     */
    public void doMaximizeAudio(){
        sendMessageInt(Constants.HANDLE_EXTRACTING_AUDIO);//Extract  audio track
        extractAudioTrack(WAV);
        sendMessageInt(Constants.HANDLE_PROCESSING_AUDIO);

        maximizeAudio();
        sendMessageInt(Constants.HANDLE_MIXING_AUDIO_VIDEO);
        mixVideoAudio(WAV);
        deleteTmpFiles();
        sendMessageInt(Constants.HANDLE_TOOLS_FINALIZED);
    }

    /**
     * A negative delay keeps the extracted audio as .mp4 and trims it with stream copy, so no
     * re-encode is needed. A positive delay needs WAV so sox can concatenate silence in front. For
     * "-1.5", the first 1.5 seconds of audio are cut; for "2", two seconds of silence are
     * prepended.
     */
    public void doDelayAudio() {

        try {
            if (audioDelayed.startsWith("-")) {//Negative delay: cut the beginning of the audio track
                sendMessageInt(Constants.HANDLE_EXTRACTING_AUDIO);//Extract  audio track
                extractAudioTrack(AAC);
                // replace removes every minus sign, not only the leading one.
                audioDelayed = audioDelayed.replace("-", "");
                sendMessageInt(Constants.HANDLE_PROCESSING_AUDIO);//Cut audio track
                cutAudioTrack();
                sendMessageInt(Constants.HANDLE_MIXING_AUDIO_VIDEO);//Mix audio and video
                mixVideoAudio(AAC);
                deleteTmpFiles();
                sendMessageInt(Constants.HANDLE_TOOLS_FINALIZED);
            } else {//Insert silence track at begining of file
                sendMessageInt(Constants.HANDLE_EXTRACTING_AUDIO);//Extract  audio track
                extractAudioTrack(WAV);
                sendMessageInt(Constants.HANDLE_PROCESSING_AUDIO);//Create silence audio tack
                insertSilenceAudioTrack();
                sendMessageInt(Constants.HANDLE_MIXING_AUDIO_VIDEO);//Mix audio and video
                mixVideoAudio(WAV);
                deleteTmpFiles();
                sendMessageInt(Constants.HANDLE_TOOLS_FINALIZED);
            }
        }catch(Exception e){
        }

    }

    //Exec script audio
    public void extractAudioTrack(int codec_type) {

        try {

            // The extension picks the output format: WAV writes extractedaudio.wav, anything else
            // writes extractedaudio.mp4.
            String typeFile = "mp4";
            if (codec_type == WAV){
                typeFile = "wav";
            }

            Log.d("Ascrecorder-->", "Tools:extractAudioTrack");
            File audioExtracted = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "/ascrecorder/extractedaudio." + typeFile);

            // -vn drops the video stream, and -y overwrites a file left by an earlier job.
            String command = Globals.EXEC_FFMPEG_WITH_PATH + " -i " + shellQuote(fileNameEdit.getAbsolutePath()) + " -vn  -y " + shellQuote(audioExtracted.getAbsolutePath());

            // The command is wrapped into a script written as doaudio.dat, which Shell.exec runs
            // with sh from Globals.DAEMON_FOLDER; each step rewrites that same script before
            // running it. Exceptions are swallowed, so the job goes on to its next step.
            String script = utils.writeShellScript(command);
            utils.createFile(script, "doaudio.dat");

            Shell.exec("sh " + Globals.DAEMON_FOLDER + "/doaudio.dat");

        } catch (Exception e) {

        }
    }

    public void insertSilenceAudioTrack() {

        try {

            Log.d("Ascrecorder-->", "Tools:InsertSilence:CreateSilence");

            // Paths shared with the other steps: the extracted input, the generated silence and
            // the concatenated result.
            File fileAudioExtratec = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "/ascrecorder/extractedaudio.wav");
            File fileAudioSilence = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "/ascrecorder/audiosilence.wav");
            File fileAudioFinal = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "/ascrecorder/finalaudio.wav");
            //Create silence audio
            String command = Globals.EXEC_FFMPEG_WITH_PATH + " -filter_complex  " + shellQuote("aevalsrc=0:d=" + audioDelayed) + " " + shellQuote(fileAudioSilence.getAbsolutePath());
            String script = utils.writeShellScript(command);
            utils.createFile(script, "doaudio.dat");
            Shell.exec("sh " + Globals.DAEMON_FOLDER + "/doaudio.dat");

            Log.d("Ascrecorder-->", "Tools:InsertSilence:ConcatAudio");
            //Concat silence and audio, brought to one format, as sox joins only tracks of one format
            encodeWavSameSampleRate(fileAudioSilence.getAbsolutePath());
            encodeWavSameSampleRate(fileAudioExtratec.getAbsolutePath());
            command = Globals.EXEC_SOX_WITH_PATH + " " + shellQuote(fileAudioSilence.getAbsolutePath()) + " " + shellQuote(fileAudioExtratec.getAbsolutePath()) + " " + shellQuote(fileAudioFinal.getAbsolutePath());
            script = utils.writeShellScript(command);
            utils.createFile(script, "doaudio.dat");
            Shell.exec("sh " + Globals.DAEMON_FOLDER + "/doaudio.dat");

        } catch (Exception e) {

        }

    }

    public void cutAudioTrack() {

        try {

            Log.d("Ascrecorder-->", "Tools:cutAudioTrack");
            // Reads the .mp4 that extractAudioTrack(AAC) wrote and writes the .mp4 that
            // mixVideoAudio(AAC) reads.
            File fileAudioExtratec = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "/ascrecorder/extractedaudio.mp4");
            File fileAudioFinal = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "/ascrecorder/finalaudio.mp4");
            // -ss placed after the input trims the first audioDelayed seconds from the output, and
            // -acodec copy keeps the stream without re-encoding.
            String command = Globals.EXEC_FFMPEG_WITH_PATH + " -i " + shellQuote(fileAudioExtratec.getAbsolutePath()) + " -ss " + shellQuote(audioDelayed) + " -acodec copy  -y " + shellQuote(fileAudioFinal.getAbsolutePath());
            String script = utils.writeShellScript(command);
            utils.createFile(script, "doaudio.dat");
            Shell.exec("sh " + Globals.DAEMON_FOLDER + "/doaudio.dat");

        } catch (Exception e) {

        }

    }

    //Mix video with the final audio track
    public void mixVideoAudio(int codec_type) {

        try {

            // AAC input is already encoded and is copied; WAV input is encoded to AAC for the .mp4
            // output.
            String typeFile = "mp4";
            String audioCodec  = " -acodec copy ";
            if (codec_type == WAV){
                typeFile = "wav";
                audioCodec = " -acodec aac ";
            }

            Log.d("Ascrecorder-->", "Tools:mixVideoAudio");
            File audioExtracted = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "/ascrecorder/finalaudio." + typeFile);
            // -map 0:0 takes the first stream of the source video and -map 1 takes every stream of
            // the final audio file, so the video's own audio is left out. The video stream is
            // copied without re-encoding.
            String command = Globals.EXEC_FFMPEG_WITH_PATH + " -i " + shellQuote(fileNameEdit.getPath()) + " -i " + shellQuote(audioExtracted.getAbsolutePath()) + "  -map 0:0 -map 1  -vcodec copy " + audioCodec + " -strict -2  -y " + shellQuote(fileNameDest.getAbsolutePath());
            String script = utils.writeShellScript(command);
            utils.createFile(script, "doaudio.dat");
            Shell.exec("sh " + Globals.DAEMON_FOLDER + "/doaudio.dat");

        } catch (Exception e) {

        }
    }

    //Delete tmp files
    public void deleteTmpFiles() {

        // Deletes all five intermediate files whichever job ran; File.delete returns false for a
        // missing file without throwing, so every job can call this.
        try {
            Log.d("Ascrecorder-->", "Tools:deleteTmpFiles");
            File fileAudioExtratec = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "/ascrecorder/extractedaudio.wav");
            File fileAudioExtratecMp4 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "/ascrecorder/extractedaudio.mp4");

            File fileAudioSilence = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "/ascrecorder/audiosilence.wav");
            File fileAudioFinal = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "/ascrecorder/finalaudio.wav");
            File fileAudioFinalMp4 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "/ascrecorder/finalaudio.mp4");
            fileAudioExtratec.delete();
            fileAudioSilence.delete();
            fileAudioFinal.delete();
            fileAudioExtratecMp4.delete();
            fileAudioFinalMp4.delete();
        } catch (Exception e) {

        }
    }

    //Exec script audio
    public void maximizeAudio() {

        try {


            Log.d("Ascrecorder-->", "Tools:maximizeAudio");
            // Reads the extracted WAV and writes finalaudio.wav for mixVideoAudio(WAV).
            File fileAudioExtratec = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "/ascrecorder/extractedaudio.wav");
            File fileAudioFinal = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "/ascrecorder/finalaudio.wav");
            //get max volume

            String command = Globals.EXEC_SOX_WITH_PATH + " " + fileAudioExtratec.getAbsolutePath() + " -n stat -v ";
            String script = utils.writeShellScript(command);
            utils.createFile(script, "doaudio.dat");
            String commandShell = "sh " + Globals.DAEMON_FOLDER + "/doaudio.dat";
            // The command string itself goes to Shell.exec, and the text it returns is used as the
            // measurement.
            String result = Shell.exec(command).trim();
            // stat -v prints just the factor that makes the audio as loud as it can be
            Float volume = Float.valueOf(result.substring(result.lastIndexOf("\n") + 1));
            // A factor of zero or less skips amplification, so finalaudio.wav is not created.
            if ( volume >0 ){
                Log.d("Ascrecorder-->","Tools:maximizeAudio-2");
                String segundaParte ="";
                // compressAudio must be set, because a null unboxes to a NullPointerException that
                // ends the step in the catch below. When true, sox's compand effect is appended
                // after the output file.
                if (compressAudio){
                    segundaParte =" compand 0.0,1 6:-70,-43,-20 -6 -90 0.1 ";
                }
                // -v before the input scales every sample by the measured factor, so 3.162 raises
                // the level by that multiple.
                command = Globals.EXEC_SOX_WITH_PATH + " -v " + volume + " " + fileAudioExtratec.getAbsolutePath() + " " + fileAudioFinal.getAbsolutePath() + segundaParte;
                script = utils.writeShellScript(command);
                utils.createFile(script, "doaudio.dat");
                commandShell = "sh " + Globals.DAEMON_FOLDER + "/doaudio.dat";
                Shell.exec(command);
            }





        }catch (Exception e){
            Log.d("AscrecorderSOX:","Exception:"+e.getLocalizedMessage());
        }

    }


    //Add Audio
    public void addAudioTrack() {

        try {
            // Copies the caller's track into Music/ascrecorder under its own name; copy does
            // nothing when the source is already that file.
            File audioFileTrack = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "/ascrecorder/" + fileAudioTrack.getName());
            copy(fileAudioTrack,audioFileTrack);
            Log.d("Ascrecorder-->", "Tools:mixVideoAudio");
            // With no -acodec option, ffmpeg picks the audio codec for the .mp4 output, while
            // -vcodec copy keeps the video as it is.
            String command = Globals.EXEC_FFMPEG_WITH_PATH + " -i " + shellQuote(fileNameEdit.getPath()) + " -i " + shellQuote(audioFileTrack.getAbsolutePath()) + "  -map 0:0 -map 1  -vcodec copy   -strict -2  -y " + shellQuote(fileNameDest.getAbsolutePath());
            String script = utils.writeShellScript(command);
            utils.createFile(script, "doaudio.dat");
            Shell.exec("sh " + Globals.DAEMON_FOLDER + "/doaudio.dat");

        } catch (Exception e) {

        }
    }

    //Convert to wav
    public void encodeAudioTrackToWav() {

        try {


            // The caller's file is always copied to audiotrack.wav with its bytes unchanged, so
            // the .wav name alone does not make it WAV.
            File audioFileTrack = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "/ascrecorder/audiotrack.wav");
            File audioFileTrackEncoded = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "/ascrecorder/audiotrackencoded.wav");
            copy(fileAudioTrack,audioFileTrack);
            // The extension check is case-sensitive: "song.WAV" still takes the ffmpeg route.
            // ffmpeg detects the input format from its content, so decoding audiotrack.wav works
            // whatever it really holds.
            if (! fileAudioTrack.getAbsolutePath().endsWith(".wav")){
                String command = Globals.EXEC_FFMPEG_WITH_PATH +  " -i " + shellQuote(audioFileTrack.getPath()) + " -y " + shellQuote(audioFileTrackEncoded.getAbsolutePath());
                String script = utils.writeShellScript(command);
                utils.createFile(script, "doaudio.dat");
                Shell.exec("sh " + Globals.DAEMON_FOLDER + "/doaudio.dat");
                fileAudioTrack = audioFileTrackEncoded;

            }else{//It's already wav

                fileAudioTrack = audioFileTrack;

            }



        } catch (Exception e) {

        }
    }

    //Mix two audios
    public void mixAudio() {

        try {


            // Reads the extracted original and writes finalaudio.wav for mixVideoAudio(WAV).
            File audioExtracted = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "/ascrecorder/extractedaudio.wav");
            File audioFinal = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "/ascrecorder/finalaudio.wav");

            //encode extracted audio and the track alike, as sox mixes only tracks of one format
            encodeWavSameSampleRate(audioExtracted.getAbsolutePath());
            // Requires encodeAudioTrackToWav to have run, because fileAudioTrack must already
            // point at the WAV copy.
            encodeWavSameSampleRate(fileAudioTrack.getAbsolutePath());


            // -m adds the inputs sample by sample, each scaled by the -v before it; with
            // volumeAudioTrack "0.5" the track is added at half amplitude to the unchanged
            // original.
            String command = Globals.EXEC_SOX_WITH_PATH + " -m  -v " + volumeAudioTrack + " " + fileAudioTrack.getAbsolutePath() + " -v 1 " + audioExtracted.getAbsolutePath() + " " + audioFinal.getAbsolutePath();
            String script = utils.writeShellScript(command);
            utils.createFile(script, "doaudio.dat");
            String commandShell = "sh " + Globals.DAEMON_FOLDER + "/doaudio.dat";
            Shell.exec(command);



        } catch (Exception e) {

        }
    }

    //Re-encode a wav track to 16 bit, stereo, 48000 Hz
    public void encodeWavSameSampleRate(String trackAbsolutePath) {

        try {
            // The converted audio goes to a separate file, for example extractedaudio.wav becomes
            // extractedaudio.wavtmp.wav, so sox never writes over the file it is reading.
            String nameTmp = trackAbsolutePath + "tmp.wav";
            String command = Globals.EXEC_SOX_WITH_PATH + " " + trackAbsolutePath + "  -e signed -b 16 -c 2 -r 48000  " + nameTmp;
            String script = utils.writeShellScript(command);
            utils.createFile(script, "doaudio.dat");
            String commandShell = "sh " + Globals.DAEMON_FOLDER + "/doaudio.dat";
            Shell.exec(command);

            File fileBef = new File(trackAbsolutePath);
            File fileNew = new File(nameTmp);
            // Copying the result back over the original and deleting the temporary file lets
            // callers keep using the original path.
            copy(fileNew, fileBef);
            fileNew.delete();


        } catch (Exception e) {
        }


    }

    //Exec script audio
    public void applyEffect() {

        // Builds the sox effect options first. An effectId that matches no case leaves them empty,
        // and sox then just copies the audio.
        String effect = "";
        switch (effectId) {
            case ROBOT: {
                //Robot effect
                if (effectQuantity > 5){
                    effect =  " stretch 1.2 133.33 lin 0.2 0.4 overdrive 10 30 echo 0.4 0.8 15 0.8 synth sine fmod 30 echo 0.8 0.8 29 0.8";
                }else{//Robot effect
                    effect = " overdrive 10 30 echo 0.4 0.8 15 0.8  synth sin fmod 200 ";
                }
            }
            break;
            case REVERB:
                //Reverb effect effectQuantity
                effectQuantity = effectQuantity * 10;
                effect = " reverb -w " + effectQuantity + " 50 100 100 0 0";
                break;
            case SQUIRREL:
                //Squirrel effect
                effectQuantity = effectQuantity * 100;
                effect = " pitch " + effectQuantity;
                break;
            case DEMON:
                //Demon effect
                effectQuantity = effectQuantity * 100;
                effect = " pitch -" + effectQuantity + " overdrive 20 50 flanger 0 2 0 100 0.5 sin 25 lin echo 0.8 0.8 29 0.8 reverb  50 50 50 80 ";
                break;
        }

        try {


            File audioExtracted = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "/ascrecorder/extractedaudio.wav");
            File audioFinal = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "/ascrecorder/finalaudio.wav");

            // sox expects effects after the output file, which is why effect is appended last.
            String command = Globals.EXEC_SOX_WITH_PATH + " " + audioExtracted.getAbsolutePath() + " " + audioFinal.getAbsolutePath() + effect;
            String script = utils.writeShellScript(command);
            utils.createFile(script, "doaudio.dat");
            String commandShell = "sh " + Globals.DAEMON_FOLDER + "/doaudio.dat";
            Shell.exec(command);



        } catch (Exception e) {

        }

    }

    //Cut video from begining or end
    public void cutVideo() {
        try {

            // ffmpeg reads bare numbers as seconds, so this duration and timeSeconds must both be
            // in seconds for the arithmetic below.
            Long duration = Tools.getDurationVideo(activity, fileNameEdit.getAbsolutePath());
            String paramCut1;
            String paramCut2;

            // Defaults keep the whole video; only one bound is then moved.
            paramCut1 = " -ss 0 ";
            paramCut2 = " -to " + duration + " ";

            // Comparing with an int unboxes cutIn, so a null cutIn throws and the catch below ends
            // the step.
            if (cutIn == CUT_START) {//Cutout begining
                paramCut1 = " -ss " + timeSeconds + " ";
            } else {//Cut out end
                // For a 60 second video with timeSeconds 10, cutting the end gives "-to 50";
                // cutting the start instead gives "-ss 10 -to 60".
                paramCut2 = " -to " + (duration - timeSeconds) + " ";
            }

            // -c copy copies every stream without re-encoding, and -avoid_negative_ts 1 shifts
            // timestamps so they do not start below zero after the cut.
            String command = Globals.EXEC_FFMPEG_WITH_PATH + " -i " + shellQuote(fileNameEdit.getAbsolutePath()) + paramCut1 + paramCut2 + " -c copy -avoid_negative_ts 1  -y " + shellQuote(fileNameDest.getAbsolutePath());
            String script = utils.writeShellScript(command);
            utils.createFile(script, "doaudio.dat");
            Shell.exec("sh " + Globals.DAEMON_FOLDER + "/doaudio.dat");

        } catch (Exception e) {

        }
    }

    /**
     * Every progress code, from any job, travels under the key "process_audio_delay", so the
     * receiving Handler reads only that key. A failure to send, such as a null handler, is written
     * to the log through Utils.
     */
    public void sendMessageInt(int valor) {
        try {
            Message message = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putInt("process_audio_delay", valor);
            message.setData(bundle);
            mHandler.sendMessage(message);
        } catch (Exception e) {
            Utils utils = new Utils(activity);
            utils.writeLog("ThreadProcessCapture.sendMessageIng", e);
        }
    }

    /**
     * Wraps the value in single quotes and turns each embedded quote into '\'' (close, escaped
     * quote, reopen), so "it's" becomes 'it'\''s' and the shell passes it as one word. A null
     * value throws.
     */
    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    /**
     * Copies in 1 KB chunks until read returns -1, overwriting dst. Both streams are closed in the
     * finally block even when a write fails.
     */
    public void copy(File src, File dst) throws IOException {
        // A file already in place is kept: opening it as the destination would empty it
        if (src.getCanonicalFile().equals(dst.getCanonicalFile())) return;
        InputStream in = new FileInputStream(src);
        OutputStream out = null;
        try {
            out = new FileOutputStream(dst);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } finally {
            in.close();
            if (out != null) out.close();
        }
    }


    //Utility to test shell commands
    public void testExecErrors(String comando) {
        // Runs the command directly, keeps up to ten stderr chunks read into a 20,000 byte buffer,
        // and logs each chunk.
        String errorOUT[] = new String[10];
        int cont = 0;
        try {
            String resultado = "";
            Process process = Runtime.getRuntime().exec(comando);
            DataInputStream error = new DataInputStream(process.getErrorStream());
            byte[] readErrrBuffer = new byte[20 * 1000];

            Integer lengthError = 0;
            while ((lengthError = error.read(readErrrBuffer)) != -1) {
                String strError = new String(readErrrBuffer);
                errorOUT[cont] = strError.trim();
                Log.d("Ascrecorder-Sox:", "error out:" + cont + "---->\n" + errorOUT[cont]);
                cont++;

            }

            String salidaOk = "";
            // The value is taken from the chunk that follows the first one containing "Volum".
            for (int j = 0; j < 10; j++) {
                if (errorOUT[j].contains("Volum")) {
                    salidaOk = errorOUT[j + 1];
                    break;
                }
            }

            // Joins the first seven chunks so the abort marker can be searched across them.
            resultado = errorOUT[0] + "---" + errorOUT[1] + "---" + errorOUT[2] + "---" + errorOUT[3] + "---" + errorOUT[4] + "---" + errorOUT[5] + "---" + errorOUT[6];

            Log.d("Ascrecorder-Sox:", "CONCAT STDOUT:" + resultado);
            Log.d("Ascrecorder-Sox:", "VALUE STDOUT:" + salidaOk);

            Integer idx = resultado.indexOf("Aborted.\n");

            if (idx > 0) {

                // "Aborted." is 8 characters, so idx + 8 starts at the newline after it, which
                // trim removes.
                resultado = resultado.substring(idx + 8);
                resultado = resultado.trim();
            } else {
                resultado = salidaOk;
            }




            if (!resultado.equals("")) {

            }


        } catch (Exception e) {
            Log.d("Ascrecorder", "Exception e:" + e.getLocalizedMessage());

        }
    }

    //Create directories movies
    public void createDirectoryMovies() throws Exception {

        // mkdirs also creates missing parents and returns false without throwing when the folder
        // already exists; Movies/ascrecorder receives the output when Utils.isLollipod() is true.
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "/ascrecorder/").mkdirs();


    }

    //Create directories music
    public void createDirectoryMusic() throws Exception {

        // Music/ascrecorder holds every intermediate audio file, so it must exist before the first
        // extraction.
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "/ascrecorder/").mkdirs();


    }

}
