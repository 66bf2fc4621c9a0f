package com.tornerel.ads.exchange;

import android.content.Context;

import com.tornerel.ads.exchange.http.IpHelper;

/**
 * Settings of the ads exchange (DSP): the app id used as tag id, the SSP token, publisher name and
 * domain, and the test mode.
 */
public class DspMob {
    private static String tagId;
    private static String token;
    private static String pubName;
    private static String domain;
    /**
     * Test mode is set apart from init and stays false until set.
     */
    private static boolean testMode;

    /** Keeps the settings and starts the lookup of the public address. */
    public static void init(Context context, String appId, String token, String pubName,
                            String domain) {
        // Each init overwrites all four settings. Getters called before init return null.
        DspMob.tagId = appId;
        DspMob.token = token;
        DspMob.pubName = pubName;
        DspMob.domain = domain;
        // Every init call starts the address lookup again.
        IpHelper.getInstance().init(context);
    }

    public static void setTestMode(boolean isTestMode) {
        testMode = isTestMode;
    }

    public static boolean isTestMode() {
        return testMode;
    }

    public static String getTagId() {
        return tagId;
    }

    public static String getPubName() {
        return pubName;
    }

    public static String getToken() {
        return token;
    }

    public static String getDomain() {
        return domain;
    }
}
