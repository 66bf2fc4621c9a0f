/*
 * Stand-in for an ad network's feed list: fills as its line item's params say with as many feeds
 * as asked, each binding "<name> #<n>" into the app's layout on a teal background.
 */
package stub.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.tornerel.ads.core.api.ad.feedlist.Feed;
import com.tornerel.ads.core.api.ad.feedlist.FeedType;
import com.tornerel.ads.core.api.ad.nativead.layout.NativeAdLayout;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.custom.CustomFeedList;

import java.util.ArrayList;
import java.util.List;

public class StubFeedList extends CustomFeedList<String> {
  private final ILineItem lineItem;
  private final List<Feed<String>> feeds = new ArrayList<>();

  public StubFeedList(Context context, ILineItem lineItem) {
    super(context, lineItem);
    this.lineItem = lineItem;
  }

  @Override
  protected void loadAd() {
    StubNetwork.answer(lineItem, () -> {
      feeds.clear();
      for (int i = 1; i <= getCount(); i++) {
        feeds.add(new Feed<>(this, lineItem.getName() + " #" + i));
      }
      getFeedAdListener().onAdLoaded();
    }, e -> getFeedAdListener().onAdFailedToLoad(e));
  }

  @Override
  public List<Feed<String>> getFeedList() {
    return feeds;
  }

  @Override
  protected View getView(String data, FeedType feedType, NativeAdLayout layout) {
    layout.getTitleView().setText(data);
    layout.getAdView().setBackgroundColor(Color.rgb(0x00, 0x69, 0x5C));
    return layout.getAdView();
  }

  @Override
  protected void destroy() {
  }
}
