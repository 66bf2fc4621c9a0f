package com.tornerel.ads.core.api.ad.feedlist;

/**
 * What a feed-list adapter can tell about the content of a feed that was shown or clicked.
 */
public class FeedData {
}
