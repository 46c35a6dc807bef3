// Stand-in for the ad network (Google Mobile Ads), whose SDK is not served here: the app's ad
// helper with the calls its screens make; it shows no ads and only logs each call.
package com.belrotor.gifmaker.network;

import android.app.Activity;
import android.util.Log;
import android.widget.LinearLayout;

public class AdsClass {

    private static final String TAG = "AdsClass";
    private final Activity activity;

    public AdsClass(Activity activity) {
        this.activity = activity;
        Log.d(TAG, "AdsClass for " + activity.getClass().getSimpleName() + " (no ads SDK: no ads shown)");
    }

    public void loadGoogleAds() {
        Log.d(TAG, "loadGoogleAds: no interstitial loaded");
    }

    public void loadGoogleNativeAds(LinearLayout adsLayout, int height) {
        Log.d(TAG, "loadGoogleNativeAds: no native ad in the layout (height " + height + ")");
    }

    public void showInterstitial(Activity activity) {
        Log.d(TAG, "showInterstitial: no interstitial shown");
    }
}
