/*
 * Drives the home-screen widgets under Robolectric. tap builds a widget activity, checks that it
 * finishes and forwards an intent to MainActivity, and brings that activity up through Host. The
 * test starts a capture from the record widget's dialog and waits up to 20 s for the recorder
 * service. It stops the capture from the stop widget's dialog and waits up to 30 s for the "Video
 * path:" text. Last, it checks that a third tap on the stop widget offers the start button
 * instead.
 */
package com.ralvatro.Ascrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /** Taps the widget's button: its activity opens MainActivity, which the system brings up. */
    static MainActivity tap(Class<? extends Activity> widgetActivity) {
        Activity tapped = Robolectric.buildActivity(widgetActivity).setup().get();
        // setup() runs create, start and resume, so the widget activity must already have called
        // finish() by this point.
        assertTrue(tapped.isFinishing());
        // Robolectric records started activities instead of launching them, so the intent is taken
        // from the shadow and handed to Host.launch.
        Intent main = shadowOf(tapped).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return Host.launch(main);
    }

    @Test
    public void widgetTapsStartAndStopTheCapture() {
        Host.start();
        MainActivity main = tap(recordWidget.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOkStart).performClick();
        Host.pump(() -> RecordTest.recorderService() != null, 20000);

        main = tap(stopWidget.class);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.buttonOkStopCapture));
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOkStopCapture).performClick();
        // main is reassigned above, so this effectively final copy is what the lambda captures.
        MainActivity stopped = main;
        Host.pump(() -> stopped.progressFrames.getText().toString().startsWith("Video path:"), 30000);

        // With no capture running, the stop widget's dialog must show the start button.
        tap(stopWidget.class);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.buttonOkStart));
    }
}
