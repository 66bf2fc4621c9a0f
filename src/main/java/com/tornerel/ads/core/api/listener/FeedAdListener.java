package com.tornerel.ads.core.api.listener;

import com.tornerel.ads.core.api.ad.feedlist.Feed;

/**
 * What a feed-list network reports; a null feed means the event is about the whole ad.
 */
public interface FeedAdListener {
    /**
     * This has no feed argument, because loading is reported for the whole list.
     */
    void onAdLoaded();

    void onAdShown(Feed feed);

    void onAdClicked(Feed feed);

    void onAdClosed(Feed feed);

    void onAdFailedToLoad(AdError error);
}
