package com.tornerel.ads.core.api.model;

import java.util.Map;

/**
 * The line item an adapter is built for: which network placement it loads.
 */
public interface ILineItem {
    String getName();

    /**
     * For line items from config, UNKNOWN when the server's network id matches no constant.
     */
    Network getNetwork();

    /** The network's parameters from the server, such as its placement id. */
    Map<String, String> getLineItemParams();
}
