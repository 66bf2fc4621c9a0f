package com.tornerel.ads.core.internal.loader2;

import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.internal.adapter.AdInstance;
import com.tornerel.ads.core.internal.config.model.LineItem;

/**
 * The ad loader behind a load strategy: it makes the adapters and hears the results.
 */
public interface AdLoadListener {
    /** A new adapter for the line item, given its listeners; null when none can be made. */
    AdInstance createAdInstance(LineItem lineItem);

    /**
     * Reached through notifyLoaded, which first drops the loader's queued 4096 passes and ends the
     * load.
     */
    void onAdLoaded(String key);

    /** A line item failed, or with a null key, the whole ad unit. */
    void onAdFailed(String key, AdError error);
}
