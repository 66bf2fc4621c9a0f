/*
 * Stand-in for an ad network's interstitial: fills as its line item's params say and shows a
 * purple placeholder with its name in a dialog; dismissing the dialog closes the ad.
 */
package stub.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;

import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.custom.CustomInterstitial;

public class StubInterstitial extends CustomInterstitial {
  private final ILineItem lineItem;

  public StubInterstitial(Context context, ILineItem lineItem) {
    super(context, lineItem);
    this.lineItem = lineItem;
  }

  @Override
  protected void loadAd() {
    StubNetwork.answer(lineItem, () -> getListener().onAdLoaded(), e -> getListener().onAdFailedToLoad(e));
  }

  @Override
  protected void show() {
    show(null);
  }

  @Override
  protected void show(Activity activity) {
    Dialog dialog = new Dialog(activity != null ? activity : mContext);
    dialog.setContentView(StubNetwork.placeholder(mContext, lineItem.getName(), Color.rgb(0x6A, 0x1B, 0x9A),
        v -> getListener().onAdClicked()));
    dialog.setOnDismissListener(d -> getListener().onAdClosed());
    dialog.show();
    getListener().onAdShown();
  }

  @Override
  protected void destroy() {
  }
}
