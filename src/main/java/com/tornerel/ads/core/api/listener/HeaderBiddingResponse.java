package com.tornerel.ads.core.api.listener;

/**
 * A network's bid: the price it offers for the ad.
 */
public class HeaderBiddingResponse {
    /**
     * There is no getter, so the price shows only through toString.
     */
    private final float price;

    public HeaderBiddingResponse(float price) {
        this.price = price;
    }

    @Override
    public String toString() {
        return "HeaderBiddingResponse{price=" + price + "}";
    }
}
