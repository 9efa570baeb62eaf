// Stand-in for the Audience Network SDK's AdSize: only the 50dp-high banner size the app uses.
package com.facebook.ads;

public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);

    /** Banner height in dp. */
    private final int height;

    private AdSize(int height) {
        this.height = height;
    }
}
