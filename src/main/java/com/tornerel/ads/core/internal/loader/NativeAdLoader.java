/*
 * Loads native ads and returns their views for a caller to place. One native layout choice is kept
 * and passed to every custom native adapter built by createAdInstance, and any other adapter kind
 * is rejected as null. The getView methods fill in the loader's context when none is given. They
 * also remember the last ready instance, so a view can still be built when no instance is ready.
 */
package com.tornerel.ads.core.internal.loader;

import android.content.Context;
import android.view.View;

import com.tornerel.ads.core.api.ad.nativead.layout.INativeAdLayoutPolicy;
import com.tornerel.ads.core.api.ad.nativead.layout.MultiStyleNativeAdLayout;
import com.tornerel.ads.core.api.ad.nativead.layout.NativeAdLayout;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.custom.CustomNative;
import com.tornerel.ads.core.internal.adapter.AdInstance;
import com.tornerel.ads.core.internal.adapter.NativeAdBase;
import com.tornerel.ads.core.internal.config.model.AdType;
import com.tornerel.ads.core.internal.config.model.LineItem;

public class NativeAdLoader extends BaseAdLoader<NativeAdBase> {

  private NativeAdLayout nativeAdLayout;
  private INativeAdLayoutPolicy nativeAdLayoutPolicy;
  private MultiStyleNativeAdLayout multiStyleAdLayout;
  /**
   * Last instance that getView got from getAdInstance. It is used when getAdInstance later returns
   * null, and replaced each time a ready instance is found.
   */
  private NativeAdBase cachedAd;

  public NativeAdLoader(Context context) {
    super(context);
    tag = AdType.Native.getTag();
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
    AdInstance adInstance = super.createAdInstance(lineItem);

    // Only custom native adapters are configured and kept. All three layouts are passed, and the
    // setters leave only one of them set.
    if (adInstance instanceof CustomNative) {
      CustomNative customNative = (CustomNative) adInstance;
      customNative.setNativeAdLayout(nativeAdLayout);
      customNative.setNativeAdLayout(nativeAdLayoutPolicy);
      customNative.setNativeAdLayout(multiStyleAdLayout);
      customNative.setNetworkConfigs(networkConfigs);
    } else {
      if (adInstance != null) {
        LogUtil.e(tag, "LineItem AdType Is Not Native, Check Your LineItem Config On Web");
      }
      adInstance = null;
    }

    return adInstance;
  }

  public View getView() {
    return getView(context);
  }

  /**
   * A null context falls back to the loader's own. The ready instance is cached before its view is
   * built, so later calls still have an ad to render. With neither a ready nor a cached instance,
   * the result is null.
   */
  public View getView(Context context) {
    if (context == null) {
      context = this.context;
    }
    NativeAdBase adInstance = getAdInstance();
    if (adInstance != null) {
      cachedAd = adInstance;
      return adInstance.innerGetAdView(context);
    }
    return cachedAd != null ? cachedAd.innerGetAdView(context)
        : null;
  }

  public View getView(NativeAdLayout nativeAdLayout) {
    return getView(context, nativeAdLayout);
  }

  /**
   * Same context fallback and caching as getView(Context), with the layout passed through to the
   * adapter.
   */
  public View getView(Context context, NativeAdLayout nativeAdLayout) {
    if (context == null) {
      context = this.context;
    }
    NativeAdBase adInstance = getAdInstance();
    if (adInstance != null) {
      cachedAd = adInstance;
      return adInstance.innerGetAdView(context, nativeAdLayout);
    }
    return cachedAd != null ? cachedAd.innerGetAdView(context, nativeAdLayout)
        : null;
  }
}
