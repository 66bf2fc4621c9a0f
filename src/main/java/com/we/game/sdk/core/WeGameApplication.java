package com.we.game.sdk.core;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import com.we.game.sdk.core.data.ApplicationBean;
import com.we.game.sdk.core.iinterface.IApplicationListener;
import com.we.game.sdk.core.utils.SDKTools;

/**
 * 
 * 应用程序代理
 * 
 */
public class WeGameApplication {
  private static final String TAG = "WeGameApplication";
  /**
   * Assigned only in attachBaseContext; null means no proxy class was configured or it could not
   * be created.
   */
  private static IApplicationListener mApplicationListener;

  public static void onCreate(Application app) {
    if(mApplicationListener != null) {
      mApplicationListener.onProxyCreate(app);
    }
  }

  public static void attachBaseContext(Context context) {
    // Each call reloads the config and replaces the listener with a new instance.
    mApplicationListener = initProxyApplication(context);
    if(mApplicationListener != null) {
      mApplicationListener.onProxyAttachBaseContext(context);
    }
  }

  public static void onConfigurationChanged(Configuration newConfig) {
    if(mApplicationListener != null) {
      mApplicationListener.onProxyConfigurationChanged(newConfig);
    }
  }

  public static void onTerminate() {
    if(mApplicationListener != null) {
      mApplicationListener.onProxyTerminate();
    }
  }

  /**
   * 代理 Application
   */
  private static IApplicationListener initProxyApplication(Context context) {
    ApplicationBean bean = SDKTools.getAssetPropConfig(context, "coalacofing.json");
    // The bean is null when the asset is missing or is not a JSON object, and the class name is ""
    // when the key is absent, so both cases leave no proxy.
    if(bean != null && !TextUtils.isEmpty(bean.getApplicationClassName()))
    {
      String proxyAppName = bean.getApplicationClassName();
      try {
        Class<?> clazz = Class.forName(proxyAppName);
        // The named class is built through its no-argument constructor and cast to
        // IApplicationListener.
        return (IApplicationListener) clazz.newInstance();
      } catch (ClassNotFoundException e) {
        Log.d(TAG, "error : " + e);
      } catch (InstantiationException e) {
        Log.d(TAG, "error : " + e);
      } catch (IllegalAccessException e) {
        Log.d(TAG, "error : " + e);
      }
    }
    // Reached on any listed reflection failure after logging, and when no class name is
    // configured.
    return null;
  }
}
