/*
 * Robolectric tests of the ads SDK's ConfigRequest against the stub ads server. adUnit and global
 * turn each callback answer into a blocking-queue handoff with a ten-second wait. requests counts
 * the config requests the server has logged, so a test can tell a fetch from a cached read. file
 * waits for a saved copy and its request-time preference, and expire zeroes that time. The tests
 * cover the valid period, encoded storage, offline fallback, error and empty payloads, a stopped
 * server and a corrupt global copy.
 */
package happy.puzzle.idiom;

import android.content.Context;

import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.internal.config.ConfigRequest;
import com.tornerel.ads.core.internal.config.model.AdUnit;
import com.tornerel.ads.core.internal.config.model.GlobalConfig;
import com.tornerel.ads.core.internal.utils.DataDecoder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.ads.AdsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
  /**
   * A blocking queue rejects null, so a null answer is stored as this marker and turned back into
   * null after polling.
   */
  private static final Object NULL = new Object();
  private AdsServer server;
  private Context context;

  @Before
  public void start() throws Exception {
    server = AdsTestSupport.freshStart();
    context = RuntimeEnvironment.getApplication();
  }

  private AdUnit adUnit(String id) throws Exception {
    // Capacity 1: a second callback for the same request would make add throw
    // IllegalStateException.
    final BlockingQueue<Object> result = new ArrayBlockingQueue<>(1);
    ConfigRequest.getInstance().requestAdUnit(context, id, new ConfigRequest.AdUnitCallback() {
      @Override
      public void onAdUnitLoaded(AdUnit adUnit) {
        result.add(adUnit == null ? NULL : adUnit);
      }
    });
    // poll gives null after ten seconds with nothing queued, which the assertion reports as a
    // callback never heard.
    Object adUnit = result.poll(10, TimeUnit.SECONDS);
    assertNotNull("the callback is heard", adUnit);
    return adUnit == NULL ? null : (AdUnit) adUnit;
  }

  private GlobalConfig global() throws Exception {
    final BlockingQueue<Object> result = new ArrayBlockingQueue<>(1);
    ConfigRequest.getInstance().requestGlobal(context, new ConfigRequest.GlobalCallback() {
      @Override
      public void onFinish(GlobalConfig globalConfig) {
        result.add(globalConfig == null ? NULL : globalConfig);
      }
    });
    Object global = result.poll(10, TimeUnit.SECONDS);
    return global == NULL ? null : (GlobalConfig) global;
  }

  /** Config requests that reached the server so far. */
  private int requests() {
    int count = 0;
    for (String received : server.getReceived()) {
      // Only entries equal to "skc" or starting with "medc " count; other logged traffic, such as
      // tracking, is ignored.
      if (received.equals("skc") || received.startsWith("medc ")) {
        count++;
      }
    }
    return count;
  }

  /** The saved copy, once ConfigRequest has written it and its request time. */
  private String file(final String name) throws Exception {
    final File file = new File(context.getFilesDir(), name);
    // The preference key follows the file name. adsdk_hidden_adunit_rv_main.txt loses its
    // 20-character prefix and its 4-character ".txt" to give adunit_request_time_rv_main.
    final String key = name.equals("adsdk_hidden_global.txt") ? "adglobal_request_time"
        : "adunit_request_time_" + name.substring("adsdk_hidden_adunit_".length(), name.length() - 4);
    // Reads the file only once it exists and its request time is above 0; 0 counts as not yet
    // written, the same value expire sets.
    AdsTestSupport.await(name, () -> file.exists() && context.getSharedPreferences(
        "shared_pref_adsdk_hidden_config", Context.MODE_PRIVATE).getLong(key, 0) > 0);
    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
  }

  private void expire(String key) {
    // commit writes synchronously, so the very next request already sees the zeroed time.
    context.getSharedPreferences("shared_pref_adsdk_hidden_config", Context.MODE_PRIVATE)
        .edit().putLong(key, 0).commit();
  }

  @Test
  public void configsAreFetchedKeptEncodedAndReusedInsideTheValidPeriod() throws Exception {
    // Requests from setup or earlier tests may already be logged, so counts are compared against
    // this starting value.
    int first = requests();
    GlobalConfig global = global();
    // 3600 * 1000L is one hour in milliseconds, matching the "valid_period":3600 in the decoded
    // copy.
    assertEquals(3600 * 1000L, global.getValidPeriod());
    assertEquals(TorneRelAds.getDefault().getBaseUrl(), global.getBaseUrl());
    String saved = file("adsdk_hidden_global.txt");
    // The field is absent from the raw file but present after decoding with the key string, so the
    // copy is stored encoded.
    assertFalse(saved.contains("valid_period"));
    assertTrue(DataDecoder.decode(saved, "idiom-android").contains("\"valid_period\":3600"));

    AdUnit adUnit = adUnit("rv_main");
    assertEquals("Rewarded video", adUnit.getName());
    assertEquals(2, adUnit.getLineItems().size());
    assertEquals("rv_tt", adUnit.getLineItems().get(0).getKey());
    assertEquals(2, adUnit.getCLConfig().getCacheCount());
    assertTrue(DataDecoder.decode(file("adsdk_hidden_adunit_rv_main.txt"), "idiom-android").contains("ad_config"));
    // Two requests: one for the global config and one for the ad unit.
    assertEquals("both fetched from the server", first + 2, requests());
    int before = requests();
    assertEquals("rv_main", adUnit("rv_main").getId());
    assertEquals(3600 * 1000L, global().getValidPeriod());
    // Both repeats fall inside the hour and must be served without reaching the server.
    assertEquals("no request inside the valid period", before, requests());

    // Zeroing only the ad unit's time refetches just that one: exactly one more request.
    expire("adunit_request_time_rv_main");
    adUnit("rv_main");
    assertEquals("an expired copy is fetched again", before + 1, requests());
  }

  @Test
  public void offlineTheLocalCopyIsUsed() throws Exception {
    adUnit("rv_main");
    file("adsdk_hidden_adunit_rv_main.txt");
    // Both times are expired and the network is off, so nothing is fetched. The ad unit comes from
    // its saved file, and the global config, which this test never saved, gives null.
    expire("adunit_request_time_rv_main");
    expire("adglobal_request_time");
    AdsTestSupport.setNetwork(false);
    int before = requests();
    assertEquals("rv_main", adUnit("rv_main").getId());
    assertEquals(before, requests());
    assertNull("no global copy yet", global());
  }

  @Test
  public void errorEnvelopesAndEmptyOrBadPayloadsGiveNoAdUnit() throws Exception {
    // A 404 answer gives null and leaves no saved file.
    assertNull("unknown ad unit, code 404", adUnit("no_such_unit"));
    assertFalse(new File(context.getFilesDir(), "adsdk_hidden_adunit_no_such_unit.txt").exists());

    // A 200 answer with empty data still saves an empty file and a request time, so a repeat
    // inside the valid period sends nothing.
    assertNull("code 200 with empty data", adUnit("empty_unit"));
    assertEquals("", file("adsdk_hidden_adunit_empty_unit.txt"));
    int before = requests();
    assertNull(adUnit("empty_unit"));
    assertEquals("the empty answer counts for the valid period", before, requests());

    // Without ad_config the result is null both when fetched and when read back from the saved
    // copy.
    assertNull("a payload without ad_config", adUnit("no_config_unit"));
    file("adsdk_hidden_adunit_no_config_unit.txt");
    assertNull("and its saved copy", adUnit("no_config_unit"));

    // With the server stopped and the empty unit expired, the refetch can't succeed and null comes
    // back. The finally block restarts the server so later tests find it running.
    AdsServer.stop();
    try {
      expire("adunit_request_time_empty_unit");
      assertNull("server down", adUnit("empty_unit"));
    } finally {
      server = AdsServer.start();
    }

    // Overwrites the global copy with unencoded text; getGlobal, called directly here, then falls
    // back to the one-hour default.
    Files.write(new File(context.getFilesDir(), "adsdk_hidden_global.txt").toPath(), "not encoded".getBytes());
    assertEquals("a bad local copy gives the default", 3600 * 1000L,
        ConfigRequest.getInstance().getGlobal(context).getValidPeriod());
  }
}
