/*
 * Adds an ad content view straight to the WindowManager as a floating window and positions it by
 * preset code, by custom dp offset, or by a code plus a dp offset (relative mode). The showAt
 * methods store the mode, position and size, then either add the view or, once it is attached,
 * update its layout in place. Window operations run through runOnMainThread. A show requested
 * before an ad has loaded can be parked with requestShow and replayed by onAdLoaded, and hide
 * discards it. On notched screens the screen height excludes the status bar height, and that
 * height is added back to every y.
 */
package com.tornerel.ads.core.internal.loader;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.api.utils.ScreenUtil;
import com.tornerel.ads.core.internal.adapter.AdPositionUtil;

public class UnityAdContainer {
  private final String tag = "UnityWindowView";

  private Context context;
  private View contentView;
  private WindowManager windowManager;
  private WindowManager.LayoutParams layoutParams;
  /**
   * attached is set after addView or updateViewLayout and cleared by removeView; relative selects
   * the code-plus-offset branch in computePosition.
   */
  private boolean attached, relative;

  // Screen Info
  private int screenHeight, notchHeight;

  // Position
  private int width, height;
  private int positionCode = -1;
  private int offsetX = 0, offsetY = 0;

  private Handler handler = new Handler(Looper.getMainLooper());
  /** A show asked for before an ad had loaded, run again once one has. */
  private Runnable requestedShow;

  UnityAdContainer(Context context, View contentView) {
    this.context = context;
    this.contentView = contentView;
    this.layoutParams = new WindowManager.LayoutParams();
    this.screenHeight = ScreenUtil.getScreenHeight(this.context);
    // On a notched screen, vertical slots are computed in the area below the status bar. With a
    // 2340 px screen and an 80 px status bar, screenHeight becomes 2260, and computePosition later
    // adds 80 to y.
    if (ScreenUtil.hasNotchScreen(this.context)) {
      this.notchHeight = (int)ScreenUtil.getStatusBarHeight(this.context);
      this.screenHeight -= this.notchHeight;
    }
    LogUtil.d(tag, "ScreenHeight: " + screenHeight + ", NotchHeight: " + notchHeight);
  }

  private WindowManager getWindowManager() {
    if (windowManager == null) {
      windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    }
    return windowManager;
  }

  private void runOnMainThread(final Runnable runnable) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
      runnable.run();
    } else {
      handler.post(new Runnable() {
        @Override
        public void run() {
          runnable.run();
        }
      });
    }
  }

  void setPositionCode(int code) {
    relative = false;
    positionCode = code;
  }

  /**
   * -1 marks the position as custom, so computePosition uses only the offsets.
   */
  void setCustomPosition(int x, int y) {
    relative = false;
    positionCode = -1;
    offsetX = x;
    offsetY = y;
  }

  void setRelativePosition(int code, int x, int y) {
    relative = true;
    positionCode = code;
    offsetX = x;
    offsetY = y;
  }

  /**
   * Holds one pending show; a later request replaces an earlier one.
   */
  void requestShow(Runnable show) {
    requestedShow = show;
  }

  /**
   * The pending show is cleared before it runs, so each request runs at most once even if
   * onAdLoaded is called again.
   */
  void onAdLoaded() {
    Runnable show = requestedShow;
    requestedShow = null;
    if (show != null) {
      show.run();
    }
  }

  boolean isAttached() {
    return attached;
  }

  public void showAtPosition(int positionCode, int width, int height) {
    setPositionCode(positionCode);
    this.width = width;
    this.height = height;
    if (!isAttached()) {
      show(width, height);
    } else {
      updatePosition(positionCode);
    }
  }

  public void showAtCustomPosition(int x, int y, int width, int height) {
    setCustomPosition(x, y);
    this.width = width;
    this.height = height;
    if (!isAttached()) {
      show(width, height);
    } else {
      updateCustomPosition(x, y);
    }
  }

  public void showAtRelativePosition(int positionCode, int x, int y, int width, int height) {
    setRelativePosition(positionCode, x, y);
    this.width = width;
    this.height = height;
    if (!isAttached()) {
      show(width, height);
    } else {
      updateRelativePosition(positionCode, x, y);
    }
  }

  public void show(final int width, final int height) {
    LogUtil.d(tag, "show");
    runOnMainThread(new Runnable() {
      @Override public void run() {
        UnityAdContainer.this.width = width;
        UnityAdContainer.this.height = height;
        addOrUpdateView(false);
      }
    });
  }

  /**
   * Gravity START|TOP makes x and y absolute pixel offsets from the top-left. Sizes of 0 or less
   * fall back to MATCH_PARENT width and WRAP_CONTENT height.
   */
  private void addOrUpdateView(boolean update) {
    Point point = computePosition();

    layoutParams.width = width > 0 ? width : WindowManager.LayoutParams.MATCH_PARENT;
    layoutParams.height = height > 0 ? height : WindowManager.LayoutParams.WRAP_CONTENT;
    layoutParams.x = point.x;
    layoutParams.y = point.y;
    layoutParams.gravity = Gravity.START | Gravity.TOP;
    layoutParams.format = PixelFormat.TRANSPARENT;
    layoutParams.alpha = 1.0f;

    if (update) {
      getWindowManager().updateViewLayout(contentView, layoutParams);
    } else {
      // Removing first stops a second add of a still-attached view from failing. A fresh add
      // resets flags to FLAG_NOT_TOUCH_MODAL, which drops any not-focusable flag set by
      // releaseFocus; an update keeps the current flags.
      removeView();
      layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
      getWindowManager().addView(contentView, layoutParams);
    }
    attached = true;
  }

  private Point computePosition() {
    Point point;
    if (relative) {
      LogUtil.d(tag, "Is Relative: " + positionCode);
      int x = 0, y = 0;
      // In relative mode a code of -1 makes the offsets relative to the top-left. For example, a
      // code slot at (0, 500), offsets that dp2px turns into (20, 40) and an 80 px notch give (20,
      // 620).
      if (positionCode != -1) {
        x = AdPositionUtil.getX(positionCode, width, ScreenUtil.getScreenWidth(context));
        y = AdPositionUtil.getWindowY(positionCode, height, screenHeight);
      }
      LogUtil.d(tag, "Origin Position: " + x + "," + y);
      x += ScreenUtil.dp2px(context, offsetX);
      y += ScreenUtil.dp2px(context, offsetY);
      y += notchHeight;
      LogUtil.d(tag, "Result Position: " + x + "," + y);
      point = new Point(x, y);
    } else {
      LogUtil.d(tag, "Is Not Relative");
      if (positionCode == -1) {
        int x = ScreenUtil.dp2px(context, offsetX);
        int y = ScreenUtil.dp2px(context, offsetY);
        y += notchHeight;
        LogUtil.d(tag, "Custom Position: " + x + "," + y);
        point = new Point(x, y);
      } else {
        int x = AdPositionUtil.getX(positionCode, width, ScreenUtil.getScreenWidth(context));
        int y = AdPositionUtil.getWindowY(positionCode, height, screenHeight);
        y += notchHeight;
        LogUtil.d(tag, "Code Position: " + x + "," + y);
        point = new Point(x, y);
      }
    }
    return point;
  }

  public void updatePosition(int positionCode) {
    setPositionCode(positionCode);
    updateLayout();
  }

  public void updateCustomPosition(int x, int y) {
    setCustomPosition(x, y);
    updateLayout();
  }

  public void updateRelativePosition(int positionCode, int offsetX, int offsetY) {
    setRelativePosition(positionCode, offsetX, offsetY);
    updateLayout();
  }

  /**
   * Does nothing while detached, so a position set while hidden is only stored for the next show.
   */
  private void updateLayout() {
    runOnMainThread(new Runnable() {
      @Override public void run() {
        if (isAttached()) {
          addOrUpdateView(true);
        }
      }
    });
  }

  /**
   * Re-shows at the stored code if one is set, otherwise at the stored offsets. Both paths go
   * through the plain showAt methods, which clear relative mode.
   */
  public void showCurrent() {
    LogUtil.d(tag, "show");
    runOnMainThread(new Runnable() {
      @Override public void run() {
        if (!isAttached()) {
          if (positionCode != -1) {
            showAtPosition(positionCode, width, height);
          } else {
            showAtCustomPosition(offsetX, offsetY, width, height);
          }
        }
      }
    });
  }

  public void hide() {
    LogUtil.d(tag, "hide");
    runOnMainThread(new Runnable() {
      @Override public void run() {
        requestedShow = null;
        removeView();
      }
    });
  }

  /**
   * Failures from the window manager are printed and swallowed. attached is cleared either way, so
   * the next show adds the view again.
   */
  private void removeView() {
    if (isAttached()) {
      try {
        getWindowManager().removeView(contentView);
      } catch (Exception | Error e) {
        e.printStackTrace();
      }
      attached = false;
    }
  }

  public void releaseFocus() {
    try {
      if 
          (contentView != null) {
        contentView.clearFocus();
      }

      // windowManager is non-null only once getWindowManager has run, so this step is skipped
      // before the first show. Adding FLAG_NOT_FOCUSABLE lets focus and key input go to the
      // windows behind the ad.
      if (windowManager != null && layoutParams != null) {
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        windowManager.updateViewLayout(contentView, layoutParams);
      }
    } catch (Exception | Error e) {
      e.printStackTrace();
    }
  }
}
