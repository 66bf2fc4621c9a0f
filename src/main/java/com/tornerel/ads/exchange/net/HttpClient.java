package com.tornerel.ads.exchange.net;

import com.tornerel.ads.core.internal.config.http.HttpRequest;

import java.util.Map;

/**
 * The exchange's HTTP access, handed on to the core HttpRequest: the callback runs on its
 * background thread, and fails with the status, or -1 when there is no connection.
 */
public class HttpClient {
    private static final int TIMEOUT_SECONDS = 15;

    /** onSuccess(String) with the body, onFail(int) with the status. */
    public interface HttpCallback extends HttpRequest.HttpCallback {
    }

    /**
     * Returns at once. The callback comes later on HttpRequest's background thread, so post to the
     * main thread before touching views.
     */
    public static void get(String url, Map<String, String> headers, HttpCallback callback) {
        HttpRequest.request(url, headers, TIMEOUT_SECONDS, callback);
    }
}
