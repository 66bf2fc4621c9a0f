/*
 * Forwards the host Application's lifecycle callbacks to a listener chosen at run time.
 * attachBaseContext reads evvivex_statistics_config.json from assets through SDKTools, loads the
 * class named there by reflection and keeps the instance in a static field; onCreate,
 * onConfigurationChanged and onTerminate then pass their arguments to that listener. The field is
 * set only in attachBaseContext, so that call has to come first; until then, or when loading
 * fails, every hook does nothing.
 */
package com.evvivex.statisticscore;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import com.we.game.sdk.core.data.ApplicationBean;
import com.evvivex.statisticscore.iinterface.IApplicationListener;
import com.evvivex.statisticscore.utils.SDKTools;

public class StatisticsApplication {
    private static final String TAG = "StatisticsApplication";
    /**
     * Stays null when the config is absent, names no class, or the class cannot be loaded or
     * instantiated; each hook checks for null before calling it.
     */
    private static IApplicationListener mAnalyticsListener;
    public static void attachBaseContext(Context context) {
        // 通过配置的类名反射创建代理Application监听
        mAnalyticsListener = initProxyApplication(context);
        if (mAnalyticsListener != null) {
            mAnalyticsListener.onProxyAttachBaseContext(context);
        }
    }

    private static IApplicationListener initProxyApplication(Context context) {
        ApplicationBean bean = SDKTools.getAssetPropConfig(context, "evvivex_statistics_config.json");
        IApplicationListener applicationListener = null;
        if (bean != null && !TextUtils.isEmpty(bean.getApplicationClassName())) {
            String applicationProxyName = bean.getApplicationClassName();
            try {
                // Class.newInstance needs an accessible no-argument constructor; the three checked
                // failures below are only logged, so the method returns null instead of throwing
                // them.
                Class logicClass = Class.forName(applicationProxyName);
                applicationListener = (IApplicationListener) logicClass.newInstance();
            } catch (ClassNotFoundException e) {
                Log.d(TAG, "error : " + e);
            } catch (InstantiationException e) {
                Log.d(TAG, "error : " + e);
            } catch (IllegalAccessException e) {
                Log.d(TAG, "error : " + e);
            }
        }
        return applicationListener;
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        if (mAnalyticsListener != null) {
            mAnalyticsListener.onProxyConfigurationChanged(newConfig);
        }
    }

    public static void onCreate(Application proxyApplication) {
        if (mAnalyticsListener != null) {
            mAnalyticsListener.onProxyCreate(proxyApplication);
        }
    }

    public static void onTerminate() {
        if (mAnalyticsListener != null) {
            mAnalyticsListener.onProxyTerminate();
        }
    }
}
