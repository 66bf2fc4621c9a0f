/*
 * Singleton that routes account operations to the user plugin, which is plugin type 1 from
 * PluginFactory. When no plugin exists, the flag set by init picks the behaviour. If the flag is
 * false, local fallbacks run: login reports code 0 with null data, logout calls onLogout on the
 * stored login callback, submitted info is ignored, and exit reports 1. If the flag is true, each
 * call shows the "plugin_not_found" toast instead. init must run before the other calls.
 */
package com.we.game.sdk.core.plugin;

import android.util.Log;

import com.we.game.sdk.core.WeGameSdk;
import com.we.game.sdk.core.callback.ExitCallback;
import com.we.game.sdk.core.callback.LoginCallback;
import com.we.game.sdk.core.factory.PluginFactory;
import com.we.game.sdk.core.iinterface.IUserListener;
import com.we.game.sdk.core.utils.ResUtils;
import com.we.game.sdk.core.utils.ToastUtil;

import org.json.JSONObject;

public class WeUser
{
  private static final String TAG = "WeUser";

  private static WeUser instance;

  /**
   * Saved by login so that logout without a plugin can notify the same callback; that path needs
   * an earlier login call.
   */
  private LoginCallback mLoginCallback;

  /**
   * 用户插件(用于登录的插件)
   */
  private IUserListener mUserPlugin;

  /** 使用账号系统的话, 这个变量需要在初始化时被赋值 */
  private boolean mUseAccountSystem = false;

  private WeUser()
  {

  }

  public static WeUser getInstance()
  {
    if (instance == null)
    {
      instance = new WeUser();
    }
    return instance;
  }

  public void init(boolean useBinded)
  {
    mUseAccountSystem = useBinded;
    // using reflection method to init user plugin class instance.
    // See the method implement {PluginFactory#initPlugin(int)}
    Log.d(TAG, "init plugin begin");
    // Null when type 1 has no entry in plugin_config.xml or cannot be built. A class that is not
    // an IUserListener fails this cast and the error reaches WeGameSdk.init.
    mUserPlugin = (IUserListener) PluginFactory.getInstance().initPlugin(1);
    Log.d(TAG, "init plugin success");
    if (mUserPlugin == null)
    {
      return;
    }
  }

  public boolean getBinded() {
    return mUseAccountSystem;
  }

  public void login(LoginCallback loginCallback)
  {
    this.mLoginCallback = loginCallback;
    if (mUserPlugin == null)
    {
      if(!mUseAccountSystem) {
        // Without a plugin and without the account system, login succeeds at once with code 0 and
        // no data.
        loginCallback.onLogin(0, null);
      } else {
        showErrorToast();
      }
    } else {
      mUserPlugin.login(loginCallback);
    }
  }

  public void logout()
  {
    if (mUserPlugin == null)
    {
      if(!mUseAccountSystem) {
        mLoginCallback.onLogout();
      } else {
        showErrorToast();
      }
    } else {
      mUserPlugin.logout();
    }
  }

  public void submitUserInfo(JSONObject information)
  {
    if (mUserPlugin == null)
    {
      if(!mUseAccountSystem) {
        return;
      }

      showErrorToast();
    } else {
      mUserPlugin.submitUserInfo(information);
    }
  }

  public void exit(ExitCallback exitCallback)
  {
    if (mUserPlugin == null)
    {
      if(!mUseAccountSystem) {
        // The local fallback exit reports code 1 straight to the callback.
        exitCallback.onExit(1);
      } else {
        showErrorToast();
      }
    } else {
      mUserPlugin.exitGame(exitCallback);
    }
  }

  private void showErrorToast() {
    // The message is found by resource name. toastInThread posts it to the main looper, so this
    // may run on any thread, and it shows nothing when the id it is given is 0 or less.
    ToastUtil.toastInThread(WeGameSdk.getInstance().getContext(), ResUtils.getStringId(WeGameSdk.getInstance().getContext(), "plugin_not_found"));
  }
}
