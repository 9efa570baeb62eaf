// Stand-in for the Audience Network SDK's InterstitialAd: there is no ad network here, so every
// load fails with "No fill" unless a test calls fillForTest(true); a shown ad closes at once.
// Callbacks are posted to the main looper, as the real SDK delivers them.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private static volatile boolean fill = false;

    private InterstitialAdListener listener;
    private boolean loaded;

    /** Test hook: while true, loadAd() fills instead of failing. */
    public static void fillForTest(boolean fill) {
        InterstitialAd.fill = fill;
    }

    /**
     * Context and placement ID are ignored here; the real SDK uses the ID to request an ad.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener l) {
        this.listener = l;
    }

    public void loadAd() {
        if (fill) {
            loaded = true;
            post(l -> l.onAdLoaded(this));
        } else {
            loaded = false;
            post(l -> l.onError(this, new AdError(1001, "No fill")));
        }
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        post(l -> l.onInterstitialDisplayed(this));
        post(l -> l.onInterstitialDismissed(this));
        return true;
    }

    private interface Call {
        void run(InterstitialAdListener l);
    }

    private void post(Call call) {
        new Handler(Looper.getMainLooper()).post(() -> {
            InterstitialAdListener l = listener;
            if (l != null) {
                call.run(l);
            }
        });
    }
}
