package com.tornerel.ads.core.api.ad.nativead.layout;

import com.tornerel.ads.core.api.model.ILineItem;

/**
 * Picks the native ad layout for each line item.
 */
public interface INativeAdLayoutPolicy {
    /**
     * The layout is chosen per line item, so line items may get different layouts.
     */
    NativeAdLayout getNativeAdLayout(ILineItem lineItem);
}
