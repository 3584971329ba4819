// Stand-in for Google Mobile Ads' RewardedAdCallback: told when the user earns a rewarded ad's
// reward.
package com.google.android.gms.ads.rewarded;

import androidx.annotation.NonNull;

public abstract class RewardedAdCallback {

    public abstract void onUserEarnedReward(@NonNull RewardItem rewardItem);
}
