/*
 * Shows an ad content view in a PopupWindow anchored to the host Activity's root view. The popup
 * goes either at a preset slot given by a position code or at a dp offset from the root's
 * top-left. The showAt methods store the position and size, then either configure and show the
 * popup or, if it is already showing, only move and resize it. All window work goes through
 * runOnMainThread, so calls from other threads take effect later on the main looper. The context
 * passed in must be an Activity, because its window supplies both the anchor view and the flags
 * copied onto the popup.
 */
package com.tornerel.ads.core.internal.loader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.api.utils.ScreenUtil;
import com.tornerel.ads.core.internal.adapter.AdPositionUtil;

public class PopView {
  private final String tag = "UnityPopView";

  private Context context;
  private PopupWindow popupWindow;
  private View contentView;

  // Position
  private int width, height;
  /**
   * -1 means no preset code, and computePosition then treats offsetX and offsetY, in dp, as a
   * custom position.
   */
  private int positionCode = -1;
  private int offsetX = 0, offsetY = 0;

  private Handler handler = new Handler(Looper.getMainLooper());

  PopView(Context context, View contentView) {
    this.context = context;
    this.contentView = contentView;
  }

  /**
   * Runs at once when already on the main looper; otherwise it posts, so the caller returns before
   * the popup changes, and the state checks inside the runnable see the state at run time.
   */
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

  private void setPositionCode(int code) {
    positionCode = code;
  }

  private void setCustomPosition(int x, int y) {
    positionCode = -1;
    offsetX = x;
    offsetY = y;
  }

  boolean isShowing() {
    return popupWindow != null && popupWindow.isShowing();
  }

  /**
   * The first call shows the popup; while it is showing, later calls only reposition it through
   * refreshLayout, which also applies the newly stored width and height.
   */
  public void showAtPosition(int positionCode, int width, int height) {
    setPositionCode(positionCode);
    this.width = width;
    this.height = height;
    if (!isShowing()) {
      show(width, height);
    } else {
      updatePosition(positionCode);
    }
  }

  public void showAtCustomPosition(int x, int y, int width, int height) {
    setCustomPosition(x, y);
    this.width = width;
    this.height = height;
    if (!isShowing()) {
      show(width, height);
    } else {
      updateCustomPosition(x, y);
    }
  }

  public void show(final int width, final int height) {
    LogUtil.d(tag, "show");
    runOnMainThread(new Runnable() {
      @Override
      public void run() {
        PopView.this.width = width;
        PopView.this.height = height;
        configurePopup();
        showPopup();
      }
    });
  }

  /**
   * One PopupWindow is created lazily and reused across shows. A width of 0 or less means
   * MATCH_PARENT, and a height of 0 or less means WRAP_CONTENT.
   */
  private void configurePopup() {
    if (popupWindow == null) {
      popupWindow = new PopupWindow();
    }

    popupWindow.setWidth(width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT);
    popupWindow.setHeight(height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT);
    popupWindow.setContentView(contentView);

    // Deal With Activity Flags
    int systemUiVisibility = ((Activity)context).getWindow().getAttributes().flags;
    popupWindow.getContentView().setSystemUiVisibility(systemUiVisibility);
    AdPositionUtil.setWindowLayoutType(popupWindow, WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL);

    contentView.setVisibility(View.VISIBLE);
    popupWindow.setTouchable(true);
    popupWindow.update();
  }

  private void showPopup() {
    View root = ((Activity)context).getWindow().getDecorView().getRootView();
    Point point = computePosition(root);
    // The root view is the anchor, so x and y are offsets from it as returned by computePosition.
    popupWindow.showAsDropDown(root, point.x, point.y);
  }

  private Point computePosition(View root) {
    Point point;
    // Example for the custom branch: if dp2px gives 100 for offsetY and the root is 1920 px tall,
    // y is -1820, which puts the popup 100 px below the root's top edge.
    if (positionCode == -1) {
      int x = ScreenUtil.dp2px(context, offsetX);
      // Offset is relative to the bottom of the anchor, so move up by its height
      int y = ScreenUtil.dp2px(context, offsetY) - root.getHeight();
      LogUtil.d(tag, "Custom Pos: " + x + "," + y);
      point = new Point(x, y);
    } else {
      int x = AdPositionUtil.getX(positionCode, width, root.getWidth());
      int y = AdPositionUtil.getDropDownY(positionCode, height, root.getHeight());
      LogUtil.d(tag, "PositionCode: " + x + "," + y);
      point = new Point(x, y);
    }
    return point;
  }

  public void updatePosition(int positionCode) {
    setPositionCode(positionCode);
    refreshLayout();
  }

  public void updateCustomPosition(int x, int y) {
    setCustomPosition(x, y);
    refreshLayout();
  }

  /**
   * Acts only while the popup is showing, so a position change made while it is hidden is just
   * stored and used by the next show.
   */
  private void refreshLayout() {
    runOnMainThread(new Runnable() {
      @Override public void run() {
        if (isShowing()) {
          View root = ((Activity)context).getWindow().getDecorView().getRootView();
          Point point = computePosition(root);
          popupWindow.setWidth(width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT);
          popupWindow.setHeight(height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT);
          popupWindow.update(root, point.x, point.y, popupWindow.getWidth(), popupWindow.getHeight());
        }
      }
    });
  }

  /**
   * Dismisses only when the popup is showing; the PopupWindow object is kept and reused by the
   * next show.
   */
  public void hide() {
    LogUtil.d(tag, "hide");
    runOnMainThread(new Runnable() {
      @Override public void run() {
        if (isShowing()) {
          popupWindow.dismiss();
        }
      }
    });
  }

  /**
   * Unlike hide, this dismisses whenever a popup has ever been created, without checking whether
   * it is showing.
   */
  public void dismiss() {
    runOnMainThread(new Runnable() {
      @Override public void run() {
        if (popupWindow != null) {
          popupWindow.dismiss();
        }
      }
    });
  }
}
