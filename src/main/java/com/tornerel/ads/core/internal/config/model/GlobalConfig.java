package com.tornerel.ads.core.internal.config.model;

import com.tornerel.ads.core.api.TorneRelAds;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK-wide config from the ads server: where to ask and report, how long a fetched config
 * stays valid, and whether reporting is on. Missing keys keep the default's values.
 */
public class GlobalConfig {
    /**
     * One hour in milliseconds.
     */
    private static final long DEFAULT_VALID_PERIOD = 3600 * 1000L;

    private String baseUrl;
    private String trackHost;
    private long validPeriod;
    private boolean enabled;

    private GlobalConfig(String baseUrl, String trackHost, long validPeriod, boolean enabled) {
        this.baseUrl = baseUrl;
        this.trackHost = trackHost;
        this.validPeriod = validPeriod;
        this.enabled = enabled;
    }

    /** Starts from the ads server address that the app's settings name. */
    public static GlobalConfig getDefault() {
        String baseUrl = TorneRelAds.getDefault().getBaseUrl();
        // The base URL and the track host both start as the app's ads server address.
        return new GlobalConfig(baseUrl, baseUrl, DEFAULT_VALID_PERIOD, true);
    }

    /**
     * Parses {"base_url", "track_host", "valid_period" (seconds), "enabled"}; text that is not a
     * JSON object gives the default.
     */
    public static GlobalConfig parse(String json) {
        GlobalConfig config = getDefault();
        try {
            JSONObject object = new JSONObject(json);
            config.baseUrl = object.optString("base_url", config.baseUrl);
            // Falls back to the base_url just parsed, not to the default's track host.
            config.trackHost = object.optString("track_host", config.baseUrl);
            // Seconds on the wire, milliseconds here: 600 becomes 600000, and a missing value
            // gives 3600 s.
            config.validPeriod = object.optLong("valid_period", DEFAULT_VALID_PERIOD / 1000) * 1000;
            config.enabled = object.optBoolean("enabled", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return config;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getTrackHost() {
        return trackHost;
    }

    /** In milliseconds. */
    public long getValidPeriod() {
        return validPeriod;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String toString() {
        return "GlobalConfig{baseUrl=" + baseUrl + ", trackHost=" + trackHost
                + ", validPeriod=" + validPeriod + ", enabled=" + enabled + "}";
    }
}
