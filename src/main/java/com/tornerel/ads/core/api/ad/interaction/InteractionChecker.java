package com.tornerel.ads.core.api.ad.interaction;

import android.content.Context;
import android.view.View;

import com.tornerel.ads.core.internal.impression.ImpressionCallback;
import com.tornerel.ads.core.internal.impression.ImpressionTracker;

/**
 * Tells once that a view, such as a splash ad's container, has been visible on screen.
 */
public class InteractionChecker {
    private final ImpressionTracker tracker;

    public InteractionChecker(Context context) {
        // Each checker has its own tracker.
        tracker = new ImpressionTracker(context);
    }

    /**
     * The listener is only called inside the tracker's callback, so a null listener fails only
     * when the impression fires.
     */
    public void checkImpression(View view, final SimpleImpressionListener listener) {
        tracker.trackView(view, new ImpressionCallback() {
            @Override
            public void onImpression() {
                listener.onImpression();
            }
        });
    }
}
