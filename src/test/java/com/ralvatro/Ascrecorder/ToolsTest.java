/*
 * Robolectric tests of the tools tab's audio and video tools, each run through its dialog and
 * measured with ffmpeg, ffprobe and sox through Media. Before each test a fresh MainActivity
 * starts and source.mp4 is made in movies(): 4 s long, silent for 1 s, then a 440 Hz tone of
 * amplitude 0.1. A test calls open to press a tool's button and pick the source, then run to fill
 * in the fields and wait for success; the track and mix tools call pick in between to answer the
 * file browser.
 */
package com.ralvatro.Ascrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import ua.com.vassiliev.androidfilebrowser.FileBrowserActivity;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    MainActivity main;
    File source;

    @Before
    public void startWithARecording() {
        main = Host.start();
        source = Media.video(new File(RecordTest.movies(), "source.mp4"));
    }

    /** Presses a tool's button on the tools tab and picks the source video in its dialog. */
    Dialog open(int button) {
        main.findViewById(button).performClick();
        Host.pump(() -> true, 0);
        Dialog tool = ShadowDialog.getLatestDialog();
        RadioGroup videos = (RadioGroup) ((ScrollView) tool.findViewById(R.id.scrollViewToolsVideos)).getChildAt(0);
        // Each button whose text is the source's name is clicked, and the FILE_TO_EDIT check then
        // proves one matched.
        for (int i = 0; i < videos.getChildCount(); i++) {
            if (((RadioButton) videos.getChildAt(i)).getText().toString().equals(source.getName())) {
                videos.getChildAt(i).performClick();
            }
        }
        assertEquals(source.getPath(), MainActivity.FILE_TO_EDIT);
        return tool;
    }

    /** Fills in the tool's value and name, presses OK and waits for the tool's success dialog. */
    File run(Dialog tool, String value, String name) {
        ((EditText) tool.findViewById(R.id.editTextToolsValue)).setText(value);
        ((EditText) tool.findViewById(R.id.editTextToolsName)).setText(name);
        tool.findViewById(R.id.buttonOkTools).performClick();
        // Waits up to 60 s for the success text; the latest dialog may be one without that text
        // view, hence the null check.
        Host.pump(() -> {
            TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.textViewDialogChooseFileAudio);
            return text != null && text.getText().toString().equals(main.getString(R.string.TOOLS_VIDEO_CREATED_SUCCES));
        }, 60000);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOkChooseFileAudio).performClick();
        // The typed name has no extension, so the output is name plus .mp4 in movies().
        return new File(RecordTest.movies(), name + ".mp4");
    }

    /** Picks a file in the file browser that the tool opened, as the user taps it. */
    void pick(File file) {
        // The tool asked for a file with a start-for-result request, which is taken from the
        // shadow and must name FileBrowserActivity.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(FileBrowserActivity.class.getName(), request.intent.getComponent().getClassName());
        FileBrowserActivity browser = Host.launch(request.intent);
        ListView list = (ListView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals(file.getName())) {
                shadowOf(list).performItemClick(i);
            }
        }
        assertTrue(browser.isFinishing());
        // The browser has finished, so its result code and intent are handed back to MainActivity
        // by hand, then pumped so the tool can act on them.
        shadowOf(main).receiveResult(request.intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        Host.pump(() -> true, 0);
    }

    @Test
    public void syncDelaysOrAdvancesTheSound() {
        // The source's sound starts at 1 s; a sync of 2 moves it to 1 + 2 = 3 s, and a sync of -1
        // to 1 - 1 = 0 s.
        assertEquals(1.0, Media.soundStart(source), 0.1);
        File later = run(open(R.id.buttonSync), "2", "later");
        assertEquals(3.0, Media.soundStart(later), 0.15);
        File earlier = run(open(R.id.buttonSync), "-1", "earlier");
        assertEquals("video,audio", Media.streams(earlier));
        assertEquals(0.0, Media.soundStart(earlier), 0.15);
    }

    @Test
    public void maximizeMakesTheSoundLouder() {
        // The source's peak is the tone's 0.1; maximizing must lift it above 0.8, and the compress
        // option must raise the RMS above three times the source's.
        assertEquals(0.1, Media.stat(source, null, "Maximum amplitude"), 0.01);
        File loud = run(open(R.id.buttonMax), "", "loud");
        assertTrue(Media.stat(loud, null, "Maximum amplitude") > 0.8);
        Dialog compress = open(R.id.buttonMax);
        compress.findViewById(R.id.checkBoxToolsCompress).performClick();
        File compressed = run(compress, "", "compressed");
        assertTrue(Media.stat(compressed, null, "RMS     amplitude") > 3 * Media.stat(source, null, "RMS     amplitude"));
    }

    @Test
    public void effectsChangeTheSound() {
        double rms = Media.stat(source, null, "RMS     amplitude");
        double frequency = Media.stat(source, null, "Rough   frequency");
        // Each of the four effects, run with value 5, must move either the RMS level or the rough
        // frequency by more than 10 % of the source's value.
        for (int effect = 0; effect < 4; effect++) {
            Dialog tool = open(R.id.buttonEffect);
            RadioGroup effects = tool.findViewById(R.id.radioGroupToolsEffect);
            effects.getChildAt(effect).performClick();
            File changed = run(tool, "5", "effect" + effect);
            double changedRms = Media.stat(changed, null, "RMS     amplitude");
            double changedFrequency = Media.stat(changed, null, "Rough   frequency");
            assertTrue("effect " + effect, Math.abs(changedRms - rms) > 0.1 * rms || Math.abs(changedFrequency - frequency) > 0.1 * frequency);
        }
    }

    /** Runs the track or mix tool on the source video and an 880 Hz track picked in the file browser. */
    File runWithTrack(int button, File track, String value, String name) {
        // open picks the source, and its OK opens the file browser, which pick answers; the latest
        // dialog after that is then filled in and run.
        open(button).findViewById(R.id.buttonOkTools).performClick();
        pick(track);
        return run(ShadowDialog.getLatestDialog(), value, name);
    }

    @Test
    public void addedTrackReplacesTheSound() {
        // The 880 Hz track replaces the 440 Hz sound, so the result's rough frequency is within 20
        // Hz of 880.
        File tracked = runWithTrack(R.id.buttonAudioTrack, Media.tone(new File(Environment.getExternalStorageDirectory(), "track.wav"), 880, 0.2), "", "tracked");
        assertEquals("video,audio", Media.streams(tracked));
        assertEquals(880, Media.stat(tracked, null, "Rough   frequency"), 20);
    }

    @Test
    public void mixAddsTheTrackAtTheChosenVolume() {
        File track = Media.tone(new File(Environment.getExternalStorageDirectory(), "track.wav"), 880, 0.2);
        File mixed = runWithTrack(R.id.buttonAudioMix, track, "0.5", "mixed");
        // Band-pass filters 100 Hz wide around each tone separate the two: the 440 band must match
        // the source, and the 880 band must be half the track's, about 0.5 × 0.2/√2 ≈ 0.07, both
        // measured through the same filter.
        String band440 = "bandpass=f=440:width_type=h:w=100", band880 = "bandpass=f=880:width_type=h:w=100";
        assertEquals(Media.stat(source, band440, "RMS     amplitude"), Media.stat(mixed, band440, "RMS     amplitude"), 0.01);
        assertEquals(0.5 * Media.stat(track, band880, "RMS     amplitude"), Media.stat(mixed, band880, "RMS     amplitude"), 0.01);
    }

    @Test
    public void cutTakesSecondsFromTheStartOrTheEnd() {
        // Cutting 2 s from the start leaves 4 - 2 = 2 s without the silent first second, so the
        // sound starts at once; cutting 1 s from the end leaves 3 s with the silence still first,
        // so the sound starts at 1 s.
        Dialog fromStart = open(R.id.buttonVideoCut);
        File cutStart = run(fromStart, "2", "cutstart");
        assertEquals("video,audio", Media.streams(cutStart));
        assertEquals(Tools.getDurationVideo(main, source.getPath()) - 2, (long) Tools.getDurationVideo(main, cutStart.getPath()));
        assertEquals(0.0, Media.soundStart(cutStart), 0.15);

        Dialog fromEnd = open(R.id.buttonVideoCut);
        fromEnd.findViewById(R.id.radioButtonToolsCutEnd).performClick();
        File cutEnd = run(fromEnd, "1", "cutend");
        assertEquals(Tools.getDurationVideo(main, source.getPath()) - 1, (long) Tools.getDurationVideo(main, cutEnd.getPath()));
        assertEquals(1.0, Media.soundStart(cutEnd), 0.15);
    }

    @Test
    public void infoButtonsTellWhatEachToolDoes() {
        // Parallel arrays: each info button's text must start with the tool name at the same
        // index, and its dialog is closed through OK.
        int[] buttons = {R.id.buttonInfoSync, R.id.buttonInfoMax, R.id.buttonInfoEffect, R.id.buttonInfoAudioTrack, R.id.buttonInfoAudioMix, R.id.buttonInfoVideoCut};
        String[] tools = {"Synchronize audio", "Maximize audio", "Audio effects", "Add audio track", "Mix audio", "Cut video"};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            TextView info = ShadowDialog.getLatestDialog().findViewById(R.id.textViewDialogChooseFileAudio);
            assertTrue(info.getText().toString(), info.getText().toString().startsWith(tools[i]));
            ShadowDialog.getLatestDialog().findViewById(R.id.buttonOkChooseFileAudio).performClick();
        }
    }

    @Test
    public void emptyOrNonNumericFieldIsRefusedAndNothingRuns() {
        // Three refused inputs: an empty value, an empty name and a value that is no number.
        String[][] fields = {{"", "named"}, {"2", ""}, {"two", "named"}};
        for (String[] field : fields) {
            Dialog tool = open(R.id.buttonSync);
            ((EditText) tool.findViewById(R.id.editTextToolsValue)).setText(field[0]);
            ((EditText) tool.findViewById(R.id.editTextToolsName)).setText(field[1]);
            tool.findViewById(R.id.buttonOkTools).performClick();
            assertEquals("Please pick a video and fill in every field.", ShadowToast.getTextOfLatestToast());
            // The tool dialog stays open and no progress dialog shows, so nothing ran; the dialog
            // is dismissed by hand before the next case.
            assertTrue(tool.isShowing());
            assertFalse(main.progDialog != null && main.progDialog.isShowing());
            tool.dismiss();
        }
        // One .mp4 remains in movies(), the source, so no refused case wrote a file.
        assertEquals(1, RecordTest.movies().listFiles((dir, name) -> name.endsWith(".mp4")).length);
    }
}
