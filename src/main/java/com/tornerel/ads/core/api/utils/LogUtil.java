/*
 * Sends debug and error messages to the Android log, with every tag prefixed by "TorneRelAds_" so
 * the SDK's output can be filtered together.
 */
package com.tornerel.ads.core.api.utils;

import android.util.Log;

public class LogUtil {
    private static final String PREFIX = "TorneRelAds_";

    public static void d(String tag, String msg) {
        Log.d(PREFIX + tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }
}
