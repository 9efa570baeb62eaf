// Stand-in for the Google Mobile Ads SDK's AdRequest: there is no ad network here, so a request
// carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        /**
         * The ID is dropped here; the real builder keeps it.
         */
        public Builder addTestDevice(String id) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
