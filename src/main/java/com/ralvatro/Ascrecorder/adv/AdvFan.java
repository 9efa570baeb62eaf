/*
 * Wraps the Audience Network SDK for MainActivity: initialize() starts the SDK, and initBanners()
 * adds a banner 50 dp tall to the activity's adContainerMain and requests its ad.
 */
package com.ralvatro.Ascrecorder.adv;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.ralvatro.Ascrecorder.MainActivity;

/**
 * Facebook Audience Network on the main screen: the SDK start and the banner.
 */
public class AdvFan {

    MainActivity mainActivity;

    public AdvFan(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void initialize() {
        AudienceNetworkAds.initialize(mainActivity);
    }

    public void initBanners() {
        AdView adView = new AdView(mainActivity, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        mainActivity.adContainerMain.addView(adView);
        adView.loadAd();
    }
}
