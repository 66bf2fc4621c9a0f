package com.tornerel.ads.core.api.ad.nativead.layout;

/**
 * Which views of a native ad layout react to a click.
 */
public class InteractiveArea {

    /**
     * Private, so All is the only way to get an instance. Each call makes a new one.
     */
    private InteractiveArea() {
    }

    /** The whole ad view. */
    public static InteractiveArea All() {
        return new InteractiveArea();
    }
}
