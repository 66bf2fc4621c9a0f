package com.tornerel.ads.core.internal.adapter;

import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.internal.listener.InnerAdListener;
import com.tornerel.ads.core.internal.listener.InnerHeaderBiddingListener;

/**
 * One line item's adapter as the loaders drive it: load, header bidding, readiness and the
 * listeners that report back to the loader.
 */
public abstract class AdInstance {

    public abstract LoadStatus getStatus();

    /**
     * BaseAdLoader sets this on every adapter except feed-list ones, which get their own listener.
     */
    public abstract void setAdListener(InnerAdListener listener);

    public abstract void setHeaderBiddingListener(InnerHeaderBiddingListener listener);

    /** Starts a bid when one can start; false otherwise. */
    public abstract boolean innerHeaderBidding();

    public abstract boolean innerCanHeaderBidding();

    public abstract boolean innerIsHeaderBiddingReady();

    /** Takes the values of a newer copy of its line item. */
    public abstract void updateLineItem(ILineItem lineItem);

    /**
     * BaseAdLoader casts this to LineItem and compares its eCPM to choose among ready adapters.
     */
    public abstract ILineItem getReadyLineItem();

    /** Starts a load when one can start; false otherwise. */
    public abstract boolean innerLoadAd();

    public abstract boolean innerCanLoad();

    public abstract boolean innerIsReady();

    public abstract void innerDestroy();
}
