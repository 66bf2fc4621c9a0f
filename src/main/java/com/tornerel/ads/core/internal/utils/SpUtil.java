package com.tornerel.ads.core.internal.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.tornerel.ads.core.api.TorneRelAds;

import java.util.UUID;

/**
 * The SDK's own preferences. The "uuid" that identifies this install to the ads server is made the
 * first time and kept.
 */
public class SpUtil {
    private static SpUtil instance;
    private final SharedPreferences prefs;

    private SpUtil(Context context) {
        prefs = context.getSharedPreferences("shared_pref_adsdk", Context.MODE_PRIVATE);
        // Written only when absent, so the uuid stays the same across launches until the app's
        // data is cleared.
        if (!prefs.contains("uuid")) {
            prefs.edit().putString("uuid", UUID.randomUUID().toString()).apply();
        }
    }

    /**
     * Made on first use from the SDK's context, which must already be set by then.
     */
    public static synchronized SpUtil getDefault() {
        if (instance == null) {
            instance = new SpUtil(TorneRelAds.getDefault().getContext());
        }
        return instance;
    }

    public String getString(String key) {
        // A missing key reads as an empty string, not null.
        return prefs.getString(key, "");
    }
}
