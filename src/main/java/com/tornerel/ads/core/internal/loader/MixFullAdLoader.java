/*
 * Loads one ad from banner, native, feed-list or interstitial line items and presents it full
 * screen. The layout setters keep a single native layout choice. createAdInstance passes that
 * layout, with the network configs, to each custom native or feed-list adapter it builds. showAd
 * later takes the ready instance: interstitials show themselves, while native, feed and banner
 * views are moved into MixFullAdActivity. Discarding banner, native and feed-list line items is
 * left to that activity's close listener.
 */
package com.tornerel.ads.core.internal.loader;

import android.content.Context;
import android.view.View;

import com.tornerel.ads.core.api.ad.feedlist.Feed;
import com.tornerel.ads.core.api.ad.mixfull.MixFullAdActivity;
import com.tornerel.ads.core.api.ad.nativead.layout.INativeAdLayoutPolicy;
import com.tornerel.ads.core.api.ad.nativead.layout.MultiStyleNativeAdLayout;
import com.tornerel.ads.core.api.ad.nativead.layout.NativeAdLayout;
import com.tornerel.ads.core.api.ad.nativead.layout.UnityNativeAdLayout;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.api.utils.ViewUtil;
import com.tornerel.ads.core.custom.CustomBanner;
import com.tornerel.ads.core.custom.CustomFeedList;
import com.tornerel.ads.core.custom.CustomInterstitial;
import com.tornerel.ads.core.custom.CustomNative;
import com.tornerel.ads.core.internal.adapter.AdInstance;
import com.tornerel.ads.core.internal.adapter.BannerAdapter;
import com.tornerel.ads.core.internal.adapter.FeedListAd;
import com.tornerel.ads.core.internal.adapter.InterstitialAdBase;
import com.tornerel.ads.core.internal.adapter.NativeAdBase;
import com.tornerel.ads.core.internal.config.model.AdType;
import com.tornerel.ads.core.internal.config.model.LineItem;

import java.util.List;

public class MixFullAdLoader extends BaseAdLoader<AdInstance> {

  /**
   * The three layout fields are alternatives. Each public setter stores its own value and clears
   * the other two, logging an error when one was set, so the last setter called wins.
   */
  private NativeAdLayout nativeAdLayout;
  private INativeAdLayoutPolicy nativeAdLayoutPolicy;
  private MultiStyleNativeAdLayout multiStyleAdLayout;

  public MixFullAdLoader(Context context) {
    super(context);
    tag = AdType.MixFullScreen.getTag();
  }

  public void setNativeAdLayout(NativeAdLayout nativeAdLayout) {
    if (this.nativeAdLayoutPolicy != null) {
      this.nativeAdLayoutPolicy = null;
      LogUtil.e(tag, "NativeAdLayout Will Override NativeAdLayoutPolicy");
    }
    if (this.multiStyleAdLayout != null) {
      this.multiStyleAdLayout = null;
      LogUtil.e(tag, "NativeAdLayout Will Override MultiStyleNativeAdLayout");
    }
    this.nativeAdLayout = nativeAdLayout;
  }

  public void setNativeAdLayoutPolicy(INativeAdLayoutPolicy nativeAdLayoutPolicy) {
    if (this.nativeAdLayout != null) {
      this.nativeAdLayout = null;
      LogUtil.e(tag, "NativeAdLayoutPolicy Will Override NativeAdLayout");
    }
    if (this.multiStyleAdLayout != null) {
      this.multiStyleAdLayout = null;
      LogUtil.e(tag, "NativeAdLayoutPolicy Will Override MultiStyleNativeAdLayout");
    }
    this.nativeAdLayoutPolicy = nativeAdLayoutPolicy;
  }

  public void setMultiStyleNativeAdLayout(MultiStyleNativeAdLayout multiStyleNativeAdLayout) {
    if (this.nativeAdLayout != null) {
      this.nativeAdLayout = null;
      LogUtil.e(tag, "MultiStyleNativeAdLayout Will Override NativeAdLayout");
    }
    if (this.nativeAdLayoutPolicy != null) {
      this.nativeAdLayoutPolicy = null;
      LogUtil.e(tag, "MultiStyleNativeAdLayout Will Override NativeAdLayoutPolicy");
    }
    this.multiStyleAdLayout = multiStyleNativeAdLayout;
  }

  @Override
  protected AdInstance createAdInstance(LineItem lineItem) {
    // The base class builds the adapter for the line item. This override keeps and configures only
    // the custom banner, native, interstitial and feed-list kinds, and returns null for anything
    // else.
    AdInstance adInstance = super.createAdInstance(lineItem);

    if (adInstance instanceof CustomBanner
        || adInstance instanceof CustomNative 
        || adInstance instanceof CustomInterstitial
        || adInstance instanceof CustomFeedList
        ) {
      if (adInstance instanceof CustomBanner) {
        ((CustomBanner) adInstance).setNetworkConfigs(networkConfigs);
      } else if (adInstance instanceof CustomNative) {
        CustomNative customNative = (CustomNative) adInstance;
        // All three layouts are passed in turn, null or not. setNativeAdLayout,
        // setNativeAdLayoutPolicy and setMultiStyleNativeAdLayout each leave just one of them set.
        customNative.setNativeAdLayout(nativeAdLayout);
        customNative.setNativeAdLayout(nativeAdLayoutPolicy);
        customNative.setNativeAdLayout(multiStyleAdLayout);
        customNative.setNetworkConfigs(networkConfigs);
      } else if (adInstance instanceof CustomInterstitial) {
        ((CustomInterstitial) adInstance).setNetworkConfigs(networkConfigs);
      } else {
        CustomFeedList customFeedList = (CustomFeedList) adInstance;
        // One feed is enough because showAd displays only the first feed of the list.
        customFeedList.setCount(1);
        customFeedList.setNativeAdLayout(nativeAdLayout);
        customFeedList.setNativeAdLayout(nativeAdLayoutPolicy);
        customFeedList.setNativeAdLayout(multiStyleAdLayout);
        customFeedList.setNetworkConfigs(networkConfigs);
      }
    } else {
      // A non-null instance of another kind means a misconfigured line item and is logged; a null
      // from the base class is dropped without a log.
      if (adInstance != null) {
        LogUtil.e(tag,
            "LineItem AdType Is Not Banner, Native, FeedList, Interstitial, Check Your LineItem Config On Web");
      }
      adInstance = null;
    }

    return adInstance;
  }

  /**
   * Returns the ready instance as a plain Object, or null when none is ready.
   */
  public Object getAd() {
    return getAdInstance();
  }

  public void showAd(boolean canClose) {
    // The lookup runs inside post(), so the ad shown is whichever instance is ready when the
    // runnable runs, not when showAd is called. With no ready instance nothing is shown.
    post(new Runnable() {
      @Override
      public void run() {
        AdInstance adInstance = getAdInstance();
        if (adInstance != null) {
          if (adInstance instanceof InterstitialAdBase) {
            ((InterstitialAdBase) adInstance).innerShow();
          } else if (adInstance instanceof NativeAdBase
              || adInstance instanceof FeedListAd) {
            View view = null;
            if (adInstance instanceof NativeAdBase) {
              view = ((NativeAdBase) adInstance).innerGetAdView();
            } else {
              FeedListAd feedListAd = (FeedListAd) adInstance;
              List<Feed> feeds = feedListAd.innerGetFeedList();
              if (feeds != null && !feeds.isEmpty()) {
                Feed feed = feeds.get(0);
                if (feed != null) {
                  view = feed.getView();
                }
              }
            }

            // A view can have only one parent, so it is detached from wherever it sits before the
            // activity adds it.
            ViewUtil.removeFromParent(view);
            final ILineItem readyLineItem = adInstance.getReadyLineItem();
            MixFullAdActivity.showNative(context, view,
                readyLineItem, canClose,
                new MixFullAdActivity.MixFullAdCloseListener() {
                  @Override
                  public void onClose() {
                    LogUtil.d(tag,
                        "onAdClosed, LineItem: " + readyLineItem.getName());
                    // Calls the base discardLineItem directly, bypassing this class's override, so
                    // a native or feed-list line item is discarded only once the full-screen
                    // activity closes.
                    MixFullAdLoader.super.discardLineItem(((LineItem) readyLineItem).getId());
                  }
                });
          } else if (adInstance instanceof BannerAdapter) {
            View adView = ((BannerAdapter) adInstance).innerGetAdView();
            ViewUtil.removeFromParent(adView);
            final ILineItem readyLineItem = adInstance.getReadyLineItem();
            MixFullAdActivity
                .showBanner(context, adView, readyLineItem,
                    canClose,
                    new MixFullAdActivity.MixFullAdCloseListener() {
                      @Override
                      public void onClose() {
                        LogUtil.d(tag,
                            "onAdClosed, LineItem: " + readyLineItem.getName());
                        MixFullAdLoader.super.discardLineItem(((LineItem) readyLineItem).getId());
                      }
                    });
          }
        }
      }
    });
  }

  /**
   * Ignores discard requests for banner, native and feed-list line items, whose discard is left to
   * the close listeners in showAd. Interstitials, unknown ids and other types go to the base class
   * as usual.
   */
  @Override
  public void discardLineItem(String lineItemId) {
    LineItem lineItem = LineItemManager.getLineItem(lineItemId);
    if (lineItem != null && (lineItem.getAdType() == AdType.Banner
        || lineItem.getAdType() == AdType.Native
        || lineItem.getAdType() == AdType.FeedList)) {
      return;
    }
    super.discardLineItem(lineItemId);
  }

  public void loadUnity() {
    LogUtil.d(tag, "loadAdUnity");
    // Only logs and delegates to loadAd.
    loadAd();
  }

  /**
   * Stores the converted layout straight into nativeAdLayout, so unlike setNativeAdLayout it
   * leaves any policy or multi-style layout in place. A null argument changes nothing, and only
   * instances created afterwards see the new layout.
   */
  public void setUnityNativeAdLayout(UnityNativeAdLayout unityNativeAdLayout) {
    if (unityNativeAdLayout != null) {
      LogUtil.d(tag, "setUnityNativeAdLayout: " + unityNativeAdLayout);
      this.nativeAdLayout = unityNativeAdLayout.toNativeAdLayout(context);
    }
  }
}
