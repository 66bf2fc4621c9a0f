package com.tornerel.ads.core.custom;

import android.content.Context;

import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.internal.adapter.SplashAdBase;

/**
 * The base a network's splash adapter extends; the line item's "adapter" names the class.
 */
public abstract class CustomSplash extends SplashAdBase {

    /**
     * Subclasses call this explicitly; Java supplies no default constructor once this one is
     * declared.
     */
    public CustomSplash(Context context, ILineItem lineItem) {
        super(context, lineItem);
    }
}
