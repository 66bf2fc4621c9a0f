/*
 * Records one line item's load lifecycle. It tracks a state (default, loading, ready or shown)
 * with a single step of undo, load start and end timestamps, and back-off windows opened by
 * no-fill or error failures. A parallel header-bid state has its own timestamps. canLoad and
 * canHeaderBidding combine these into go/no-go gates and log their inputs. The request timeout,
 * fill interval, no-fill interval and header-bidding flag are read from the line item at
 * construction; the error interval only comes from its setter and defaults to 0. All times are
 * wall-clock milliseconds.
 */
package com.tornerel.ads.core.internal.adapter;

import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.internal.config.model.LineItem;

public class LoadStatus {
    /**
     * Static, so setLogTag changes the tag used by every instance.
     */
    private static String logTag = "AdapterStatus";
    private LineItem lineItem;
    private long loadStartTime;
    private long lastLoadEndTime;

    private long failTime;
    private long noFillTime;
    private long errorTime;

    /**
     * At most one of these is non-zero after a failure, since recording a no-fill zeroes the error
     * window and recording an error zeroes the no-fill window.
     */
    private long noFillInterval;// ms
    private long errorInterval;// ms
    private int errorIntervalConfig = 0;
    private int noFillIntervalConfig; //read from lineItem

    private int requestTimeOut; //read from lineItem
    private int fillInterval; //read from lineItem

    private int state = STATE_DEFAULT;
    /**
     * A single slot, so revertState can undo only the most recent setState.
     */
    private int previousState = STATE_DEFAULT;
    private static final int STATE_DEFAULT = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_READY = 2;
    private static final int STATE_SHOWN = 3;

    private int headerBidState;
    private long headerBidStartTime, headerBidEndTime, headerBidFailTime;
    private static final int HEADER_BID_STATE_READY = 2;
    private static final int HEADER_BID_STATE_LOADING = 1;
    private static final int HEADER_BID_STATE_DEFAULT = 0;
    private static final int HEADER_BID_STATE_DONE = 3;
    private boolean headerBidding;

    public LoadStatus(LineItem lineItem) {
        this.lineItem = lineItem;
        requestTimeOut = lineItem.getRequestTimeOut();
        fillInterval = lineItem.getFillInterval();
        noFillIntervalConfig = lineItem.getNoFillInterval();
        headerBidding = lineItem.isHeaderBidding();
    }

    public void setLogTag(String logTag) {
        LoadStatus.logTag = logTag;
    }

    public void setErrorIntervalConfig(int errorIntervalConfig) {
        this.errorIntervalConfig = errorIntervalConfig;
    }

    public void setNoFillIntervalConfig(int noFillIntervalConfig) {
        this.noFillIntervalConfig = noFillIntervalConfig;
    }

    private boolean hasRequestTimeOut() {
        return requestTimeOut > 0;
    }

    private boolean hasFillTimeout() {
        return fillInterval > 0;
    }

    public void setState(int state) {
        this.previousState = this.state;
        this.state = state;
    }

    private void revertState() {
        setState(previousState);
    }

    public boolean isLoading() {
        return state == STATE_LOADING;
    }

    public void startLoading() {
        setState(STATE_LOADING);
        loadStartTime = System.currentTimeMillis();
    }

    public boolean isReady() {
        return state == STATE_READY;
    }

    public void finishLoading() {
        lastLoadEndTime = System.currentTimeMillis();
        setState(STATE_READY);
    }

    public long getLoadStartTime() {
        return loadStartTime;
    }

    public long getLastLoadEndTime() {
        return lastLoadEndTime;
    }

    public void finishLoadingTimed() {
        // Keeps the previous load's duration and moves it to end now. Example: an earlier start of
        // 1000 and end of 4000 give 3000; at now=10000 the end becomes 10000 and the start 7000. A
        // duration of zero or less, for example when both values are still 0, sets the start equal
        // to the end.
        long duration = getLoadDuration();
        lastLoadEndTime = System.currentTimeMillis();
        if (duration > 0) {
            loadStartTime = lastLoadEndTime - duration;
        } else {
            loadStartTime = lastLoadEndTime;
        }
        setState(STATE_READY);
    }

    public long getLoadDuration() {
        return lastLoadEndTime - loadStartTime;
    }

    public boolean isReadyValid() {
        // A ready ad stops counting as usable once more than fillInterval ms have passed since the
        // load ended; a fillInterval of 0 means it never expires.
        return isReady() && !isFillTimedOut();
    }

    public void markShown() {
        setState(STATE_SHOWN);
    }

    public boolean isRequestTimedOut() {
        // Times out only while loading, only with a positive timeout, and only once the elapsed
        // time is strictly greater than it.
        return isLoading()
                && hasRequestTimeOut()
                && System.currentTimeMillis() - loadStartTime > requestTimeOut;
    }

    public boolean isFillTimedOut() {
        return hasFillTimeout() && System.currentTimeMillis() - lastLoadEndTime > fillInterval;
    }

    private void recordNoFill() {
        noFillTime = System.currentTimeMillis();
        noFillInterval = noFillIntervalConfig;
        errorInterval = 0;
    }

    private void recordError() {
        errorTime = System.currentTimeMillis();
        errorInterval = errorIntervalConfig;
        noFillInterval = 0;
    }

    private boolean hasPassNoFillInterval() {
        return System.currentTimeMillis() - noFillTime > noFillInterval;
    }

    private boolean hasPassErrorInterval() {
        return System.currentTimeMillis() - errorTime > errorInterval;
    }

    /**
     * Leaves the loading state by restoring the state before startLoading; if not loading, the
     * state is unchanged. Then it opens either the no-fill window or the error window.
     */
    public void onLoadFailed(AdError adError) {
        failTime = System.currentTimeMillis();
        if (isLoading()) {
            revertState();
        }
        if (isNoFillError(adError)) {
            recordNoFill();
        } else {
            recordError();
        }
    }

    public static boolean isNoFillError(AdError adError) {
        // Error codes 1 and 3 count as no-fill; every other code counts as an error.
        return adError.getCode() == 1
                || adError.getCode() == 3;
    }

    public long getFailDuration() {
        return failTime - loadStartTime;
    }

    public void onHeaderBidStart() {
        // The load start time also moves to the bid start, so failure durations and the banner
        // refresh base are measured from the bid.
        loadStartTime = System.currentTimeMillis();
        headerBidState = HEADER_BID_STATE_LOADING;
        headerBidStartTime = System.currentTimeMillis();
    }

    public void onHeaderBidEnd() {
        headerBidState = HEADER_BID_STATE_READY;
        headerBidEndTime = System.currentTimeMillis();
    }

    public long getHeaderBidDuration() {
        return headerBidEndTime - headerBidStartTime;
    }

    public void onHeaderBidFailed(AdError adError) {
        // A bid failure goes through onLoadFailed, so it opens the same back-off windows that
        // canLoad checks.
        onLoadFailed(adError);
        headerBidState = HEADER_BID_STATE_DEFAULT;
        headerBidFailTime = System.currentTimeMillis();
    }

    public long getHeaderBidFailDuration() {
        return headerBidFailTime - headerBidStartTime;
    }


    public void markHeaderBidDone() {
        headerBidState = HEADER_BID_STATE_DONE;
    }

    public boolean hasPassHeaderBidErrorInterval() {
        // False whenever the line item is not header bidding, which makes canHeaderBidding false
        // for such items.
        return headerBidding
                && System.currentTimeMillis() - errorTime > errorInterval;
    }

    private boolean hasPassHeaderBidNoFillInterval() {
        return headerBidding
                && System.currentTimeMillis() - noFillTime > noFillInterval;
    }

    public boolean hasHeaderBidFillTimedOut() {
        return headerBidding && hasFillTimeout()
                && System.currentTimeMillis() - headerBidEndTime > fillInterval;
    }

    public boolean isHeaderBidLoading() {
        return headerBidState == HEADER_BID_STATE_LOADING;
    }

    public boolean isHeaderBidReady() {
        return headerBidState == HEADER_BID_STATE_READY;
    }

    public boolean isHeaderBidReadyValid() {
        return isHeaderBidReady() && !hasHeaderBidFillTimedOut();
    }

    public boolean canHeaderBidding() {
        // Refuses while a normal load is running or a usable ad is ready. Otherwise both back-off
        // windows must have passed, and no bid may be running or holding an unexpired result.
        if (isLoading() || isReadyValid()) {
            return false;
        }

        boolean hasPassNoFillInterval = hasPassHeaderBidNoFillInterval();
        boolean hasPassErrorInterval = hasPassHeaderBidErrorInterval();
        boolean isLoading = isHeaderBidLoading();
        boolean isReady = isHeaderBidReadyValid();
        LogUtil.d(logTag, "canHeaderBidding check, "
                + "hasPassNoFillInterval " + noFillInterval + "ms: " + hasPassNoFillInterval + ", "
                + "hasPassErrorInterval " + errorInterval + "ms: " + hasPassErrorInterval + ", "
                + "isLoading: " + isLoading + ", "
                + "isReady: " + isReady + ", "
                + "LineItem: " + lineItem.getDebugInfo()
        );
        return hasPassNoFillInterval && hasPassErrorInterval && !isLoading && !isReady;
    }

    public boolean canLoad() {
        // For header-bidding items, a running bid blocks loading, and a ready, unexpired bid
        // allows it at once, skipping the back-off and state checks.
        if (headerBidding) {
            if (isHeaderBidLoading()) {
                return false;
            }
            if (isHeaderBidReadyValid()) {
                return true;
            }
        }

        boolean hasPassNoFillInterval = hasPassNoFillInterval();
        boolean hasPassErrorInterval = hasPassErrorInterval();
        boolean isLoading = isLoading();
        boolean isReady = isReadyValid();
        LogUtil.d(logTag, "canLoad check, "
                + "hasPassNoFillInterval " + noFillInterval + "ms :" + hasPassNoFillInterval + ", "
                + "hasPassErrorInterval " + errorInterval + "ms :" + hasPassErrorInterval + ", "
                + "isLoading " + isLoading + ", "
                + "isReady " + isReady + ", "
                + "LineItem: " + lineItem.getDebugInfo()
        );
        // Example: after a no-fill at t=0 with a 60000 ms no-fill interval, this stays false until
        // more than 60000 ms have passed, provided nothing is loading or ready.
        return hasPassNoFillInterval && hasPassErrorInterval && !isLoading && !isReady;
    }


}
