package com.tornerel.ads.core.api.ad.feedlist;

/**
 * The look of a feed or native ad, which picks its layout from a MultiStyleNativeAdLayout.
 */
public enum FeedType {
    /**
     * MultiStyleNativeAdLayout.getLayout returns null unless a layout was put under this type.
     */
    LARGE_IMAGE
}
