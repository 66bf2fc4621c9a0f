/*
 * Keeps the device's public IP address in a lazily created singleton. init stores the application
 * context and starts the first lookup; getIp returns the cached address, or starts a lookup and
 * returns an empty string meanwhile. A lookup fetches a URL through HttpClient and keeps the
 * response body as the address. A failure or an empty body schedules another attempt five seconds
 * later on the main thread, while the fetching flag keeps a second request from starting during
 * one in flight.
 */
package com.tornerel.ads.exchange.http;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tornerel.ads.exchange.net.HttpClient;

public class IpHelper {

    private final String tag = "IpHelper";
    private String ip;
    private static IpHelper instance;
    private Context context;
    private boolean fetching;

    private IpHelper() {
    }

    public static IpHelper getInstance() {
        if (instance == null) {
            synchronized (IpHelper.class) {
                if (instance == null) {
                    instance = new IpHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Call this before relying on getIp so fetchIp can read the manifest meta-data; only the
     * application context is kept, so no activity is held.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        getIp();
    }

    /**
     * Returns "" until a lookup has succeeded, so callers must accept an empty value while the
     * first request is running.
     */
    public String getIp() {
        String value = "";
        if (TextUtils.isEmpty(ip)) {
            fetchIp();
        } else {
            value = ip;
        }
        return value;
    }

    private void fetchIp() {
        if (!fetching) {
            fetching = true;
            String url = "https://checkip.amazonaws.com";
            try {
                // The setting, application meta-data "tornerel_ads_ip_url", replaces the default.
                url = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA).metaData
                        .getString("tornerel_ads_ip_url", url);
            } catch (Exception e) {
                // No setting, or no context before init: the default stays.
            }
            HttpClient.get(url, null, new HttpClient.HttpCallback() {
                @Override
                public void onSuccess(String result) {
                    IpHelper.this.ip = result;
                    if (TextUtils.isEmpty(IpHelper.this.ip)) {
                        scheduleRetry();
                    }
                    fetching = false;
                }

                @Override
                public void onFail(int statusCode) {
                    fetching = false;
                    scheduleRetry();
                }
            });
        }
    }

    /**
     * Each failed or empty result posts one more attempt, so retries go on every five seconds
     * until a non-empty body arrives.
     */
    private void scheduleRetry() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                fetchIp();
            }
        }, 5000);
    }

}
