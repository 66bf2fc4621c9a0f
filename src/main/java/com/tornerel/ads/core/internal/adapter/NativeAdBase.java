/*
 * Base for native ad adapters that builds the ad view from a layout template, tracks its
 * impression and reports events once per load. innerGetAdView(context) picks a layout from the
 * multi-style layout by feed type, then the single layout, then the layout policy, inflates a copy
 * and caches the resulting view until the next load. The explicit-layout overloads skip both the
 * choice and the cache. The first view produced after each load is handed to an ImpressionTracker
 * that records the show call, and a null view from the subclass marks the ad consumed and failed.
 * Show and first click both consume the ad; per-event flags reset by notifyAdLoaded keep listener
 * and tracker calls single.
 */
package com.tornerel.ads.core.internal.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Toast;

import com.tornerel.ads.core.api.ad.feedlist.FeedType;
import com.tornerel.ads.core.api.ad.nativead.layout.INativeAdLayoutPolicy;
import com.tornerel.ads.core.api.ad.nativead.layout.InteractiveArea;
import com.tornerel.ads.core.api.ad.nativead.layout.MultiStyleNativeAdLayout;
import com.tornerel.ads.core.api.ad.nativead.layout.NativeAdLayout;
import com.tornerel.ads.core.api.ad.nativeinteraction.InteractionArea;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.tracker.TorneRelAdsTracker;
import com.tornerel.ads.core.api.tracker.contentinfo.NativeData;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.internal.impression.ImpressionCallback;
import com.tornerel.ads.core.internal.impression.ImpressionTracker;

public abstract class NativeAdBase extends BaseAd {

  /**
   * Set once the impression tracker is attached, so views built again after the same load are not
   * tracked twice.
   */
  private boolean mHasTrackCallShow;
  private boolean mHasTrackShown;
  private boolean mHasTrackClick;
  private boolean mHasTrackClose;
  private View    mAdView;

  /**
   * Used only to delay the toast display in showToast.
   */
  private BaseAdHandler mUIHandler;
  private Toast                     mToast;

  protected NativeAdLayout               mNativeAdLayout;
  private MultiStyleNativeAdLayout       mMultiStyleNativeAdLayout;
  protected INativeAdLayoutPolicy mNativeAdLayoutPolicy;

  protected NativeAdBase(Context context, ILineItem lineItem) {
    super(context, lineItem);

    mUIHandler = new BaseAdHandler(this);
  }

  public void setNativeAdLayout(NativeAdLayout nativeAdLayout) {
    this.mNativeAdLayout = nativeAdLayout;
  }

  public void setNativeAdLayout(INativeAdLayoutPolicy nativeAdLayoutPolicy) {
    this.mNativeAdLayoutPolicy = nativeAdLayoutPolicy;
  }

  public void setNativeAdLayout(MultiStyleNativeAdLayout multiStyleNativeAdLayout) {
    this.mMultiStyleNativeAdLayout = multiStyleNativeAdLayout;
  }

  @Deprecated
  protected InteractionArea getInteractionArea() {
    return InteractionArea.ALL;
  }

  /**
   * Subclasses override this to choose which multi-style layout applies; the default asks for the
   * large-image style.
   */
  protected FeedType getFeedType() {
    return FeedType.LARGE_IMAGE;
  }

  protected abstract View getAdView(NativeAdLayout layout);

  public View innerGetAdView() {
    return innerGetAdView(mContext);
  }

  public View innerGetAdView(Context context) {
    // Repeat calls after a load get the same View; notifyAdLoaded clears this cache.
    if (mAdView != null) {
      LogUtil.d(TAG, "Has Call getAdView(), Return Last Getted View");
      return mAdView;
    } else {
      NativeAdLayout adLayout = null;
      FeedType feedType = getFeedType();
      LogUtil.d(TAG, "FeedType: " + feedType.name());
      // The multi-style layout wins; its result may be null for this feed type, in which case the
      // fallbacks below apply.
      if (mMultiStyleNativeAdLayout != null) {
        adLayout = mMultiStyleNativeAdLayout.getLayout(feedType, mLineItem);
      }
      if (adLayout == null) {
        adLayout = mNativeAdLayout;
      }
      if (adLayout == null && mNativeAdLayoutPolicy != null) {
        adLayout = mNativeAdLayoutPolicy.getNativeAdLayout(mLineItem);
      }

      // With no layout from any source, null is returned without inflating anything or marking the
      // ad failed.
      if (adLayout == null) {
        LogUtil.d(TAG, "getAdView() Return Null, Please setNativeAdLayout() Or use getAdView(NativeAdLayout)");
        return null;
      }

      // The configured layout is not inflated itself; only the object returned by copy() is.
      NativeAdLayout copyLayout = adLayout.copy();
      mAdView = innerGetAdViewImpl(context, copyLayout);

      return mAdView;
    }
  }

  public View innerGetAdView(@NonNull NativeAdLayout adLayout) {
    return innerGetAdView(mContext, adLayout);
  }

  /**
   * Inflates the caller's own layout directly, without copying, and the result is not cached in
   * mAdView.
   */
  public View innerGetAdView(Context context, @NonNull NativeAdLayout adLayout) {
    return innerGetAdViewImpl(context, adLayout);
  }

  private View innerGetAdViewImpl(Context context, @NonNull NativeAdLayout adLayout) {
    // A null context falls back to the one the ad was built with.
    adLayout.inflate(context == null ? mContext : context);
    // Layouts without an interactive area get the whole area by default before the subclass binds
    // views.
    if (adLayout.getInteractiveArea() == null) {
      adLayout.setInteractiveArea(InteractiveArea.All());
    }

    View view = null;
    try {
      view = getAdView(adLayout);
    } catch (Exception | Error e) {
      e.printStackTrace();
    }
    // A failed or empty getAdView consumes the ad and records a load failure with an internal
    // error, and null is still returned to the caller.
    if (view == null) {
      LogUtil.d(TAG, "getAdView() Return Null, May Encounter Some Exception Or Error");
      setConsumed();
      getStatus().onLoadFailed(AdError.INTERNAL_ERROR().appendError("Network getAdView() Return Null"));
    }

    if (!mHasTrackCallShow && view != null) {
      mHasTrackCallShow = true;
      // The show call is tracked when the tracker reports an impression of the view, not when the
      // view is built.
      new ImpressionTracker(mContext).trackView(view, new ImpressionCallback() {
        @Override
        public void onImpression() {
          TorneRelAdsTracker.getInstance().trackAdCallShow(mLineItem, innerGetNativeData());
        }
      });
    }

    return view;
  }

  /**
   * Falls back to an empty NativeData when a subclass override throws.
   */
  private NativeData innerGetNativeData() {
    NativeData nativeData = null;
    try {
      nativeData = getNativeData();
    } catch (Exception | Error e) {
      e.printStackTrace();
      nativeData = new NativeData();
    }
    return nativeData;
  }

  protected NativeData getNativeData() {
    return new NativeData();
  }

  @Override
  protected void notifyAdLoaded() {
    super.notifyAdLoaded();

    mHasTrackCallShow = false;
    mHasTrackShown = false;
    mHasTrackClick = false;
    mHasTrackClose = false;
    // Dropping the cached view makes the next innerGetAdView build one for the new content.
    mAdView = null;
    LogUtil.d(TAG, "ad loaded");
    getStatus().finishLoading();

    if (mInnerAdListener != null) {
      mInnerAdListener.onAdLoaded(mLineItem.getInfo());
    }
  }

  @Override
  protected synchronized void notifyAdShown() {
    super.notifyAdShown();
    if (!mHasTrackShown) {
      mHasTrackShown = true;
      LogUtil.d(TAG, "ad shown");
      if (mInnerAdListener != null) {
        mInnerAdListener.onAdShown(mLineItem.getInfo());
      }
      // Consumed after the listener hears the first show; repeats only log.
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
      // A click also consumes the ad, even if no show was reported first.
      setConsumed();

      TorneRelAdsTracker.getInstance().trackAdClicked(mLineItem, innerGetNativeData());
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
    if (!mHasTrackClose) {
      mHasTrackClose = true;
      LogUtil.d(TAG, "ad closed");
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

  protected void showToast(String content) {
    if (mContext != null) {
      // Reuses one Toast: the current one is cancelled and its text replaced rather than creating
      // a second toast.
      if (mToast != null) {
        mToast.cancel();
        mToast.setText(content);
      } else {
        mToast = Toast.makeText(mContext, content, Toast.LENGTH_LONG);
      }

      // The display is posted 20 ms later and checks the context and toast again at that point.
      mUIHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          if (mContext != null && mToast != null) {
            mToast.show();
          }
        }
      }, 20);
    }
  }

  protected void cancelToast() {
    if (mToast != null) {
      mToast.cancel();
    }
  }
}
