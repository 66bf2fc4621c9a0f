/*
 * Places a loaded splash adapter's view into a caller-supplied container and reports a show to the
 * tracker once that container registers an impression. setContainer has to be called before
 * instances are created, because createAdInstance hands the current container to each
 * CustomSplash. createAdInstance and showAdView override hooks of BaseAdLoader.
 */
package com.tornerel.ads.core.internal.loader;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tornerel.ads.core.api.ad.interaction.InteractionChecker;
import com.tornerel.ads.core.api.ad.interaction.SimpleImpressionListener;
import com.tornerel.ads.core.api.ad.splash.UnitySplashActivity;
import com.tornerel.ads.core.api.tracker.TorneRelAdsTracker;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.api.utils.ViewUtil;
import com.tornerel.ads.core.custom.CustomSplash;
import com.tornerel.ads.core.internal.adapter.AdInstance;
import com.tornerel.ads.core.internal.adapter.SplashAdBase;
import com.tornerel.ads.core.internal.config.model.AdType;
import com.tornerel.ads.core.internal.config.model.LineItem;

/**
 * Loads splash ads and puts the adapter's view into the container. Only CustomSplash instances
 * survive createAdInstance.
 */
public class SplashAdView extends BaseAdLoader<SplashAdBase> {
  private ViewGroup container;

  public SplashAdView(Context context) {
    super(context);
    tag = AdType.Splash.getTag();
  }

  public void setContainer(ViewGroup container) {
    this.container = container;
  }

  /**
   * A non-null instance of any other type is logged as a config error and dropped, while a null
   * from the base class passes through without a log.
   */
  @Override protected AdInstance createAdInstance(LineItem lineItem) {
    AdInstance ad = super.createAdInstance(lineItem);
    if (ad instanceof CustomSplash) {
      ((CustomSplash)ad).setContainer(container);
      ((CustomSplash)ad).setNetworkConfigs(networkConfigs);
    } else {
      if (ad != null) {
        LogUtil.e(tag, "LineItem AdType Is Not Splash, Check Your LineItem Config On Web");
      }
      ad = null;
    }

    return ad;
  }

  @Override protected void showAdView() {
    SplashAdBase adapter = getAdInstance();
    if (adapter != null) {
      View view = adapter.innerGetAdView();
      // When the view is the container itself, the adapter has rendered into it directly, so
      // nothing is moved. Otherwise the view is first detached from any old parent, because
      // Android refuses to add a view that still has one, and earlier children of the container
      // are cleared.
      if (container != null && view != null && view != container) {
        LogUtil.d(tag, "Add Splash View");
        ViewUtil.removeFromParent(view);
        container.removeAllViews();
        container.addView(view);
      } else {
        LogUtil.d(tag, "View is Null or View is Container");
      }
      if (container != null) {
        // The impression check runs whenever a container is set, even if no view was added in this
        // call; the tracking event fires from its callback.
        new InteractionChecker(context).checkImpression(container, new SimpleImpressionListener() {
          @Override public void onImpression() {
            TorneRelAdsTracker.getInstance().trackAdCallShow(adapter.getReadyLineItem(), adapter.innerGetSplashData());
          }
        });
      }
    } else {
      LogUtil.d(tag, "Adapter is Null");
    }
  }

  /**
   * Launches UnitySplashActivity with the ready line item and the placement id; does nothing when
   * no adapter instance exists.
   */
  public void showUnitySplash(int placementId) {
    SplashAdBase adapter = getAdInstance();
    if (adapter != null) {
      UnitySplashActivity.start(context, adapter.getReadyLineItem(), placementId);
    }
  }
}
