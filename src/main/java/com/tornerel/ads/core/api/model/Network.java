package com.tornerel.ads.core.api.model;

/**
 * The ad networks a line item can come from, by the id the server uses.
 */
public enum Network {
    /**
     * These ids must match the server's; fromId gives UNKNOWN for any id not listed, 0 included.
     */
    UNKNOWN(0), FACEBOOK(1), TOUTIAO(2), GDT(3), EXCHANGE(4);

    private final int networkId;

    Network(int networkId) {
        this.networkId = networkId;
    }

    public int getNetworkId() {
        return networkId;
    }

    public static Network fromId(int networkId) {
        for (Network network : values()) {
            if (network.networkId == networkId) {
                return network;
            }
        }
        return UNKNOWN;
    }
}
