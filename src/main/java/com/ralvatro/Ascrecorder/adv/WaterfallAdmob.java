package com.ralvatro.Ascrecorder.adv;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ralvatro.Ascrecorder.Constants;
import com.ralvatro.Ascrecorder.MainActivity;

/**
 * The AdMob side of the interstitial waterfall: one unit, loaded at construction. Closing it starts
 * the capture and loads the next one, as the Facebook floors do.
 */
public class WaterfallAdmob {

    MainActivity mainActivity;

    private InterstitialAd admobInterstitialAd;

    public WaterfallAdmob(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        admobInterstitialAd = new InterstitialAd(mainActivity);
        // The unit id is set once; every later load uses it.
        admobInterstitialAd.setAdUnitId(Constants.INTERSTIALS_ID);
        admobInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Log.d("Ads", "Admob Interstitial closed");
                // Closing the ad is what starts the capture, since AdvShow returned 1 and the
                // caller waits.
                mainActivity.doCapture();
                // A shown interstitial can't be shown again, so the next one is loaded at once.
                loadInterstitialAdmob();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // No retry here; the next bid request starts another load.
                Log.e("Ads", "Admob Interstitial failed to load: " + errorCode);
            }
        });
        loadInterstitialAdmob();
    }

    private void loadInterstitialAdmob() {
        // Requests from the listed test devices get test ads.
        admobInterstitialAd.loadAd(new AdRequest.Builder()
                .addTestDevice(Constants.SONY_TEST_DEVICE)
                .addTestDevice(Constants.LG_MINI)
                .build());
    }

    //Value of the unit without showing it, as WaterfallFacebook does: -1 not ready
    public float getBestBiddingInterstitialAdmob() {
        if (admobInterstitialAd.isLoaded()) {
            return 1;
        }
        // Asking while nothing is loaded starts another load, so a later call may find one ready.
        loadInterstitialAdmob();
        return -1;
    }

    public void showInterstitial() {
        admobInterstitialAd.show();
    }
}
