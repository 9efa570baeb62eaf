// Stand-in for the Google Mobile Ads SDK's InterstitialAd: there is no ad network here, so every
// load fails with the no-fill code 3 unless a test calls fillForTest(true); a shown ad closes at
// once. Callbacks are posted to the main looper and read the listener when they run.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private static volatile boolean fill = false;

    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    /** Test hook: while true, loadAd() fills instead of failing. */
    public static void fillForTest(boolean fill) {
        InterstitialAd.fill = fill;
    }

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String id) {
        this.adUnitId = id;
    }

    public void setAdListener(AdListener l) {
        this.listener = l;
    }

    /**
     * The request and ad unit ID are ignored here; the real SDK sends both to the ad network.
     */
    public void loadAd(AdRequest request) {
        if (fill) {
            loaded = true;
            post(AdListener::onAdLoaded);
        } else {
            loaded = false;
            post(l -> l.onAdFailedToLoad(3));
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        post(AdListener::onAdOpened);
        post(AdListener::onAdClosed);
    }

    private interface Call {
        void run(AdListener l);
    }

    private void post(Call call) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener l = listener;
            if (l != null) {
                call.run(l);
            }
        });
    }
}
