package com.tornerel.ads.core.internal.loader;

import com.tornerel.ads.core.internal.config.model.LineItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Every line item the loaders have prepared, by id.
 */
public class LineItemManager {
    /**
     * Shared by all loaders and kept for the process's life; putting a line item again under an id
     * replaces the earlier one.
     */
    private static final Map<String, LineItem> lineItems = new HashMap<>();

    public static synchronized void putLineItem(LineItem lineItem) {
        lineItems.put(lineItem.getId(), lineItem);
    }

    /** Null for an id no loader has prepared. */
    public static synchronized LineItem getLineItem(String id) {
        return lineItems.get(id);
    }
}
