package com.tornerel.ads.core.internal.listener;

import com.tornerel.ads.core.api.listener.AdError;

/**
 * What an adapter tells its loader, by the key of its line item.
 */
public interface InnerAdListener {
    /**
     * The key is the line item's id, the one the loader keeps the adapter under.
     */
    void onAdLoaded(String key);

    void onAdShown(String key);

    void onAdClicked(String key);

    void onAdClosed(String key);

    void onAdFailedToLoad(String key, AdError error);
}
