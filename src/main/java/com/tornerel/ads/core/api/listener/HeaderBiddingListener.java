package com.tornerel.ads.core.api.listener;

/**
 * What a network reports on a header-bidding request.
 */
public interface HeaderBiddingListener {
    /**
     * The response carries the price the network offers.
     */
    void onBidSuccess(HeaderBiddingResponse response);

    void onBidFailed(AdError error);
}
