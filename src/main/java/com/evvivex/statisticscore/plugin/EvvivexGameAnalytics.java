/*
 * Forwards game analytics calls to a single IGameAnalytics plugin held in mAnalyticsPlugin. These
 * calls cover events, pages, sign-in, levels, currency payments and rewards, and preset
 * properties. init() asks PluginFactory for the plugin and stores it. Until then, or when the
 * factory returns null, every void method does nothing and getPreProperties returns null. Callers
 * reach the class through the lazily created object from getInstance(), so init() has to run once
 * on that object before any report takes effect.
 */
package com.evvivex.statisticscore.plugin;

import android.content.Context;
import android.util.Log;

import com.evvivex.statisticscore.iinterface.IGameAnalytics;
import com.evvivex.statisticscore.plugins.PluginFactory;
import com.evvivex.statisticscore.utils.LogUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class EvvivexGameAnalytics {
    /**
     * Created on the first getInstance() call and returned unchanged afterwards.
     */
    private static EvvivexGameAnalytics instance;
    /**
     * Target of every call below. It is null before init() and also when the factory yields no
     * plugin, and each method checks it before forwarding.
     */
    private IGameAnalytics mAnalyticsPlugin;

    /**
     * Private, so getInstance() is the only way to obtain an object.
     */
    private EvvivexGameAnalytics() {
    }

    public static EvvivexGameAnalytics getInstance() {
        if (instance == null) {
            instance = new EvvivexGameAnalytics();
        }
        return instance;
    }

    /**
     * The two bonus overloads map to different plugin overloads: a plain amount here, an item with
     * count and cost below.
     */
    public void bonus(double money, int source) {
        if (mAnalyticsPlugin != null) {
            mAnalyticsPlugin.bonus(money, source);
        }
    }

    public void bonus(String item, int amount, double cost, int source) {
        if (mAnalyticsPlugin != null) {
            mAnalyticsPlugin.bonus(item, amount, cost, source);
        }
    }

    public void buy(String item, int amount, double price) {
        if (mAnalyticsPlugin != null) {
            mAnalyticsPlugin.buy(item, amount, price);
        }
    }

    public void clearPreProperties(Context context) {
        if (mAnalyticsPlugin != null) {
            mAnalyticsPlugin.clearPreProperties(context);
        }
    }
    /**
     * Arguments go through unchanged and in the same order; no amount or orderId check happens in
     * this class.
     */
    public void exchange(double money, String coin, double exchange, int income, String orderId){
        if (mAnalyticsPlugin != null) {
            mAnalyticsPlugin.exchange(money, coin, exchange, income, orderId);
        }
    }

    public void failLevel(String level, String method) {
        if (mAnalyticsPlugin != null) {
            mAnalyticsPlugin.failLevel(level, method);
        }
    }

    public void finishLevel(String level) {
        if (mAnalyticsPlugin != null) {
            mAnalyticsPlugin.finishLevel(level);
        }
    }

    /**
     * Unlike the void methods, the missing-plugin case shows up here as a null return, which
     * callers must handle.
     */
    public JSONObject getPreProperties(Context context) {
        return mAnalyticsPlugin == null ? null : mAnalyticsPlugin.getPreProperties(context);
    }

    /**
     * Replaces whatever plugin was held before, so calling init() again retargets all later calls.
     * The cast throws ClassCastException if the factory returns an object of another type.
     */
    public void init() {
        Log.d("statistics", "init plugin begin");
        mAnalyticsPlugin = (IGameAnalytics) PluginFactory.getInstance().createPlugin();
        Log.d("statistics", "init plugin success");
        // A null plugin is only logged, not raised, so later calls drop their data without any
        // signal.
        if (mAnalyticsPlugin == null) {
            LogUtil.d("statistics", "no plugin");
        }
    }

    public void onEvent(Context context, String key) {
        if (mAnalyticsPlugin != null) {
            mAnalyticsPlugin.onEvent(context, key);
        }
    }

    public void onEvent(Context context, String key, String label) {
        if (mAnalyticsPlugin != null) {
            mAnalyticsPlugin.onEvent(context, key, label);
        }
    }

    /**
     * String-valued and Object-valued maps go to separate plugin methods, so the map's declared
     * value type picks the target.
     */
    public void onEvent(Context context, String eventName, Map<String, String> map) {
        if (mAnalyticsPlugin != null) {
            mAnalyticsPlugin.onEvent(context, eventName, map);
        }
    }

    public void onEventObject(Context context, String eventName, Map<String, Object> map) {
        if (mAnalyticsPlugin != null) {
            mAnalyticsPlugin.onEventObject(context, eventName, map);
        }
    }

    /**
     * The duration is passed as given, with no unit or range check here.
     */
    public void onEventValue(Context context, String eventName, Map<String, String> map, int duration) {
        if (mAnalyticsPlugin != null) {
            mAnalyticsPlugin.onEventValue(context, eventName, map, duration);
        }
    }

    public void onKillProcess(Context context) {
        if (mAnalyticsPlugin != null) {
            mAnalyticsPlugin.onKillProcess(context);
        }
    }

    public void onPageEnd(String page) {
        if (mAnalyticsPlugin != null) {
            mAnalyticsPlugin.onPageEnd(page);
        }
    }

    public void onPageStart(String page) {
        if (mAnalyticsPlugin != null) {
            mAnalyticsPlugin.onPageStart(page);
        }
    }

    public void onProfileSignIn(String type, String userId) {
        if (mAnalyticsPlugin != null) {
            mAnalyticsPlugin.onProfileSignIn(type, userId);
        }
    }

    /**
     * This form adds a server name. It and the two-argument form each forward to the matching
     * plugin overload.
     */
    public void onProfileSignIn(String type, String userId, String serverName) {
        if (mAnalyticsPlugin != null) {
            mAnalyticsPlugin.onProfileSignIn(type, userId, serverName);
        }
    }

    public void onProfileSignOut() {
        if (mAnalyticsPlugin != null) {
            mAnalyticsPlugin.onProfileSignOut();
        }
    }

    public void pay(double cash, double coin, int source) {
        if (mAnalyticsPlugin != null) {
            mAnalyticsPlugin.pay(cash, coin, source);
        }
    }

    public void pay(double cash, String props, int amount, double cost, int source) {
        if (mAnalyticsPlugin != null) {
            mAnalyticsPlugin.pay(cash, props, amount, cost, source);
        }
    }

    /**
     * The preset-property calls (register, get, unregister, clear) all take a Context and hand it
     * to the plugin as-is.
     */
    public void registerPreProperties(Context context, JSONObject jo) {
        if (mAnalyticsPlugin != null) {
            mAnalyticsPlugin.registerPreProperties(context, jo);
        }
    }

    public void reportError(Context context, String error) {
        if (mAnalyticsPlugin != null) {
            mAnalyticsPlugin.reportError(context, error);
        }
    }

    public void setFirstLaunchEvent(Context context, List<String> eventList) {
        if (mAnalyticsPlugin != null) {
            mAnalyticsPlugin.setFirstLaunchEvent(context, eventList);
        }
    }

    public void setLogEnabled(boolean enable) {
        if (mAnalyticsPlugin != null) {
            mAnalyticsPlugin.setLogEnabled(enable);
        }
    }

    public void setPlayerLevel(int level) {
        if (mAnalyticsPlugin != null) {
            mAnalyticsPlugin.setPlayerLevel(level);
        }
    }

    public void startLevel(String level) {
        if (mAnalyticsPlugin != null) {
            mAnalyticsPlugin.startLevel(level);
        }
    }

    public void unregisterPreProperty(Context context, String propertyName) {
        if (mAnalyticsPlugin != null) {
            mAnalyticsPlugin.unregisterPreProperty(context, propertyName);
        }
    }

    /**
     * Like every void method here, this returns silently if init() has not produced a plugin.
     */
    public void use(String item, int amount, double price) {
        if (mAnalyticsPlugin != null) {
            mAnalyticsPlugin.use(item, amount, price);
        }
    }
}
