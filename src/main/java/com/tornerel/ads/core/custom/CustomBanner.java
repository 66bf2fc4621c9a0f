package com.tornerel.ads.core.custom;

import android.content.Context;

import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.internal.adapter.BannerAdapter;

/**
 * The base a network's banner adapter extends; the line item's "adapter" names the class.
 */
public abstract class CustomBanner extends BannerAdapter {

    /**
     * Subclasses must call this explicitly, as the class offers no no-argument constructor.
     */
    public CustomBanner(Context context, ILineItem lineItem) {
        super(context, lineItem);
    }
}
