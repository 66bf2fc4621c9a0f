package com.tornerel.ads.core.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tornerel.ads.core.internal.track.Tracker;

/**
 * Entry point of the ads SDK. The app id and the ads server's base URL are read from the
 * application's meta-data "tornerel_ads_app_id" and "tornerel_ads_base_url".
 */
public class TorneRelAds {
    private static TorneRelAds instance;
    /**
     * Static and separate from instance, so it can be set before init or without it.
     */
    private static boolean testMode;

    private final Context context;
    private final String appId;
    private final String baseUrl;

    private TorneRelAds(Context context, String appId, String baseUrl) {
        this.context = context;
        this.appId = appId;
        this.baseUrl = baseUrl;
    }

    /**
     * Reads the settings, then pushes the user event and resends the tracks that failed before.
     */
    public static void init(Context context) {
        // Only the application context is kept, so the singleton does not retain the Activity
        // passed in.
        Context appContext = context.getApplicationContext();
        Bundle metaData = null;
        try {
            ApplicationInfo info = appContext.getPackageManager()
                    .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            metaData = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package entry only prints. Init continues with empty settings.
            e.printStackTrace();
        }
        if (metaData == null) {
            // Without meta-data, both settings become empty strings rather than null.
            metaData = new Bundle();
        }
        // Each init call replaces instance and rereads the settings.
        instance = new TorneRelAds(appContext, metaData.getString("tornerel_ads_app_id", ""),
                metaData.getString("tornerel_ads_base_url", ""));
        // Runs after instance is assigned, so getDefault is not null during these Tracker calls.
        Tracker.getInstance().pushUserEvent();
        Tracker.getInstance().sendCachedTracks();
    }

    /**
     * Null until init has run.
     */
    public static TorneRelAds getDefault() {
        return instance;
    }

    public static boolean isTestMode() {
        return testMode;
    }

    public static void setTestMode(boolean isTestMode) {
        testMode = isTestMode;
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return appId;
    }

    /** The ads server address the default global config starts from. */
    public String getBaseUrl() {
        return baseUrl;
    }
}
