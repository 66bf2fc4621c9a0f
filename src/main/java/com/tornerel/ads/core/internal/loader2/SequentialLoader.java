/*
 * Tries line items in order and stops as soon as an ad is ready. A pass first reports the first
 * ready ad among the cached keys. Otherwise it walks the line items, reporting any ready instance,
 * and starts loads for items not tried before until parallelLimit minus the loads in flight is
 * used. It reports failure when allFailed holds or when every item has been attempted without one
 * starting. The attempted and failed key sets, hasStarted and parallelLimit come from the base
 * loader.
 */
package com.tornerel.ads.core.internal.loader2;

import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.tracker.TorneRelAdsTracker;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.internal.adapter.AdInstance;
import com.tornerel.ads.core.internal.config.model.AdUnit;
import com.tornerel.ads.core.internal.config.model.LineItem;
import com.tornerel.ads.core.internal.utils.NetworkUtil;

import java.util.List;

/**
 * 顺序加载策略：
 * 1、顺序加载多个广告，加载成功就停止加载接下来的广告
 */
public class SequentialLoader<T extends AdInstance> extends BaseLoader<T> {

    public SequentialLoader(AdUnit adUnit, AdLoadListener listener) {
        super(adUnit, listener);
    }

    @Override
    protected void doLoad() {
        // Loads started in this pass only; compared against canStartCount.
        int loadingCount = 0;
        int readyCount = 0;
        String firstReadyKey = null;
        List<String> cachedKeys = getCachedKeys();
        if (cachedKeys != null) {
            for (String key : cachedKeys) {
                AdInstance adInstance = adInstances.get(key);
                if (adInstance != null && adInstance.innerIsReady()) {
                    readyCount++;
                    if (firstReadyKey == null) {
                        firstReadyKey = key;
                    }
                }
            }
        }
        // Stays at parallelLimit only when a cached ad is ready, since then no loads start.
        int canStartCount = parallelLimit;
        if (readyCount > 0) {
            // Reports the first ready key in cached-key order.
            notifyLoaded(firstReadyKey);
        } else if (!allFailed()) {
            canStartCount = canStartCount - getLoadingCount();

            for (LineItem lineItem : lineItems) {
                T adInstance = getCachedInstance(lineItem);
                // A ready instance is reported and ends the pass before the network check, so it
                // works offline.
                if (adInstance != null && adInstance.innerIsReady()) {
                    notifyLoaded(lineItem.getKey());
                    break;
                }
                if (!NetworkUtil.isNetworkConnected(TorneRelAds.getDefault().getContext())) {
                    LogUtil.d(logTag, "Network Is Not Connected");
                    // Offline with nothing in flight ends the pass with a network error; with
                    // loads in flight the loop goes on.
                    if (getLoadingCount() == 0) {
                        LogUtil.d(logTag, "Load Failed");
                        onLoadFailed(AdError.NETWORK_ERROR());
                        return;
                    }
                }
                // Checked before marking the item attempted, so an item that cannot start now
                // stays eligible for a later pass.
                if (loadingCount >= canStartCount) {
                    break;
                }
                if (attemptedKeys.contains(lineItem.getKey())) {
                    continue;
                }
                // Marked before creation, so an item whose adapter fails to build or whose load is
                // refused is not tried again.
                attemptedKeys.add(lineItem.getKey());

                prepareLineItem(lineItem);
                adInstance = createAdInstance(lineItem);
                if (adInstance == null) {
                    // Goes through onAdFailed rather than straight into failedKeys, so the base
                    // failure handling runs.
                    onAdFailed(lineItem.getKey(), AdError.INVALID_REQUEST().innerMessage("Failed To Create Adapter: " + lineItem.getNetwork()));
                    continue;
                }

                boolean isLoading = adInstance.innerLoadAd();
                if (!isLoading) {
                    failedKeys.add(lineItem.getKey());
                    continue;
                }
                hasStarted = true;
                loadingCount++;
                handler.sendEmptyMessageDelayed(4096, lineItem.getRequestTimeOut());
                LogUtil.d(logTag, "Start Load LineItem: " + lineItem.getName());
                TorneRelAdsTracker.getInstance().trackAdRequest(lineItem);
                if (loadingCount >= canStartCount) {
                    break;
                }
            }

            // After the loop, failure is reported either when allFailed holds or when all items
            // were attempted and hasStarted is still false.
            if (allFailed()) {
                LogUtil.d(logTag, "All Failed");
                onLoadFailed(AdError.INTERNAL_ERROR().innerMessage("All LineItem Failed"));
            } else if (attemptedKeys.size() == lineItems.size() && !hasStarted) {
                // 已经尝试过所有Item但没有能开始的，则通知失败
                onLoadFailed(AdError.INTERNAL_ERROR().innerMessage("No LineItem Started"));
            }
        } else {
            LogUtil.d(logTag, "All Failed");
            onLoadFailed(AdError.INTERNAL_ERROR().innerMessage("All LineItem Failed"));
        }
    }
}
