/*
 * A no-op ImpressionTrackable: its callbacks do nothing, it sets no pixel or percent threshold, it
 * is never disabled, and it reports a duration of 1.
 */
package com.tornerel.ads.core.internal.impression;

import android.view.View;

public class ImpressionCallback implements ImpressionTrackable {
    @Override
    public void onViewUntracked(View view) {

    }

    @Override
    public int getMinPixels() {
        return 0;
    }

    @Override
    public int getVisiblePercent() {
        return 0;
    }

    @Override
    public boolean isDisabled() {
        return false;
    }

    @Override
    public Integer getDuration() {
        return 1;
    }

    @Override
    public void onImpression() {

    }
}
