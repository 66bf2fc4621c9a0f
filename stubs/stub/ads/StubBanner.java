/*
 * Stand-in for an ad network's banner: fills as its line item's params say with a blue
 * placeholder showing its name; a click on it is reported.
 */
package stub.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.custom.CustomBanner;

public class StubBanner extends CustomBanner {
  private final ILineItem lineItem;
  private View adView;

  public StubBanner(Context context, ILineItem lineItem) {
    super(context, lineItem);
    this.lineItem = lineItem;
  }

  @Override
  protected void loadAd() {
    StubNetwork.answer(lineItem, () -> {
      adView = StubNetwork.placeholder(mContext, lineItem.getName(), Color.rgb(0x15, 0x65, 0xC0),
          v -> getListener().onAdClicked());
      getListener().onAdLoaded();
    }, e -> getListener().onAdFailedToLoad(e));
  }

  @Override
  public View getAdView() {
    return adView;
  }

  @Override
  public String getHtml() {
    return null;
  }

  @Override
  protected void destroy() {
  }
}
