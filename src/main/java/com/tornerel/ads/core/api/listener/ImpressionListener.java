/*
 * A single callback with no arguments, named for an ad impression.
 */
package com.tornerel.ads.core.api.listener;

public interface ImpressionListener {
    void onImpression();
}
