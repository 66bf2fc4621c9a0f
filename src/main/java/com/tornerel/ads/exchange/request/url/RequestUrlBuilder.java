/*
 * Builds the GET URL for an ad request, and its headers, from settings held by DspMob and from
 * device data: user agent, public IP, device id, package name and app label, plus slot size and
 * bid floor. The typed and orientation variants each append parameters to the base URL, and the
 * latter also adds the IMEI, which is cached in a static field. buildHeaders supplies gzip
 * acceptance and the SSP token.
 */
package com.tornerel.ads.exchange.request.url;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tornerel.ads.exchange.DspMob;
import com.tornerel.ads.exchange.http.IpHelper;
import com.tornerel.ads.exchange.http.device.DeviceIdProvider;
import com.tornerel.ads.exchange.request.url.useragent.UserAgentProvider;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class RequestUrlBuilder {

    /**
     * Cached IMEI; an empty string does not count as cached, so getImei repeats the lookup on the
     * next call.
     */
    private static String imei;

    /**
     * Falls back to "" if the package lookup throws, so buildUrl still gets a string to encode.
     */
    private static String getAppName(Context context) {
        String name = "";
        try {
            PackageManager pm = context.getPackageManager();
            name = pm.getApplicationLabel(pm.getApplicationInfo(context.getPackageName(), 0)).toString();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return name;
    }

    public static String buildUrl(Context context, int width, int height, float bidFloor) {
        String appName = getAppName(context);
        // The domain and publisher name are joined with no separator, and only ua and name are
        // URL-encoded. ip is empty until IpHelper has an address. With width 320, height 50 and
        // floor 0.5f the query ends "&w=320&h=50&bidfloor=0.5&tagid=" plus the tag id.
        return getDomain() + getPubName()
                + "/ssp?" + "ua=" + URLEncoder.encode(UserAgentProvider.get(context))
                + "&ip=" + IpHelper.getInstance().getIp()
                + "&did=" + DeviceIdProvider.getDeviceId(context)
                + "&bundle=" + context.getPackageName()
                + "&name=" + URLEncoder.encode(appName)
                + "&w=" + width
                + "&h=" + height
                + "&bidfloor=" + bidFloor
                + "&tagid=" + DspMob.getTagId();
    }

    public static String buildUrlWithType(Context context, int width, int height, float bidFloor, String rType) {
        return buildUrl(context, width, height, bidFloor) + "&r_type=" + rType;
    }

    public static String buildUrlWithOrientation(Context context, int width, int height, float bidFloor, String rType, int orientation) {
        String imei = getImei(context);
        return buildUrlWithType(context, width, height, bidFloor, rType) + "&orientation=" + orientation + "&imei=" + imei;
    }

    private static String getImei(Context context) {
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }

        // From API 23 (M) the phone-state permission is granted at run time, so it is checked
        // first; without it the IMEI stays empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                imei = "";
                return imei;
            } else {
                try {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    imei = tm.getDeviceId();
                } catch (Exception | Error e) {
                    imei = "";
                }
            }
        } else {
            // Below M the permission comes from the manifest; a denied read or an absent telephony
            // service surfaces as an exception and yields "".
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                imei = tm.getDeviceId();
            } catch (Exception | Error e) {
                imei = "";
            }
        }

        return imei;
    }

    private static String getPubName() {
        return DspMob.getPubName();
    }

    private static String getToken() {
        return DspMob.getToken();
    }

    private static String getDomain() {
        return DspMob.getDomain();
    }

    /**
     * In test mode a fixed token string replaces the token from DspMob.
     */
    public static Map<String,String> buildHeaders() {
        Map<String,String> headers = new HashMap<>();
        headers.put("Accept-Encoding","gzip");
        if (DspMob.isTestMode()) {
            headers.put("X-SSP-Token","YOUR_TEST_SSP_TOKEN");
        } else {
            headers.put("X-SSP-Token",getToken());
        }
        return headers;
    }
}
