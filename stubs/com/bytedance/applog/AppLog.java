/*
 * Stand-in for the Rangers AppLog analytics SDK, which no registry serves: only the members this
 * project calls. Each event is kept in memory (getEvents) and logged instead of being uploaded.
 */
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class AppLog {
    private static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private static JSONObject abConfig;

    public static void init(Context appContext) {
        record("init", appContext.getPackageName());
    }

    public static void setUserUniqueID(String id) {
        record("user_unique_id", id);
    }

    public static void onEvent(String event) {
        record(event, "");
    }

    public static void onEvent(String event, String label) {
        record(event, label);
    }

    public static void onEventV3(String event, JSONObject params) {
        record(event, String.valueOf(params));
    }

    /** The A/B config the server handed out; null until one is held. */
    public static JSONObject getAbConfig() {
        return abConfig;
    }

    public static void setAbConfig(JSONObject config) {
        abConfig = config;
    }

    /** Every event recorded so far, oldest first, as "name detail". */
    public static List<String> getEvents() {
        return new ArrayList<>(events);
    }

    static void record(String event, String detail) {
        String line = event + " " + detail;
        events.add(line);
        Log.d("AppLog", line);
    }
}
