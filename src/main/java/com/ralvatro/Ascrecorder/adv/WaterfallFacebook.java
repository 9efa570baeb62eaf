/*
 * Runs a waterfall of Facebook Audience Network interstitial ads for the capture screen of
 * MainActivity, using six floor units plus one common unit. The constructor creates all seven
 * units and starts loading floor 6. When a unit fails to load, its listener starts loading the
 * next lower unit, so one load request can move down from floor 6 to the common unit.
 * showBestInterstitial shows the highest unit that is loaded, and
 * getBestBiddingInterstitialFacebook reports a fixed value for that unit without showing it. After
 * any shown ad is dismissed, the listener calls mainActivity.doCapture() and reloads that same
 * unit.
 */
package com.ralvatro.Ascrecorder.adv;

import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.ralvatro.Ascrecorder.MainActivity;

/**
 * Holds all seven InterstitialAd units in separate fields. Every listener and both public scans
 * read these fields when they run, not a reference captured earlier, so a unit rebuilt by an init
 * method is picked up by the rest of the waterfall.
 */
public class WaterfallFacebook {

    /**
     * Serves as the Context for every InterstitialAd and as the target of doCapture() after each
     * dismissed ad, so it must be set before any init method runs.
     */
    MainActivity mainActivity;

    String SONY_TEST_DEVICE = "YOUR_TEST_DEVICE_ID_1";
    String S4_TEST_DEVICE = "YOUR_TEST_DEVICE_ID_2";
    String S4_RELEASE_DEVICE = "YOUR_TEST_DEVICE_ID_3";
    String SONY_TEST_DEVICE_RELEASE = "YOUR_TEST_DEVICE_ID_4";
    String SAMSUNG_TEST_DEVICE = "YOUR_TEST_DEVICE_ID_5";
    String LG_TEST_DEVICE = "YOUR_TEST_DEVICE_ID_6";
    String I9_TEST_DEVICE = "YOUR_TEST_DEVICE_ID_7";

    //Interstitial units, floor 6 is the highest
    private InterstitialAd facebookInterstitialAdFloor6;
    private InterstitialAd facebookInterstitialAdFloor5;
    private InterstitialAd facebookInterstitialAdFloor4;
    private InterstitialAd facebookInterstitialAdFloor3;
    private InterstitialAd facebookInterstitialAdFloor2;
    private InterstitialAd facebookInterstitialAdFloor1;
    /**
     * The common unit is the last step below floor 1, and its onError only logs, which ends the
     * load cascade there.
     */
    private InterstitialAd facebookInterstitialAdCommon;

    //Placement ids
    private String FACEBOOK_INTERSTITIAL_ID_COMMON = "YOUR_FACEBOOK_PLACEMENT_ID_COMMON";
    /**
     * Each placement id is passed to exactly one InterstitialAd, in the init method of the
     * matching floor.
     */
    private String FACEBOOK_INTERSTITIAL_ID_FLOOR_6 = "YOUR_FACEBOOK_PLACEMENT_ID_FLOOR_6";
    private String FACEBOOK_INTERSTITIAL_ID_FLOOR_5 = "YOUR_FACEBOOK_PLACEMENT_ID_FLOOR_5";
    private String FACEBOOK_INTERSTITIAL_ID_FLOOR_4 = "YOUR_FACEBOOK_PLACEMENT_ID_FLOOR_4";
    private String FACEBOOK_INTERSTITIAL_ID_FLOOR_3 = "YOUR_FACEBOOK_PLACEMENT_ID_FLOOR_3";
    private String FACEBOOK_INTERSTITIAL_ID_FLOOR_2 = "YOUR_FACEBOOK_PLACEMENT_ID_FLOOR_2";
    private String FACEBOOK_INTERSTITIAL_ID_FLOOR_1 = "YOUR_FACEBOOK_PLACEMENT_ID_FLOOR_1";




    /**
     * The field is assigned before initWaterfallInterstitialFacebook, because each unit is built
     * with mainActivity as its Context.
     */
    public WaterfallFacebook(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        initWaterfallInterstitialFacebook();
    }

    private void initFacebookInterstitialFloor6() {
        // The empty catch swallows any failure while building the unit, so the field keeps its
        // earlier value, which is null on the first run. Later, a call such as isAdLoaded() or
        // loadAd() on that null field throws inside the try blocks of the public scans, and their
        // catch blocks call this method again.
        try {


            // Replaces any earlier floor 6 unit. The listener set below belongs only to this new
            // instance.
            facebookInterstitialAdFloor6 = new InterstitialAd(mainActivity, FACEBOOK_INTERSTITIAL_ID_FLOOR_6);
            facebookInterstitialAdFloor6.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDismissed(Ad ad) {
                    Log.d("Ads", "Facebook Interstitial floor 6 closed");
                    // Runs only after the user closes the ad, so the capture flow continues after
                    // the interstitial rather than during it.
                    mainActivity.doCapture();
                    // Reloads the same floor so it can be shown again. This reload does not start
                    // at floor 6, so the waterfall continues from this floor on later shows.
                    facebookInterstitialAdFloor6.loadAd();

                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.e("Ads", "Facebook Interstitial Floor 6 failed to load: " + adError.getErrorMessage() +  "Loading next floor 5");
                    // Steps down one floor. The cascade relies on facebookInterstitialAdFloor5
                    // already existing, which initWaterfallInterstitialFacebook ensures by
                    // creating every unit before the first load.
                    facebookInterstitialAdFloor5.loadAd();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.d("Ads", "Facebook Interstitial Floor 6  ad is loaded.");
                }

                // The click, display and impression callbacks are required by
                // InterstitialAdListener but do no work here.
                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });


        }catch (Exception e){

        }
    }

    private void initFacebookInterstitialFloor5() {
        try {

            facebookInterstitialAdFloor5 = new InterstitialAd(mainActivity, FACEBOOK_INTERSTITIAL_ID_FLOOR_5);
            facebookInterstitialAdFloor5.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDismissed(Ad ad) {
                    Log.d("Ads", "Facebook Interstitial floor 5 closed");
                    mainActivity.doCapture();
                    facebookInterstitialAdFloor5.loadAd();

                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.e("Ads", "Facebook Interstitial Floor 5 failed to load: " + adError.getErrorMessage() +  "Loading next floor 4");
                    // Same step-down as the floor 6 listener: a floor 5 failure starts loading
                    // floor 4.
                    facebookInterstitialAdFloor4.loadAd();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.d("Ads", "Facebook Interstitial Floor 5  ad is loaded.");
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });


        }catch (Exception e){

        }
    }

    private void initFacebookInterstitialFloor4() {
        try {


            facebookInterstitialAdFloor4 = new InterstitialAd(mainActivity, FACEBOOK_INTERSTITIAL_ID_FLOOR_4);
            facebookInterstitialAdFloor4.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDismissed(Ad ad) {
                    Log.d("Ads", "Facebook Interstitial floor 4 closed");
                    mainActivity.doCapture();
                    facebookInterstitialAdFloor4.loadAd();

                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.e("Ads", "Facebook Interstitial Floor 4 failed to load: " + adError.getErrorMessage() +  "Loading next floor 3");
                    // A floor 4 failure starts loading floor 3.
                    facebookInterstitialAdFloor3.loadAd();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.d("Ads", "Facebook Interstitial Floor 4 ad is loaded.");
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });


        }catch (Exception e){

        }
    }

    private void initFacebookInterstitialFloor3() {
        try {


            facebookInterstitialAdFloor3 = new InterstitialAd(mainActivity, FACEBOOK_INTERSTITIAL_ID_FLOOR_3);
            facebookInterstitialAdFloor3.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDismissed(Ad ad) {
                    Log.d("Ads", "Facebook Interstitial floor 3 closed");
                    mainActivity.doCapture();
                    facebookInterstitialAdFloor3.loadAd();

                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.e("Ads", "Facebook Interstitial Floor 3 failed to load: " + adError.getErrorMessage() +  "Loading next floor 2");
                    // A floor 3 failure starts loading floor 2.
                    facebookInterstitialAdFloor2.loadAd();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.d("Ads", "Facebook Interstitial Floor 3 ad is loaded.");
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });


        }catch (Exception e){

        }
    }

    private void initFacebookInterstitialFloor2() {
        try {


            facebookInterstitialAdFloor2 = new InterstitialAd(mainActivity, FACEBOOK_INTERSTITIAL_ID_FLOOR_2);
            facebookInterstitialAdFloor2.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDismissed(Ad ad) {
                    Log.d("Ads", "Facebook Interstitial floor 2 closed");
                    mainActivity.doCapture();
                    facebookInterstitialAdFloor2.loadAd();

                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.e("Ads", "Facebook Interstitial Floor 2 failed to load: " + adError.getErrorMessage() +  "Loading next floor 1");
                    // A floor 2 failure starts loading floor 1.
                    facebookInterstitialAdFloor1.loadAd();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.d("Ads", "Facebook Interstitial Floor 2 ad is loaded.");
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });


        }catch (Exception e){

        }
    }

    private void initFacebookInterstitialFloor1() {
        try {


            facebookInterstitialAdFloor1 = new InterstitialAd(mainActivity, FACEBOOK_INTERSTITIAL_ID_FLOOR_1);
            facebookInterstitialAdFloor1.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDismissed(Ad ad) {
                    Log.d("Ads", "Facebook Interstitial floor 1 closed");
                    mainActivity.doCapture();
                    facebookInterstitialAdFloor1.loadAd();

                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.e("Ads", "Facebook Interstitial Floor 1 failed to load: " + adError.getErrorMessage() +  "Loading next floor common");
                    // Floor 1 is the lowest numbered floor, so its failure passes the request to
                    // the common unit instead of another floor.
                    facebookInterstitialAdCommon.loadAd();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.d("Ads", "Facebook Interstitial Floor 1 ad is loaded.");
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });


        }catch (Exception e){

        }
    }

    private  void initFacebookInterstitialCommon(){
        try {


            facebookInterstitialAdCommon = new InterstitialAd(mainActivity, FACEBOOK_INTERSTITIAL_ID_COMMON);
            facebookInterstitialAdCommon.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDismissed(Ad ad) {

                    Log.d("Ads", "Facebook Interstitial dismissed loading Floor Common");
                    mainActivity.doCapture();
                    // As with the floors, the common unit reloads itself after dismissal. It does
                    // not restart the waterfall at floor 6.
                    facebookInterstitialAdCommon.loadAd();

                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // No further unit is loaded after this, so a request that fails at every step
                    // ends here. Nothing reloads until showBestInterstitial or
                    // getBestBiddingInterstitialFacebook is called again.
                    Log.e("Ads", "Facebook Interstitial ad failed to load: " + adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.d("Ads", "Facebook Interstitial Floor Common ad is loaded.");
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });


        }catch (Exception e){

        }
    }

    /**
     * Every unit must be created before the first loadAd call. If floor 6 fails, its onError calls
     * loadAd on floor 5 at once, and the same holds at each level down to the common unit.
     */
    public void initWaterfallInterstitialFacebook() {

        initFacebookInterstitialFloor6();
        initFacebookInterstitialFloor5();
        initFacebookInterstitialFloor4();
        initFacebookInterstitialFloor3();
        initFacebookInterstitialFloor2();
        initFacebookInterstitialFloor1();
        initFacebookInterstitialCommon();
        // Only the top floor is requested here. The lower floors start loading only through
        // onError cascades or through the public scans.
        facebookInterstitialAdFloor6.loadAd();
    }


    /**
     * Checks the units from floor 6 down to common and shows the first one that is loaded. Each
     * floor that is shown returns at once, so at most one ad appears per call. For example, if
     * floors 6 and 5 are empty and floor 4 is loaded, two "not available" lines are logged and
     * floor 4 is shown.
     */
    public void showBestInterstitial() {

        Log.d("Ads", "Init showBestInterstitial.");
        //Floor 6 max
        try {
            if (facebookInterstitialAdFloor6.isAdLoaded()) {
                Log.d("Ads", "Facebook Interstitial show Floor 6");
                facebookInterstitialAdFloor6.show();
                return;
            } else {
                Log.d("Ads", "Facebook Interstitial not available Floor 6");
            }
        }catch (Exception e){
            // An exception here usually means the field is null or the call failed. The rebuilt
            // unit is not loaded at this point; it loads later when a higher floor cascades into
            // it or when a scan calls loadAd.
            initFacebookInterstitialFloor6();
        }

        //Floor 5
        try {
            if (facebookInterstitialAdFloor5.isAdLoaded()) {
                Log.d("Ads", "Facebook Interstitial show Floor 5");
                facebookInterstitialAdFloor5.show();
                return;
            } else {
                Log.d("Ads", "Facebook Interstitial not available Floor 5");
            }
        }catch (Exception e){
            initFacebookInterstitialFloor5();
        }

        //Floor 4
        try {
            if (facebookInterstitialAdFloor4.isAdLoaded()) {
                Log.d("Ads", "Facebook Interstitial show Floor 4");
                facebookInterstitialAdFloor4.show();
                return;
            } else {
                Log.d("Ads", "Facebook Interstitial not available Floor 4");
            }
        }catch (Exception e){
            initFacebookInterstitialFloor4();
        }

        //Floor 3
        try {
            if (facebookInterstitialAdFloor3.isAdLoaded()) {
                Log.d("Ads", "Facebook Interstitial show Floor 3");
                facebookInterstitialAdFloor3.show();
                return;
            } else {
                Log.d("Ads", "Facebook Interstitial not available Floor 3");
            }
        }catch (Exception e){
            initFacebookInterstitialFloor3();
        }

        //Floor 2
        try {
            if (facebookInterstitialAdFloor2.isAdLoaded()) {
                Log.d("Ads", "Facebook Interstitial show Floor 2");
                facebookInterstitialAdFloor2.show();
                return;
            } else {
                Log.d("Ads", "Facebook Interstitial not available Floor 2");
            }
        }catch (Exception e){
            initFacebookInterstitialFloor2();
        }

        //Floor 1
        try {
            if (facebookInterstitialAdFloor1.isAdLoaded()) {
                Log.d("Ads", "Facebook Interstitial show Floor 1");
                facebookInterstitialAdFloor1.show();
                return;
            } else {
                Log.d("Ads", "Facebook Interstitial not available Floor 1");
            }
        }catch (Exception e){
            initFacebookInterstitialFloor1();
        }

        //Floor common last attemp
        try {
            if (facebookInterstitialAdCommon.isAdLoaded()) {
                Log.d("Ads", "Facebook Interstitial show Floor Common");
                // No return is needed after showing, because this is the last step of the scan.
                facebookInterstitialAdCommon.show();
            } else {
                Log.d("Ads", "Facebook Interstitial not available Floor Common");
                // When no unit is loaded, the whole waterfall is restarted from floor 6, so the
                // next call has a chance to find a higher floor ready.
                facebookInterstitialAdFloor6.loadAd();
            }
        }catch (Exception e){
            Log.d("Ads", "exception showBestInterstitial");
            // Rebuilds only the common unit, even though the exception could have come from the
            // floor 6 loadAd call in the else branch.
            initFacebookInterstitialCommon();
        }

    }


    //recuperar el valor maximo de la unidad sin mostrar
    //return current_ecpm facebook max , -1 not ready
    public  float getBestBiddingInterstitialFacebook(){
        // Returns the value tied to the highest loaded floor: 10, 6, 4, 2, 1 or 0.5 for floors 6
        // to 1, 0 for the common unit, and -1 when nothing is loaded. Each floor above the first
        // loaded one gets a loadAd call as the scan passes it. For example, with floors 6 and 5
        // empty and floor 4 loaded, loadAd is called on floors 6 and 5 and the method returns 4.
        // Nothing is shown and no unit is consumed.
        Log.d("Ads", "Init getBestBiddingInterstitialFacebook");
        //Floor 6 max
        try {
            if (facebookInterstitialAdFloor6.isAdLoaded()) {
                // The returned values are fixed constants tied to each floor, not values reported
                // by the ad object.
                return 10;
            } else {
                // This reload runs on every call while floor 6 is empty. Its onError can also
                // cascade into floors that this scan calls loadAd on directly.
                facebookInterstitialAdFloor6.loadAd();
            }
        }catch (Exception e){
            initFacebookInterstitialFloor6();
        }

        //Floor 5
        try {
            if (facebookInterstitialAdFloor5.isAdLoaded()) {
                return 6;
            } else {
                facebookInterstitialAdFloor5.loadAd();
            }
        }catch (Exception e){
            initFacebookInterstitialFloor5();
        }

        //Floor 4
        try {
            if (facebookInterstitialAdFloor4.isAdLoaded()) {
                return 4;
            } else {
                facebookInterstitialAdFloor4.loadAd();
            }
        }catch (Exception e){
            initFacebookInterstitialFloor4();
        }

        //Floor 3
        try {
            if (facebookInterstitialAdFloor3.isAdLoaded()) {
                return 2;
            } else {
                facebookInterstitialAdFloor3.loadAd();
            }
        }catch (Exception e){
            initFacebookInterstitialFloor3();
        }

        //Floor 2
        try {
            if (facebookInterstitialAdFloor2.isAdLoaded()) {
                return 1;
            } else {
                facebookInterstitialAdFloor2.loadAd();
            }
        }catch (Exception e){
            initFacebookInterstitialFloor2();
        }

        //Floor 1
        try {
            if (facebookInterstitialAdFloor1.isAdLoaded()) {
                // The float literal is needed because 0.5 would be a double, and the method
                // returns a float.
                return 0.5f;
            } else {
                facebookInterstitialAdFloor1.loadAd();
            }
        }catch (Exception e){
            initFacebookInterstitialFloor1();
        }

        //Floor common last attemp
        try {
            if (facebookInterstitialAdCommon.isAdLoaded()) {
                // A value of 0 means the common unit is ready. Callers must tell this apart from
                // -1, which means that no unit is ready.
                return 0;
            } else {
                facebookInterstitialAdCommon.loadAd();
            }
        }catch (Exception e){
            Log.d("Ads", "Exception getBestBiddingInterstitialFacebook.");
            // As in showBestInterstitial, only the common unit is rebuilt here, and the rebuilt
            // unit is not loaded until a later call or cascade.
            initFacebookInterstitialCommon();
        }

        Log.d("Ads", "End getBestBiddingInterstitialFacebook");
        // Reached only when no unit reported a loaded ad. By this point, loadAd has been requested
        // on every unit that did not throw.
        return -1;
    }




}
