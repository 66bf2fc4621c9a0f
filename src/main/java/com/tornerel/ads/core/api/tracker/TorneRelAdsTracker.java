package com.tornerel.ads.core.api.tracker;

import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.tracker.contentinfo.RewardedVideoData;
import com.tornerel.ads.core.internal.config.model.AdUnit;
import com.tornerel.ads.core.internal.config.model.LineItem;
import com.tornerel.ads.core.internal.report.ReportUtils;
import com.tornerel.ads.core.internal.track.Tracker;

/**
 * Turns what happens to ad units and line items into ads events and sends them to the ads server.
 */
public class TorneRelAdsTracker {
    /**
     * Made lazily once; getInstance is synchronized so two threads never make two.
     */
    private static TorneRelAdsTracker instance;

    public static synchronized TorneRelAdsTracker getInstance() {
        if (instance == null) {
            instance = new TorneRelAdsTracker();
        }
        return instance;
    }

    /**
     * Unit events report the unit as a whole; the line-item events below report one placement.
     */
    public void trackAdUnitRequest(AdUnit adUnit) {
        Tracker.getInstance().pushAdsEvent(ReportUtils.newRequestEvent("unit_request", adUnit).build());
    }

    public void trackAdUnitLoaded(AdUnit adUnit) {
        Tracker.getInstance().pushAdsEvent(ReportUtils.newSuccessEvent("unit_loaded", adUnit).build());
    }

    public void trackAdRequest(LineItem lineItem) {
        Tracker.getInstance().pushAdsEvent(ReportUtils.newLineItemEvent("request", lineItem).build());
    }

    /**
     * The content info is what the adapter could tell about the ad; a rewarded video is marked in
     * the event.
     */
    public void trackAdCallShow(ILineItem lineItem, Object contentInfo) {
        track("show", lineItem, contentInfo);
    }

    public void trackAdClicked(ILineItem lineItem, Object contentInfo) {
        track("click", lineItem, contentInfo);
    }

    /**
     * The line item must be a LineItem, since the event builder takes one; any other ILineItem
     * fails the cast. Only RewardedVideoData sets the flag to 1.
     */
    private void track(String action, ILineItem lineItem, Object contentInfo) {
        Tracker.getInstance().pushAdsEvent(ReportUtils.newLineItemEvent(action, (LineItem) lineItem)
                .setRewardVideo(contentInfo instanceof RewardedVideoData ? 1 : 0).build());
    }
}
