/*
 * Feed-list adapter base: a subclass loads a list of native ads of raw type T, and this class
 * turns that data into feeds, views and listener events. Load and per-feed events arrive through
 * feedAdListener and are forwarded to the InnerFeedAdListener set with setFeedAdListener; the
 * plain setAdListener is ignored. After each successful load, the next innerGetFeedList call
 * refetches the list from the subclass, caches it and returns a copy. innerGetView picks a layout,
 * inflates it, lets the subclass bind the data, and attaches an impression tracker that records a
 * show for that data.
 */
package com.tornerel.ads.core.internal.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.tornerel.ads.core.api.ad.feedlist.Feed;
import com.tornerel.ads.core.api.ad.feedlist.FeedData;
import com.tornerel.ads.core.api.ad.feedlist.FeedType;
import com.tornerel.ads.core.api.ad.nativead.layout.INativeAdLayoutPolicy;
import com.tornerel.ads.core.api.ad.nativead.layout.InteractiveArea;
import com.tornerel.ads.core.api.ad.nativead.layout.MultiStyleNativeAdLayout;
import com.tornerel.ads.core.api.ad.nativead.layout.NativeAdLayout;
import com.tornerel.ads.core.api.ad.nativeinteraction.InteractionArea;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.listener.FeedAdListener;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.tracker.TorneRelAdsTracker;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.internal.listener.InnerAdListener;
import com.tornerel.ads.core.internal.listener.InnerFeedAdListener;
import com.tornerel.ads.core.internal.impression.ImpressionCallback;
import com.tornerel.ads.core.internal.impression.ImpressionTracker;

import java.util.ArrayList;
import java.util.List;

public abstract class FeedListAd<T> extends BaseAd {
    private InnerFeedAdListener innerFeedAdListener;
    private MultiStyleNativeAdLayout multiStyleLayout;
    private NativeAdLayout nativeAdLayout;
    private INativeAdLayoutPolicy layoutPolicy;
    private List<Feed<T>> feedList;
    /**
     * Requested number of feeds; values of zero or less are read back as 1 by getCount.
     */
    private int count = 1;
    /**
     * Set on each successful load and cleared on the next fetch, so getFeedList runs once per load
     * rather than on every innerGetFeedList call.
     */
    private boolean feedListStale;
    /**
     * Feeds already reported, compared with equals and created on first use; this class never
     * clears them, so a feed equal to an earlier one counts as a repeat even after a new load.
     */
    private List<Feed> shownFeeds, clickedFeeds, closedFeeds;
    /**
     * Subclasses pass this to the network; per-feed show, click and close events go to the
     * deduplicating handlers, load results to the notify methods.
     */
    private FeedAdListener feedAdListener = new FeedAdListener() {

        @Override
        public void onAdLoaded() {
            notifyAdLoaded();
        }

        @Override
        public void onAdShown(@Nullable Feed feed) {
            onFeedShown(feed);
        }

        @Override
        public void onAdClicked(@Nullable Feed feed) {
            onFeedClicked(feed);
        }

        @Override
        public void onAdClosed(@Nullable Feed feed) {
            onFeedClosed(feed);
        }

        @Override
        public void onAdFailedToLoad(AdError error) {
            notifyAdLoadFailed(error);
        }
    };

    /**
     * return feed listener if you have feed
     */
    protected FeedAdListener getFeedAdListener() {
        return feedAdListener;
    }

    protected FeedListAd(Context context, ILineItem lineItem) {
        super(context, lineItem);
    }

    /**
     * Does nothing: events for this ad type reach the caller only through the InnerFeedAdListener
     * set by setFeedAdListener.
     */
    @Override
    public void setAdListener(InnerAdListener listener) {
    }

    public void setFeedAdListener(InnerFeedAdListener listener) {
        innerFeedAdListener = listener;
    }

    public int getCount() {
        // For example, setCount(0) or setCount(-3) still yields 1.
        return count > 0 ? count : 1;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setNativeAdLayout(NativeAdLayout layout) {
        this.nativeAdLayout = layout;
    }

    public void setNativeAdLayout(INativeAdLayoutPolicy layout) {
        this.layoutPolicy = layout;
    }

    public void setNativeAdLayout(MultiStyleNativeAdLayout layout) {
        this.multiStyleLayout = layout;
    }

    @Deprecated
    protected InteractionArea getInteractionArea() {
        return InteractionArea.ALL;
    }

    public View innerGetView(final T data) {
        if (data == null) {
            return null;
        }
        final FeedType type = getFeedType(data);
        LogUtil.d(TAG, "FeedType: " + type.name());
        // The layout is chosen in order: the multi-style layout for this feed type, then the
        // single layout, then the policy; the first non-null one wins.
        NativeAdLayout layout = null;
        if (multiStyleLayout != null) {
            layout = multiStyleLayout.getLayout(type, mLineItem);
        }
        if (layout == null) {
            layout = nativeAdLayout;
        }
        if (layout == null && layoutPolicy != null) {
            layout = layoutPolicy.getNativeAdLayout(mLineItem);
        }
        if (layout == null) {
            LogUtil.d(TAG, "getView() Return Null, Please setNativeAdLayout() Or use getAdView(NativeAdLayout)");
            return null;
        }
        // Each call inflates its own copy, leaving the configured layout object itself uninflated
        // here.
        final NativeAdLayout viewLayout = layout.copy();
        LogUtil.d(TAG, "FeedType: " + type.name());
        viewLayout.inflate(mContext);
        // Makes the whole view interactive when the layout names no interactive area.
        if (viewLayout.getInteractiveArea() == null) {
            viewLayout.setInteractiveArea(InteractiveArea.All());
        }
        final View view = getView(data, type, viewLayout);
        final ImpressionTracker tracker = new ImpressionTracker(mContext);

        // The show is tracked with this data's FeedData from the tracker's untrack callback, not
        // when the view is returned.
        tracker.trackView(view, new ImpressionCallback() {
            @Override
            public void onViewUntracked(View v) {
                TorneRelAdsTracker.getInstance().trackAdCallShow(mLineItem, innerGetFeedData(data));
            }
        });
        return view;
    }

    /**
     * Unlike the overload above, the given layout is inflated and changed directly without
     * copying, and null data or a null layout returns null.
     */
    public View innerGetView(final T data, NativeAdLayout layout) {
        if (data == null || layout == null) {
            return null;
        }

        final FeedType type = getFeedType(data);
        LogUtil.d(TAG, "FeedType: " + type.name());
        layout.inflate(mContext);
        if (layout.getInteractiveArea() == null) {
            layout.setInteractiveArea(InteractiveArea.All());
        }
        final View view = getView(data, type, layout);
        final ImpressionTracker tracker = new ImpressionTracker(mContext);

        tracker.trackView(view, new ImpressionCallback() {
            @Override
            public void onViewUntracked(View v) {
                TorneRelAdsTracker.getInstance().trackAdCallShow(mLineItem, innerGetFeedData(data));
            }
        });
        return view;
    }

    protected abstract View getView(@NonNull T data, FeedType feedType, NativeAdLayout layout);

    public FeedData innerGetFeedData(T data) {
        FeedData feedData;
        // A throwing subclass conversion yields an empty FeedData, so the exception never reaches
        // the tracking callers.
        try {
            feedData = getFeedData(data);
        } catch (Exception | Error exception) {
            exception.printStackTrace();
            feedData = new FeedData();
        }

        return feedData;
    }

    protected FeedData getFeedData(T data) {
        return new FeedData();
    }

    public List<Feed<T>> innerGetFeedList() {
        // Fetching the list counts as consuming the ad and marks the status shown, even when the
        // list comes from the cache.
        setConsumed();
        if (feedListStale) {
            feedListStale = false;
            feedList = getFeedList();
        }
        // Returns a new list each time, empty when nothing was fetched, so callers can change it
        // without touching the cache.
        return feedList != null ?
                new ArrayList<>(feedList) : new ArrayList<>();
    }

    public FeedType getFeedType(@NonNull T data) {
        return FeedType.LARGE_IMAGE;
    }

    public abstract List<Feed<T>> getFeedList();

    @Override
    protected void notifyAdLoaded() {
        // super cancels the load timeout first; the cache is then marked stale before the status
        // and listener hear of the load.
        super.notifyAdLoaded();
        feedListStale = true;
        LogUtil.d(TAG, "ad loaded");
        getStatus().finishLoading();
        if (innerFeedAdListener != null)
            innerFeedAdListener.onAdLoaded(mLineItem.getLineItemId());
    }

    @Override
    protected void notifyAdShown() {
        super.notifyAdShown();
        onFeedShown(null);
    }

    private void onFeedShown(Feed feed) {
        // A null feed is an ad-level event and is always forwarded; a non-null feed is forwarded
        // only the first time it is seen.
        if (feed == null) {
            LogUtil.d(TAG, "ad shown");
            if (innerFeedAdListener != null)
                innerFeedAdListener.onAdShown(mLineItem.getLineItemId(), feed);
        } else {
            if (shownFeeds == null) {
                shownFeeds = new ArrayList<>();
            }
            if (!shownFeeds.contains(feed)) {
                LogUtil.d(TAG, "ad shown");
                shownFeeds.add(feed);
                if (innerFeedAdListener != null)
                    innerFeedAdListener.onAdShown(mLineItem.getLineItemId(), feed);
            } else {
                LogUtil.d(TAG, "ad shown again");
            }
        }
    }

    @Override
    protected void notifyAdClicked() {
        super.notifyAdClicked();
        onFeedClicked(null);
    }

    private void onFeedClicked(Feed feed) {
        // Clicks are tracked once per feed, but the listener below is told of every click,
        // including repeats and ad-level clicks.
        if (feed == null) {
            LogUtil.d(TAG, "ad clicked");
            TorneRelAdsTracker.getInstance().trackAdClicked(mLineItem, innerGetFeedData(null));
        } else {
            if (clickedFeeds == null) {
                clickedFeeds = new ArrayList<>();
            }
            if (!clickedFeeds.contains(feed)) {
                LogUtil.d(TAG, "ad clicked");
                clickedFeeds.add(feed);
                // Tracking failures are caught so the listener below is still notified.
                try {
                    TorneRelAdsTracker.getInstance().trackAdClicked(mLineItem, innerGetFeedData((T) feed.getOriginData()));
                } catch (Exception | Error exception) {
                    exception.printStackTrace();
                }
            } else {
                LogUtil.d(TAG, "ad clicked again");
            }
        }
        if (innerFeedAdListener != null)
            innerFeedAdListener.onAdClicked(mLineItem.getLineItemId(), feed);
    }

    @Override
    protected void notifyAdClosed() {
        super.notifyAdClosed();
        onFeedClosed(null);
    }

    private void onFeedClosed(Feed feed) {
        // Closes are only logged and recorded; the listener is notified of every close, first or
        // repeated.
        if (feed == null) {
            LogUtil.d(TAG, "ad closed");
        } else {
            if (closedFeeds == null) {
                closedFeeds = new ArrayList<>();
            }
            if (!closedFeeds.contains(feed)) {
                LogUtil.d(TAG, "ad closed");
                closedFeeds.add(feed);
            } else {
                LogUtil.d(TAG, "ad closed again");
            }
        }
        if (innerFeedAdListener != null)
            innerFeedAdListener.onAdClosed(mLineItem.getLineItemId(), feed);
    }

    @Override
    protected void notifyAdLoadFailed(AdError error) {
        // super tags the error and updates the status before the listener receives it.
        super.notifyAdLoadFailed(error);

        if (innerFeedAdListener != null)
            innerFeedAdListener.onAdFailedToLoad(mLineItem.getLineItemId(), error);
    }

}
