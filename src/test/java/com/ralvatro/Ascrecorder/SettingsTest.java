/*
 * Robolectric tests of the settings tab, the small value dialogs and Shell. Tabs are changed
 * through tap, which sends a real touch to a tab's indicator; the tests rely on settings being
 * saved when the settings tab, index 2, is left for the record tab, index 0. Stored values are
 * read back from the default SharedPreferences and from the static fields the app loads them into.
 */
package com.ralvatro.Ascrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Touches a tab as the user does: the touch first, then the tab opens. */
    static void tap(MainActivity main, int tab) {
        View indicator = ((TabHost) main.findViewById(R.id.tabHost)).getTabWidget().getChildAt(tab);
        // A down and then an up at (1,1), both at time 0, make one tap inside the indicator's
        // bounds.
        indicator.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        indicator.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // Lets the tab change run before the caller reads the new tab.
        Host.pump(() -> true, 0);
    }

    @Test
    public void settingsAreSavedWhenTheTabIsLeftAndUsedByTheNextRecording() {
        MainActivity main = Host.start();
        tap(main, 2);
        CheckBox audio = main.findViewById(R.id.radioButtonAudioEnabled);
        // isShown is true only while the settings tab is showing; audio starts checked and the
        // bitrate at 5000000.
        assertTrue(audio.isShown() && audio.isChecked());
        assertEquals("5000000", MainActivity.editTextBitRateNew.getText().toString());
        audio.performClick();
        MainActivity.editTextBitRateNew.setText("1000000");
        // Leaving for the record tab is what must store the unchecked audio box and the new
        // bitrate.
        tap(main, 0);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        // The defaults given here, true and 0, are the opposite of what must be stored, so a
        // missing key fails.
        assertFalse(prefs.getBoolean("PREF_AUDIO", true));
        assertEquals(1000000, prefs.getInt("PREF_BITRATE_LOLLI", 0));
        RecordTest.startCapture(main, "clip.mp4");
        Host.pump(() -> RecordTest.recorderService() != null, 20000);
        assertEquals(1000000, RecordTest.recorderService().mRecorder.bitrate);
        // With audio off, no microphone file appears beside the recording.
        assertFalse(new File(RecordTest.music(), "audio.mp4").exists());
    }

    @Test
    public void settingsShowTheStoredValuesAndABitrateThatIsNoNumberIsNotSaved() {
        // Stored before the start so that the tab shows the box checked when it opens.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("PREF_DEBUG", true).commit();
        MainActivity main = Host.start();
        tap(main, 2);
        assertEquals(Globals.TMP_FOLDER, ((EditText) main.findViewById(R.id.editTextTempFolder)).getText().toString());
        assertTrue(((CheckBox) main.findViewById(R.id.radioButtonDebug)).isChecked());
        assertFalse(((CheckBox) main.findViewById(R.id.checkBoxRoot)).isChecked());

        // A bitrate that is no number: leaving the tab keeps the earlier 5000000 in Globals and in
        // the preferences, where getInt's default 0 would fail if nothing were stored.
        MainActivity.editTextBitRateNew.setText("fast");
        tap(main, 0);
        assertEquals(5000000, (int) Globals.BITRATE_LOLLI);
        assertEquals(5000000, PreferenceManager.getDefaultSharedPreferences(main).getInt("PREF_BITRATE_LOLLI", 0));
    }

    @Test
    public void syncAndFrameRateDialogsTakeANumberAndIgnoreOneTooLongForAnInt() {
        MainActivity main = Host.start();
        // Pairs of a label and the edit field in the dialog it opens, for the sync time and for
        // the frame rate.
        int[][] fields = {{R.id.textViewAudio, R.id.editTextTimeAudio}, {R.id.textViewFrame, R.id.editTextFrame}};
        for (int[] field : fields) {
            TextView label = main.findViewById(field[0]);
            label.performClick();
            EditText typed = ShadowDialog.getLatestDialog().findViewById(field[1]);
            typed.setText("3");
            // 3 followed by 9999999999 is 39999999999, above Integer.MAX_VALUE 2147483647, so it
            // cannot be read as an int and the label must keep 3.
            typed.append("9999999999");
            assertEquals("3", label.getText().toString());
        }
    }

    @Test
    public void performanceTestReportsOnTheScreenrecordComponent() {
        MainActivity main = Host.start();
        tap(main, 2);
        main.findViewById(R.id.buttonTest).performClick();
        ProgressDialog test = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The messages are awaited in order, each for up to 20 s, and the dialog must then close
        // by itself.
        Host.pump(() -> shadowOf(test).getMessage().toString().contains("Kitkat component 1: Pass."), 20000);
        Host.pump(() -> shadowOf(test).getMessage().toString().contains("--Kitkat correctly configured--"), 20000);
        Host.pump(() -> !test.isShowing(), 20000);
    }

    @Test
    public void tutorialSlidesPolicyAndTheAudioFixDialog() {
        MainActivity main = Host.start();
        tap(main, 2);
        main.findViewById(R.id.buttonTutorial).performClick();
        assertEquals(main.getString(R.string.TUTORIAL), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        int[] slides = {R.drawable.usb_debugging, R.drawable.connect_mobile, R.drawable.search_jar, R.drawable.check_online, R.drawable.enable_button, R.drawable.check_status};
        // The non-root button starts six slides shown as the settings layout's background; the
        // auto-config row stays invisible until Next on the last slide, which also hides Next.
        main.findViewById(R.id.buttonNonRoot).performClick();
        for (int slide : slides) {
            assertEquals(slide, shadowOf(main.findViewById(R.id.layoutSettings).getBackground()).getCreatedFromResId());
            assertEquals(View.INVISIBLE, main.findViewById(R.id.linearLayoutAutoConfig).getVisibility());
            main.findViewById(R.id.buttonNext).performClick();
        }
        assertEquals(View.GONE, main.findViewById(R.id.buttonNext).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.linearLayoutAutoConfig).getVisibility());

        main.findViewById(R.id.buttonPrivacy).performClick();
        WebView policy = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.webview1);
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf(policy).getLastLoadedUrl());

        // Its OK would run a script that changes the kernel's memory settings as root: never here.
        main.findViewById(R.id.buttonFixAudio).performClick();
        AlertDialog fix = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Experimental.", shadowOf(fix).getTitle().toString());
        fix.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    }

    @Test
    public void shellRunsCommandsAndSuRunsThemAsRoot() throws Exception {
        // exec's result holds standard output and error together, in the order written; sudo must
        // run id as uid 0.
        assertEquals("out\nerr\n", Shell.exec("echo out; echo err 1>&2"));
        assertTrue(Shell.sudo("id").contains("uid=0(root)"));
    }
}
