// Stand-in for the Audience Network SDK's AudienceNetworkAds: there is no SDK to start here.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
        Log.i("AudienceNetworkAds", "stand-in: no ad network to initialize");
    }
}
