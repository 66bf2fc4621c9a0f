package com.tornerel.ads.core.api.ad.nativead.layout;

import com.tornerel.ads.core.api.ad.feedlist.FeedType;
import com.tornerel.ads.core.api.model.ILineItem;

import java.util.HashMap;
import java.util.Map;

/**
 * One native ad layout per feed type.
 */
public class MultiStyleNativeAdLayout {
    private final Map<FeedType, NativeAdLayout> layouts;

    public MultiStyleNativeAdLayout(Map<FeedType, NativeAdLayout> layouts) {
        // The map is copied, so later changes to the caller's map have no effect here.
        this.layouts = new HashMap<>(layouts);
    }

    /** Null when no layout is set for this feed type. */
    public NativeAdLayout getLayout(FeedType feedType, ILineItem lineItem) {
        // lineItem is not used. The layout is chosen by feed type alone.
        return layouts.get(feedType);
    }
}
