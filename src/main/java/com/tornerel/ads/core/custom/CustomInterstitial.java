package com.tornerel.ads.core.custom;

import android.content.Context;

import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.internal.adapter.InterstitialAdBase;

/**
 * The base a network's interstitial adapter extends; the line item's "adapter" names the class.
 */
public abstract class CustomInterstitial extends InterstitialAdBase {

    /**
     * This is the only constructor, so every subclass calls it with its context and line item.
     */
    public CustomInterstitial(Context context, ILineItem lineItem) {
        super(context, lineItem);
    }
}
