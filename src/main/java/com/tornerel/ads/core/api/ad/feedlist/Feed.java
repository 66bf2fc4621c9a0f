package com.tornerel.ads.core.api.ad.feedlist;

import android.view.View;

import com.tornerel.ads.core.api.ad.nativead.layout.NativeAdLayout;
import com.tornerel.ads.core.internal.adapter.FeedListAd;

/**
 * One ad of a feed list: the network's own data, and the view its adapter builds for it.
 */
public class Feed<T> {
    private final FeedListAd<T> adapter;
    private final T originData;

    public Feed(FeedListAd<T> adapter, T originData) {
        this.adapter = adapter;
        this.originData = originData;
    }

    public T getOriginData() {
        return originData;
    }

    /** Built from the layouts set on the loader. */
    public View getView() {
        // Each call asks the adapter again. Whether the same view comes back depends on the
        // adapter.
        return adapter.innerGetView(originData);
    }

    public View getView(NativeAdLayout layout) {
        // Uses the given layout instead of the loader's.
        return adapter.innerGetView(originData, layout);
    }
}
