package com.tornerel.ads.core.internal.utils;

import android.content.Context;

import com.tornerel.ads.core.api.TorneRelAds;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Key and IV of the payload encoding: the two halves of the hex MD5 of the app id, which the ads
 * server knows too.
 */
public class SignUtil {

    public static String getKey(Context context) {
        return getKey(TorneRelAds.getDefault().getAppId());
    }

    public static String getIv(Context context) {
        return getIv(TorneRelAds.getDefault().getAppId());
    }

    public static String getKey(String appId) {
        // MD5 gives 32 hex characters: the first 16 are the key and the last 16 the IV, each 16
        // bytes in UTF-8.
        return md5Hex(appId).substring(0, 16);
    }

    public static String getIv(String appId) {
        return md5Hex(appId).substring(16);
    }

    private static String md5Hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // Two lowercase digits per byte, leading zero kept, so the string is always 32
                // long and the server computes the same text.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
