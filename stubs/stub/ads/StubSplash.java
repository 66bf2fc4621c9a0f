/*
 * Stand-in for an ad network's splash: fills as its line item's params say with an orange
 * placeholder showing its name; a click on it is reported.
 */
package stub.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.custom.CustomSplash;

public class StubSplash extends CustomSplash {
  private final ILineItem lineItem;
  private View adView;

  public StubSplash(Context context, ILineItem lineItem) {
    super(context, lineItem);
    this.lineItem = lineItem;
  }

  @Override
  protected void loadAd() {
    StubNetwork.answer(lineItem, () -> {
      adView = StubNetwork.placeholder(mContext, lineItem.getName(), Color.rgb(0xE6, 0x51, 0x00),
          v -> getListener().onAdClicked());
      getListener().onAdLoaded();
    }, e -> getListener().onAdFailedToLoad(e));
  }

  @Override
  protected View getAdView() {
    return adView;
  }

  @Override
  protected void destroy() {
  }
}
