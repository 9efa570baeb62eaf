package com.ralvatro.Ascrecorder;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps tabs in a list and adds no tab buttons; these empty
 * shadows take its place (robolectric.properties), so the framework's real TabHost runs.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /**
     * TabSpec needs its own empty shadow too, or Robolectric's shadow would still stand in for the
     * real tab specs.
     */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
