/*
 * Declares four onProxy hooks named after Application's create, attachBaseContext, configuration
 * and terminate callbacks, so an implementer gets them without subclassing Application.
 */
package com.evvivex.statisticscore.iinterface;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Application lifecycle callbacks that StatisticsApplication forwards to.
 */
public interface IApplicationListener {
    void onProxyCreate(Application app);

    void onProxyAttachBaseContext(Context context);

    void onProxyConfigurationChanged(Configuration newConfig);

    void onProxyTerminate();
}
