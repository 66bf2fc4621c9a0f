/*
 * Sends tracking hits and event reports over HTTP. trackPath and trackUrl send on a cached thread
 * pool: a path is appended to the configured track host, while a full URL is sent as it is. Either
 * one is handed to TrackCache when offline or when the request fails. sendCachedTracks resends
 * every cached entry and deletes each one that succeeds. pushUserEvent and pushAdsEvent post a
 * JSON body with version 3 to the base URL's dot endpoint, only when the global config is enabled.
 * The global config is fetched once and kept.
 */
package com.tornerel.ads.core.internal.track;

import android.content.Context;
import android.text.TextUtils;

import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.internal.config.ConfigRequest;
import com.tornerel.ads.core.internal.config.http.HttpRequest;
import com.tornerel.ads.core.internal.config.model.GlobalConfig;
import com.tornerel.ads.core.internal.report.AdsEvent;
import com.tornerel.ads.core.internal.report.ReportUtils;
import com.tornerel.ads.core.internal.utils.NetworkUtil;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 负责事件的上报
 * 对失败的上报进行缓存，之后再上报
 */
public class Tracker {
    /**
     * Built lazily by getInstance; not volatile.
     */
    private static Tracker instance;
    private final String tag = "Tracker";
    private Context context;
    private ExecutorService executor;
    private GlobalConfig trackConfig;

    private Tracker() {
        // The application context is kept rather than the given one.
        context = TorneRelAds.getDefault().getContext().getApplicationContext();
        executor = Executors.newCachedThreadPool();
    }

    /**
     * Created on first use. This needs the TorneRelAds default context to be set.
     */
    public static Tracker getInstance() {
        if (instance == null) {
            synchronized (Tracker.class) {
                if (instance == null) {
                    instance = new Tracker();
                }
            }
        }
        return instance;
    }

    /**
     * Receives whether one send succeeded, so callers can cache or delete.
     */
    public interface TrackCallback {
        void onResult(boolean isSuccess);
    }

    private void logTrack(String log) {
    }

    /**
     * Sends a path; the track host is prefixed when it is sent.
     */
    public void trackPath(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        dispatchTrack(url, false);
    }

    /**
     * Sends a full URL as it is.
     */
    public void trackUrl(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        dispatchTrack(url, true);
    }

    private void dispatchTrack(final String url, final boolean isDomain) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Connectivity is checked on the worker thread when the task runs, not when it
                    // is queued.
                    if (NetworkUtil.isNetworkConnected(context)) {
                        if (isDomain) {
                            logTrack("start track: " + url);
                        }
                        sendRequest(url, isDomain, new TrackCallback() {
                            @Override
                            public void onResult(boolean isSuccess) {
                                if (isSuccess) {
                                    logTrack("track success");
                                } else {
                                    logTrack("track fail, cache");
                                    // The isDomain flag is stored with the URL, so a resend builds
                                    // the address the same way.
                                    TrackCache.getInstance().cacheTrack(url, isDomain);
                                }
                            }
                        });
                    } else {
                        // 本地缓存起来
                        logTrack("network not connected, cache");
                        TrackCache.getInstance().cacheTrack(url, isDomain);
                    }
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void sendRequest(String url, boolean isDomain, final TrackCallback callback) {
        if (!isDomain) {
            // Done at send time for new and cached hits alike, so a cached path stores only the
            // path and picks up the current track host on resend.
            url = getConfig().getTrackHost().concat(url);
        }
        if (!isDomain) {
            logTrack("real track url: " + url);
        }

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Connection", "keep-Alive");
        HttpRequest.request(url, headers, 15, new HttpRequest.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                callback.onResult(true);
            }

            @Override
            public void onFail(int code) {
                logTrack("doTrack Fail StatusCode: " + code);
                callback.onResult(false);
            }
        });
    }

    private GlobalConfig getConfig() {
        // Fetched on first use and kept; later config changes are not seen by this instance.
        if (trackConfig == null) {
            trackConfig = ConfigRequest.getInstance().getGlobal(context);
        }
        return trackConfig;
    }

    public void sendCachedTracks() {
        logTrack("sendLocalFailedTrack");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Offline, the cached files stay for a later call.
                    if (!NetworkUtil.isNetworkConnected(context)) {
                        LogUtil.d(tag, "Network Is Not Connected");
                        return;
                    }
                    final List<TrackCache.CachedTrack> cachedTracks = TrackCache.getInstance().loadCachedTracks();
                    // No return here; the loop simply runs zero times.
                    if (cachedTracks.isEmpty()) {
                        LogUtil.d(tag, "No Cached Track");
                    }
                    for (final TrackCache.CachedTrack cachedTrack : cachedTracks) {
                        logTrack("Send Cached Track: ".concat(cachedTrack.url));
                        sendRequest(cachedTrack.url, cachedTrack.isDomain, new TrackCallback() {
                            @Override
                            public void onResult(boolean isSuccess) {
                                if (isSuccess) {
                                    logTrack("Send Cached Track Success, Remove From Cache");
                                    TrackCache.getInstance().removeTrack(cachedTrack);
                                } else {
                                    // A failed resend is not cached again, so its existing file
                                    // stays and no duplicate file appears.
                                    logTrack("Send Cached Track Fail");
                                }
                            }
                        });
                    }
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void pushUserEvent() {
        try {
            // The body is built on the caller's thread; a disabled config sends nothing.
            GlobalConfig config = getConfig();
            if (!config.isEnabled()) {
                logTrack("pushUserEvent Disabled");
                return;
            }
            logTrack("pushUserEvent");

            JSONObject data = new JSONObject();
            // The body is {"v":"3","data":device info}, posted to base URL + "dot?h=udot";
            // failures are only logged, not cached as track hits are.
            data.put("v", String.valueOf(3));
            data.put("data", ReportUtils.getDeviceInfo(context));

            String baseUrl = config.getBaseUrl();
            String url = baseUrl + "dot?h=udot";
            HttpRequest.request(url, null, data.toString(), 30, new HttpRequest.HttpCallback() {
                @Override
                public void onSuccess(String result) {
                    logTrack("pushUserEvent Success");
                }

                @Override
                public void onFail(int code) {
                    logTrack("pushUserEvent Fail, StatusCode is: " + code);
                }
            });
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    public void pushAdsEvent(AdsEvent event) {
        try {
            GlobalConfig config = getConfig();
            if (!config.isEnabled()) {
                logTrack("pushAdsEvent Disabled");
                return;
            }
            logTrack("pushAdsEvent");

            JSONObject data = new JSONObject();
            data.put("v", String.valueOf(3));
            // Same body layout as pushUserEvent but with the event info, posted to "dot?h=dot";
            // failures are likewise only logged.
            data.put("data", ReportUtils.buildEventInfo(context, event));

            String baseUrl = config.getBaseUrl();
            String url = baseUrl + "dot?h=dot";
            HttpRequest.request(url, null, data.toString(), 30, new HttpRequest.HttpCallback() {
                @Override
                public void onSuccess(String result) {
                    logTrack("pushAdsEvent Success");
                }

                @Override
                public void onFail(int code) {
                    logTrack("pushAdsEvent Fail, StatusCode is: " + code);
                }
            });
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }
}
