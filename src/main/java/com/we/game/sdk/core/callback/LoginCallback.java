package com.we.game.sdk.core.callback;

/**
 * 登录结果回调
 */
public interface LoginCallback {
  /**
   * @param code 0 means success
   * @param data what the user plugin returns on login, or null
   */
  void onLogin(int code, String data);

  /**
   * Heard after WeGameSdk.logout(), even when no user plugin is loaded.
   */
  void onLogout();
}
