/*
 * Null-tolerant access to org.json objects. Each reader checks that the key is present and not
 * JSON null before reading, swallows exceptions, and returns a default. The writer adds a value
 * only when the key is absent and the value is not null.
 */
package com.we.game.sdk.core.utils;

import org.json.JSONObject;

public class JSONUtils {
    private static final String TAG = "JsonUtils";

    public JSONUtils() {
    }
    
    /**
     * Returns "" when the key is absent, holds JSON null, or reading fails, e.g. {"a":null} gives
     * "" for "a". Errors are logged.
     */
    public static String getJsonDataSafed(JSONObject jo, String name) {
        String jString = "";

        try {
            if (jo.has(name) && !jo.isNull(name)) {
                jString = jo.getString(name);
            }
        } catch (Exception e) {
            LogUtil.e("JsonUtils", "Json get object err and e: " + e.toString());
        }

        return jString;
    }

    /**
     * Same checks as above, but the caller's default is returned and errors are not logged.
     */
    public static String getJsonDataSafed(JSONObject json, String name, String value) {

        try {
            if (json.has(name) && !json.isNull(name)) {
                value = json.getString(name);
            }
        } catch (Exception e) {
        }

        return value;
    }
    /**
     * 读取JSONObject对象obj中key为name的对象
     *
     * @param obj   JSON对象
     * @param name  关键字
     * @return JSONObject对象，异常时为null
     */
    public static JSONObject getJsonObjectSafed(JSONObject obj, String name) {
        // Also null when the value exists but is not an object, because getJSONObject throws and
        // the exception is caught.
        JSONObject jo = null;
        try {
            if (obj.has(name) && !obj.isNull(name)) {
                jo = obj.getJSONObject(name);
            }
        } catch (Exception e) {
        }

        return jo;
    }

    /**
     * 往JSONObject中写入数据(避免值为空造成的JSONException异常)
     *
     * @param jo    JSON对象
     * @param name  值对应的关键字
     * @param value 需要加入的值，该值传入null时不会加入JSONObect中
     */
    public static void putJsonDataSafed(JSONObject jo, String name, Object value) {
        try {
            // Existing keys are never overwritten: putting "a" twice keeps the first value.
            if (!jo.has(name) && (null != value)) {
              jo.put(name, value);
            }
        } catch (Exception e) {
          LogUtil.e(TAG, "putJsonDataSafed error: " + e);
        }
    }
}
