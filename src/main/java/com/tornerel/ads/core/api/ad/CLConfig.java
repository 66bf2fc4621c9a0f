package com.tornerel.ads.core.api.ad;

import org.json.JSONObject;

/**
 * How a cache-loaded ad unit keeps its ads: how many to keep ready, and the back-off of a line
 * item after errors and no-fills (milliseconds, growing by delayFactor up to the maximum).
 */
public class CLConfig {
    private int cacheCount = 1;
    private int minErrorTime = 10000;
    private int maxErrorTime = 60000;
    private int minFreezeTime = 10000;
    private int maxFreezeTime = 60000;
    /**
     * With the defaults, a back-off goes 10000, 20000 and 40000 ms. The next step would be 80000,
     * so it is held at 60000.
     */
    private double delayFactor = 2;

    /** Reads the "cache" object of an ad unit; missing keys keep the values above. */
    public static CLConfig parse(JSONObject object) {
        CLConfig config = new CLConfig();
        // optInt also accepts numeric strings and truncates doubles. A value that is neither keeps
        // the default.
        config.cacheCount = object.optInt("cache_count", config.cacheCount);
        config.minErrorTime = object.optInt("min_error_time", config.minErrorTime);
        config.maxErrorTime = object.optInt("max_error_time", config.maxErrorTime);
        config.minFreezeTime = object.optInt("min_freeze_time", config.minFreezeTime);
        config.maxFreezeTime = object.optInt("max_freeze_time", config.maxFreezeTime);
        config.delayFactor = object.optDouble("delay_factor", config.delayFactor);
        return config;
    }

    public int getCacheCount() {
        return cacheCount;
    }

    public int getMinErrorTime() {
        return minErrorTime;
    }

    public int getMaxErrorTime() {
        return maxErrorTime;
    }

    public int getMinFreezeTime() {
        return minFreezeTime;
    }

    public int getMaxFreezeTime() {
        return maxFreezeTime;
    }

    public double getDelayFactor() {
        return delayFactor;
    }

    @Override
    public String toString() {
        return "CLConfig{cacheCount=" + cacheCount + ", error=" + minErrorTime + "-" + maxErrorTime
                + "ms, freeze=" + minFreezeTime + "-" + maxFreezeTime + "ms, delayFactor=" + delayFactor + "}";
    }
}
