package com.ralvatro.Ascrecorder.adv;

import com.google.android.gms.ads.MobileAds;
import com.ralvatro.Ascrecorder.MainActivity;

/**
 * Starts the AdMob SDK for the main screen.
 */
public class AdvAdmob {

    MainActivity mainActivity;

    public AdvAdmob(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        // The SDK starts as soon as this is built, with the main screen as its context.
        MobileAds.initialize(mainActivity);
    }
}
