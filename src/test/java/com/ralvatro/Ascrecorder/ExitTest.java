/*
 * Tests the back key's exit dialog, the relaunch of MainActivity by RestoringApp, and the page
 * that ExitActivityAds loads. back() sends a press and release of the back key, runs the main
 * looper once and returns the dialog shown last.
 */
package com.ralvatro.Ascrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class ExitTest {

    static Dialog back(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Host.pump(() -> true, 0);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void backAsksAndOkCleansUpSavesAndExits() throws Exception {
        MainActivity main = Host.start();
        // A daemon script is placed to check that exit deletes it, and a recording to check that
        // exit keeps it.
        File script = new File(Globals.DAEMON_FOLDER, "doaudio.dat");
        assertTrue(script.createNewFile());
        File video = new File(RecordTest.movies(), "keep.mp4");
        assertTrue(video.createNewFile());

        Dialog exit = back(main);
        exit.findViewById(R.id.buttonCancelExitApp).performClick();
        // Cancel must close the dialog and leave the activity running.
        assertFalse(exit.isShowing() || main.isFinishing());

        // With audio off, the saved PREF_AUDIO is expected to be false after exit.
        Globals.AUDIO_ENABLED = false;
        // An array, so that the security manager's method can write the status.
        int[] exitStatus = {-1};
        // The app ends its process with System.exit; here the exit is stopped, not the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                // The status is recorded before the exception stops the exit.
                throw new SecurityException("exit");
            }
        });
        try {
            back(main).findViewById(R.id.buttonOkExitApp).performClick();
        } finally {
            // Removed even when the click throws, so later code runs without this manager.
            System.setSecurityManager(null);
        }
        assertEquals(0, exitStatus[0]);
        assertFalse(script.exists());
        assertTrue(video.exists());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("PREF_AUDIO", true));
    }

    @Test
    public void restoringAppReinflatesAndReopensMainActivity() {
        Host.start();
        RestoringApp restoring = Robolectric.buildActivity(RestoringApp.class).setup().get();
        Intent[] next = new Intent[1];
        // Waits up to 10 seconds for RestoringApp to start its next activity.
        Host.pump(() -> (next[0] = shadowOf(restoring).getNextStartedActivity()) != null, 10000);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // The main view must have been inflated again, with its tab host.
        assertTrue(Globals.MAIN_VIEW.findViewById(R.id.tabHost) != null);
    }

    @Test
    public void exitAdsActivityOpensItsWall() {
        ExitActivityAds ads = Robolectric.buildActivity(ExitActivityAds.class).setup().get();
        assertTrue(shadowOf((WebView) ads.findViewById(R.id.webViewExitAd)).getLastLoadedUrl().startsWith("https://ad.leadboltads.net/"));
    }
}
