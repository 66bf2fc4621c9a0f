/*
 * A single callback that receives a visibility flag, true meaning visible.
 */
package com.tornerel.ads.core.api.listener;

public interface VisibilityChangeListener {
    void onVisibilityChange(boolean visible);
}
