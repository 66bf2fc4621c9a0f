/*
 * Bridges the mediation layer to the DspMob exchange SDK. init passes the app id and three RTB
 * settings read from the server extras, then copies the global test-mode flag, and getAdError maps
 * exchange error codes onto mediation AdError categories while keeping the original code and
 * message.
 */
package com.tornerel.ads.mediation.helper;

import android.content.Context;

import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.exchange.DspMob;
import com.tornerel.ads.exchange.ExchangeAdError;

import java.util.Map;

public class DspHelper {
    private static final String KEY_RTB_TOKEN = "rtb_token";
    private static final String KEY_RTB_PUB_NAME = "rtb_pub_name";
    private static final String KEY_RTB_DOMAIN = "rtb_domain";

    public static void init(Context context, Map<String, String> serverExtra) {
        // Without extras the three RTB values are empty strings; with extras, a missing key gives
        // null from the map.
        if (serverExtra != null) {
            String rtb_token = serverExtra.get(KEY_RTB_TOKEN);
            String rtb_pub_name = serverExtra.get(KEY_RTB_PUB_NAME);
            String rtb_domain = serverExtra.get(KEY_RTB_DOMAIN);
            DspMob.init(context, TorneRelAds.getDefault().getAppId(), rtb_token, rtb_pub_name, rtb_domain);
        } else {
            DspMob.init(context, TorneRelAds.getDefault().getAppId(), "", "", "");
        }
        // Runs after init on both paths, so test mode follows TorneRelAds on every initialization.
        DspMob.setTestMode(TorneRelAds.isTestMode());
    }

    public static AdError getAdError(ExchangeAdError error) {
        AdError returnErr;
        // Codes 0 to 4 map to internal, invalid request, network, no fill and timeout; any other
        // code falls back to internal, e.g. code 7 becomes INTERNAL_ERROR carrying 7 and its
        // message.
        switch (error.getCode()) {
            case 0:
                returnErr = AdError.INTERNAL_ERROR().appendError(error.getCode(), error.getMessage());
                break;
            case 1:
                returnErr = AdError.INVALID_REQUEST().appendError(error.getCode(), error.getMessage());
                break;
            case 2:
                returnErr = AdError.NETWORK_ERROR().appendError(error.getCode(), error.getMessage());
                break;
            case 3:
                returnErr = AdError.NO_FILL().appendError(error.getCode(), error.getMessage());
                break;
            case 4:
                returnErr = AdError.TIMEOUT().appendError(error.getCode(), error.getMessage());
                break;
            default:
                returnErr = AdError.INTERNAL_ERROR().appendError(error.getCode(), error.getMessage());
                break;
        }
        return returnErr;
    }

}
