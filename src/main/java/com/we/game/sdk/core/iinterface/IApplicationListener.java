/*
 * Declares proxy callbacks that mirror an Application's create, base-context attach,
 * configuration-change and terminate steps, each taking the framework's own argument.
 */
package com.we.game.sdk.core.iinterface;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Application 代理监听
 */
public interface IApplicationListener {
  void onProxyCreate(Application app);

  void onProxyAttachBaseContext(Context context);

  void onProxyConfigurationChanged(Configuration newConfig);

  void onProxyTerminate();
}
