/*
 * Declares the account operations a user plugin provides: login and exit answer through callbacks,
 * while logout and user-info submission return nothing.
 */
package com.we.game.sdk.core.iinterface;

import com.we.game.sdk.core.callback.ExitCallback;
import com.we.game.sdk.core.callback.LoginCallback;

import org.json.JSONObject;

/**
 * 用户插件接口
 */
public interface IUserListener {
  void login(LoginCallback loginCallback);

  void logout();

  void submitUserInfo(JSONObject information);

  void exitGame(ExitCallback exitCallback);
}
