/*
 * Reads and writes org.json values without letting exceptions escape. Getters fall back to an
 * empty string, a caller default or null, and the writer only adds a key that is absent and whose
 * value is non-null.
 */
package com.evvivex.statisticscore.utils;

import org.json.JSONObject;

public class JSONUtils {
    private static final String TAG = "JsonUtils";
    /**
     * Returns an empty string when the key is missing, holds JSON null, or jo is null; in the last
     * case the exception is logged.
     */
    public static String getJsonDataSafed(JSONObject jo, String key) {
        String dataValue  = "";
        try {
            if(jo.has(key) && !jo.isNull(key)){
                dataValue = jo.getString(key);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "Json get object err and e: " + e.toString());
        }
        return dataValue;
    }
    /**
     * Same rules as the overload above, but returns defaultValue in those cases and logs nothing.
     */
    public static String getJsonDataSafed(JSONObject jo, String key, String defaultValue) {
        String dataValue  = defaultValue;
        try {
            if(jo.has(key) && !jo.isNull(key)){
                dataValue = jo.getString(key);
            }
        } catch (Exception ignored) {
        }
        return dataValue;
    }

    /**
     * Yields null when the key is missing or null, or when its value is not a JSON object, since
     * getJSONObject then throws.
     */
    public static JSONObject getJsonObjectSafed(JSONObject jo, String key) {
        JSONObject dataValue  = null;
        try {
            if(jo.has(key) && !jo.isNull(key)){
                dataValue = jo.getJSONObject(key);
            }
        }catch (Exception ignored) {
        }
        return dataValue;
    }
    /**
     * Existing keys are never overwritten and null data is skipped, so the first non-null value
     * put under a key wins.
     */
    public static void putJsonDataSafed(JSONObject jo, String key, Object data) {
        try {
            if(!jo.has(key)) {
                if(data != null) {
                    jo.put(key, data);
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "putJsonDataSafed error: " + e);
        }
    }

}
