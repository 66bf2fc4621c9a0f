package com.tornerel.ads.core.custom;

import android.content.Context;

import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.internal.adapter.FeedListAd;

/**
 * The base a network's feed-list adapter extends, T being the network's own ad data; the line
 * item's "adapter" names the class.
 */
public abstract class CustomFeedList<T> extends FeedListAd<T> {

    /**
     * Subclasses must pass both arguments up; there is no no-argument constructor to fall back on.
     */
    public CustomFeedList(Context context, ILineItem lineItem) {
        super(context, lineItem);
    }
}
