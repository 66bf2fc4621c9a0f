/*
 * Writes debug, warning and error messages to the Android log under a shared prefix, each only
 * when debugEnabled is set or the system log level for the "TorneRelAdsExchange" tag allows that
 * level.
 */
package com.tornerel.ads.exchange.util;

import android.util.Log;

public class LogUtils {

    private static boolean debugEnabled;

    public static void logDebug (String component, String msg) {
        // Log.isLoggable lets the tag's system log level turn logging on even when debugEnabled is
        // false.
        if ((debugEnabled) || (Log.isLoggable("TorneRelAdsExchange", Log.DEBUG))) {
            // The tag written is the prefix plus component, which differs from the tag that
            // isLoggable checks.
            Log.d("[TorneRelAdsExchange] : " + component, msg, null);
        }
    }

    public static void logWarning (String component, String msg) {
        if ((debugEnabled) || (Log.isLoggable("TorneRelAdsExchange", Log.WARN))) {
            Log.w("[TorneRelAdsExchange] : " + component, msg);
        }
    }

    public static void logError (String component, String msg) {
        if ((debugEnabled) || (Log.isLoggable("TorneRelAdsExchange", Log.ERROR))) {
            Log.e("[TorneRelAdsExchange] : " + component, msg);
        }
    }
}
