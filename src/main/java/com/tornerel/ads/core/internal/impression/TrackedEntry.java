package com.tornerel.ads.core.internal.impression;

import android.os.SystemClock;

/**
 * A callback whose view became visible, and since when (uptime milliseconds).
 */
class TrackedEntry<T> {
    final T instance;
    final long startTime;

    TrackedEntry(T instance) {
        this.instance = instance;
        // Uptime stops in deep sleep, so time spent asleep never counts as visible time.
        this.startTime = SystemClock.uptimeMillis();
    }
}
