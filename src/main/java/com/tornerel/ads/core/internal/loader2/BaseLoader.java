package com.tornerel.ads.core.internal.loader2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.listener.HeaderBiddingResponse;
import com.tornerel.ads.core.api.tracker.TorneRelAdsTracker;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.internal.adapter.AdInstance;
import com.tornerel.ads.core.internal.config.model.AdUnit;
import com.tornerel.ads.core.internal.config.model.LineItem;
import com.tornerel.ads.core.internal.loader.LineItemManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A load strategy for one ad loader. It keeps one adapter per line item key for the loader's life,
 * also for line items a newer config dropped (the cached keys), and runs a pass of doLoad on each
 * load, on each message 4096 (request timeouts, refreshes) and after a failure or a bid.
 */
public abstract class BaseLoader<T extends AdInstance> {
    protected String logTag;
    protected AdUnit adUnit;
    protected List<LineItem> lineItems;
    /**
     * Insertion order, so getCachedKeys lists dropped line items in the order their adapters were
     * made. An entry leaves only through discard.
     */
    protected final Map<String, AdInstance> adInstances = new LinkedHashMap<>();
    protected final AdLoadListener listener;
    /**
     * Both sets are reset by each load, so a new load starts every line item afresh.
     */
    protected final Set<String> attemptedKeys = new HashSet<>();
    protected final Set<String> failedKeys = new HashSet<>();
    /** A line item was started by this load and the app has not heard the result yet. */
    protected boolean hasStarted;
    /** A ready ad found when the app asked to load, for the strategy to report. */
    protected String pendingLoadedKey;
    protected int parallelLimit = 1;
    /**
     * Tied to the main looper, so every doLoad pass sent as a message runs on the main thread,
     * whatever thread sent it.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Any other message code is ignored.
            if (msg.what == 4096) {
                doLoad();
            }
        }
    };

    protected BaseLoader(AdUnit adUnit, AdLoadListener listener) {
        this.adUnit = adUnit;
        this.lineItems = adUnit.getLineItems();
        this.listener = listener;
        this.logTag = "Loader_" + adUnit.getId();
    }

    /** Starts a load of the ad unit, as its latest config has it. */
    public void load(AdUnit adUnit) {
        // Kept adapters stay in place and only the line item list is swapped, so keys the new
        // config dropped become cached keys.
        this.adUnit = adUnit;
        this.lineItems = adUnit.getLineItems();
        attemptedKeys.clear();
        failedKeys.clear();
        hasStarted = false;
        pendingLoadedKey = null;
        // Takes the first ready adapter in the config's order. Cached keys are not looked at.
        for (LineItem lineItem : lineItems) {
            AdInstance adInstance = adInstances.get(lineItem.getKey());
            if (pendingLoadedKey == null && adInstance != null && adInstance.innerIsReady()) {
                pendingLoadedKey = lineItem.getKey();
            }
        }
        // Runs even when a ready ad was found; the strategy decides how to report
        // pendingLoadedKey.
        doLoad();
    }

    protected abstract void doLoad();

    /** Keys of the adapters kept for line items the current config no longer has. */
    public List<String> getCachedKeys() {
        // A copy of the key set, so removing from it leaves adapters alone. One remove per key is
        // enough because map keys are unique.
        List<String> keys = new ArrayList<>(adInstances.keySet());
        for (LineItem lineItem : lineItems) {
            keys.remove(lineItem.getKey());
        }
        return keys;
    }

    /** The keys of the current line items in their order, then the cached keys. */
    public List<String> getKeys() {
        List<String> keys = new ArrayList<>();
        for (LineItem lineItem : lineItems) {
            keys.add(lineItem.getKey());
        }
        keys.addAll(getCachedKeys());
        return keys;
    }

    /** Current line items still loading inside their request timeout. */
    protected int getLoadingCount() {
        // Cached keys don't count, and a timed-out request no longer takes a slot, even though it
        // may still finish.
        int count = 0;
        for (LineItem lineItem : lineItems) {
            AdInstance adInstance = adInstances.get(lineItem.getKey());
            if (adInstance != null && adInstance.getStatus().isLoading()
                    && !adInstance.getStatus().isRequestTimedOut()) {
                count++;
            }
        }
        return count;
    }

    /** Registers the line item and hands its newest values to the adapter kept for it. */
    protected void prepareLineItem(LineItem lineItem) {
        // Registered even when no adapter exists yet for the key.
        LineItemManager.putLineItem(lineItem);
        AdInstance adInstance = adInstances.get(lineItem.getKey());
        if (adInstance != null) {
            adInstance.updateLineItem(lineItem);
        }
    }

    /** The adapter kept for the line item, made on first use; null when it can't be made. */
    @SuppressWarnings("unchecked")
    protected T createAdInstance(LineItem lineItem) {
        AdInstance adInstance = adInstances.get(lineItem.getKey());
        if (adInstance == null) {
            // A null from the listener is not stored, so the next call asks again.
            adInstance = listener.createAdInstance(lineItem);
            if (adInstance != null) {
                adInstances.put(lineItem.getKey(), adInstance);
            }
        }
        // Unchecked: the listener must make adapters of this loader's T, or the caller gets a
        // ClassCastException.
        return (T) adInstance;
    }

    public T getCachedInstance(LineItem lineItem) {
        return getCachedInstance(lineItem.getKey());
    }

    /** The adapter kept under the key, if any. */
    @SuppressWarnings("unchecked")
    public T getCachedInstance(String key) {
        return (T) adInstances.get(key);
    }

    /** Destroys and forgets the adapter of this key, so the next load makes a new one. */
    public void discard(String key) {
        // Removed before it is destroyed. A key with no adapter does nothing.
        AdInstance adInstance = adInstances.remove(key);
        if (adInstance != null) {
            adInstance.innerDestroy();
        }
    }

    /** The load is over: the app hears that this line item is ready. */
    protected void notifyLoaded(String key) {
        LogUtil.d(logTag, "Loaded: " + key);
        // Drops queued passes so no doLoad runs after the load has ended.
        handler.removeMessages(4096);
        // From here, results from other adapters neither end this load nor start another pass.
        hasStarted = false;
        TorneRelAdsTracker.getInstance().trackAdUnitLoaded(adUnit);
        listener.onAdLoaded(key);
    }

    /**
     * True for an empty line item list. Cached keys are not checked.
     */
    protected boolean allFailed() {
        for (LineItem lineItem : lineItems) {
            if (!failedKeys.contains(lineItem.getKey())) {
                return false;
            }
        }
        return true;
    }

    /** The load is over without an ad. */
    protected void onLoadFailed(AdError error) {
        LogUtil.d(logTag, "Load Failed: " + error);
        handler.removeMessages(4096);
        hasStarted = false;
        // The null key tells the listener that the whole ad unit failed.
        listener.onAdFailed(null, error);
    }

    /** An adapter loaded; a load that started line items ends with it. */
    public void onAdLoaded(String key) {
        // A result that comes outside a started load is ignored here.
        if (hasStarted) {
            notifyLoaded(key);
        }
    }

    /** An adapter failed to load; a load still going on tries the next line items. */
    public void onAdFailed(String key, AdError error) {
        LogUtil.d(logTag, "LineItem Failed: " + key + ", " + error);
        // Recorded even when no load is going on; the next load clears it.
        failedKeys.add(key);
        if (hasStarted) {
            // Sent as a message rather than called directly, so the pass runs later on the main
            // thread, not inside the adapter's callback.
            handler.sendEmptyMessage(4096);
        }
    }

    /** A bid failed. */
    public void onAdError(String key, AdError error) {
        LogUtil.d(logTag, "HeaderBidding Failed: " + key + ", " + error);
    }

    /** A bid came in: a pass may now load it. */
    public void onHeaderBiddingResponse(String key, HeaderBiddingResponse response) {
        LogUtil.d(logTag, "HeaderBidding Success: " + key + ", " + response);
        // Sent even when no load has started, so doLoad runs anyway and must check hasStarted
        // itself.
        handler.sendEmptyMessage(4096);
    }
}
