/*
 * Robolectric tests that drive StatisticsSDK and read AppLog's event list, which keeps growing
 * across calls. start builds MainActivity, which initialises the SDK, and marks the list's size.
 * newEvents returns only the entries added since the last mark and moves the mark forward. The
 * tests cover level, custom and purchase events, sign-in with an empty, null or real id, calls
 * after the analytics singleton is cleared, and asset configs that are missing or don't parse.
 */
package happy.puzzle.idiom;

import com.bytedance.applog.AppLog;
import com.evvivex.statisticscore.StatisticsSDK;
import com.evvivex.statisticscore.plugin.EvvivexGameAnalytics;
import com.evvivex.statisticscore.utils.SDKTools;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
  private MainActivity activity;
  private int seen;

  @Before
  public void start() {
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Marks the events already present, including those from setup, so newEvents skips them.
    seen = AppLog.getEvents().size();
  }

  private List<String> newEvents() {
    List<String> events = AppLog.getEvents();
    // subList gives a view backed by AppLog's list, not a copy; the mark then moves to the current
    // end.
    List<String> fresh = events.subList(seen, events.size());
    seen = events.size();
    return fresh;
  }

  @Test
  public void gameEventsArriveAtAppLog() throws Exception {
    StatisticsSDK sdk = StatisticsSDK.getInstance();
    sdk.startLevel("1");
    sdk.finishLevel("1");
    sdk.failLevel("2", "timeout");
    sdk.onEvent(activity, "share");
    sdk.onEvent(activity, "share", "wechat");
    Map<String, String> map = new HashMap<>();
    map.put("idiom", "一马当先");
    sdk.onEvent(activity, "solved", map);
    sdk.onEventObject(activity, "hint", Collections.<String, Object>singletonMap("cost", 5));
    sdk.buy("hint", 1, 2.0);
    // finishLevel and failLevel each give one quest event with is_success true or false and the
    // reason as description. startLevel and buy add none, and one-argument onEvent records an
    // empty label.
    assertEquals("[quest {\"quest_id\":\"\",\"quest_type\":\"\",\"quest_name\":\"1\",\"quest_no\":0,"
            + "\"is_success\":true,\"description\":\"\"}, "
            + "quest {\"quest_id\":\"\",\"quest_type\":\"\",\"quest_name\":\"2\",\"quest_no\":0,"
            + "\"is_success\":false,\"description\":\"timeout\"}, "
            + "share , share wechat, solved {\"idiom\":\"一马当先\"}, hint {\"cost\":5}]",
        newEvents().toString());

    JSONObject ab = new JSONObject().put("hint_price", 3);
    AppLog.setAbConfig(ab);
    // JSONObject keeps Object's equals, so the SDK must return the very object that was handed to
    // AppLog.
    assertEquals(ab, sdk.getPreProperties(activity));
  }

  @Test
  public void anonymousSignInKeepsItsIdAndEachAccountCreatesOneRole() {
    StatisticsSDK sdk = StatisticsSDK.getInstance();
    // An empty id makes the SDK generate one, read after the "user_unique_id " prefix of the first
    // event. Four events follow, the second being create_gamerole for that id.
    sdk.onProfileSignIn("guest", "");
    List<String> first = newEvents();
    String id = first.get(0).substring("user_unique_id ".length());
    assertEquals(4, first.size());
    assertEquals("create_gamerole {\"gamerole_id\":\"" + id + "\"}", first.get(1));

    // A null id reuses the generated id and gives three events: user id, log_in and register, with
    // no second create_gamerole.
    sdk.onProfileSignIn("guest", null);
    assertEquals("[user_unique_id " + id + ", log_in {\"account\":\"" + id + "\",\"is_success\":true}, "
        + "register {\"method\":\"guest\",\"is_success\":true}]", newEvents().toString());

    // A real account gets its own role, with its id as gamerole_id, as the second event.
    sdk.onProfileSignIn("wechat", "p1", "server-1");
    assertEquals("create_gamerole {\"gamerole_id\":\"p1\"}", newEvents().get(1));
  }

  @Test
  public void eventsBeforeInitAreDropped() throws Exception {
    // Clearing EvvivexGameAnalytics's static instance stands for calls made before init.
    // finishLevel then records nothing and getPreProperties gives null.
    java.lang.reflect.Field instance = EvvivexGameAnalytics.class.getDeclaredField("instance");
    instance.setAccessible(true);
    instance.set(null, null);
    StatisticsSDK.getInstance().finishLevel("3");
    assertEquals(0, newEvents().size());
    assertNull(StatisticsSDK.getInstance().getPreProperties(activity));
  }

  @Test
  public void missingOrBrokenAssetConfigsGiveNoBean() {
    // A missing file and files that don't parse as configs both give null, from the statistics
    // SDKTools and from the game SDK's own SDKTools.
    assertNull(SDKTools.getAssetPropConfig(RuntimeEnvironment.getApplication(), "missing.json"));
    assertNull(SDKTools.getAssetPropConfig(RuntimeEnvironment.getApplication(), "plugin_statistics_config.xml"));
    assertNull(com.we.game.sdk.core.utils.SDKTools.getAssetPropConfig(RuntimeEnvironment.getApplication(), "plugin_config.xml"));
  }
}
