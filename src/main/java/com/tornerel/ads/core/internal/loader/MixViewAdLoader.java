/*
 * Loads one banner, native or feed-list ad and hands out its view. The view is either returned
 * directly by getView or placed on screen by a UnityAdContainer that wraps an internal
 * FrameLayout. The layout setters keep one native layout choice, which createAdInstance passes to
 * each custom adapter it builds. The showUnity methods post a runnable. With a ready instance, the
 * runnable puts the ad view in the FrameLayout and asks the container to show it at a position
 * with a computed width and height. Otherwise it stores the position and registers the runnable
 * with the container. onFeedLoaded notifies the container when a feed arrives.
 */
package com.tornerel.ads.core.internal.loader;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tornerel.ads.core.api.ad.feedlist.Feed;
import com.tornerel.ads.core.api.ad.nativead.layout.INativeAdLayoutPolicy;
import com.tornerel.ads.core.api.ad.nativead.layout.MultiStyleNativeAdLayout;
import com.tornerel.ads.core.api.ad.nativead.layout.NativeAdLayout;
import com.tornerel.ads.core.api.ad.nativead.layout.UnityNativeAdLayout;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.api.utils.ScreenUtil;
import com.tornerel.ads.core.custom.CustomBanner;
import com.tornerel.ads.core.custom.CustomFeedList;
import com.tornerel.ads.core.custom.CustomNative;
import com.tornerel.ads.core.internal.adapter.AdInstance;
import com.tornerel.ads.core.internal.adapter.BannerAdapter;
import com.tornerel.ads.core.internal.adapter.FeedListAd;
import com.tornerel.ads.core.internal.adapter.NativeAdBase;
import com.tornerel.ads.core.internal.config.model.AdType;
import com.tornerel.ads.core.internal.config.model.LineItem;

import java.util.List;

public class MixViewAdLoader extends BaseAdLoader<AdInstance> {

  private UnityAdContainer unityContainer;
  /**
   * Only one of these three layouts is kept: each public setter clears the other two and logs an
   * error when it does.
   */
  private NativeAdLayout nativeAdLayout;
  private INativeAdLayoutPolicy nativeAdLayoutPolicy;
  private MultiStyleNativeAdLayout multiStyleAdLayout;

  /**
   * Size used for non-banner ads. The width defaults to the screen width in pixels, and a height
   * of 0 means the attached view is measured instead.
   */
  private int unityWidth;
  private int unityHeight;
  /**
   * Content that the UnityAdContainer positions; attachViewToContainer empties it before adding,
   * so it holds at most one ad view.
   */
  private FrameLayout frameLayout;

  public MixViewAdLoader(Context context) {
    super(context);
    tag = AdType.MixView.getTag();
    unityWidth = ScreenUtil.getScreenWidth(context);
    frameLayout = new FrameLayout(context);
    unityContainer = new UnityAdContainer(context, frameLayout);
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
    // Only custom banner, native and feed-list adapters are kept, since each yields a view.
    // Anything else becomes null, with an error logged when the base class did build an instance.
    AdInstance adInstance = super.createAdInstance(lineItem);

    if (adInstance instanceof CustomBanner
        || adInstance instanceof CustomNative
        || adInstance instanceof CustomFeedList
        ) {
      if (adInstance instanceof CustomBanner) {
        ((CustomBanner) adInstance).setNetworkConfigs(networkConfigs);
      } else if (adInstance instanceof CustomNative) {
        CustomNative customNative = (CustomNative) adInstance;
        customNative.setNativeAdLayout(nativeAdLayout);
        customNative.setNativeAdLayout(nativeAdLayoutPolicy);
        customNative.setNativeAdLayout(multiStyleAdLayout);
        customNative.setNetworkConfigs(networkConfigs);
      } else {
        CustomFeedList customFeedList = (CustomFeedList) adInstance;
        // One feed suffices because getView uses only the first.
        customFeedList.setCount(1);
        customFeedList.setNativeAdLayout(nativeAdLayout);
        customFeedList.setNativeAdLayout(nativeAdLayoutPolicy);
        customFeedList.setNativeAdLayout(multiStyleAdLayout);
        customFeedList.setNetworkConfigs(networkConfigs);
      }
    } else {
      if (adInstance != null) {
        LogUtil.e(tag,
            "LineItem AdType Is Not Banner, Native Or FeedList, Check Your LineItem Config On Web");
      }
      adInstance = null;
    }

    return adInstance;
  }

  public View getView() {
    // Passes the loader's context, so the two-argument overload sees a null context only when a
    // caller passes null explicitly.
    return getView(context);
  }

  public View getView(Context context) {
    return getView(context, null);
  }

  public View getView(NativeAdLayout nativeAdLayout) {
    return getView(context, nativeAdLayout);
  }

  /**
   * Banners return their adapter view whatever the context or layout. Native ads pick one of four
   * innerGetAdView overloads by which of context and layout are null. Feed lists use the first
   * feed, with the given layout when there is one. The result is null when no instance is ready,
   * the type is none of these, or the feed list is empty or starts with null.
   */
  public View getView(Context context, NativeAdLayout nativeAdLayout) {
    AdInstance adInstance = getAdInstance();
    if (adInstance != null) {
      if (adInstance instanceof BannerAdapter) {
        return ((BannerAdapter) adInstance).innerGetAdView();
      } else if (adInstance instanceof NativeAdBase) {
        NativeAdBase nativeAdBase = ((NativeAdBase) adInstance);
        if (context == null) {
          if (nativeAdLayout == null) {
            return nativeAdBase.innerGetAdView();
          } else {
            return nativeAdBase.innerGetAdView(nativeAdLayout);
          }
        } else {
          if (nativeAdLayout == null) {
            return nativeAdBase.innerGetAdView(context);
          } else {
            return nativeAdBase.innerGetAdView(context, nativeAdLayout);
          }
        }
      } else if (adInstance instanceof FeedListAd) {
        FeedListAd feedListAd = (FeedListAd) adInstance;
        List<Feed> feeds = feedListAd.innerGetFeedList();
        if (feeds != null && !feeds.isEmpty()) {
          Feed feed = feeds.get(0);
          if (feed != null) {
            if (nativeAdLayout != null) {
              return feed.getView(nativeAdLayout);
            }
            return feed.getView();
          }
        }
      }
    }

    return null;
  }

  public Object getAd() {
    return getAdInstance();
  }

  /**
   * Only logs and delegates to loadAd.
   */
  public void loadUnity() {
    LogUtil.d(tag, "loadAdUnity");
    loadAd();
  }

  /**
   * Overrides the screen-width default used for native and feed-list ads; banners keep their own
   * width.
   */
  public void setUnityWidth(int width) {
    LogUtil.d(tag, "setUnityWidth: " + width + "px");
    unityWidth = width;
  }


  /**
   * A positive height is used as-is for native and feed-list ads; 0 or less makes getUnityHeight
   * measure the attached view instead.
   */
  public void setUnityHeight(int height) {
    LogUtil.d(tag, "setUnityHeight: " + height + "px");
    unityHeight = height;
  }

  /**
   * Stores the converted layout straight into nativeAdLayout, leaving any policy or multi-style
   * layout in place; null is ignored.
   */
  public void setUnityNativeAdLayout(UnityNativeAdLayout unityNativeAdLayout) {
    if (unityNativeAdLayout != null) {
      LogUtil.d(tag, "setUnityNativeAdLayout: " + unityNativeAdLayout);
      nativeAdLayout = unityNativeAdLayout.toNativeAdLayout(context);
    }
  }

  public void showUnity(final int positionCode) {
    LogUtil.d(tag, "showUnity, PositionCode: " + positionCode);
    // Posted, so the check for a ready instance happens when the runnable runs. Without a ready
    // instance, the position code is saved on the container and this same runnable is handed to
    // requestShow as the pending show.
    post(new Runnable() {
      @Override
      public void run() {
        AdInstance adInstance = getAdInstance();
        if (adInstance != null) {
          // Attaching must come before the size calls on the next line, because getUnityHeight
          // measures the FrameLayout's first child.
          attachViewToContainer();
          unityContainer.showAtPosition(positionCode, getUnityWidth(adInstance),
              getUnityHeight(adInstance));
        } else {
          showUnityAtCode(positionCode);
          unityContainer.requestShow(this);
        }
      }
    });
  }

  public void showUnityAt(final int x, final int y) {
    LogUtil.d(tag, "showUnity, Position, X: " + x + ", Y: " + y);
    // Same flow as showUnity, but absolute x and y are saved through setUnityPosition when no ad
    // is ready.
    post(new Runnable() {
      @Override
      public void run() {
        AdInstance adInstance = getAdInstance();
        if (adInstance != null) {
          attachViewToContainer();
          unityContainer.showAtCustomPosition(x, y, getUnityWidth(adInstance),
              getUnityHeight(adInstance));
        } else {
          setUnityPosition(x, y);
          unityContainer.requestShow(this);
        }
      }
    });
  }

  public void showUnityRelative(final int positionCode, final int x, final int y) {
    LogUtil.d(tag,
        "showUnityRelative, PositionCode: " + positionCode + ", X: " + x + ", Y: " + y);
    // Same flow as showUnity, with a position code plus x and y offsets saved through
    // setUnityPositionRelative when no ad is ready.
    post(new Runnable() {
      @Override
      public void run() {
        AdInstance adInstance = getAdInstance();
        if (adInstance != null) {
          attachViewToContainer();
          unityContainer.showAtRelativePosition(positionCode, x, y,
              getUnityWidth(adInstance), getUnityHeight(adInstance));
        } else {
          setUnityPositionRelative(positionCode, x, y);
          unityContainer.requestShow(this);
        }
      }
    });
  }

  /**
   * getView runs adapter code. Any Exception or Error from it is printed and leaves the container
   * unchanged. Otherwise the previous view is removed first, so the FrameLayout holds only this
   * ad.
   */
  private void attachViewToContainer() {
    View adView = null;
    try {
      adView = getView();
    } catch (Exception | Error e) {
      e.printStackTrace();
    }
    if (adView != null) {
      frameLayout.removeAllViews();
      frameLayout.addView(adView);

      // addView has given the child FrameLayout.LayoutParams, which is why this cast follows
      // addView; CENTER gravity centres the ad in the container.
      FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) adView.getLayoutParams();
      lp.gravity = Gravity.CENTER;
      adView.setLayoutParams(lp);
    }
  }

  /**
   * Banners report their own width; every other ad uses unityWidth.
   */
  private int getUnityWidth(AdInstance adInstance) {
    return adInstance instanceof BannerAdapter ?
        ((BannerAdapter) adInstance).getWidth()
        : unityWidth;
  }

  /**
   * Preference order: the banner's own height, then a positive unityHeight, then the measured
   * height of the FrameLayout's first child. Returns 0 when none applies, for example a native ad
   * with no height set and nothing attached.
   */
  private int getUnityHeight(AdInstance adInstance) {
    int adHeight = 0;
    if (adInstance instanceof BannerAdapter) {
      adHeight = ((BannerAdapter) adInstance).getHeight();
    } else {
      if (unityHeight > 0) {
        adHeight = unityHeight;
      } else {
        View child = frameLayout.getChildAt(0);
        if (child != null) {
          measureView(child);
          adHeight = child.getMeasuredHeight();
          LogUtil.d(tag, "getUnityHeight: " + adHeight);
        }
      }
    }
    return adHeight;
  }

  /**
   * Uses exact specs for positive layout sizes and UNSPECIFIED for MATCH_PARENT or WRAP_CONTENT,
   * which are negative. For example, a height of 250 is measured under EXACTLY 250, while
   * WRAP_CONTENT lets the view report its content height. Without layout params nothing is
   * measured.
   */
  private void measureView(View targetView) {
    ViewGroup.LayoutParams lp = targetView.getLayoutParams();
    if (lp != null) {
      int childWidthSpec = lp.width > 0
          ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
          : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
      int childHeightSpec = lp.height > 0
          ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
          : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
      targetView.measure(childWidthSpec, childHeightSpec);
    }
  }


  // 以下处理 Unity 的 Position 问题
  public void showUnityAtCode(int positionCode) {
    // Only stores the code on the container; this method shows nothing itself.
    LogUtil.d(tag, "showUnity, PositionCode: " + positionCode);
    unityContainer.setPositionCode(positionCode);
  }

  public void setUnityPosition(int x, int y) {
    LogUtil.d(tag, "setPositionUnity, Position, X: " + x + ", Y: " + y);
    unityContainer.setCustomPosition(x, y);
  }

  public void setUnityPositionRelative(int position, int x, int y) {
    LogUtil.d(tag,
        "setPositionUnity, Position Code: " + position + ", X: " + x + ", Y: " + y);
    unityContainer.setRelativePosition(position, x, y);
  }

  /**
   * Delegates to the container, leaving the ad instance and the FrameLayout content as they are.
   */
  public void hideUnity() {
    unityContainer.hide();
  }


  @Override
  protected void onFeedLoaded(String lineItemId, Feed data) {
    // Base handling runs before the container is notified through onAdLoaded.
    super.onFeedLoaded(lineItemId, data);
    unityContainer.onAdLoaded();
  }
}
