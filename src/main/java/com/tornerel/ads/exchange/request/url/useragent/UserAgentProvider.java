package com.tornerel.ads.exchange.request.url.useragent;

import android.content.Context;
import android.webkit.WebSettings;

/** The browser user agent the exchange requests carry: the system WebView's default. */
public class UserAgentProvider {

    /**
     * Asks the system WebView on every call; nothing is cached here.
     */
    public static String get(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }
}
