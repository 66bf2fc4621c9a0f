/*
 * Base for rewarded-video adapters that turns network events into single-fire callbacks and
 * tracking, with extra video and reward events. The constructor installs a listener the network
 * drives; it forwards load, show, click, close and failure to the notify methods here, and video
 * start, completion, reward and reward failure to private notifiers. innerShow tracks the show
 * call on the main thread, queues a forced close after getMaxShowTime seconds and calls the
 * subclass show(activity). Show, click and close report once per load via flags reset by
 * notifyAdLoaded, while video and reward events pass straight through to the inner listener every
 * time.
 */
package com.tornerel.ads.core.internal.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;

import com.tornerel.ads.core.api.ad.RewardedVideoAd;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.listener.RewardedVideoAdListener;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.tracker.TorneRelAdsTracker;
import com.tornerel.ads.core.api.tracker.contentinfo.RewardedVideoData;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.internal.listener.RewardedVideoEventListener;

import java.lang.ref.WeakReference;

public abstract class RewardedVideoAdBase extends BaseAd {

  /**
   * Identifies the forced-close message posted to this class's own handler; notifyAdLoaded,
   * notifyAdClosed and a failed show remove it.
   */
  private static final int MSG_SET_CLOSED = 4098;
  private boolean         mIsShown;
  private boolean         mHasTrackShown;
  private boolean         mHasTrackClick;
  private boolean         mHasTrackClose;
  private Handler         mUIHandler;

  /**
   * Default forced-close delay in seconds; 90 is queued as 90000 ms.
   */
  private static final int MAX_SHOW_TIME = 90; // s

  public RewardedVideoAdBase(Context context, ILineItem lineItem) {
    super(context, lineItem);

    // Each network callback maps to one notify method on this instance; getListener() returns this
    // object typed as RewardedVideoAdListener.
    mAdListener = new RewardedVideoAdListener() {
      @Override
      public void onAdLoaded() {
        RewardedVideoAdBase.this.notifyAdLoaded();
      }

      @Override
      public void onAdShown() {
        RewardedVideoAdBase.this.notifyAdShown();
      }

      @Override
      public void onAdClicked() {
        RewardedVideoAdBase.this.notifyAdClicked();
      }

      @Override
      public void onAdClosed() {
        RewardedVideoAdBase.this.notifyAdClosed();
      }

      @Override
      public void onAdFailedToLoad(AdError error) {
        RewardedVideoAdBase.this.notifyAdLoadFailed(error);
      }

      @Override
      public void onVideoStarted() {
        RewardedVideoAdBase.this.notifyVideoStart();
      }

      @Override
      public void onVideoCompleted() {
        RewardedVideoAdBase.this.notifyVideoCompleted();
      }

      @Override
      public void onRewarded(RewardedVideoAd.RewardItem reward) {
        RewardedVideoAdBase.this.notifyRewarded(reward);
      }

      @Override
      public void onRewardFailed() {
        RewardedVideoAdBase.this.notifyRewardFailed();
      }
    };

    mUIHandler = new RewardedVideoCloseHandler(this);
  }

  /**
   * The cast holds because the constructor assigns a RewardedVideoAdListener to mAdListener.
   */
  @Override
  protected RewardedVideoAdListener getListener() {
    return (RewardedVideoAdListener) mAdListener;
  }

  @Override
  protected int getMaxLoadTime() {
    return 60;
  }

  protected abstract void show();

  protected abstract void show(@Nullable Activity activity);

  public void innerShow() {
    innerShow(null);
  }

  public void innerShow(@Nullable final Activity activity) {
    // Runs only when ready and no show is reported open; mIsShown changes in notifyAdShown and
    // notifyAdClosed, not here.
    if (innerIsReady() && !mIsShown) {
      mUIHandler.post(new Runnable() {
        @Override
        public void run() {

          // A failing tracker call is printed and the show goes ahead.
          try {
            // Tracker RewardedVideo Ad Show
            TorneRelAdsTracker.getInstance().trackAdCallShow(mLineItem, innerGetRewardedVideoData());

          } catch (Exception | Error e) {
            e.printStackTrace();
          }

          try {
            // Start Timing Set Ad Closed
            int maxShowTime = getMaxShowTime();
            // A getMaxShowTime of zero or less leaves the ad open until the network reports a
            // close.
            if (maxShowTime > 0) {
              mUIHandler.sendEmptyMessageDelayed(MSG_SET_CLOSED, maxShowTime * 1000);
            }

            // Show Ad
            RewardedVideoAdBase.this.show(activity);
          } catch (Exception | Error e) {
            // If show() throws, the queued forced close is removed as well.
            e.printStackTrace();
            // Not shown, so no forced close is left queued for it.
            mUIHandler.removeMessages(MSG_SET_CLOSED);
          }
        }
      });
    }
  }

  /**
   * Returns an empty RewardedVideoData when the subclass getter throws, so show and click tracking
   * always receive data.
   */
  private RewardedVideoData innerGetRewardedVideoData() {
    RewardedVideoData rewardedVideoData = null;
    try {
      rewardedVideoData = getRewardedVideoData();
    } catch (Exception | Error e) {
      e.printStackTrace();
      rewardedVideoData = new RewardedVideoData();
    }
    return rewardedVideoData;
  }

  protected RewardedVideoData getRewardedVideoData() {
    return new RewardedVideoData();
  }

  protected int getMaxShowTime() {
    return MAX_SHOW_TIME;
  }

  @Override
  protected void notifyAdLoaded() {
    super.notifyAdLoaded();
    mUIHandler.removeMessages(MSG_SET_CLOSED);
    mHasTrackShown = false;
    mHasTrackClick = false;
    mHasTrackClose = false;
    // When the status says no load is running, the event counts as an auto request: finished as
    // timed and tracked as a request. Otherwise loading simply finishes.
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
    // The click is tracked once per load, but the inner listener is told about every click.
    if (!mHasTrackClick) {
      mHasTrackClick = true;
      LogUtil.d(TAG, "ad clicked");
      TorneRelAdsTracker.getInstance().trackAdClicked(mLineItem, innerGetRewardedVideoData());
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
    // Removing the message first means a network close cancels the pending forced close, and a
    // forced close leaves no second one queued.
    mUIHandler.removeMessages(MSG_SET_CLOSED);
    if (!mHasTrackClose) {
      mHasTrackClose = true;
      LogUtil.d(TAG, "ad closed");
      // mIsShown is cleared and the ad consumed only on the first close, which allows a later
      // innerShow.
      mIsShown = false;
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

  /**
   * The video and reward notifiers skip tracking and deduplication; they require the inner
   * listener to be a RewardedVideoEventListener, or the cast throws ClassCastException.
   */
  private void notifyVideoStart() {
    LogUtil.d(TAG, "video start");
    if (mInnerAdListener != null) {
      ((RewardedVideoEventListener) mInnerAdListener).onVideoStarted(mLineItem.getInfo());
    }
  }

  private void notifyVideoCompleted() {
    LogUtil.d(TAG, "video completed");
    if (mInnerAdListener != null) {
      ((RewardedVideoEventListener) mInnerAdListener).onVideoCompleted(mLineItem.getInfo());
    }
  }

  private void notifyRewarded(RewardedVideoAd.RewardItem reward) {
    LogUtil.d(TAG, "rewarded");
    if (mInnerAdListener != null) {
      ((RewardedVideoEventListener) mInnerAdListener).onRewarded(mLineItem.getInfo(), reward);
    }
  }

  private void notifyRewardFailed() {
    LogUtil.d(TAG, "reward failed");
    if (mInnerAdListener != null) {
      ((RewardedVideoEventListener) mInnerAdListener).onRewardFailed(mLineItem.getInfo());
    }
  }

  @Deprecated
  public void setRewardData(RewardedVideoAd.RewardInData rewardData) {

  }

  /**
   * A weak reference keeps a queued close message from holding the ad; once the ad is collected
   * the message is dropped.
   */
  private static class RewardedVideoCloseHandler extends Handler {
    private WeakReference<RewardedVideoAdBase> rewardedRef;

    RewardedVideoCloseHandler(RewardedVideoAdBase rewarded) {
      super(Looper.getMainLooper());
      rewardedRef = new WeakReference<RewardedVideoAdBase>(rewarded);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      RewardedVideoAdBase rewarded = rewardedRef.get();
      if (null == rewarded) {
        return;
      }

      switch (msg.what) {
        case MSG_SET_CLOSED:
          LogUtil.d(rewarded.TAG, "Set Closed After MaxShowTime: " + rewarded.getMaxShowTime() + "s");
          rewarded.notifyAdClosed();
          break;
      }
    }
  }
}
