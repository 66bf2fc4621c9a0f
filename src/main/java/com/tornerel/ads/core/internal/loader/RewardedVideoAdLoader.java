/*
 * Loads rewarded video ads and shows one on request: either the instance getAdInstance picks, or
 * the first instance from one of the chosen ad networks. createAdInstance keeps only custom
 * rewarded video adapters and gives them the network configs.
 */
package com.tornerel.ads.core.internal.loader;

import android.app.Activity;
import android.content.Context;

import com.tornerel.ads.core.api.listener.RewardedVideoAdListener;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.custom.CustomRewardedVideo;
import com.tornerel.ads.core.internal.adapter.AdInstance;
import com.tornerel.ads.core.internal.adapter.RewardedVideoAdBase;
import com.tornerel.ads.core.internal.config.model.AdType;
import com.tornerel.ads.core.internal.config.model.LineItem;

import java.util.List;

public class RewardedVideoAdLoader extends BaseAdLoader<RewardedVideoAdBase> {

  /**
   * Create RewardedVideo Loader
   */
  public RewardedVideoAdLoader(Context context) {
    super(context);
    tag = AdType.RewardedVideo.getTag();
  }

  /**
   * Makes the base class's listener setter public; it only delegates.
   */
  public void setRewardedVideoAdListener(RewardedVideoAdListener rewardedVideoAdListener) {
    super.setRewardedVideoAdListener(rewardedVideoAdListener);
  }

  @Override
  protected AdInstance createAdInstance(LineItem lineItem) {
    AdInstance adInstance = super.createAdInstance(lineItem);

    if (adInstance instanceof CustomRewardedVideo) {
      ((CustomRewardedVideo) adInstance).setNetworkConfigs(networkConfigs);
    } else {
      if (adInstance != null) {
        LogUtil.e(tag, "LineItem AdType Is Not RewardedVideo, Check Your LineItem Config On Web");
      }
      adInstance = null;
    }

    return adInstance;
  }

  /**
   * Does nothing when no instance is ready.
   */
  public void showAd() {
    RewardedVideoAdBase adInstance = getAdInstance();
    if (adInstance != null) {
      LogUtil.d(tag, "show");
      adInstance.innerShow();
    }
  }

  public void showAd(Activity activity) {
    RewardedVideoAdBase adInstance = getAdInstance();
    if (adInstance != null) {
      LogUtil.d(tag, "show");
      adInstance.innerShow(activity);
    }
  }

  /**
   * Walks the instances in getAdInstances order and shows the first whose network id appears in
   * the arguments, then stops, so argument order does not set priority. For example, instances
   * from networks 3 then 5 with ids (5, 3) show the network-3 instance. With no ids or no match,
   * nothing is shown.
   */
  public void showAdForNetworks(int... adNetworkIds) {
    LogUtil.d(tag, "show, networkIds is:");
    for (int adNetworkId : adNetworkIds) {
      LogUtil.d(tag, "networkId : " + adNetworkId);
    }
    List<RewardedVideoAdBase> adInstances = getAdInstances();
    if (adInstances != null) {
      for (RewardedVideoAdBase adInstance : adInstances) {
        int adNetworkId = adInstance.getNetworkId();
        for (int networkId : adNetworkIds) {
          if (networkId == adNetworkId) {
            LogUtil.d(tag, "show with networkId: " + networkId);
            adInstance.innerShow();
            return;
          }
        }
      }
    }
  }
}
