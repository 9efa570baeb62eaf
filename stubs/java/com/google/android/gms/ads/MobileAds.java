// Stand-in for the Google Mobile Ads SDK's MobileAds: there is no SDK to start here.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    public static void initialize(Context context) {
        Log.i("MobileAds", "stand-in: no ad network to initialize");
    }
}
