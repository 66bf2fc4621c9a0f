/*
 * Base for interstitial adapters that turns raw network events into single-fire callbacks and
 * tracking, and forces a close if the ad stays up too long. innerShow checks readiness, then on
 * the main thread tracks the show call, queues a delayed close message and calls the subclass
 * show(activity). notifyAdShown, notifyAdClicked and notifyAdClosed each report once per load
 * through per-event flags that notifyAdLoaded resets. mIsShown blocks new show requests between a
 * reported show and its close. The handler's forced close and notifyAdClosed share one message
 * type, so whichever close arrives first removes the pending other.
 */
package com.tornerel.ads.core.internal.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;

import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.tracker.TorneRelAdsTracker;
import com.tornerel.ads.core.api.tracker.contentinfo.InterstitialData;
import com.tornerel.ads.core.api.utils.LogUtil;

import java.lang.ref.WeakReference;

public abstract class InterstitialAdBase extends BaseAd {

  /**
   * Identifies the forced-close message; notifyAdLoaded, notifyAdClosed and a failed show remove
   * it by this value.
   */
  private static final int MSG_SET_CLOSED = 4098;
  private boolean         mIsShown;
  private boolean         mHasTrackShown;
  private boolean         mHasTrackClick;
  private boolean         mHasTrackClose;
  private Handler         mUIHandler;

  /**
   * Default forced-close delay in seconds, converted to milliseconds when queued: 90 becomes
   * 90000.
   */
  private static final int MAX_SHOW_TIME = 90; // s

  public InterstitialAdBase(Context context, ILineItem lineItem) {
    super(context, lineItem);
    mUIHandler = new InterstitialCloseHandler(this);
  }

  @Override
  protected int getMaxLoadTime() {
    return 60;
  }

  protected int getMaxShowTime() {
    return MAX_SHOW_TIME;
  }

  protected abstract void show();

  protected abstract void show(@Nullable Activity activity);

  public void innerShow() {
    innerShow(null);
  }

  public void innerShow(@Nullable final Activity activity) {
    // Ignored unless the ad is ready and no show is reported open; mIsShown only turns true when
    // notifyAdShown runs, not at this call.
    if (innerIsReady() && !mIsShown) {
      // Posted to a handler bound to the main looper, so tracking and show() run on the UI thread
      // whatever thread calls this.
      mUIHandler.post(new Runnable() {
        @Override
        public void run() {

          // Tracking is wrapped on its own so a tracker failure does not stop the ad being shown.
          try {
            // Tracker Interstitial Ad Show
            TorneRelAdsTracker.getInstance().trackAdCallShow(mLineItem, innerGetInterstitialData());

          } catch (Exception | Error e) {
            e.printStackTrace();
          }

          try {
            // Start Timing Set Ad Closed
            int maxShowTime = getMaxShowTime();
            // A zero or negative getMaxShowTime disables the forced close.
            if (maxShowTime > 0) {
              // Queued before show() so an ad whose network never reports a close still gets
              // notifyAdClosed after the limit.
              mUIHandler.sendEmptyMessageDelayed(MSG_SET_CLOSED, maxShowTime * 1000);
            }

            // Show Ad
            InterstitialAdBase.this.show(activity);
          } catch (Exception | Error e) {
            e.printStackTrace();
            // Not shown, so no forced close is left queued for it.
            mUIHandler.removeMessages(MSG_SET_CLOSED);
          }
        }
      });
    }
  }

  /**
   * Falls back to an empty InterstitialData when a subclass override throws, so tracking calls
   * always receive an object.
   */
  private InterstitialData innerGetInterstitialData() {
    InterstitialData interstitialData = null;
    try {
      interstitialData = getInterstitialData();
    } catch (Exception | Error e) {
      e.printStackTrace();
      interstitialData = new InterstitialData();
    }
    return interstitialData;
  }

  protected InterstitialData getInterstitialData() {
    return new InterstitialData();
  }

  @Deprecated
  public boolean isShown() {
    return mIsShown;
  }

  @Override
  protected void notifyAdLoaded() {
    super.notifyAdLoaded();
    // A new load starts fresh: a close timer left from the previous showing is dropped and the
    // once-only flags are cleared.
    mUIHandler.removeMessages(MSG_SET_CLOSED);
    mHasTrackShown = false;
    mHasTrackClick = false;
    mHasTrackClose = false;
    // A loaded event while the status is not loading is treated as an auto request, finished as
    // timed and tracked as a request; otherwise loading simply finishes.
    if (!getStatus().isLoading()) {
      LogUtil.d(TAG, "ad auto request loaded");
      getStatus().finishLoadingTimed();
      TorneRelAdsTracker.getInstance().trackAdRequest(mLineItem);
    } else {
      LogUtil.d(TAG, "ad loaded");
      getStatus().finishLoading();
    }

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
      mIsShown = true;
      if (mInnerAdListener != null) {
        mInnerAdListener.onAdShown(mLineItem.getInfo());
      }
    } else {
      LogUtil.d(TAG, "ad shown again");
    }
  }

  @Override
  protected void notifyAdClicked() {
    super.notifyAdClicked();
    // Tracking happens once per load, but the listener hears every click.
    if (!mHasTrackClick) {
      mHasTrackClick = true;
      LogUtil.d(TAG, "ad clicked");
      TorneRelAdsTracker.getInstance().trackAdClicked(mLineItem, innerGetInterstitialData());
    } else {
      LogUtil.d(TAG, "ad clicked again");
    }
    if (mInnerAdListener != null) {
      mInnerAdListener.onAdClicked(mLineItem.getInfo());
    }
  }

  @Override
  protected void notifyAdClosed() {
    super.notifyAdClosed();
    // Cancels the forced close, whether this call came from the network or from the handler
    // itself.
    mUIHandler.removeMessages(MSG_SET_CLOSED);
    if (!mHasTrackClose) {
      mHasTrackClose = true;
      LogUtil.d(TAG, "ad closed");
      // Only the first close marks the ad consumed and clears mIsShown, which lets innerShow run
      // again.
      setConsumed();
      mIsShown = false;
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

  /**
   * Holds the ad weakly, so a queued close message does not keep the ad reachable; if it has been
   * collected the message does nothing.
   */
  private static class InterstitialCloseHandler extends Handler {
    private WeakReference<InterstitialAdBase> interstitialRef;

    InterstitialCloseHandler(InterstitialAdBase interstitial) {
      super(Looper.getMainLooper());
      interstitialRef = new WeakReference<InterstitialAdBase>(interstitial);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      InterstitialAdBase interstitial = interstitialRef.get();
      if (null == interstitial) {
        return;
      }

      switch (msg.what) {
        case MSG_SET_CLOSED:
          LogUtil.d(interstitial.TAG, "Set Closed After MaxShowTime: " + interstitial.getMaxShowTime() + "s");
          interstitial.notifyAdClosed();
          break;
      }
    }
  }
}
