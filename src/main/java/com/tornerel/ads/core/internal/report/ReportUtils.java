/*
 * Builds encoded report payloads and pre-filled event builders for ad reporting. getDeviceInfo and
 * buildEventInfo collect identifiers, app data and event fields into a JSONObject, serialize it,
 * and pass the string to DataDecoder.encrypt with the key and IV from SignUtil. Both return an
 * empty string when building the payload fails. The newXxxEvent helpers fill an
 * AdsEvent.EventBuilder from an AdUnit or a LineItem, and getErrorType maps AdError codes to
 * report labels.
 */
package com.tornerel.ads.core.internal.report;

import android.content.Context;

import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.internal.config.model.AdUnit;
import com.tornerel.ads.core.internal.config.model.LineItem;
import com.tornerel.ads.core.internal.report.AdsEvent.EventBuilder;
import com.tornerel.ads.core.internal.utils.AppVersionUtil;
import com.tornerel.ads.core.internal.utils.DataDecoder;
import com.tornerel.ads.core.internal.utils.DeviceUtil;
import com.tornerel.ads.core.internal.utils.SignUtil;
import com.tornerel.ads.core.internal.utils.SpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportUtils {

    public static String getDeviceInfo(Context context) {
        String uuid = SpUtil.getDefault().getString("uuid");
        String aid = DeviceUtil.getAndroidId(context);
        // An Android ID reported as "NONE" is sent as an empty string instead.
        if ("NONE".equals(aid)) {
            aid = "";
        }
        String brand = DeviceUtil.getBrand();
        String model = DeviceUtil.getModel();
        String osVersion = DeviceUtil.getOsVersion();
        String appId = TorneRelAds.getDefault().getAppId();
        String appName = AppVersionUtil.getAppName(context);
        String appVersion = AppVersionUtil.getAppVersion(context);

        // Only a JSONException is caught here, and in that case this empty default is returned.
        String result = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", uuid);
            jsonObject.put("app_id", appId);
            // Advertising IDs are not collected: gaid and idfa are always sent as empty strings.
            jsonObject.put("gaid", "");
            jsonObject.put("aid", aid);
            jsonObject.put("idfa", "");
            jsonObject.put("brand", brand);
            jsonObject.put("model", model);
            jsonObject.put("app_name", appName);
            jsonObject.put("app_v", appVersion);
            jsonObject.put("os", "Android");
            jsonObject.put("os_v", osVersion);

            String deviceInfo = jsonObject.toString();
            // The JSON payload is encoded with the key material from SignUtil
            result = DataDecoder.encrypt(deviceInfo, SignUtil.getKey(context), SignUtil.getIv(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String buildEventInfo(Context context, AdsEvent adsEvent) {
        String etype = adsEvent.getEventType();
        String uuid = SpUtil.getDefault().getString("uuid");
        String eid = adsEvent.getEventId();
        String appId = TorneRelAds.getDefault().getAppId();
        String appVersion = AppVersionUtil.getAppVersion(context);
        String adId = adsEvent.getAdId();
        String medId = adsEvent.getMedId();
        int org_network_id = adsEvent.getNetworkId();
        String adName = adsEvent.getAdName();
        String medName = adsEvent.getMedName();
        float ecpm = adsEvent.getEcpm();
        String result = adsEvent.getResult();
        String subResult = adsEvent.getSubResult();
        int rewardVideo = adsEvent.getRewardVideo();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("etype", etype);
            jsonObject.put("eid", eid);
            jsonObject.put("uid", uuid);
            jsonObject.put("app_id", appId);
            jsonObject.put("app_v", appVersion);
            jsonObject.put("ad_id", adId);
            jsonObject.put("med_id", medId);
            jsonObject.put("org_network_id", org_network_id);
            jsonObject.put("ad_name", adName);
            jsonObject.put("med_name", medName);
            // The float ecpm widens to double here. A NaN or infinite ecpm makes put throw, and
            // the catch below then turns the whole event into an empty string.
            jsonObject.put("ecpm", ecpm);
            jsonObject.put("result", result);
            jsonObject.put("sub_result", subResult);
            jsonObject.put("reward_video", rewardVideo);
            String eventInfo = jsonObject.toString();
            // Any exception, from JSON building or from encryption, makes the method return an
            // empty string.
            return DataDecoder.encrypt(eventInfo, SignUtil.getKey(context), SignUtil.getIv(context));
        } catch (Exception e) {
        }
        return "";
    }

    public static EventBuilder newRequestEvent(String action, AdUnit adUnit) {
        EventBuilder eventBuilder = new EventBuilder()
                .setEventType(action);
        // A null AdUnit yields a builder that has only the event type set.
        if (adUnit != null) {
            // The event id is the unit's hashCode as a decimal string, so events built from the
            // same AdUnit instance share an id; for example, a hashCode of 12345 gives "12345".
            eventBuilder.setEventId(String.valueOf(adUnit.hashCode()))
                    .setAdId(adUnit.getId())
                    .setAdName(adUnit.getName());
        }
        return eventBuilder;
    }

    public static EventBuilder newSuccessEvent(String action, AdUnit adUnit) {
        // This is a request event with its result preset to "success".
        return newRequestEvent(action, adUnit).setResult("success");
    }

    /**
     * Unlike newRequestEvent, this needs a non-null lineItem and a non-null getNetwork(), because
     * both are dereferenced without checks.
     */
    public static EventBuilder newLineItemEvent(String action, LineItem lineItem) {
        return new EventBuilder()
                .setEventId(String.valueOf(lineItem.hashCode()))
                .setEventType(action)
                .setAdId(lineItem.getAdUnitId())
                .setAdName(lineItem.getAdUnitName())
                .setMedId(lineItem.getLineItemId())
                .setMedName(lineItem.getName())
                .setNetworkId(lineItem.getNetwork().getNetworkId())
                .setEcpm(lineItem.getEcpm());
    }

    public static String getErrorType(AdError adError) {
        String errorType;
        // Codes 0 through 4 map to fixed labels; any other code, for example 7 or -1, is reported
        // as "other".
        switch (adError.getCode()) {
            case 0:
                errorType = "internal_error";
                break;
            case 1:
                errorType = "invalid_request";
                break;
            case 2:
                errorType = "network_error";
                break;
            case 3:
                errorType = "no_fill";
                break;
            case 4:
                errorType = "timeout";
                break;
            default:
                errorType = "other";
                break;
        }
        return errorType;
    }
}
