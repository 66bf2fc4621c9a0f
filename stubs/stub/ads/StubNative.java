/*
 * Stand-in for an ad network's native ad: fills as its line item's params say and binds its name
 * into the app's layout, on a green background; a click on it is reported.
 */
package stub.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.tornerel.ads.core.api.ad.nativead.layout.NativeAdLayout;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.custom.CustomNative;

public class StubNative extends CustomNative {
  private final ILineItem lineItem;

  public StubNative(Context context, ILineItem lineItem) {
    super(context, lineItem);
    this.lineItem = lineItem;
  }

  @Override
  protected void loadAd() {
    StubNetwork.answer(lineItem, () -> getListener().onAdLoaded(), e -> getListener().onAdFailedToLoad(e));
  }

  @Override
  protected View getAdView(NativeAdLayout layout) {
    layout.getTitleView().setText(lineItem.getName());
    layout.getAdView().setBackgroundColor(Color.rgb(0x2E, 0x7D, 0x32));
    layout.getAdView().setOnClickListener(v -> getListener().onAdClicked());
    return layout.getAdView();
  }

  @Override
  protected void destroy() {
  }
}
