/*
 * Stand-in for the Rangers game-event helper, which no registry serves: each call becomes one
 * AppLog event with its parameters.
 */
package com.bytedance.applog;

import org.json.JSONException;
import org.json.JSONObject;

public class GameReportHelper {

    public static void onEventUpdateLevel(int level) {
        send("update_level", "level", level);
    }

    public static void onEventCreateGameRole(String roleId) {
        send("create_gamerole", "gamerole_id", roleId);
    }

    public static void onEventLogin(String account, boolean isSuccess) {
        send("log_in", "account", account, "is_success", isSuccess);
    }

    public static void onEventRegister(String method, boolean isSuccess) {
        send("register", "method", method, "is_success", isSuccess);
    }

    public static void onEventQuest(String questId, String questType, String questName, int questNo,
                                    boolean isSuccess, String description) {
        send("quest", "quest_id", questId, "quest_type", questType, "quest_name", questName,
                "quest_no", questNo, "is_success", isSuccess, "description", description);
    }

    private static void send(String event, Object... keyValues) {
        JSONObject params = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                params.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLog.onEventV3(event, params);
    }
}
