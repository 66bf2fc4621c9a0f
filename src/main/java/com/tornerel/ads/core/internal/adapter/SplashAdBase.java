/*
 * Base for splash ad adapters that obtain their view from the subclass and turn network events
 * into single listener calls. The container set by setContainer is read back by subclasses through
 * getContainer and stays null until set. notifyAdLoaded clears the once-only flags and ends
 * loading; the first show and the first close each mark the ad consumed, and the first click is
 * tracked. Clicks reach the listener every time, while repeated show and close events only log.
 */
package com.tornerel.ads.core.internal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.tracker.TorneRelAdsTracker;
import com.tornerel.ads.core.api.tracker.contentinfo.SplashData;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.api.utils.ScreenUtil;

/**
 * Splash
 */

public abstract class SplashAdBase extends BaseAd {

  private ViewGroup mContainer;
  private boolean   mHasTrackShown;
  private boolean   mHasTrackClick;
  private boolean   mHasTrackClose;

  public SplashAdBase(Context context, ILineItem lineItem) {
    super(context, lineItem);
  }

  @Override
  protected int getMaxLoadTime() {
    // A load limit of 10, against 60 in the interstitial and rewarded-video bases.
    return 10;
  }

  protected ViewGroup getContainer() {
    return mContainer;
  }

  protected abstract View getAdView();

  @Deprecated
  protected View getBottomArea() {
    return null;
  }

  @Deprecated
  public int getWidth() {
    return ScreenUtil.getScreenWidth(mContext);
  }

  @Deprecated
  public int getHeight() {
    return ScreenUtil.getScreenHeight(mContext);
  }

  public void setContainer(ViewGroup container) {
    this.mContainer = container;
  }

  /**
   * An exception from the subclass getAdView is printed and becomes a null return; nothing is
   * marked failed here.
   */
  public View innerGetAdView() {
    View view = null;
    try {
      view = getAdView();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return view;
  }

  @Override
  protected void notifyAdLoaded() {
    super.notifyAdLoaded();
    mHasTrackShown = false;
    mHasTrackClick = false;
    mHasTrackClose = false;
    LogUtil.d(TAG, "ad loaded");
    getStatus().finishLoading();
    if (mInnerAdListener != null) {
      mInnerAdListener.onAdLoaded(mLineItem.getInfo());
    }
  }

  @Override
  protected void notifyAdShown() {
    super.notifyAdShown();
    if (!mHasTrackShown) {
      mHasTrackShown = true;
      LogUtil.d(TAG, "ad shown");
      if (mInnerAdListener != null) {
        mInnerAdListener.onAdShown(mLineItem.getInfo());
      }
      // Consumed after the listener hears the first show.
      setConsumed();
    } else {
      LogUtil.d(TAG, "ad shown again");
    }
  }

  @Override
  protected void notifyAdClicked() {
    super.notifyAdClicked();
    if (!mHasTrackClick) {
      mHasTrackClick = true;
      LogUtil.d(TAG, "ad clicked");
      TorneRelAdsTracker.getInstance().trackAdClicked(mLineItem, innerGetSplashData());
    } else {
      LogUtil.d(TAG, "ad clicked again");
    }
    if (mInnerAdListener != null) {
      mInnerAdListener.onAdClicked(mLineItem.getInfo());
    }
  }

  /**
   * Falls back to an empty SplashData if the subclass override throws, so click tracking always
   * receives data.
   */
  public SplashData innerGetSplashData() {
    SplashData splashData = null;
    try {
      splashData = getSplashData();
    } catch (Exception | Error e) {
      e.printStackTrace();
      splashData = new SplashData();
    }
    return splashData;
  }

  protected SplashData getSplashData() {
    return new SplashData();
  }

  @Override
  protected void notifyAdClosed() {
    super.notifyAdClosed();
    if (!mHasTrackClose) {
      mHasTrackClose = true;
      LogUtil.d(TAG, "ad closed");
      // The first close marks the ad consumed too, so a close with no reported show still consumes
      // it.
      setConsumed();
      if (mInnerAdListener != null) {
        mInnerAdListener.onAdClosed(mLineItem.getInfo());
      }
    } else {
      LogUtil.d(TAG, "ad closed again");
    }
  }

  @Override
  protected void notifyAdLoadFailed(AdError error) {
    super.notifyAdLoadFailed(error);
    if (mInnerAdListener != null) {
      mInnerAdListener.onAdFailedToLoad(mLineItem.getInfo(), error);
    }
  }
}
