/*
 * Returns a device id that is cached in a static field after the first lookup, falling back to
 * "NONE" when the context is null or the lookup throws.
 */
package com.tornerel.ads.exchange.http.device;

import android.content.Context;

public class DeviceIdProvider {

    private static String cachedDeviceId = null;

    public static String getDeviceId(Context context) {
        String did = "NONE";
        if (context == null) {
            return did;
        }

        if (cachedDeviceId == null) {
            cachedDeviceId = did;
            try {
                cachedDeviceId = DeviceInfo.get(context).getId();
            } catch (Exception e) {
                cachedDeviceId = did;
            }
            return cachedDeviceId;
        }
        return cachedDeviceId;
    }
}
