package com.we.game.sdk.core.callback;

/**
 * 退出游戏回调
 */
public interface ExitCallback {
  /**
   * @param code 1 means the game may exit
   */
  void onExit(int code);
}
