// Stand-in for Google Mobile Ads' AdListener: told about an interstitial ad's events.
package com.google.android.gms.ads;

public class AdListener {

    /** Called when the ad is shown. */
    public void onAdOpened() {
    }
}
