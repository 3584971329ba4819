// Stand-in for Google Mobile Ads' RewardItem: what the user earned by watching a rewarded ad.
package com.google.android.gms.ads.rewarded;

public final class RewardItem {
}
