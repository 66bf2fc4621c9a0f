/*
 * Stand-in for an ad network's rewarded video: fills as its line item's params say; a bid offers
 * the "bid" param's price; showing plays no video but reports shown, started, completed, the
 * reward of "reward_name" / "reward_amount", and closed.
 */
package stub.ads;

import android.app.Activity;
import android.content.Context;

import com.tornerel.ads.core.api.ad.RewardedVideoAd;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.listener.HeaderBiddingResponse;
import com.tornerel.ads.core.api.listener.RewardedVideoAdListener;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.custom.CustomRewardedVideo;

import java.util.Map;

public class StubRewardedVideo extends CustomRewardedVideo {
  private final ILineItem lineItem;

  public StubRewardedVideo(Context context, ILineItem lineItem) {
    super(context, lineItem);
    this.lineItem = lineItem;
  }

  @Override
  protected void loadAd() {
    StubNetwork.answer(lineItem, () -> getListener().onAdLoaded(), e -> getListener().onAdFailedToLoad(e));
  }

  @Override
  protected void headerBidding() {
    String bid = lineItem.getLineItemParams().get("bid");
    if (bid != null) {
      getHeaderBiddingListener().onBidSuccess(new HeaderBiddingResponse(Float.parseFloat(bid)));
    } else {
      getHeaderBiddingListener().onBidFailed(AdError.NO_FILL());
    }
  }

  @Override
  protected void show() {
    show(null);
  }

  @Override
  protected void show(Activity activity) {
    Map<String, String> params = lineItem.getLineItemParams();
    RewardedVideoAdListener listener = getListener();
    listener.onAdShown();
    listener.onVideoStarted();
    listener.onVideoCompleted();
    listener.onRewarded(new RewardedVideoAd.RewardItem(params.get("reward_name"),
        Integer.parseInt(params.get("reward_amount"))));
    listener.onAdClosed();
  }

  @Override
  protected void destroy() {
  }
}
