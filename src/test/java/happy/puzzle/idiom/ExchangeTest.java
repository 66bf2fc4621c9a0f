/*
 * Checks the exchange side of the ads library under Robolectric: how DspHelper.init and the
 * test-mode flag pick the X-SSP-Token header, how RequestUrlBuilder builds the request URL from
 * the user agent, public address, device id and app details, how HTTP statuses and exchange codes
 * become ad errors, and how a parsed VAST picks a media file. Each test gets the stub server from
 * AdsTestSupport.freshStart. It then clears the process-wide address and device-id caches by
 * reflection, so values from an earlier test cannot leak in. The URL tests wait for the background
 * address lookup before building URLs, because the expected URLs carry its result.
 */
package happy.puzzle.idiom;

import android.content.Context;
import android.provider.Settings;

import com.google.gson.Gson;
import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.exchange.ExchangeAdError;
import com.tornerel.ads.exchange.http.HttpErrorFactory;
import com.tornerel.ads.exchange.http.IpHelper;
import com.tornerel.ads.exchange.http.device.DeviceIdProvider;
import com.tornerel.ads.exchange.inner.vast.model.MediaFiles;
import com.tornerel.ads.exchange.inner.vast.model.VAST;
import com.tornerel.ads.exchange.request.url.RequestUrlBuilder;
import com.tornerel.ads.mediation.helper.DspHelper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebSettings;

import stub.ads.AdsServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExchangeTest {
  private AdsServer server;
  private Context context;

  @Before
  public void start() throws Exception {
    server = AdsTestSupport.freshStart();
    context = RuntimeEnvironment.getApplication();
    // The public address and the device id are kept for the process; forget an earlier test's.
    forget(IpHelper.class, "instance");
    forget(DeviceIdProvider.class, "cachedDeviceId");
    // Gives ANDROID_ID a fixed value, which the URL test expects back as did=a1b2c3; the cached id
    // was cleared just above, so this value is the one read.
    Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
  }

  /**
   * Nulls a static field whatever its access: the owner must declare the field itself, since
   * getDeclaredField does not search superclasses, and it must be static, since the instance
   * passed to set is null.
   */
  private static void forget(Class<?> owner, String name) throws Exception {
    Field field = owner.getDeclaredField(name);
    field.setAccessible(true);
    field.set(null, null);
  }

  private void awaitIp() throws Exception {
    AdsTestSupport.await("public address", () -> !IpHelper.getInstance().getIp().isEmpty());
  }

  @Test
  public void serverExtrasAndTestModeMakeTheSspRequest() throws Exception {
    // With test mode on and no extras, the header carries the built-in test token.
    TorneRelAds.setTestMode(true);
    DspHelper.init(context, null);
    assertEquals("YOUR_TEST_SSP_TOKEN", RequestUrlBuilder.buildHeaders().get("X-SSP-Token"));

    // With test mode off, the server extras drive the request: rtb_token becomes the header, and
    // rtb_domain plus rtb_pub_name form the host and the /idiom path seen in the URL below.
    TorneRelAds.setTestMode(false);
    Map<String, String> extras = new HashMap<>();
    extras.put("rtb_token", "tok-1");
    extras.put("rtb_pub_name", "idiom");
    extras.put("rtb_domain", "http://localhost:18080/");
    DspHelper.init(context, extras);
    assertEquals("tok-1", RequestUrlBuilder.buildHeaders().get("X-SSP-Token"));

    awaitIp();
    // The stub server logs the address lookup as the record "ip".
    assertTrue(server.getReceived().contains("ip"));
    // The WebView default user agent appears URL-encoded as the ua parameter.
    ShadowWebSettings.setDefaultUserAgent("Mozilla/5.0 (Linux; Android 15)");
    // The query order is fixed: ua, ip, did, bundle, name, w, h, bidfloor, tagid; the float floor
    // 1.5f is written as 1.5.
    String url = "http://localhost:18080/idiom/ssp?ua=Mozilla%2F5.0+%28Linux%3B+Android+15%29"
        + "&ip=127.0.0.1&did=a1b2c3&bundle=happy.puzzle.idiom"
        + "&name=%E6%88%90%E8%AF%AD%E6%B6%88%E6%B6%88%E4%B9%90&w=640&h=360&bidfloor=1.5&tagid=idiom-android";
    assertEquals(url, RequestUrlBuilder.buildUrl(context, 640, 360, 1.5f));
    // The orientation variant appends r_type, orientation and an empty imei to the same URL.
    assertEquals(url + "&r_type=video&orientation=1&imei=",
        RequestUrlBuilder.buildUrlWithOrientation(context, 640, 360, 1.5f, "video", 1));
  }

  @Test
  public void withoutExtrasAndWithTheLookupDownTheLookupIsRetried() throws Exception {
    // With the server down, the first lookup fails. The test waits until a retry is queued on the
    // main looper, and restarts the server in finally so later steps and tests have it.
    AdsServer.stop();
    try {
      DspHelper.init(context, null);
      AdsTestSupport.await("retry", () -> shadowOf(getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
    } finally {
      server = AdsServer.start();
    }
    // Five looper seconds run the queued retry, which now reaches the restarted server.
    shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
    AdsTestSupport.await("lookup retried", () -> server.getReceived().contains("ip"));
    awaitIp();
    // Without extras the token header is empty and the URL has no host part, so it begins at /ssp.
    assertEquals("", RequestUrlBuilder.buildHeaders().get("X-SSP-Token"));
    assertTrue(RequestUrlBuilder.buildUrl(context, 320, 50, 0f).startsWith("/ssp?ua="));
  }

  @Test
  public void statusesAndExchangeCodesMapToErrors() {
    // Each pair maps an HTTP status to the expected error code. 204 gives 3, both timeout statuses
    // 408 and 504 give 4, 503 gives 0 and 404 gives 1.
    int[][] statusToCode = {{204, 3}, {408, 4}, {504, 4}, {503, 0}, {404, 1}};
    for (int[] pair : statusToCode) {
      assertEquals("status " + pair[0], pair[1], HttpErrorFactory.fromHttpStatus(pair[0]).getCode());
    }
    // Exchange codes 0 to 4 pass through unchanged, while code 5 maps to 0.
    int[] adErrorCodes = {0, 1, 2, 3, 4, 0};
    for (int code = 0; code < adErrorCodes.length; code++) {
      assertEquals("code " + code, adErrorCodes[code], DspHelper.getAdError(new ExchangeAdError(code, "m")).getCode());
    }
    // The ad error's text holds its code and message, so status 204 renders with "3: No Fill".
    assertTrue(DspHelper.getAdError(HttpErrorFactory.fromHttpStatus(204)).toString().contains("3: No Fill"));
  }

  /**
   * Wraps the given MediaFile JSON objects in the smallest VAST shape Gson maps onto the model:
   * one Ad, its InLine, one Creative and one Linear. Keys starting with @ are attributes and #text
   * is the file URL; an empty argument yields an empty MediaFile array.
   */
  private static VAST vast(String mediaFiles) {
    return new Gson().fromJson("{\"@version\":\"3.0\",\"Ad\":[{\"InLine\":{\"Creatives\":{\"Creative\":"
        + "[{\"Linear\":[{\"MediaFiles\":{\"MediaFile\":[" + mediaFiles + "]}}]}]}}}]}", VAST.class);
  }

  /**
   * Walks the single-element path that vast() builds back down to the MediaFiles node; any other
   * shape would fail at one of the get(0) calls.
   */
  private static MediaFiles mediaFiles(VAST vast) {
    return vast.getAd().get(0).getInLine().getCreatives().getCreative().get(0).getLinear().get(0)
        .getMediaFiles();
  }

  @Test
  @Config(qualifiers = "w360dp-h640dp")
  public void aParsedVastPicksTheMediaFileNearestTheScreen() {
    // Against a 360x640 dp screen the expected pick is the last 640x360 entry. The third entry has
    // the same size but no URL and does not count.
    VAST vast = vast("{\"@width\":360,\"@height\":640,\"#text\":\"http://cdn/tall.mp4\"},"
        + "{\"@width\":1280,\"@height\":720,\"#text\":\"http://cdn/big.mp4\"},"
        + "{\"@width\":640,\"@height\":360},"
        + "{\"@width\":640,\"@height\":360,\"#text\":\"http://cdn/fit.mp4\"}");
    assertTrue(vast.isValid());
    MediaFiles files = mediaFiles(vast);
    assertEquals("http://cdn/fit.mp4", files.getBestMediaFile(context).getValue());
    // Four entries go in and three remain, so the URL-less entry is removed from the list itself.
    assertEquals("the file without a URL is dropped", 3, files.getMediaFile().size());
  }

  @Test
  public void mediaFilesWithoutUsableSizesAreSkippedAndNoneAtAllFails() {
    String unsized = "{\"@width\":0,\"@height\":0,\"#text\":\"http://cdn/a.mp4\"}";
    // A lone file with zero width and height is still returned.
    assertEquals("http://cdn/a.mp4", mediaFiles(vast(unsized)).getBestMediaFile(context).getValue());
    VAST noHeight = vast("{\"@width\":640,\"#text\":\"http://cdn/a.mp4\"},"
        + "{\"@width\":640,\"@height\":360,\"#text\":\"http://cdn/b.mp4\"}");
    assertTrue(noHeight.isValid());
    assertEquals("a file without a height is skipped", "http://cdn/b.mp4",
        mediaFiles(noHeight).getBestMediaFile(context).getValue());
    // With no media files the VAST is invalid, and picking from the empty list throws
    // IndexOutOfBoundsException.
    VAST empty = vast("");
    assertFalse(empty.isValid());
    assertThrows(IndexOutOfBoundsException.class, () -> mediaFiles(empty).getBestMediaFile(context));
  }
}
