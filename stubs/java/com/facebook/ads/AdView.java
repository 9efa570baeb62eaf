// Stand-in for the Audience Network SDK's banner AdView: there is no ad network here, so the
// banner never fills; it stays empty and takes no room.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdView extends LinearLayout {
    public AdView(Context context, String placementId, AdSize size) {
        super(context);
    }

    /** No fill: nothing is shown. */
    public void loadAd() {
    }
}
