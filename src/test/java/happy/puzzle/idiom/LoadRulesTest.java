/*
 * Unit tests for LoadStatus and CacheLoader, driven with Thread.sleep rather than the looper,
 * since the intervals are passed by real elapsed time. Line items and ad units come from
 * AdUnit.parse on inline JSON, and lineItem wraps one line-item object in a unit and takes it back
 * out. The back-off test reads CacheLoader's private freezeTimes and errorTimes maps by
 * reflection. It then calls onAdFailed and onAdLoaded by hand instead of running real loads.
 */
package happy.puzzle.idiom;

import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.internal.adapter.AdInstance;
import com.tornerel.ads.core.internal.adapter.LoadStatus;
import com.tornerel.ads.core.internal.config.model.AdUnit;
import com.tornerel.ads.core.internal.config.model.LineItem;
import com.tornerel.ads.core.internal.loader2.AdLoadListener;
import com.tornerel.ads.core.internal.loader2.CacheLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules loading rests on: LoadStatus's states and intervals, and CacheLoader's back-off. */
@RunWith(RobolectricTestRunner.class)
public class LoadRulesTest {

  /**
   * Builds a one-item unit with id "u" and returns its only line item.
   */
  private static LineItem lineItem(String json) throws Exception {
    return AdUnit.parse(new JSONObject("{\"id\":\"u\",\"line_items\":[" + json + "]}")).getLineItems().get(0);
  }

  @Test
  public void loadStatusStatesAndIntervals() throws Exception {
    // Intervals in milliseconds, as the sleeps show: a 100 ms request timeout, 200 ms after a
    // no-fill and 300 ms of validity after a fill.
    LoadStatus status = new LoadStatus(lineItem("{\"id\":\"a\",\"type\":\"Native\",\"request_timeout\":100,"
        + "\"no_fill_interval\":200,\"fill_interval\":300}"));
    // Sets the 200 ms wait that applies after other errors, such as the TIMEOUT below.
    status.setErrorIntervalConfig(200);
    assertTrue(status.canLoad());

    status.startLoading();
    assertFalse("loading", status.canLoad());
    // 150 ms is past the 100 ms request timeout.
    Thread.sleep(150);
    assertTrue(status.isRequestTimedOut());

    // The no-fill and error intervals are both 200 ms, so each 250 ms sleep below ends whichever
    // one applies.
    status.onLoadFailed(AdError.INVALID_REQUEST());
    assertFalse("back to the state before loading", status.isLoading());
    assertFalse("inside the no-fill interval", status.canLoad());
    Thread.sleep(250);
    assertTrue(status.canLoad());

    status.startLoading();
    status.onLoadFailed(AdError.TIMEOUT());
    assertFalse("inside the error interval", status.canLoad());
    Thread.sleep(250);
    assertTrue(status.canLoad());

    // A fill stays valid for the 300 ms fill_interval. Until it expires loading is blocked, and
    // the 350 ms sleep runs past it.
    status.startLoading();
    status.finishLoading();
    assertTrue("ready", status.isReadyValid());
    assertFalse(status.canLoad());
    Thread.sleep(350);
    assertFalse("the fill timed out", status.isReadyValid());
    assertTrue(status.canLoad());

    status.startLoading();
    status.finishLoading();
    status.markShown();
    assertFalse("shown is no longer ready", status.isReady());
    // A failure reported after the ad was shown returns to neither loading nor ready.
    status.onLoadFailed(AdError.NETWORK_ERROR());
    assertFalse("a failure after loading keeps the state", status.isReady() || status.isLoading());
  }

  @Test
  public void headerBidStates() throws Exception {
    // header_bidding enables the bid states; no_fill_interval of 200 ms governs the wait after a
    // failed bid.
    LoadStatus status = new LoadStatus(lineItem("{\"id\":\"b\",\"type\":\"Native\",\"header_bidding\":true,"
        + "\"no_fill_interval\":200}"));
    assertTrue(status.canHeaderBidding());
    status.onHeaderBidStart();
    assertFalse("a bid in flight blocks loading", status.canLoad());
    assertFalse(status.canHeaderBidding());
    // A finished bid counts as ready and allows loading, but the same line item asks for no new
    // bid while it is fresh.
    status.onHeaderBidEnd();
    assertTrue(status.isHeaderBidReadyValid());
    assertTrue(status.canLoad());
    assertFalse("a fresh bid is not asked again", status.canHeaderBidding());

    // After markHeaderBidDone a new bid can start; when it fails with NO_FILL, bidding waits out
    // the 200 ms interval.
    status.markHeaderBidDone();
    status.onHeaderBidStart();
    status.onHeaderBidFailed(AdError.NO_FILL());
    assertFalse("a failed bid backs off", status.canHeaderBidding());
    Thread.sleep(250);
    assertTrue(status.canHeaderBidding());
  }

  @Test
  @SuppressWarnings("unchecked")
  public void cacheBackOffGrowsByTheFactorUpToTheMaximumAndResets() throws Exception {
    AdsTestSupport.freshStart();
    // Cache back-off settings: freeze time from 10 to 60, error time from 5 to 15, and growth
    // factor 2.
    AdUnit adUnit = AdUnit.parse(new JSONObject("{\"id\":\"c\",\"cache\":{\"cache_count\":1,"
        + "\"min_freeze_time\":10,\"max_freeze_time\":60,\"min_error_time\":5,\"max_error_time\":15,"
        + "\"delay_factor\":2},\"line_items\":[{\"id\":\"a\",\"type\":\"Native\"}]}"));
    final List<String> failures = new ArrayList<>();
    // Instances are never created here; only failures are counted, to check what the app hears.
    CacheLoader<AdInstance> loader = new CacheLoader<>(adUnit, adUnit.getCLConfig(), new AdLoadListener() {
      @Override
      public AdInstance createAdInstance(LineItem lineItem) {
        return null;
      }

      @Override
      public void onAdLoaded(String key) {
      }

      @Override
      public void onAdFailed(String key, AdError error) {
        failures.add(key);
      }
    });
    loader.load(adUnit);
    java.lang.reflect.Field freeze = CacheLoader.class.getDeclaredField("freezeTimes");
    java.lang.reflect.Field error = CacheLoader.class.getDeclaredField("errorTimes");
    freeze.setAccessible(true);
    error.setAccessible(true);
    Map<String, Integer> freezeTimes = (Map<String, Integer>) freeze.get(loader);
    Map<String, Integer> errorTimes = (Map<String, Integer>) error.get(loader);

    List<Integer> freezes = new ArrayList<>();
    // Each NO_FILL multiplies the freeze time by 2 starting from 10: 20, 40, then 80 is capped at
    // 60 and stays there.
    for (int i = 0; i < 4; i++) {
      loader.onAdFailed("a", AdError.NO_FILL());
      freezes.add(freezeTimes.get("a"));
    }
    assertEquals("[20, 40, 60, 60]", freezes.toString());
    // Network errors put the freeze time back to its minimum of 10, and after two of them the
    // error time has reached its cap of 15.
    loader.onAdFailed("a", AdError.NETWORK_ERROR());
    loader.onAdFailed("a", AdError.NETWORK_ERROR());
    assertEquals(10, (int) freezeTimes.get("a"));
    assertEquals(15, (int) errorTimes.get("a"));
    // A successful load resets the error time to its minimum of 5.
    loader.onAdLoaded("a");
    assertEquals(5, (int) errorTimes.get("a"));
    // Six failures in all, four no-fills and two network errors, and each one is passed on.
    assertEquals("the app hears each failure", 6, failures.size());
  }
}
