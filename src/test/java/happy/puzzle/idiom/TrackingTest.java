/*
 * Checks against the local AdsServer stub that the ads SDK's user and ad events arrive with the
 * expected fields. It also checks that tracks failing offline, or to an unreachable URL, are
 * cached as files and resent later, and that a disabled tracking config sends nothing. Each test
 * starts from AdsTestSupport.freshStart(). The helpers event and last search the server's record
 * from newest to oldest, and event polls through AdsTestSupport.await until a match shows up,
 * because sends land on the server after the SDK call returns.
 */
package happy.puzzle.idiom;

import com.tornerel.ads.core.api.tracker.TorneRelAdsTracker;
import com.tornerel.ads.core.api.tracker.contentinfo.RewardedVideoData;
import com.tornerel.ads.core.internal.config.model.AdUnit;
import com.tornerel.ads.core.internal.config.model.GlobalConfig;
import com.tornerel.ads.core.internal.config.model.LineItem;
import com.tornerel.ads.core.internal.track.Tracker;
import com.tornerel.ads.core.internal.utils.SpUtil;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.ads.AdsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
  private AdsServer server;
  /**
   * The directory under the app's files dir where failed tracks are expected to be kept, one file
   * per track.
   */
  private File cacheDir;

  @Before
  public void start() throws Exception {
    server = AdsTestSupport.freshStart();
    cacheDir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "adsdk_track_cache");
  }

  /** The newest event of this kind whose text holds all the parts, once it has arrived. */
  private JSONObject event(final String kind, final String... parts) throws Exception {
    // The await condition only tells whether a match exists, so the matching entry is looked up
    // again once it returns.
    AdsTestSupport.await(kind + " " + java.util.Arrays.toString(parts), () -> last(kind, parts) != null);
    // This cuts off the kind and its space, so "dot {...}" with kind "dot" loses four characters
    // and leaves the JSON.
    return new JSONObject(last(kind, parts).substring(kind.length() + 1));
  }

  /**
   * Goes from newest to oldest. The labelled continue drops an entry as soon as one part is
   * missing, so the first entry of the kind that holds every part is returned. With no parts, this
   * is the newest entry of that kind. It returns null when nothing matches.
   */
  private String last(String kind, String... parts) {
    List<String> received = server.getReceived();
    search:
    for (int i = received.size() - 1; i >= 0; i--) {
      // The trailing space stops a kind from matching a longer kind that merely begins with it.
      if (received.get(i).startsWith(kind + " ")) {
        for (String part : parts) {
          if (!received.get(i).contains(part)) {
            continue search;
          }
        }
        return received.get(i);
      }
    }
    return null;
  }

  @Test
  public void userAndAdsEventsArriveEncodedAsReportUtilsBuiltThem() throws Exception {
    // The SDK's stored uuid identifies the device event and must come back as uid on the ad event.
    String uid = SpUtil.getDefault().getString("uuid");
    JSONObject device = event("udot", uid);
    assertEquals("idiom-android", device.getString("app_id"));
    assertEquals("Android", device.getString("os"));

    // A rewarded line item on network 2 with ecpm 12.5. Each of these values is read back from the
    // show event below.
    AdUnit adUnit = AdUnit.parse(new JSONObject("{\"id\":\"track_unit\",\"name\":\"Rewarded video\","
        + "\"line_items\":[{\"id\":\"track_li\",\"name\":\"Toutiao rewarded\",\"network\":2,"
        + "\"type\":\"RewardedVideo\",\"ecpm\":12.5}]}"));
    LineItem lineItem = adUnit.getLineItems().get(0);
    TorneRelAdsTracker.getInstance().trackAdCallShow(lineItem, new RewardedVideoData());
    JSONObject show = event("dot", "track_li");
    assertEquals("show", show.getString("etype"));
    // eid is expected to be the line item's hashCode, written as a string.
    assertEquals(String.valueOf(lineItem.hashCode()), show.getString("eid"));
    assertEquals(uid, show.getString("uid"));
    assertEquals("track_unit", show.getString("ad_id"));
    assertEquals(2, show.getInt("org_network_id"));
    assertEquals(12.5, show.getDouble("ecpm"), 0);
    assertEquals(1, show.getInt("reward_video"));
    assertEquals("0.1.1", show.getString("app_v"));

    TorneRelAdsTracker.getInstance().trackAdUnitLoaded(adUnit);
    // The loaded event is told apart from the show event by the unit id together with
    // "unit_loaded".
    assertEquals("success", event("dot", "track_unit", "unit_loaded").getString("result"));
  }

  @Test
  public void failedTracksAreCachedAndResentOnceTheNetworkIsBack() throws Exception {
    // With the network off, the path track cannot be sent and should be cached as a single file
    // named with a "track_" prefix.
    AdsTestSupport.setNetwork(false);
    Tracker.getInstance().trackPath("track/click?ad=rv_main");
    AdsTestSupport.await("cached track", () -> cacheDir.list() != null && cacheDir.list().length == 1);
    assertTrue(cacheDir.list()[0].startsWith("track_"));

    AdsTestSupport.setNetwork(true);
    // The network is back, but nothing listens on port 1 of localhost, so this URL also fails and
    // adds a second cache file.
    Tracker.getInstance().trackUrl("http://localhost:1/closed");
    AdsTestSupport.await("failed url cached", () -> cacheDir.list().length == 2);

    // Only the path track can get through now. Its file is removed, and the server records it
    // against its own path.
    Tracker.getInstance().sendCachedTracks();
    AdsTestSupport.await("resent", () -> cacheDir.list().length == 1);
    assertEquals("track /track/click?ad=rv_main", last("track"));
    assertTrue("the failing url stays", cacheDir.list()[0].startsWith("domain_track_"));
  }

  @Test
  public void aDisabledConfigSendsNothing() throws Exception {
    // The private trackConfig is swapped by reflection for one parsed from {"enabled":false}.
    java.lang.reflect.Field config = Tracker.class.getDeclaredField("trackConfig");
    config.setAccessible(true);
    config.set(Tracker.getInstance(), GlobalConfig.parse("{\"enabled\":false}"));
    TorneRelAdsTracker.getInstance().trackAdUnitRequest(AdUnit.parse(new JSONObject("{\"id\":\"disabled_unit\"}")));
    // There is no event to wait for, so a fixed 300 ms pause gives any stray send time to arrive
    // before its absence is checked.
    Thread.sleep(300);
    assertFalse(server.getReceived().toString().contains("disabled_unit"));
  }
}
