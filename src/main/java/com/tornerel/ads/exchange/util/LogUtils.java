package com.tornerel.ads.exchange.util;

import android.util.Log;

public class LogUtils {

    private static boolean debugEnabled;

    public static void logDebug (String component, String msg) {
        // Level 3 is Log.DEBUG; Log.isLoggable lets the tag's system log level turn logging on
        // even when debugEnabled is false.
        if ((debugEnabled) || (Log.isLoggable("TorneRelAdsExchange", 3))) {
            Log.d("[TorneRelAdsExchange] : " + component, msg, null);
        }
    }

    public static void logWarning (String component, String msg) {
        // 5 is Log.WARN.
        if ((debugEnabled) || (Log.isLoggable("TorneRelAdsExchange", 5))) {
            Log.w("[TorneRelAdsExchange] : " + component, msg);
        }
    }

    public static void logError (String component, String msg) {
        // 6 is Log.ERROR.
        if ((debugEnabled) || (Log.isLoggable("TorneRelAdsExchange", 6))) {
            Log.e("[TorneRelAdsExchange] : " + component, msg);
        }
    }
}
