/*
 * Robolectric checks of the first screen and of the splash GIF view, both in native graphics mode.
 * The first test expects three tabs with the first one selected, the record and play buttons as
 * the first children of their rows, and the audio-cable row hidden. The second expects an asset
 * GIF to give a running AnimatedImageDrawable and a null stream to give no drawable.
 */
package com.ralvatro.Ascrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.AnimatedImageDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherOpensMainActivityWithItsTabsAndButtons() {
        MainActivity main = Host.start();

        TabHost tabHost = main.findViewById(R.id.tabHost);
        assertEquals(3, tabHost.getTabWidget().getTabCount());
        assertEquals(0, tabHost.getCurrentTab());
        // assertSame requires the very object held in the field, not just an equal one, at index 0
        // of its row.
        assertSame(main.buttonRecordNew, ((ViewGroup) main.findViewById(R.id.LayerButtons)).getChildAt(0));
        assertSame(main.buttonPlay, ((ViewGroup) main.findViewById(R.id.LayerButtonsPlay)).getChildAt(0));
        assertTrue(main.buttonRecordNew.isShown() && main.buttonPlay.isShown());
        assertEquals("Lollipod", main.kitkatRadio.getText().toString());
        // the audio cable is not used by the Android 5+ recording, so its row stays hidden
        assertEquals(View.GONE, main.findViewById(R.id.relativeLayoutAudioCable).getVisibility());
    }

    @Test
    public void splashGifPlaysAndAMissingOneLeavesAnEmptyView() throws Exception {
        GifDecoderView gif = new GifDecoderView(RuntimeEnvironment.getApplication(),
                RuntimeEnvironment.getApplication().getAssets().open("ralvatro_tools.gif"));
        assertTrue(((AnimatedImageDrawable) gif.getDrawable()).isRunning());

        // A null stream must not throw; the view is just left without a drawable.
        assertNull(new GifDecoderView(RuntimeEnvironment.getApplication(), null).getDrawable());
    }
}
