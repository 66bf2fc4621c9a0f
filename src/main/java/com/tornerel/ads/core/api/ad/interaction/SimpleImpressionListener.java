package com.tornerel.ads.core.api.ad.interaction;

/**
 * Hears once that a checked view has been seen.
 */
public interface SimpleImpressionListener {
    /**
     * Called through InteractionChecker when ImpressionTracker reports the view.
     */
    void onImpression();
}
