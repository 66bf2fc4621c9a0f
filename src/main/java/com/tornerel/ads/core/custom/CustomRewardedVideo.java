package com.tornerel.ads.core.custom;

import android.content.Context;

import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.internal.adapter.RewardedVideoAdBase;

/**
 * The base a network's rewarded video adapter extends; the line item's "adapter" names the class.
 */
public abstract class CustomRewardedVideo extends RewardedVideoAdBase {

    /**
     * Being the only constructor, every subclass must hand its context and line item up here.
     */
    public CustomRewardedVideo(Context context, ILineItem lineItem) {
        super(context, lineItem);
    }
}
