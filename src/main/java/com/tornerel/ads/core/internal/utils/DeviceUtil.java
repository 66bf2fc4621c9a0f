/*
 * Gives device details: the ANDROID_ID with a "NONE" fallback, and the brand, model and OS release
 * from android.os.Build.
 */
package com.tornerel.ads.core.internal.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

public class DeviceUtil {

    /** The device's ANDROID_ID, or "NONE" when it can't be read. */
    public static String getAndroidId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A null or empty id is treated the same as an unreadable one.
            return TextUtils.isEmpty(id) ? "NONE" : id;
        } catch (Exception e) {
            // Any exception from the settings lookup is caught, so callers always get a non-null
            // string.
            return "NONE";
        }
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
