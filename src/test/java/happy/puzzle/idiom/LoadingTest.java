/*
 * End-to-end loading tests that run the rewarded-video and native loaders against the stub ads
 * server. Listener callbacks land in AdsTestSupport.Heard's list as short strings, and the tests
 * compare that list after moving the paused main looper forward with advance. events() reads only
 * the server records logged since this test's setup and keeps the etype of each "dot" tracking
 * record for one line item. The sequential test both sleeps and advances the looper to get past a
 * request timeout.
 */
package happy.puzzle.idiom;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornerel.ads.core.api.ad.nativead.layout.NativeAdLayout;
import com.tornerel.ads.core.internal.loader.NativeAdLoader;
import com.tornerel.ads.core.internal.loader.RewardedVideoAdLoader;
import com.tornerel.ads.mediations.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.ads.AdsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoadingTest {
  private AdsServer server;
  private int earlier;
  private MainActivity activity;
  private final AdsTestSupport.Heard listener = new AdsTestSupport.Heard();
  private final List<String> heard = listener.heard;

  @Before
  public void start() throws Exception {
    server = AdsTestSupport.freshStart();
    // Marks where this test's part of the server log begins, so events() skips records from setup
    // and earlier tests.
    earlier = server.getReceived().size();
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  private void awaitHeard(final String what) throws Exception {
    AdsTestSupport.await(what, () -> String.valueOf(heard).contains(what));
  }

  private static void advance(int seconds) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
  }

  /** The ads events for this line item that reached the server in this test, as "etype". */
  private List<String> events(String lineItemId) throws Exception {
    List<String> events = new ArrayList<>();
    List<String> received = server.getReceived();
    for (String event : received.subList(earlier, received.size())) {
      // A tracking record is "dot " followed by JSON; matching the quoted med_id text selects one
      // line item before parsing, and substring(4) drops the prefix.
      if (event.startsWith("dot ") && event.contains("\"med_id\":\"" + lineItemId + "\"")) {
        events.add(new JSONObject(event.substring(4)).getString("etype"));
      }
    }
    return events;
  }

  /**
   * Sorts a copy, leaving the caller's list in its order, so comparisons ignore the order in which
   * events were logged.
   */
  private static String sorted(List<String> list) {
    List<String> copy = new ArrayList<>(list);
    Collections.sort(copy);
    return copy.toString();
  }

  private NativeAdLoader nativeLoader(String adUnitId) {
    NativeAdLoader loader = new NativeAdLoader(activity);
    loader.setAdUnitId(adUnitId);
    loader.setAdListener(listener);
    loader.setNativeAdLayout(new NativeAdLayout(R.layout.tornerel_ads_nativead_small, R.id.tornerel_ads_native_title_text));
    return loader;
  }

  @Test
  public void rewardedVideoLoadsShowsAndRewards() throws Exception {
    RewardedVideoAdLoader loader = new RewardedVideoAdLoader(activity);
    loader.setAdUnitId("rv_main");
    loader.setRewardedVideoAdListener(listener);
    // The first "loaded" comes from one network; five more looper seconds let the second network
    // finish, for two in total.
    loader.loadAd();
    awaitHeard("loaded");
    advance(5);
    AdsTestSupport.await("both networks cached", () -> heard.size() == 2);

    // Network 99 has no cached ad, so nothing is shown and the list is unchanged.
    loader.showAdForNetworks(99);
    advance(1);
    assertEquals("[loaded, loaded]", heard.toString());
    // Showing network 1 runs the full sequence and pays its reward of 1 hints.
    loader.showAdForNetworks(1);
    advance(1);
    assertEquals("[loaded, loaded, shown, started, completed, rewarded 1 hints, closed]", heard.toString());

    heard.clear();
    // The remaining cached ad is shown next and rewards 10 coins.
    loader.showAd(activity);
    advance(1);
    assertEquals("[shown, started, completed, rewarded 10 coins, closed]", heard.toString());
    AdsTestSupport.await("events", () -> sorted(events("rv_tt")).equals("[request, show]"));
  }

  @Test
  public void nativeViewComesFromTheLayoutAfterTheFirstLineItemFailed() throws Exception {
    NativeAdLoader loader = nativeLoader("native_main");
    loader.loadAd();
    awaitHeard("loaded");
    assertEquals("[loaded]", heard.toString());
    View view = loader.getView();
    // The view is inflated from the layout set in nativeLoader, with the ad's title in the title
    // id. A second getView returns the same instance.
    assertEquals("Toutiao native", ((TextView) view.findViewById(R.id.tornerel_ads_native_title_text)).getText());
    assertSame(view, loader.getView());

    ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
    view.performClick();
    view.performClick();
    advance(1);
    assertEquals("the app hears every click", "[loaded, clicked, clicked]", heard.toString());
    // nt_gdt logged only a request, while nt_tt served the ad and logged request, show and click.
    AdsTestSupport.await("events", () -> sorted(events("nt_tt")).equals("[click, request, show]")
        && events("nt_gdt").equals(Collections.singletonList("request")));
  }

  @Test
  public void sequentialLoadsMoveOnAfterTheRequestTimeoutAndReportWhenAllFail() throws Exception {
    nativeLoader("native_slow").loadAd();
    AdsTestSupport.await("first line item started", () -> events("ns_gdt").contains("request"));
    assertEquals("[]", heard.toString());
    // Sleeping 1.1 s and advancing the looper one second takes the first line item past its
    // request timeout, and the next line item then loads.
    Thread.sleep(1100);
    advance(1);
    awaitHeard("loaded");

    heard.clear();
    nativeLoader("native_fail").loadAd();
    awaitHeard("failed");
    assertTrue(heard.get(0), heard.get(0).contains("code=0") && heard.get(0).contains("All LineItem Failed"));

    heard.clear();
    nativeLoader("native_silent").loadAd();
    AdsTestSupport.await("the line item started", () -> events("nsi_gdt").contains("request"));
    // 29 looper seconds bring no callback; the failure arrives at the 30th.
    advance(29);
    assertEquals("[]", heard.toString());
    advance(1);
    awaitHeard("All LineItem Failed");
  }

  @Test
  public void aBidIsLoadedOnceItComesIn() throws Exception {
    RewardedVideoAdLoader loader = new RewardedVideoAdLoader(activity);
    loader.setAdUnitId("rv_bid");
    loader.setRewardedVideoAdListener(listener);
    loader.loadAd();
    awaitHeard("loaded");
    // The no-argument showAd shows the ad loaded from the bid, which rewards 5 coins.
    loader.showAd();
    advance(1);
    awaitHeard("rewarded 5 coins");
    // The bid line item logs one request and one show.
    AdsTestSupport.await("one request, tracked at the bid", () -> sorted(events("rvb_tt")).equals("[request, show]"));
  }
}
