/*
 * Turns game analytics calls into AppLog and GameReportHelper reports, and every method is static.
 * Only some calls reach those libraries: plain and labelled events, map events (converted to a
 * JSONObject for onEventV3), player level, sign-in, quest failure and finish, and the A/B config
 * read. All other methods only write a debug log line. onProfileSignIn needs the static context
 * set beforehand. It keeps a generated id and the names of already-created roles in the
 * first_login_in_rangers SharedPreferences file.
 */
package com.evvivex.statisticssdk.rangerssdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.evvivex.statisticscore.utils.LogUtil;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class RangersAnalytics {
    private static RangersAnalytics instance;
    /**
     * Must be assigned before onProfileSignIn runs, which reads it without a null check.
     */
    public static Context context;

    private RangersAnalytics() {
    }

    /**
     * Double-checked creation under the class lock; the object carries no state of its own.
     */
    public static RangersAnalytics getInstance() {
        if (instance == null) {
            synchronized (RangersAnalytics.class) {
                if (instance == null) {
                    instance = new RangersAnalytics();
                }
            }
        }
        return instance;
    }

    public static void reportPayCoin(double cash, double coin, int source) {
        String logStr = "pay money: " + cash + " coin: " + coin + " source: " + source;
        LogUtil.d("RangersSDK", logStr);
    }

    public static void reportBonusCoin(double coin, int trigger) {
        String logStr = "bonus coin: " + coin + " trigger: " + trigger;
        LogUtil.d("RangersSDK", logStr);
    }

    public static void reportExchange(double cash, String coin, double amount, int income, String orderId) {

        String logStr = "exchange currencyAmount: " + cash + " currencyType: " + coin + " virtualAmount: " + amount + " channel" + income + "orderId " + orderId;
        LogUtil.d("RangersSDK", logStr);
    }

    public static void reportPayItem(double cash, String item, int number, double price, int source) {
        String logStr = "pay money: " + cash + " item: " + item + " number: " + number + " price: " + price + " source: " + source;
        LogUtil.d("RangersSDK", logStr);
    }

    /**
     * Only the level is forwarded; it is neither checked nor stored here.
     */
    public static void setPlayerLevel(int level) {
        LogUtil.d("RangersSDK", "setPlayerLevel" + level);
        GameReportHelper.onEventUpdateLevel(level);
    }

    public static void onPageStart(String page) {
        LogUtil.d("RangersSDK", "onPageStart: " + page);
    }

    public static void reportBuy(String item, int number, double price) {
        String logStr = "buy item: " + item + " number: " + number + " price: " + price;
        LogUtil.d("RangersSDK", logStr);
    }

    public static void reportBonusItem(String item, int num, double price, int trigger) {
        String logStr = "bonus item: " + item + " num: " + num + " price: " + price + " trigger: " + trigger;
        LogUtil.d("RangersSDK", logStr);
    }

    public static void onEventWithLabel(String key, String label) {
        LogUtil.d("RangersSDK", "onEvent: " + key + " label: " + label);
        AppLog.onEvent(key, label);
    }

    /**
     * Resolves an id and sets it as AppLog's unique id. It then reports role creation (at most
     * once per stored name), then login, and then registration when a method is given. Example:
     * empty userId, empty customUserId and method "phone" on a first run. A UUID is generated and
     * saved under rangers_uuid, it serves as both the unique id and the role name, a role-create
     * event is sent, and then login and register follow.
     */
    public static void onProfileSignIn(String userId, String customUserId, String method) {
        LogUtil.d("RangersSDK", "onProfileSignIn: " + userId + " " + method);
        String loginUserId = userId;
        SharedPreferences sharedPreferences;
        // An empty userId falls back to a UUID saved per install, so anonymous sign-ins keep the
        // same id across launches.
        if (TextUtils.isEmpty(loginUserId)) {
            sharedPreferences = context.getSharedPreferences("first_login_in_rangers", Context.MODE_PRIVATE);
            loginUserId = sharedPreferences.getString("rangers_uuid","");
            if (TextUtils.isEmpty(loginUserId)) {
                loginUserId = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = context.getSharedPreferences("first_login_in_rangers", Context.MODE_PRIVATE).edit();
                editor.putString("rangers_uuid", loginUserId);
                editor.apply();
                LogUtil.d("RangersSDK", "set uuid and " + loginUserId);
            }
        }
        AppLog.setUserUniqueID(loginUserId);
        // The role name defaults to the resolved id, but a non-empty customUserId takes priority;
        // AppLog's unique id always uses the resolved id.
        String useName = loginUserId;
        if(!TextUtils.isEmpty(customUserId)) {
            useName = customUserId;
        }
        sharedPreferences = context.getSharedPreferences("first_login_in_rangers", Context.MODE_PRIVATE);
        // The prefs file also works as a set: each role name is stored as both key and value, so a
        // non-empty lookup means the role-create event was already sent.
        String localUserName = sharedPreferences.getString(useName, "");
        if (TextUtils.isEmpty(localUserName)) {
            // 该账号首次登录应用
            LogUtil.d("RangersSDK", "name is " + useName);
            GameReportHelper.onEventCreateGameRole(useName);
            // 建立本地账号注册记录，避免重复注册
            SharedPreferences.Editor editor = context.getSharedPreferences("first_login_in_rangers", Context.MODE_PRIVATE).edit();
            editor.putString(useName, useName);
            // apply() updates the in-memory prefs at once, so a second sign-in in the same process
            // already sees this entry.
            editor.apply();
        }
        // Login is reported on every call, new role or not.
        GameReportHelper.onEventLogin(useName, true);
        // A register event is sent whenever a method is given, not only on first login.
        if(!TextUtils.isEmpty(method)) {
            GameReportHelper.onEventRegister(method, true);
        }

    }

    public static void onEventMap(String key, Map<String, String> map) {
        // map.toString() runs before the try, so a null map throws NullPointerException to the
        // caller.
        LogUtil.d("RangersSDK", "onEvent: " + key + "map:" + map.toString());
        JSONObject jsonObjectMap = new JSONObject();
        try {
            // A null key makes put throw JSONException and nothing is sent. A null value just
            // leaves that key out of the object.
            for (String element : map.keySet()) {
                jsonObjectMap.put(element, map.get(element));
            }
            AppLog.onEventV3(key, jsonObjectMap);
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.e("RangersSDK", "on event object err");
        }
    }

    /**
     * Logs only; neither the map nor the duration is forwarded.
     */
    public static void onEventValue(String key, Map<String, String> map, int du) {
        LogUtil.d("RangersSDK", "onEventValue: " + key + "map:" + map.toString() + " du" + du);
    }

    public static void setFirstLaunchEvent(List<String> eventList) {
        LogUtil.d("RangersSDK", "setFirstLaunchEvent" + eventList.toString());
    }

    public static void registerPreProperties(JSONObject jo) {
        LogUtil.d("RangersSDK", "registerPreProperties: " + jo.toString());
    }

    public static void setLogEnabled(boolean enable) {
        LogUtil.d("RangersSDK", "setLogEnabled:" + enable);
    }

    public static void onProfileSignOff() {
        LogUtil.d("RangersSDK", "onProfileSignOff");
    }

    public static void onPageEnd(String page) {
        LogUtil.d("RangersSDK", "onPageEnd: " + page);
    }

    public static void reportUse(String item, int number, double price) {
        String logStr = "use item: " + item + " number: " + number + " price: " + price;
        LogUtil.d("RangersSDK", logStr);
    }

    public static void failLevel(String level, String method) {
        LogUtil.d("RangersSDK", "failLevel" + level);
        // The first two arguments are empty strings and the count is 0. The level goes third,
        // false marks a failure, and method is passed last.
        GameReportHelper.onEventQuest("", "", level, 0, false, method);
    }

    public static void onEventObject(String key, Map<String, Object> map) {
        LogUtil.d("RangersSDK", "onEventObject: " + key + "map:" + map.toString());
        JSONObject jsonObjectMap = new JSONObject();
        try {
            for (String element : map.keySet()) {
                // Values go in as-is. A null key or a non-finite number makes put throw, and the
                // whole event is dropped.
                jsonObjectMap.put(element, map.get(element));
            }
            AppLog.onEventV3(key, jsonObjectMap);
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.e("RangersSDK", "on event object err");
        }
    }

    /**
     * Returns whatever AppLog.getAbConfig yields; nothing is cached in this class.
     */
    public static JSONObject getPreProperties() {
        LogUtil.d("RangersSDK", "getPreProperties" + AppLog.getAbConfig());
        return AppLog.getAbConfig();
    }

    public static void onEventName(String key) {
        LogUtil.d("RangersSDK", "onEvent: " + key);
        AppLog.onEvent(key);
    }

    public static void clearPreProperties() {
        LogUtil.d("RangersSDK", "clearPreProperties");
    }

    public static void reportError(String error) {
        LogUtil.d("RangersSDK", "reportError: " + error);
    }

    public static void onKillProcess() {
        LogUtil.d("RangersSDK", "onKillProcess");
    }

    public static void unregisterPreProperty(String property) {
        LogUtil.d("RangersSDK", "unregisterPreProperty: " + property);
    }

    public static void startLevel(String level) {
        LogUtil.d("RangersSDK", "startLevel" + level);
    }

    public static void finishLevel(String level) {
        LogUtil.d("RangersSDK", "finishLevel" + level);
        // Mirrors failLevel with true and an empty last argument. startLevel sends nothing, so
        // only the outcome of a level reaches GameReportHelper.
        GameReportHelper.onEventQuest("", "", level, 0, true, "");
    }
}
