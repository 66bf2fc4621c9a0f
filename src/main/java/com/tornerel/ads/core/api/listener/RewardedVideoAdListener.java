package com.tornerel.ads.core.api.listener;

import com.tornerel.ads.core.api.ad.RewardedVideoAd;

/**
 * What the app hears about a rewarded video, beside the ad's own events.
 */
public interface RewardedVideoAdListener extends AdListener {
    void onVideoStarted();

    void onVideoCompleted();

    /**
     * Receives the item and amount earned. onRewardFailed covers the case with no reward.
     */
    void onRewarded(RewardedVideoAd.RewardItem reward);

    void onRewardFailed();
}
