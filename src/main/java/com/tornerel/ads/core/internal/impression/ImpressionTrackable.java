package com.tornerel.ads.core.internal.impression;

import android.view.View;

/**
 * What ImpressionTracker asks of a tracked view's callback: when the view counts as visible (at
 * least getMinPixels visible pixels and getVisiblePercent percent of its area), how long it must
 * stay so (getDuration, milliseconds), and what to call once it has.
 */
public interface ImpressionTrackable {
    void onViewUntracked(View view);

    /**
     * Both limits must hold together; ViewMonitor tests them against the view's visible rectangle.
     */
    int getMinPixels();

    int getVisiblePercent();

    boolean isDisabled();

    Integer getDuration();

    void onImpression();
}
