/*
 * Adapts each IGameAnalytics call to a static RangersAnalytics call, often under another method
 * name, and drops the Context parameter wherever one is given. The constructor stores the
 * Activity's application context in the static RangersAnalytics.context, so that field is shared
 * by every instance. Unlike the Activity, the application context lives as long as the process, so
 * holding it statically keeps no Activity alive.
 */
package com.evvivex.statisticssdk.rangerssdk;

import android.app.Activity;
import android.content.Context;

import com.evvivex.statisticscore.iinterface.IGameAnalytics;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The type-1 analytics plugin named in plugin_statistics_config.xml: hands every game event to
 * RangersAnalytics.
 */
public class RangersGameAnalytics implements IGameAnalytics {

    public RangersGameAnalytics(Activity activity) {
        // Each construction overwrites the shared static, so RangersAnalytics sees the context of
        // the latest instance.
        RangersAnalytics.context = activity.getApplicationContext();
    }

    @Override
    public void bonus(double money, int source) {
        // A coin bonus and an item bonus go to two differently named Rangers calls, with the
        // source value passed through unchanged.
        RangersAnalytics.reportBonusCoin(money, source);
    }

    @Override
    public void bonus(String item, int amount, double price, int source) {
        RangersAnalytics.reportBonusItem(item, amount, price, source);
    }

    @Override
    public void buy(String item, int amount, double price) {
        RangersAnalytics.reportBuy(item, amount, price);
    }

    @Override
    public void clearPreProperties(Context context) {
        // As in every method here that takes one, the Context is dropped and only the remaining
        // arguments are forwarded.
        RangersAnalytics.clearPreProperties();
    }

    @Override
    public void exchange(double money, String coin, double exchange, int income, String orderId) {
        RangersAnalytics.reportExchange(money, coin, exchange, income, orderId);
    }

    @Override
    public void failLevel(String level, String method) {
        RangersAnalytics.failLevel(level, method);
    }

    @Override
    public void finishLevel(String level) {
        RangersAnalytics.finishLevel(level);
    }

    @Override
    public JSONObject getPreProperties(Context context) {
        return RangersAnalytics.getPreProperties();
    }

    @Override
    public void onEvent(Context context, String key) {
        // The event overloads map onto separately named Rangers calls: name only, name with label,
        // string map, object map, and onEventValue, which adds the duration.
        RangersAnalytics.onEventName(key);
    }

    @Override
    public void onEvent(Context context, String key, String label) {
        RangersAnalytics.onEventWithLabel(key, label);
    }

    @Override
    public void onEvent(Context context, String eventName, Map<String, String> map) {
        RangersAnalytics.onEventMap(eventName, map);
    }

    @Override
    public void onEventObject(Context context, String eventName, Map<String, Object> map) {
        RangersAnalytics.onEventObject(eventName, map);
    }

    @Override
    public void onEventValue(Context context, String eventName, Map<String, String> map, int duration) {
        RangersAnalytics.onEventValue(eventName, map, duration);
    }

    @Override
    public void onKillProcess(Context context) {
        RangersAnalytics.onKillProcess();
    }

    @Override
    public void onPageEnd(String page) {
        RangersAnalytics.onPageEnd(page);
    }

    @Override
    public void onPageStart(String page) {
        RangersAnalytics.onPageStart(page);
    }

    /**
     * StatisticsSDK passes the login type first and the player id second; the type is what
     * Rangers reports as the register method.
     */
    @Override
    public void onProfileSignIn(String type, String userId) {
        // The arguments are reordered to userId, null, type, with null filling the middle
        // parameter of RangersAnalytics.onProfileSignIn.
        RangersAnalytics.onProfileSignIn(userId, null, type);
    }

    @Override
    public void onProfileSignIn(String type, String userId, String serverName) {
        // serverName is not forwarded, so this overload sends exactly the same call as the
        // two-argument sign-in.
        RangersAnalytics.onProfileSignIn(userId, null, type);
    }

    @Override
    public void onProfileSignOut() {
        // Sign-out maps to the Rangers call named onProfileSignOff.
        RangersAnalytics.onProfileSignOff();
    }

    @Override
    public void pay(double cash, double coin, int source) {
        // Cash with a coin amount goes to reportPayCoin; the item overload below goes to
        // reportPayItem. Both keep the source value.
        RangersAnalytics.reportPayCoin(cash, coin, source);
    }

    @Override
    public void pay(double cash, String props, int amount, double cost, int source) {
        RangersAnalytics.reportPayItem(cash, props, amount, cost, source);
    }

    @Override
    public void registerPreProperties(Context context, JSONObject jo) {
        RangersAnalytics.registerPreProperties(jo);
    }

    @Override
    public void reportError(Context context, String error) {
        RangersAnalytics.reportError(error);
    }

    @Override
    public void setFirstLaunchEvent(Context context, List<String> eventList) {
        // The list is handed over as is, with no copy or check on empty or null.
        RangersAnalytics.setFirstLaunchEvent(eventList);
    }

    @Override
    public void setLogEnabled(boolean enable) {
        RangersAnalytics.setLogEnabled(enable);
    }

    @Override
    public void setPlayerLevel(int level) {
        RangersAnalytics.setPlayerLevel(level);
    }

    @Override
    public void startLevel(String level) {
        RangersAnalytics.startLevel(level);
    }

    @Override
    public void unregisterPreProperty(Context context, String propertyName) {
        // Removes one preset property by name; clearPreProperties above removes them all.
        RangersAnalytics.unregisterPreProperty(propertyName);
    }

    @Override
    public void use(String item, int amount, double price) {
        RangersAnalytics.reportUse(item, amount, price);
    }
}
