package com.tornerel.ads.core.api.ad.nativead.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * The app's layout for a native ad: a layout resource and the id of the title view in it. Each
 * ad view inflates its own copy.
 */
public class NativeAdLayout {
    private final int layoutId;
    private final int titleId;
    /**
     * Set by inflate, null before it, and replaced on each inflate call.
     */
    private View adView;
    private TextView titleView;
    private InteractiveArea interactiveArea;

    public NativeAdLayout(int layoutId, int titleId) {
        this.layoutId = layoutId;
        this.titleId = titleId;
    }

    /** A new layout with the same resources and interactive area, not yet inflated. */
    public NativeAdLayout copy() {
        // Views are not copied, so the copy must be inflated before use.
        NativeAdLayout copy = new NativeAdLayout(layoutId, titleId);
        copy.interactiveArea = interactiveArea;
        return copy;
    }

    public void inflate(Context context) {
        // No parent is passed, so the layout root's own layout params are dropped.
        adView = LayoutInflater.from(context).inflate(layoutId, null);
        // Null when the layout has no view with titleId.
        titleView = adView.findViewById(titleId);
    }

    /** The inflated root view. */
    public View getAdView() {
        return adView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public InteractiveArea getInteractiveArea() {
        return interactiveArea;
    }

    public void setInteractiveArea(InteractiveArea interactiveArea) {
        this.interactiveArea = interactiveArea;
    }
}
