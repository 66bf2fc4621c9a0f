package com.tornerel.ads.exchange.http.device;

import android.content.Context;

import com.tornerel.ads.core.internal.utils.DeviceUtil;

/** The device as the exchange names it; its id is the ANDROID_ID, or "NONE" when unreadable. */
public class DeviceInfo {
    private final String id;

    private DeviceInfo(String id) {
        this.id = id;
    }

    public static DeviceInfo get(Context context) {
        // The id is read once and kept; a later change of ANDROID_ID shows up only in a new
        // DeviceInfo.
        return new DeviceInfo(DeviceUtil.getAndroidId(context));
    }

    public String getId() {
        return id;
    }
}
