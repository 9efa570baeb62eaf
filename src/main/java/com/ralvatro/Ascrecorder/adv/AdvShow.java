package com.ralvatro.Ascrecorder.adv;

import com.ralvatro.Ascrecorder.MainActivity;

/**
 * Picks the interstitial to show before a capture from both waterfalls.
 */
public class AdvShow {

    MainActivity mainActivity;

    public AdvShow(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * Returns 0 when no ad is loaded, so the caller starts the capture itself; otherwise shows the
     * better paid of the two and returns 1, and the capture starts when the ad is closed.
     */
    public int showInterstitial() {
        float bidFacebook = mainActivity.waterfallFacebook.getBestBiddingInterstitialFacebook();
        float bidAdmob = mainActivity.waterfallAdmob.getBestBiddingInterstitialAdmob();
        // A bid below 0 means that waterfall has nothing ready.
        if (bidFacebook < 0 && bidAdmob < 0) {
            return 0;
        }
        // Ties go to Facebook. Example: Facebook -1 and AdMob 1 shows AdMob; both at 1 shows
        // Facebook.
        if (bidFacebook >= bidAdmob) {
            mainActivity.waterfallFacebook.showBestInterstitial();
        } else {
            mainActivity.waterfallAdmob.showInterstitial();
        }
        return 1;
    }
}
