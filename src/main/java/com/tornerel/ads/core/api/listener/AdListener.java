package com.tornerel.ads.core.api.listener;

/**
 * What the app hears about an ad.
 */
public interface AdListener {
    void onAdLoaded();

    void onAdShown();

    void onAdClicked();

    void onAdClosed();

    /**
     * The error carries its code and the network's details, as AdError describes.
     */
    void onAdFailedToLoad(AdError error);
}
