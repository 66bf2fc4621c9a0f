package com.tornerel.ads.core.api.tracker.contentinfo;

/**
 * What an adapter can tell about the content of the ad it showed or that was clicked.
 */
public class BannerData {
}
