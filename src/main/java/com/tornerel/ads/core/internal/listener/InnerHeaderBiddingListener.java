package com.tornerel.ads.core.internal.listener;

import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.listener.HeaderBiddingResponse;

/**
 * What an adapter tells its loader about its header-bidding request.
 */
public interface InnerHeaderBiddingListener {
    void onHeaderBiddingSuccess(String lineItemId, HeaderBiddingResponse response);

    /**
     * BaseAdLoader passes a failure to the loader's onAdError, not to its onAdFailed.
     */
    void onHeaderBiddingFailed(String lineItemId, AdError error);
}
