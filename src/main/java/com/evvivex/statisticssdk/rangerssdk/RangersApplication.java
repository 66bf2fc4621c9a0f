/*
 * Implements the application hooks for the Rangers back end. Only application creation does real
 * work, starting AppLog with the Application. The other three hooks just write a debug line under
 * the RangersSDK tag.
 */
package com.evvivex.statisticssdk.rangerssdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.bytedance.applog.AppLog;
import com.evvivex.statisticscore.iinterface.IApplicationListener;
import com.evvivex.statisticscore.utils.LogUtil;

/**
 * The application listener named in evvivex_statistics_config.json: starts AppLog with the
 * application.
 */
public class RangersApplication implements IApplicationListener {

    @Override
    public void onProxyCreate(Application app) {
        AppLog.init(app);
    }

    @Override
    public void onProxyAttachBaseContext(Context context) {
        // The context is not used; the call only leaves a log line.
        LogUtil.d("RangersSDK", "onProxyAttachBaseContext");
    }

    @Override
    public void onProxyConfigurationChanged(Configuration newConfig) {
        LogUtil.d("RangersSDK", "onProxyConfigurationChanged");
    }

    @Override
    public void onProxyTerminate() {
        LogUtil.d("RangersSDK", "onProxyTerminate");
    }
}
