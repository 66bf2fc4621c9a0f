package com.tornerel.ads.core.api.ad.nativeinteraction;

/**
 * Which part of a native ad reacts to a click.
 */
@Deprecated
public enum InteractionArea {
    /**
     * Deprecated with its enum. InteractiveArea.All covers the whole view.
     */
    ALL
}
