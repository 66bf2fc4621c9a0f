/*
 * Gives one entry point for game analytics and for forwarding Activity lifecycle calls. init
 * stores the host Activity, reads plugin_statistics_config.xml from assets, records each plugin
 * element's type and class name in PluginFactory's shared map, then starts EvvivexGameAnalytics.
 * The event methods such as pay, buy, onEvent and the level calls delegate to that singleton. The
 * lifecycle methods fan out to two optional IActivityListener callbacks installed by the two
 * setters. Main-thread work goes through a Handler bound to the main Looper.
 */
package com.evvivex.statisticscore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.util.Log;
import android.util.Xml;

import com.evvivex.statisticscore.plugins.PluginFactory;
import com.evvivex.statisticscore.iinterface.IActivityListener;
import com.evvivex.statisticscore.plugin.EvvivexGameAnalytics;
import com.evvivex.statisticscore.utils.LogUtil;
import com.evvivex.statisticscore.utils.SDKTools;

import java.io.StringReader;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Lazily created singleton facade; getInstance is not synchronized, so first access should be on
 * one thread. Game events go to EvvivexGameAnalytics, lifecycle calls to the two optional callbacks.
 */
public class StatisticsSDK {
    private static final String TAG = "StatisticsSDK";
    private static StatisticsSDK sInstance;
    /**
     * Host Activity stored by init; getContext returns it and PluginFactory passes it to the
     * plugin constructor, so it is null until init runs.
     */
    private Activity mContext;
    /**
     * Bound to the main Looper in the constructor, so posted work runs on the UI thread whichever
     * thread calls runOnMainThread.
     */
    private Handler mainThreadHandler;
    /**
     * Either callback may be null; each lifecycle method skips a null one, and calling a setter
     * again replaces the earlier callback.
     */
    private IActivityListener mGamesAnalyticsCallback;
    private IActivityListener mAppsAnalyticsCallback;

    private StatisticsSDK() {
        this.mainThreadHandler = new Handler(Looper.getMainLooper());
    }

    public static StatisticsSDK getInstance() {
        if (sInstance == null) {
            sInstance = new StatisticsSDK();
        }
        return sInstance;
    }

    /**
     * Must run before event calls that rely on the plugin map; errors from parsing and from
     * starting EvvivexGameAnalytics are caught and logged rather than thrown to the caller.
     */
    public void init(final Activity context) {
        Log.d("statistics", "init begin");
        mContext = context;

        // Makes sure the factory singleton exists before parsing; the entries put below all go
        // into this same instance's map.
        PluginFactory.getInstance();
        final String configPath = "plugin_statistics_config.xml";
        // Reads through getContext(), so mContext must already be set above; with xmlContent null
        // the plugin map stays empty.
        String xmlContent = SDKTools.getAssetConfigs(StatisticsSDK.getInstance().getContext(), configPath);

        if (xmlContent != null) {
            final XmlPullParser parser = Xml.newPullParser();
            try {
                parser.setInput(new StringReader(xmlContent));
                int event = parser.getEventType();

                // Walks the document event by event; only START_TAG events named plugin are acted
                // on, and any other element or end tag is skipped.
                while (event != XmlPullParser.END_DOCUMENT) {
                    switch (event) {
                        case XmlPullParser.START_TAG:
                            String tagName = parser.getName();
                            switch (tagName) {
                                case "plugin":
                                    // Entries are keyed by type, so a later plugin with the same
                                    // type replaces the earlier name; two elements both with type
                                    // 1 leave only the second class name in the map.
                                    String name = parser.getAttributeValue(null, "name");
                                    // A missing or non-numeric type attribute makes parseInt throw
                                    // NumberFormatException, which ends the whole parse in the
                                    // catch below; plugins after that element are not registered,
                                    // while earlier ones stay.
                                    int type = Integer.parseInt(parser.getAttributeValue(null, "type"));
                                    // Registration order matters: PluginFactory.createPlugin
                                    // looks up type 1 in this map, so it must be filled before
                                    // EvvivexGameAnalytics.init runs.
                                    PluginFactory.getInstance().pluginNames.put(type, name);
                                    LogUtil.d("PluginFactory", "Plugin: " + type + ", name:" + name);
                                    break;
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            break;
                        default:
                            break;
                    }
                    // Advancing after the switch is what moves the loop forward; next() returns
                    // END_DOCUMENT once the input is exhausted, which ends the loop.
                    event = parser.next();
                }
            } catch (final Exception e) {
                LogUtil.d("PluginFactory", "error : " + e);
            }
        }

        // Runs only after the map is filled, since plugin lookup reads it; an exception from it is
        // logged so the host's init call does not fail.
        try {
            EvvivexGameAnalytics.getInstance().init();
        } catch (Exception e) {
            LogUtil.d(TAG, "error : " + e);
        }

        Log.d("statistics", "init begin");
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Installs the listener each lifecycle method notifies first; passing null stops those
     * notifications.
     */
    public void setGameAnalyticsCallback(IActivityListener callback) {
        mGamesAnalyticsCallback = callback;
    }

    /**
     * Installs the listener each lifecycle method notifies second; passing null stops those
     * notifications.
     */
    public void setAppsAnalyticsCallback(IActivityListener callback) {
        mAppsAnalyticsCallback = callback;
    }

    /**
     * Handler.post queues the runnable even when called on the main thread, so it runs later
     * rather than inline; the Activity fallback is reached only if the handler is null.
     */
    public void runOnMainThread(Runnable runnable) {
        if (mainThreadHandler != null) {
            mainThreadHandler.post(runnable);
        } else if (mContext != null) {
            mContext.runOnUiThread(runnable);
        }
    }

    /**
     * A null or empty message turns the check off entirely. Otherwise any thread whose Looper is
     * not the main one, including a thread with no Looper, throws; for example checkLooper("init")
     * on a worker thread throws "init must be called in main looper".
     */
    public void checkLooper(String message) {
        if (!TextUtils.isEmpty(message)) {
            Looper mainLooper = Looper.getMainLooper();
            Looper curLooper = Looper.myLooper();
            if (mainLooper != curLooper) {
                throw new AndroidRuntimeException(message + " must be called in main looper");
            }
        }
    }

    /**
      * Activity生命周期方法：onResume
     */
    public void onResume() {
        // The games callback is notified before the apps callback; every lifecycle method in this
        // class keeps that same order.
        if (mGamesAnalyticsCallback != null) {
            mGamesAnalyticsCallback.onResume();
        }
        if (mAppsAnalyticsCallback != null) {
            mAppsAnalyticsCallback.onResume();
        }
    }

    /**
      * 开始关卡/阶段事件
      *
      * @param levelId 关卡/阶段名称描述
     */
    public void startLevel(String levelId) {
        // Event methods from here on pass their arguments unchanged to
        // EvvivexGameAnalytics.getInstance(), with no null or range checks in this class.
        EvvivexGameAnalytics.getInstance().startLevel(levelId);
    }

    /**
      * 设置当前用户等级
      *
      * @param level 用户当前等级
     */
    public void setPlayerLevel(int level) {
        EvvivexGameAnalytics.getInstance().setPlayerLevel(level);
    }

    /**
      * 设置是否输出日志
      *
      * @param isLogEnabled 是否开启日志
     */
    public void setLogEnabled(boolean isLogEnabled) {
        EvvivexGameAnalytics.getInstance().setLogEnabled(isLogEnabled);
    }

    /**
      * Collect first launch event
      *
      * @param context  Context
      * @param events   事件名列表
     */
    public void setFirstLaunchEvent(Context context, List<String> events) {
        EvvivexGameAnalytics.getInstance().setFirstLaunchEvent(context, events);
    }

    /**
      * Activity生命周期方法：onActivityResult
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode, resultCode and data reach both callbacks unchanged, in the same
        // games-then-apps order.
        if (mGamesAnalyticsCallback != null) {
            mGamesAnalyticsCallback.onActivityResult(requestCode, resultCode, data);
        }
        if (mAppsAnalyticsCallback != null) {
            mAppsAnalyticsCallback.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
      * 玩家登陆事件
      *
      * @param type   登陆类型
      * @param userId 玩家id
     */
    public void onProfileSignIn(String type, String userId) {
        EvvivexGameAnalytics.getInstance().onProfileSignIn(type, userId);
    }

    /**
      * 玩家登陆事件
      *
      * @param type       登陆类型
      * @param userId     玩家id
      * @param serverName 玩家所属的游戏服务器
     */
    public void onProfileSignIn(String type, String userId, String serverName) {
        EvvivexGameAnalytics.getInstance().onProfileSignIn(type, userId, serverName);
    }

    /**
      * 玩家登出事件
     */
    public void onProfileSignOut() {
        EvvivexGameAnalytics.getInstance().onProfileSignOut();
    }

    /**
      * 玩家付费接口（法币交易）
      *
      * @param cashAmount         付费的法币数量
      * @param itemType           付费项目的类型
      * @param ammount            付费项目的数目
      * @param itemPrice          付费项目的单个价格
      * @param source             支付渠道
     */
    public void pay(double cashAmount, String itemType, int ammount, double itemPrice,
                    int source) {
        EvvivexGameAnalytics.getInstance().pay(cashAmount, itemType, ammount, itemPrice, source);
    }

    /**
      * 购买道具
      *
      * @param itemId             		道具名称
      * @param itemAmount         		道具数量
      * @param itemPrice          		道具单价
     */
    public void buy(String itemId, int itemAmount, double itemPrice) {
        EvvivexGameAnalytics.getInstance().buy(itemId, itemAmount, itemPrice);
    }

    /**
      * 虚拟货币获取上报
      *
      * @param virtualCurrencyAmount 该次获取虚拟货币的数量
      * @param reason                虚拟货币发放原因
     */
    public void bonus(double virtualCurrencyAmount, int reason) {
        EvvivexGameAnalytics.getInstance().bonus(virtualCurrencyAmount, reason);
    }

    /**
      * 虚拟货币获取项目上报
      *
      * @param gainCurrencyType      获取虚拟货币的类型
      * @param gainCurrencyAmount    该次获取虚拟货币的数量
      * @param price                 单价
      * @param reason                虚拟货币发放原因
     */
    public void bonus(String gainCurrencyType, int gainCurrencyAmount, double price,
                      int reason) {
        EvvivexGameAnalytics.getInstance().bonus(gainCurrencyType, gainCurrencyAmount, price, reason);
    }

    /**
      * 虚拟货币兑换
      *
      * @param currencyAmount         支付的法币数量
      * @param currencyType           法币类型
      * @param virtualAmount          兑换得到的虚拟货币数量
      * @param channel                支付渠道
      * @param orderId                订单号
     */
    public void exchange(double currencyAmount, String currencyType, double virtualAmount, int channel,
                         String orderId) {
        EvvivexGameAnalytics.getInstance().exchange(currencyAmount, currencyType, virtualAmount, channel, orderId);
    }

    /**
      * 虚拟物品消耗
      *
      * @param itemType            虚拟物品类型
      * @param ammount             消耗虚拟物品数量
      * @param itemPrice           虚拟物品价格
     */
    public void use(String itemType, int ammount, double itemPrice) {
        EvvivexGameAnalytics.getInstance().use(itemType, ammount, itemPrice);
    }

    /**
      * 完成关卡/阶段事件
      *
      * @param levelId      关卡/阶段名称描述
     */
    public void finishLevel(String levelId) {
        EvvivexGameAnalytics.getInstance().finishLevel(levelId);
    }

    /**
      * 通关失败
      *
      * @param levelId       关卡/阶段名称描述
      * @param errorStr      错误字符串
     */
    public void failLevel(String levelId, String errorStr) {
        EvvivexGameAnalytics.getInstance().failLevel(levelId, errorStr);
    }

    public void reportError(Context context, String error) {
        EvvivexGameAnalytics.getInstance().reportError(context, error);
    }

    /**
      * 事件上报接口
      *
      * @param context  Context
      * @param event    事件名
     */
    public void onEvent(Context context, String event) {
        EvvivexGameAnalytics.getInstance().onEvent(context, event);
    }

    /**
     * The onEvent overloads differ only in the extra payload, a unique field or a string map, and
     * each goes to the matching EvvivexGameAnalytics overload.
     */
    public void onEvent(Context context, String event, String uniqueField) {
        EvvivexGameAnalytics.getInstance().onEvent(context, event, uniqueField);
    }

    public void onEvent(Context context, String event, Map<String, String> keyValueMap) {
        EvvivexGameAnalytics.getInstance().onEvent(context, event, keyValueMap);
    }

    public void onEventObject(Context context, String event, Map<String, Object> keyValueMap) {
        EvvivexGameAnalytics.getInstance().onEventObject(context, event, keyValueMap);
    }

    public void onEventValue(Context context, String event, Map<String, String> keyValueMap, int du) {
        EvvivexGameAnalytics.getInstance().onEventValue(context, event, keyValueMap, du);
    }

    /**
      * 进程退出时调用
      *
      * @param context Context
     */
    public void onKillProcess(Context context) {
        EvvivexGameAnalytics.getInstance().onKillProcess(context);
    }

    /**
      * 注册本地属性值 (PreProp)
      *
      * @param context  Context
      * @param property 本地属性内容
     */
    public void registerPreProperties(Context context, JSONObject property) {
        EvvivexGameAnalytics.getInstance().registerPreProperties(context, property);
    }

    public JSONObject getPreProperties(Context context) {
        // Returns exactly what EvvivexGameAnalytics returns; this class neither copies nor
        // null-checks the object.
        return EvvivexGameAnalytics.getInstance().getPreProperties(context);
    }

    /**
      * 移除一个本地属性值 (PreProp)
      *
      * @param context   Context
      * @param prop_name 要移除的值的key
     */
    public void unregisterPreProperty(Context context, String prop_name) {
        EvvivexGameAnalytics.getInstance().unregisterPreProperty(context, prop_name);
    }

    /**
      * 清除所有本地属性 (PreProp)
      *
      * @param context Context
     */
    public void clearPreProperties(Context context) {
        EvvivexGameAnalytics.getInstance().clearPreProperties(context);
    }

    /**
      *  页面开始/页面跳转事件
      *
      * @param pageName 页面名字
     */
    public void onPageStart(String pageName) {
        EvvivexGameAnalytics.getInstance().onPageStart(pageName);
    }

    /**
      * 页面结束事件
      *
      * @param pageName 页面名字
     */
    public void onPageEnd(String pageName) {
        EvvivexGameAnalytics.getInstance().onPageEnd(pageName);
    }

    /**
      * Activity生命周期方法：onPause
     */
    public void onPause() {
        if (mGamesAnalyticsCallback != null) {
            mGamesAnalyticsCallback.onPause();
        }
        if (mAppsAnalyticsCallback != null) {
            mAppsAnalyticsCallback.onPause();
        }
    }

    /**
      * Activity生命周期方法：onNewIntent
     */
    public void onNewIntent(Intent intent) {
        if (mGamesAnalyticsCallback != null) {
            mGamesAnalyticsCallback.onNewIntent(intent);
        }
        if (mAppsAnalyticsCallback != null) {
            mAppsAnalyticsCallback.onNewIntent(intent);
        }
    }

    /**
      * Activity生命周期方法：onRestart
     */
    public void onRestart() {
        if (mGamesAnalyticsCallback != null) {
            mGamesAnalyticsCallback.onRestart();
        }
        if (mAppsAnalyticsCallback != null) {
            mAppsAnalyticsCallback.onRestart();
        }
    }

    public void onStart() {
        if (mGamesAnalyticsCallback != null) {
            mGamesAnalyticsCallback.onStart();
        }
        if (mAppsAnalyticsCallback != null) {
            mAppsAnalyticsCallback.onStart();
        }
    }

    public void onStop() {
        if (mGamesAnalyticsCallback != null) {
            mGamesAnalyticsCallback.onStop();
        }
        if (mAppsAnalyticsCallback != null) {
            mAppsAnalyticsCallback.onStop();
        }
    }

    /**
     * Only forwards the call; both callbacks and mContext keep their values afterwards, so a later
     * init replaces mContext but the callbacks stay until a setter is called again.
     */
    public void onDestroy() {
        if (mGamesAnalyticsCallback != null) {
            mGamesAnalyticsCallback.onDestroy();
        }
        if (mAppsAnalyticsCallback != null) {
            mAppsAnalyticsCallback.onDestroy();
        }
    }
}
