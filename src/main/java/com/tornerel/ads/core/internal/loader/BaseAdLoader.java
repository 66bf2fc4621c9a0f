/*
 * loadAd fetches the unit's config and then, on the main thread, creates the load strategy once
 * and passes it the unit. The strategy asks back through loadListener for adapters, and
 * createAdInstance wires each one to this loader's inner listeners. Those listeners send adapter
 * loads, failures and bids to the strategy, and send show, click, close and reward events to the
 * app. Overall results reach the app through loadListener, which also calls the subclass hooks
 * onFeedLoaded and showAdView. Subclasses choose the adapter to show with getAdInstance or
 * getAdInstances.
 */
package com.tornerel.ads.core.internal.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tornerel.ads.core.api.ad.RewardedVideoAd;
import com.tornerel.ads.core.api.ad.feedlist.Feed;
import com.tornerel.ads.core.api.ad.networkconfig.NetworkConfigs;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.listener.AdListener;
import com.tornerel.ads.core.api.listener.HeaderBiddingResponse;
import com.tornerel.ads.core.api.listener.RewardedVideoAdListener;
import com.tornerel.ads.core.api.tracker.TorneRelAdsTracker;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.internal.adapter.AdInstance;
import com.tornerel.ads.core.internal.adapter.FeedListAd;
import com.tornerel.ads.core.internal.config.ConfigRequest;
import com.tornerel.ads.core.internal.config.model.AdUnit;
import com.tornerel.ads.core.internal.config.model.LineItem;
import com.tornerel.ads.core.internal.factory.AdapterFactory;
import com.tornerel.ads.core.internal.listener.InnerFeedAdListener;
import com.tornerel.ads.core.internal.listener.InnerHeaderBiddingListener;
import com.tornerel.ads.core.internal.listener.RewardedVideoEventListener;
import com.tornerel.ads.core.internal.loader2.AdLoadListener;
import com.tornerel.ads.core.internal.loader2.BaseLoader;
import com.tornerel.ads.core.internal.loader2.CacheLoader;
import com.tornerel.ads.core.internal.loader2.SequentialLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of every ad loader: loads an ad unit's line items with the strategy its config names
 * (CacheLoader with its CLConfig, else SequentialLoader), makes their adapters, and tells the app
 * what happens, on the main thread.
 */
public abstract class BaseAdLoader<T extends AdInstance> {
    /**
     * Subclasses may replace this with their own tag; LogUtil adds its own prefix when logging.
     */
    protected String tag = "TorneRelAds_Loader";
    protected Context context;
    protected NetworkConfigs networkConfigs;
    private String adUnitId;
    private AdListener adListener;
    private RewardedVideoAdListener rewardedVideoAdListener;
    /**
     * Created on the first load and kept, so the first unit's config fixes the strategy for every
     * later load of this loader.
     */
    private BaseLoader<T> loader;
    /**
     * Bound to the main looper, so post moves work onto the main thread whatever thread calls it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Shared by every non-feed adapter this loader makes, with the key naming the line item;
     * adapters made through loadListener exist only after load has set loader, which the load and
     * failure calls here rely on.
     */
    private final RewardedVideoEventListener innerAdListener = new RewardedVideoEventListener() {
        @Override
        public void onAdLoaded(String key) {
            loader.onAdLoaded(key);
        }

        @Override
        public void onAdShown(String key) {
            if (adListener != null) {
                adListener.onAdShown();
            }
        }

        @Override
        public void onAdClicked(String key) {
            if (adListener != null) {
                adListener.onAdClicked();
            }
        }

        @Override
        public void onAdClosed(String key) {
            // Discarding first means the adapter is destroyed before onAdClosed reaches the app.
            discardLineItem(key);
            if (adListener != null) {
                adListener.onAdClosed();
            }
        }

        @Override
        public void onAdFailedToLoad(String key, AdError error) {
            loader.onAdFailed(key, error);
        }

        @Override
        public void onVideoStarted(String key) {
            // Only a rewarded listener receives video and reward events; without one they are
            // dropped.
            if (rewardedVideoAdListener != null) {
                rewardedVideoAdListener.onVideoStarted();
            }
        }

        @Override
        public void onVideoCompleted(String key) {
            if (rewardedVideoAdListener != null) {
                rewardedVideoAdListener.onVideoCompleted();
            }
        }

        @Override
        public void onRewarded(String key, RewardedVideoAd.RewardItem reward) {
            if (rewardedVideoAdListener != null) {
                rewardedVideoAdListener.onRewarded(reward);
            }
        }

        @Override
        public void onRewardFailed(String key) {
            if (rewardedVideoAdListener != null) {
                rewardedVideoAdListener.onRewardFailed();
            }
        }
    };

    /**
     * Feed events drop the Feed and go through innerAdListener, so feed-list adapters follow the
     * same path as other adapters.
     */
    private final InnerFeedAdListener innerFeedAdListener = new InnerFeedAdListener() {
        @Override
        public void onAdLoaded(String lineItemId) {
            innerAdListener.onAdLoaded(lineItemId);
        }

        @Override
        public void onAdShown(String lineItemId, Feed feed) {
            innerAdListener.onAdShown(lineItemId);
        }

        @Override
        public void onAdClicked(String lineItemId, Feed feed) {
            innerAdListener.onAdClicked(lineItemId);
        }

        @Override
        public void onAdClosed(String lineItemId, Feed feed) {
            innerAdListener.onAdClosed(lineItemId);
        }

        @Override
        public void onAdFailedToLoad(String lineItemId, AdError error) {
            innerAdListener.onAdFailedToLoad(lineItemId, error);
        }
    };

    private final InnerHeaderBiddingListener innerHeaderBiddingListener = new InnerHeaderBiddingListener() {
        @Override
        public void onHeaderBiddingSuccess(String lineItemId, HeaderBiddingResponse response) {
            loader.onHeaderBiddingResponse(lineItemId, response);
        }

        @Override
        public void onHeaderBiddingFailed(String lineItemId, AdError error) {
            // A failed bid is reported to the strategy as an ad error for that line item, not as a
            // failed load.
            loader.onAdError(lineItemId, error);
        }
    };

    /**
     * The strategy's link back to this loader: it asks here for adapters and reports the unit's
     * overall outcome.
     */
    private final AdLoadListener loadListener = new AdLoadListener() {
        @Override
        public AdInstance createAdInstance(LineItem lineItem) {
            return BaseAdLoader.this.createAdInstance(lineItem);
        }

        @Override
        public void onAdLoaded(String key) {
            LogUtil.d(tag, "onAdLoaded: " + key);
            if (adListener != null) {
                adListener.onAdLoaded();
            }
            // The order is the app's listener, then onFeedLoaded with a null feed, then
            // showAdView, all on the strategy's calling thread.
            onFeedLoaded(key, null);
            showAdView();
        }

        @Override
        public void onAdFailed(String key, AdError error) {
            LogUtil.d(tag, "onAdFailed: " + key + ", " + error);
            if (adListener != null) {
                // Also reached with a null key when no unit config could be had.
                adListener.onAdFailedToLoad(error);
            }
        }
    };

    public BaseAdLoader(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener rewardedVideoAdListener) {
        this.rewardedVideoAdListener = rewardedVideoAdListener;
        // The rewarded listener also takes the loaded, shown, clicked, closed and failed events; a
        // later setAdListener call takes those over.
        this.adListener = rewardedVideoAdListener;
    }

    /** Fetches the ad unit's config, then loads it; without a config the app hears a failure. */
    public void loadAd() {
        LogUtil.d(tag, "loadAd: " + adUnitId);
        // adUnitId must already be set through setAdUnitId.
        ConfigRequest.getInstance().requestAdUnit(context, adUnitId, new ConfigRequest.AdUnitCallback() {
            @Override
            public void onAdUnitLoaded(final AdUnit adUnit) {
                // load always runs on the main thread, whichever thread the config callback
                // arrives on.
                post(new Runnable() {
                    @Override
                    public void run() {
                        load(adUnit);
                    }
                });
            }
        });
    }

    private void load(AdUnit adUnit) {
        if (adUnit == null) {
            // The key is null because no line item was involved; the app hears INVALID_REQUEST.
            loadListener.onAdFailed(null, AdError.INVALID_REQUEST().innerMessage("No AdUnit: " + adUnitId));
            return;
        }
        if (loader == null) {
            loader = adUnit.getCLConfig() != null
                    ? new CacheLoader<T>(adUnit, adUnit.getCLConfig(), loadListener)
                    : new SequentialLoader<T>(adUnit, loadListener);
        }
        // A unit request is tracked here only for units without a cache config.
        if (adUnit.getCLConfig() == null) {
            TorneRelAdsTracker.getInstance().trackAdUnitRequest(adUnit);
        }
        loader.load(adUnit);
    }

    /** A new adapter for the line item, made by AdapterFactory and given this loader's listeners. */
    protected AdInstance createAdInstance(LineItem lineItem) {
        // May return null; the null is passed back to the strategy and gets no listeners.
        AdInstance adInstance = AdapterFactory.createAdapter(context, lineItem);
        // Feed-list adapters get the feed listener instead of setAdListener; every adapter made
        // gets the bidding listener.
        if (adInstance instanceof FeedListAd) {
            ((FeedListAd<?>) adInstance).setFeedAdListener(innerFeedAdListener);
        } else if (adInstance != null) {
            adInstance.setAdListener(innerAdListener);
        }
        if (adInstance != null) {
            adInstance.setHeaderBiddingListener(innerHeaderBiddingListener);
        }
        return adInstance;
    }

    /** The ready adapter with the highest eCPM, or null when none is ready. */
    protected T getAdInstance() {
        T best = null;
        for (T adInstance : getAdInstances()) {
            // Only a strictly higher eCPM replaces the current best, so ties keep the earlier
            // adapter: with 1.5, 2.0, 2.0 the first 2.0 wins.
            if (best == null || ((LineItem) adInstance.getReadyLineItem()).getEcpm()
                    > ((LineItem) best.getReadyLineItem()).getEcpm()) {
                best = adInstance;
            }
        }
        return best;
    }

    /** The ready adapters, current line items first in their order, then the cached ones. */
    protected List<T> getAdInstances() {
        List<T> ready = new ArrayList<>();
        if (loader != null) {
            // Follows the strategy's key order and keeps only adapters that are both cached and
            // innerIsReady; the list is empty before the first load.
            for (String key : loader.getKeys()) {
                T adInstance = loader.getCachedInstance(key);
                if (adInstance != null && adInstance.innerIsReady()) {
                    ready.add(adInstance);
                }
            }
        }
        return ready;
    }

    /** Destroys the line item's adapter; its next load starts afresh. */
    public void discardLineItem(String lineItemId) {
        if (loader != null) {
            // Does nothing before the first load.
            loader.discard(lineItemId);
        }
    }

    protected void post(Runnable runnable) {
        // Returns at once; the runnable runs on a later turn of the main loop, even when post is
        // called from the main thread.
        handler.post(runnable);
    }

    /** Called on the main thread each time the app hears an ad loaded, to show it where the loader shows ads. */
    protected void showAdView() {
    }

    /** Called on the main thread each time the app hears an ad loaded; the feed is not passed (null). */
    protected void onFeedLoaded(String lineItemId, Feed data) {
        LogUtil.d(tag, "onFeedLoaded: " + lineItemId);
    }
}
