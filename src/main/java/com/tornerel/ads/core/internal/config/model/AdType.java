package com.tornerel.ads.core.internal.config.model;

/**
 * The kinds of ad a unit or a line item holds, by the name the server uses.
 */
public enum AdType {
    /**
     * Names must match the server's "type" exactly; LineItem parses them with valueOf.
     */
    Banner, Native, FeedList, Interstitial, RewardedVideo, Splash, MixView, MixFullScreen;

    /** Log tag of the loaders for this kind. */
    public String getTag() {
        return "TorneRelAds_" + name();
    }
}
