package com.tornerel.ads.core.custom;

import android.content.Context;

import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.internal.adapter.NativeAdBase;

/**
 * The base a network's native adapter extends; the line item's "adapter" names the class.
 */
public abstract class CustomNative extends NativeAdBase {

    /**
     * Subclasses must call this explicitly; no no-argument constructor exists to call implicitly.
     */
    public CustomNative(Context context, ILineItem lineItem) {
        super(context, lineItem);
    }
}
