package com.tornerel.ads.core.internal.listener;

import com.tornerel.ads.core.api.ad.feedlist.Feed;
import com.tornerel.ads.core.api.listener.AdError;

/**
 * What a feed-list adapter tells its loader, by its line item id.
 */
public interface InnerFeedAdListener {
    void onAdLoaded(String lineItemId);

    /**
     * BaseAdLoader drops the feed and forwards by id alone, as it does for other adapters.
     */
    void onAdShown(String lineItemId, Feed feed);

    void onAdClicked(String lineItemId, Feed feed);

    void onAdClosed(String lineItemId, Feed feed);

    void onAdFailedToLoad(String lineItemId, AdError error);
}
