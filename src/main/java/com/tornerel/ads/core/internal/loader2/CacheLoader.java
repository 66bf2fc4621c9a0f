/*
 * Keeps a pool of loaded ads topped up toward a configured cache size. Each doLoad pass counts the
 * ready instances among the cached keys and the line items. From that it works out how many more
 * ads are needed and how many loads may start, after subtracting those already loading. It then
 * asks header-bidding line items to bid and starts ordinary loads until that start budget is used,
 * and queues message 4096 five seconds later for the next pass. Per-key error and no-fill retry
 * intervals live in two maps: they start at the configured minimums, grow by the delay factor on
 * failures up to caps, reset on success, and are copied into each instance's status before it is
 * asked to bid or load. Tracker calls are driven by how the ready count changes between passes.
 */
package com.tornerel.ads.core.internal.loader2;

import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.api.ad.CLConfig;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.listener.HeaderBiddingResponse;
import com.tornerel.ads.core.api.tracker.TorneRelAdsTracker;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.internal.adapter.AdInstance;
import com.tornerel.ads.core.internal.adapter.LoadStatus;
import com.tornerel.ads.core.internal.config.model.AdUnit;
import com.tornerel.ads.core.internal.config.model.LineItem;
import com.tornerel.ads.core.internal.utils.NetworkUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 缓存策略：
 * 1、同时加载多个广告，加载成功的缓存起来，直到缓存数量达到上限。
 * 2、正在加载的数量会从可启动的请求数中扣除。
 */
public class CacheLoader<T extends AdInstance> extends BaseLoader<T> {
    /**
     * Supplies the cache size, the minimum and maximum error and no-fill intervals, and the delay
     * factor used for backoff.
     */
    private CLConfig config;
    /**
     * Target number of ready ads; at least 1.
     */
    private int cacheCount;
    /**
     * How many loads may run at once, recomputed every pass from the remaining need; never below
     * 1.
     */
    private int parallelCount;

    private int lastReadyCount = 0;// 已经Load成功了多少个
    private int lastNeedCount = 0;// 当时缓存要达到多少个
    /**
     * Ready totals above cacheCount that have already been reported as an extra unit request, kept
     * as strings, so each such total is reported once for the life of this loader.
     */
    private Set<String> reportedCounts = new HashSet<>();
    /**
     * Per line-item key error retry interval: seeded with the minimum in doLoad, multiplied in
     * updateBackoff and reset on success.
     */
    private Map<String, Integer> errorTimes = new HashMap<>();
    /**
     * Per line-item key no-fill retry interval, kept the same way as errorTimes but for no-fill
     * errors.
     */
    private Map<String, Integer> freezeTimes = new HashMap<>();

    public CacheLoader(AdUnit adUnit, CLConfig config, AdLoadListener listener) {
        super(adUnit, listener);
        this.config = config;

        // A configured count of zero or less falls back to 1.
        cacheCount = this.config.getCacheCount() > 0 ? this.config.getCacheCount() : 1;
        updateParallelCount(cacheCount);
        LogUtil.d(logTag, "CLConfig: " + config);
    }

    private void updateParallelCount(int needCount) {
        // Rounds half the need up: need 5 gives 3, need 4 gives 2, need 1 gives 1; need 0 gives 0,
        // which is then raised to 1.
        parallelCount = (needCount + 1) / 2; // 同时Load一半
        if (parallelCount == 0) {
            parallelCount = 1;
        }
        LogUtil.d(logTag, "ParallelCount: " + parallelCount);
    }

    @Override
    protected void doLoad() {
        int tempLoadingCount = 0;
        // With no network the pass only queues the next pass 5 s later.
        if (!NetworkUtil.isNetworkConnected(TorneRelAds.getDefault().getContext())) {
            LogUtil.d(logTag, "Network Error");
            scheduleNextRefresh();
            return;
        }

        // Only keys without an entry are seeded, so intervals grown by earlier failures survive
        // later passes; this also gives every line-item key a value before the lookups below.
        for (LineItem lineItem : lineItems) {
            String key = lineItem.getKey();
            if (!errorTimes.containsKey(key)) {
                errorTimes.put(key, config.getMinErrorTime());
            }
            if (!freezeTimes.containsKey(key)) {
                freezeTimes.put(key, config.getMinFreezeTime());
            }
        }
        // Ready instances found through the cached keys; this count also drives the stop check of
        // the ordinary-load loop.
        int storedReadyCount = 0;
        List<String> cachedKeys = getCachedKeys();
        if (cachedKeys != null) {
            for (String key : cachedKeys) {
                AdInstance adInstance = adInstances.get(key);
                if (adInstance != null && adInstance.innerIsReady()) {
                    storedReadyCount = storedReadyCount + 1;
                }
            }
        }

        // Ready instances among the current line items; added to the cached count for the total.
        int curReadyCount = 0;
        for (LineItem lineItem : lineItems) {
            AdInstance adInstance = adInstances.get(lineItem.getKey());
            if (adInstance != null && adInstance.innerIsReady()) {
                curReadyCount = curReadyCount + 1;
            }
        }

        int allReadyCount = curReadyCount + storedReadyCount;
        LogUtil.d(logTag, "All CacheCount: " + allReadyCount);

        // Example: cacheCount 3 with 1 ready gives need 2 and parallelCount (2+1)/2 = 1; with one
        // load already running canStartCount is 0, so no new load starts. canStartCount can be
        // negative, which also starts nothing.
        int needCount = cacheCount - allReadyCount;
        if (needCount < 0) { // 已Ready的数量可能超过缓存数量
            needCount = 0;
        }
        LogUtil.d(logTag, "Need CacheCount: " + needCount);
        updateParallelCount(needCount);

// 减去已经在 Loading 的数量，即可算出还可以 Load 多少
        int canStartCount = parallelCount - getLoadingCount();
        LogUtil.d(logTag, "CanStartCount: " + canStartCount);

        // Example: last pass 1 ready, now 3, so trackLoadedUnits(2) runs. A total above cacheCount
        // also reports one extra unit request, once per distinct total.
        if (allReadyCount > lastReadyCount) { // 说明有新加载成功的
            int loadCount = allReadyCount - lastReadyCount;
            trackLoadedUnits(loadCount);
            if (allReadyCount > cacheCount && !reportedCounts.contains(String.valueOf(allReadyCount))) {
                reportedCounts.add(String.valueOf(allReadyCount));
                TorneRelAdsTracker.getInstance().trackAdUnitRequest(adUnit);
            }
        }
        // A unit request is reported when the need becomes a new positive value (2 then 3 reports,
        // 2 then 2 does not) or when the ready total drops below the last pass.
        if ((needCount > 0 && needCount != lastNeedCount) || allReadyCount < lastReadyCount) {
            // 统计 request
            TorneRelAdsTracker.getInstance().trackAdUnitRequest(adUnit);
        }
        // Saved so the next pass can tell new loads and consumed ads apart.
        lastReadyCount = allReadyCount;
        lastNeedCount = needCount;

        // Header-bidding items are handled first and outside the start budget; an ad request is
        // tracked only when innerHeaderBidding returns true.
        for (LineItem lineItem : lineItems) {
            if (!lineItem.isHeaderBidding()) {
                // 排除非Bidding的LineItem，之后再Load
                continue;
            }

            prepareLineItem(lineItem);
            T adInstance = createAdInstance(lineItem);
            if (adInstance == null) {
                LogUtil.d(logTag, "isHeaderBidding, Create Adapter Failed, " + lineItem.getName());
                continue;
            }
            String key = lineItem.getKey();
            adInstance.getStatus().setErrorIntervalConfig(errorTimes.get(key));
            adInstance.getStatus().setNoFillIntervalConfig(freezeTimes.get(key));
            if (adInstance.innerHeaderBidding()) {
                LogUtil.d(logTag, "isHeaderBidding, innerHeaderBidding: " + lineItem.getName());
                TorneRelAdsTracker.getInstance().trackAdRequest(lineItem);
            } else {
                LogUtil.d(logTag, "isHeaderBidding, can't HeaderBidding: " + lineItem.getName());
            }
        }

        // 当已经Ready的数量，还不够cacheCount，并且还可以启动更多请求的时候
        // 去请求其它广告源
        // 当已经Ready的数量大于等于cacheCount，停止Load其它广告源
        // 当已启动的请求数达到可启动数，停止请求其它广告源
        for (LineItem lineItem : lineItems) {
            // storedReadyCount also grows with ready instances met in this loop, and
            // tempLoadingCount counts only loads started in this pass.
            if (storedReadyCount >= cacheCount || tempLoadingCount >= canStartCount) {
                break;
            }
            prepareLineItem(lineItem);
            T adInstance = createAdInstance(lineItem);
            if (adInstance == null) {
                LogUtil.d(logTag, "Create Adapter Failed, " + lineItem.getName());
                continue;
            }

            String key = lineItem.getKey();
            adInstance.getStatus().setErrorIntervalConfig(errorTimes.get(key));
            adInstance.getStatus().setNoFillIntervalConfig(freezeTimes.get(key));
            // An already-ready instance counts as stored and uses no start slot; a refused load
            // also uses none.
            if (adInstance.innerIsReady()) {
                storedReadyCount++;
                LogUtil.d(logTag, "IsReady, " + lineItem.getName());
                continue;
            } else if (!adInstance.innerLoadAd()) {
                LogUtil.d(logTag, "Cannot Load, " + lineItem.getName());
                continue;
            }

            tempLoadingCount++;
            handler.sendEmptyMessageDelayed(4096, lineItem.getRequestTimeOut());
            LogUtil.d(logTag, "Start Load LineItem: " + lineItem.getName());

            // Header-bidding requests were already tracked in the first loop when bidding started.
            if (lineItem.isHeaderBidding()) {
                LogUtil.d(logTag, "is HeaderBidding, Don't Need trackAdRequest");
            } else {
                // Non-Bidding, 统计请求
                TorneRelAdsTracker.getInstance().trackAdRequest(lineItem);
            }
        }

        // onAdLoaded also resets that key's intervals and tells the listener; clearing afterwards
        // keeps it from being sent again next pass.
        if (pendingLoadedKey != null) { // 补发挂起的加载成功回调
            onAdLoaded(pendingLoadedKey);
            pendingLoadedKey = null;
        }
        scheduleNextRefresh();
    }

    private void scheduleNextRefresh() {
        // Removing queued 4096 messages first leaves exactly one, 5000 ms out, which also drops
        // any 4096 posted earlier with a request timeout.
        if (handler != null) {
            handler.removeMessages(4096);
            handler.sendEmptyMessageDelayed(4096, 5000);
        }
    }

    @Override
    public void onHeaderBiddingResponse(String key, HeaderBiddingResponse response) {
        super.onHeaderBiddingResponse(key, response);

        // A bid response counts as success and resets both intervals for the key.
        resetTimes(key); // 重置时间
    }

    @Override
    public void onAdError(String key, AdError error) {
        super.onAdError(key, error);
        // The base class handles the error first, then the key's backoff grows.
        updateBackoff(key, error);
    }

    @Override
    public void onAdLoaded(String key) {
        super.onAdLoaded(key);
        resetTimes(key); // 重置时间
        if (listener != null) {
            listener.onAdLoaded(key);
        }
        LogUtil.d(logTag, "Notify App Loaded");
    }

    @Override
    public void onAdFailed(String key, AdError error) {
        super.onAdFailed(key, error);
        // Backoff grows before the listener is told, so the new interval is already stored when
        // the app hears of the failure.
        updateBackoff(key, error);
        if (listener != null) {
            listener.onAdFailed(key, error);
        }
        LogUtil.d(logTag, "Notify App Failed");
    }

    /**
     * Puts both intervals back to their minimums, so the next failure grows from the floor again.
     */
    private void resetTimes(String key) {
        errorTimes.put(key, config.getMinErrorTime());
        freezeTimes.put(key, config.getMinFreezeTime());
    }

    /**
     * Example: no-fill interval 30, factor 2, max 100 gives 60, then 100 (120 capped). Each
     * failure kind resets the other, so only the latest kind keeps growing. The key must already
     * be seeded by doLoad, since the stored value is unboxed to int.
     */
    private void updateBackoff(String key, AdError error) {
        if (LoadStatus.isNoFillError(error)) {
            int currentDelay = freezeTimes.get(key);
            int nextDelay = (int) (currentDelay * config.getDelayFactor());
            int cappedDelay = nextDelay > config.getMaxFreezeTime() ? config.getMaxFreezeTime() : nextDelay;
            freezeTimes.put(key, cappedDelay);
            errorTimes.put(key, config.getMinErrorTime());
        } else {
            int currentDelay = errorTimes.get(key);
            int nextDelay = (int) (currentDelay * config.getDelayFactor());
            int cappedDelay = nextDelay > config.getMaxErrorTime() ? config.getMaxErrorTime() : nextDelay;
            errorTimes.put(key, cappedDelay);
            freezeTimes.put(key, config.getMinFreezeTime());
        }
    }

    /**
     * The first new ad is reported only as loaded; each further one gets a request plus loaded, so
     * count 3 gives loaded, request, loaded, request, loaded.
     */
    private void trackLoadedUnits(int count) {
        for (int i = 0; i < count; i++) {
            if (i == 0) {
                TorneRelAdsTracker.getInstance().trackAdUnitLoaded(adUnit);
            } else {
                TorneRelAdsTracker.getInstance().trackAdUnitRequest(adUnit);
                TorneRelAdsTracker.getInstance().trackAdUnitLoaded(adUnit);
            }
        }
    }
}
