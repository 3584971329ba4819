// Stand-in for Google Mobile Ads' RewardedAdLoadCallback: passed to RewardedAd.loadAd. The app
// listens to none of its events, so it has none here.
package com.google.android.gms.ads.rewarded;

public class RewardedAdLoadCallback {
}
