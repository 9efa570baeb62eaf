/*
 * Robolectric tests that drive MainActivity through its buttons and dialogs and check what
 * recording leaves behind: the recorder's settings, the button and widget pictures, the merged
 * files and the player. A capture starts with startCapture and counts as under way only once
 * recorderService returns non-null, so tests pump on that before they read the recorder. The tests
 * share the movies and music folders and static state such as Globals, MainActivity.FILE_TO_PLAY
 * and the ad fill flags, which noFill resets after each test.
 */
package com.ralvatro.Ascrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import audiocable.AudioServer;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    /** The app's folders in the device's shared storage, made as the app's threads make them. */
    static File movies() {
        // Gives an ascrecorder folder under the public Movies directory; mkdirs runs on every call
        // so tests can write there before the app has, and on an existing folder it changes
        // nothing.
        File movies = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "ascrecorder");
        movies.mkdirs();
        return movies;
    }

    /**
     * The same for Music, where the microphone's audio.mp4 is looked for.
     */
    static File music() {
        File music = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "ascrecorder");
        music.mkdirs();
        return music;
    }

    /**
     * The fill flags are static, so a test that turns them on would make every later test meet an
     * ad before its capture; both go back to false after each test.
     */
    @After
    public void noFill() {
        com.facebook.ads.InterstitialAd.fillForTest(false);
        com.google.android.gms.ads.InterstitialAd.fillForTest(false);
    }

    /**
     * Null until the service has put itself into Host.services under its class name; the stored
     * entry is unwrapped with get before the cast.
     */
    static RecorderLollipodService recorderService() {
        return Host.services.containsKey(RecorderLollipodService.class.getName())
                ? (RecorderLollipodService) Host.services.get(RecorderLollipodService.class.getName()).get() : null;
    }

    /** The record button, the start dialog's file name and OK. */
    static void startCapture(MainActivity main, String fileName) {
        main.buttonRecordNew.performClick();
        // The condition is already true and the wait is zero, so the call is made only for the
        // work Host.pump runs, so that the dialog the click opened exists before it is read.
        Host.pump(() -> true, 0);
        Dialog start = ShadowDialog.getLatestDialog();
        ((EditText) start.findViewById(R.id.editTextMovieFile)).setText(fileName);
        // OK begins the capture, but nothing here waits for it; callers pump until recorderService
        // is non-null.
        start.findViewById(R.id.buttonOkStart).performClick();
    }

    static int widgetPicture(int widget) {
        AppWidgetManager widgets = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        // The widget's current views come from the shadow manager, and the image's drawable
        // reports the resource it was made from, so the result is a drawable id such as
        // R.drawable.stop_button.
        ImageView picture = shadowOf(widgets).getViewFor(widget).findViewById(R.id.imageViewStop);
        return shadowOf(picture.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void recordStopAndPlayTheVideo() {
        MainActivity main = Host.start();
        int widget = shadowOf(AppWidgetManager.getInstance(main)).createWidget(widgetProvider.class, R.layout.appwidget_layout);

        startCapture(main, "clip.mp4");
        Host.pump(() -> recorderService() != null, 20000);
        ScreenRecorder recorder = recorderService().mRecorder;
        // The typed name clip.mp4 lands inside movies(), and the recorder's width is the display's
        // width.
        assertEquals(new File(movies(), "clip.mp4").getPath(), recorder.path);
        assertEquals(main.getWindowManager().getDefaultDisplay().getWidth(), recorder.width);
        assertTrue(main.CAPTURING);
        assertEquals(R.drawable.stop_button, shadowOf(main.buttonRecordNewText.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.stop_button, widgetPicture(widget));
        // the microphone records beside the screen (audio is on by default)
        Host.pump(() -> new File(music(), "audio.mp4").exists(), 5000);

        // A second press while capturing opens the stop dialog, whose OK ends the capture.
        main.buttonRecordNew.performClick();
        Host.pump(() -> true, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOkStopCapture).performClick();
        // Waits up to 30 s for the finished message; the exact text is then checked, with the path
        // on the line after the label.
        Host.pump(() -> main.progressFrames.getText().toString().startsWith("Video path:"), 30000);
        assertEquals("Video path:\n" + new File(movies(), "clip.mp4").getPath(), main.progressFrames.getText().toString());
        assertTrue(new File(movies(), "clip.mp4").exists());
        assertFalse(recorder.isAlive());
        assertEquals(R.drawable.record_ascrecorder, widgetPicture(widget));

        main.buttonPlay.performClick();
        Dialog list = ShadowDialog.getLatestDialog();
        // The play list is a RadioGroup inside the dialog's ScrollView with one button per video;
        // clip.mp4 is expected at child 0.
        RadioGroup videos = (RadioGroup) ((ScrollView) list.findViewById(R.id.scrollViewPlayList)).getChildAt(0);
        assertEquals("clip.mp4", ((RadioButton) videos.getChildAt(0)).getText().toString());
        list.findViewById(R.id.buttonOkVideoList).performClick();
        // OK starts an activity; its intent is taken from the shadow, checked to name
        // VideoActivity and then run through Host.launch so the player really starts.
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        VideoActivity video = Host.launch(play);
        assertEquals(new File(movies(), "clip.mp4").getPath(), shadowOf((VideoView) video.findViewById(R.id.videoView)).getVideoURIString());
    }

    @Test
    public void refusedCaptureLeavesTheAppIdle() {
        MainActivity main = Host.start();
        // With grantCapture false the capture is refused, and the app must clear its capturing
        // state in the activity, in Globals and in the stored preference.
        Host.grantCapture = false;
        startCapture(main, "clip.mp4");
        Host.pump(() -> !main.CAPTURING, 20000);
        assertFalse(Globals.CAPTURING);
        assertTrue(main.buttonRecord.isEnabled());
        assertEquals(R.drawable.record_button, shadowOf(main.buttonRecordNewText.getBackground()).getCreatedFromResId());
        // getBoolean's default is true, so this passes only when false was actually stored.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("PREF_CAPTURING", true));

        // A new press still opens the start dialog rather than the stop dialog, which shows the
        // state went back to idle.
        main.buttonRecordNew.performClick();
        Host.pump(() -> true, 0);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.buttonOkStart));
    }

    @Test
    public void chosenQualityIsTheRecordersBitrate() {
        MainActivity main = Host.start();
        main.buttonRecordNew.performClick();
        Host.pump(() -> true, 0);
        Dialog start = ShadowDialog.getLatestDialog();
        start.findViewById(R.id.buttonQualityStartCapture).performClick();
        // The second entry of the quality list, which must give the recorder a bitrate of 2000000.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        start.findViewById(R.id.buttonOkStart).performClick();
        Host.pump(() -> recorderService() != null, 20000);
        assertEquals(2000000, recorderService().mRecorder.bitrate);
    }

    @Test
    public void microphoneIsMergedIntoTheVideoUnderTheUsersName() {
        MainActivity main = Host.start();
        File video = new File(movies(), "clip.mp4");
        // Sets up what a recording would leave: a 4 s video with no sound stream and an 880 Hz
        // microphone file, so that only the merge is tested.
        Media.ffmpeg("-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=4", "-c:v", "mpeg4", video.getPath());
        Media.ffmpeg("-f", "lavfi", "-i", "sine=frequency=880:duration=4", "-c:a", "aac", new File(music(), "audio.mp4").getPath());
        // commit writes at once, so the processing thread already finds the user's file name.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("PREF_FILE_NAME_USER", "clip.mp4").commit();
        Globals.AUDIO_ENABLED = true;

        new ThreadProcessCapture(main.handleProcessFrames, 1, 10, main, 2).start();
        Host.pump(() -> main.progressFrames.getText().toString().startsWith("Video path:"), 30000);
        assertEquals("video,audio", Media.streams(video));
        // A rough frequency within 20 Hz of 880 shows that the merged sound is the microphone
        // file.
        assertEquals(880, Media.stat(video, null, "Rough   frequency"), 20);
    }

    @Test
    public void cableSoundIsMergedIntoTheOnTheFlyVideo() throws Exception {
        MainActivity main = Host.start();
        Media.ffmpeg("-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=2", "-c:v", "mpeg4", new File(Globals.TMP_FOLDER, "videoscr.mp4").getPath());
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("PREF_FILE_NAME_USER", "clip.mp4").commit();
        main.ffmpegRadio.setChecked(true);
        main.checkBoxOnFly.setChecked(true);
        Globals.AUDIO_ENABLED = Globals.AUDIO_CABLE_ENABLED = true;
        AudioServer server = new AudioServer(4444);
        server.start();
        try {
            // The sound client gets 1.5 s to connect before processing starts.
            new SoundClient(0, 0).start();
            Thread.sleep(1500);
            new ThreadProcessCapture(main.handleProcessFrames, 1, 10, main, 2).start();
            Host.pump(() -> main.progressFrames.getText().toString().startsWith("Video path:"), 30000);
        } finally {
            // Closing in finally frees the server even when the wait fails.
            server.close();
        }
        assertEquals("video,audio", Media.streams(new File(Globals.TMP_FOLDER, "clip.mp4")));
    }

    @Test
    public void playerWithNoFileChosenStaysOpenWhenTurned() {
        Host.start();
        MainActivity.FILE_TO_PLAY = null;
        ActivityController<VideoActivity> player = Robolectric.buildActivity(VideoActivity.class).setup();
        // A copy of the current configuration with only the orientation changed, so
        // configurationChange treats it as a turn.
        Configuration turned = new Configuration(player.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        player.configurationChange(turned);
        assertFalse(player.get().isFinishing());
    }

    @Test
    public void loadedAdIsShownFirstAndItsDismissalStartsTheCapture() {
        // Both ad SDKs report a fill, so an interstitial is loaded before the start.
        com.facebook.ads.InterstitialAd.fillForTest(true);
        com.google.android.gms.ads.InterstitialAd.fillForTest(true);
        MainActivity main = Host.start();
        startCapture(main, "clip.mp4");
        Host.pump(() -> recorderService() != null, 20000);
        assertTrue(main.CAPTURING);
        // the better paid Facebook floor was the one shown: the AdMob unit is still loaded
        assertEquals(1f, main.waterfallAdmob.getBestBiddingInterstitialAdmob(), 0);
    }
}
