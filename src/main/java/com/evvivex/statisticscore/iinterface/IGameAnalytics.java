/*
 * Defines the calls a game analytics back end takes: economy events (pay, buy, bonus, use,
 * exchange), level progress and player level, page start and end, sign-in and sign-out, custom
 * events in several shapes, error reports, and a set of preset properties that can be registered,
 * read, removed one by one or cleared. Many methods take a Context, though an implementer need not
 * use it.
 */
package com.evvivex.statisticscore.iinterface;

import android.content.Context;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The analytics plugin that EvvivexGameAnalytics forwards every game event to.
 */
public interface IGameAnalytics {
    /**
     * The bonus overloads split a plain money bonus from an item bonus that also carries amount
     * and unit price; both keep the source value.
     */
    void bonus(double money, int source);

    void bonus(String item, int amount, double price, int source);

    void buy(String item, int amount, double price);

    void clearPreProperties(Context context);

    void exchange(double money, String coin, double exchange, int income, String orderId);

    void failLevel(String level, String method);

    void finishLevel(String level);

    JSONObject getPreProperties(Context context);

    void onEvent(Context context, String key);

    void onEvent(Context context, String key, String label);

    void onEvent(Context context, String eventName, Map<String, String> map);

    void onEventObject(Context context, String eventName, Map<String, Object> map);

    void onEventValue(Context context, String eventName, Map<String, String> map, int duration);

    void onKillProcess(Context context);

    void onPageEnd(String page);

    void onPageStart(String page);

    void onProfileSignIn(String type, String userId);

    void onProfileSignIn(String type, String userId, String serverName);

    void onProfileSignOut();

    /**
     * The pay overloads likewise split cash for coins from cash for an item with amount and cost.
     */
    void pay(double cash, double coin, int source);

    void pay(double cash, String props, int amount, double cost, int source);

    void registerPreProperties(Context context, JSONObject jo);

    void reportError(Context context, String error);

    void setFirstLaunchEvent(Context context, List<String> eventList);

    void setLogEnabled(boolean enable);

    void setPlayerLevel(int level);

    void startLevel(String level);

    /**
     * Removes one preset property by name, where clearPreProperties drops them all.
     */
    void unregisterPreProperty(Context context, String propertyName);

    void use(String item, int amount, double price);
}
