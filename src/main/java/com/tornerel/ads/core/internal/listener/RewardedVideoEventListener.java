package com.tornerel.ads.core.internal.listener;

import com.tornerel.ads.core.api.ad.RewardedVideoAd;

/**
 * What a rewarded video adapter tells its loader beside the ad's own events.
 */
public interface RewardedVideoEventListener extends InnerAdListener {
    void onVideoStarted(String key);

    void onVideoCompleted(String key);

    /**
     * BaseAdLoader hands the reward on to the app's RewardedVideoAdListener, dropping the key.
     */
    void onRewarded(String key, RewardedVideoAd.RewardItem reward);

    void onRewardFailed(String key);
}
