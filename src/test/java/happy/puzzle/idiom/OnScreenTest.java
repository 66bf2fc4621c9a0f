/*
 * Tests how loaded ads reach the screen. MixViewAdLoader places a view in its own window-manager
 * window, at a position code or at dp coordinates. MixFullAdLoader shows an interstitial in a
 * dialog or a native ad in MixFullAdActivity. SplashAdView fills a given container or starts a
 * separate splash activity, and AdPositionUtil turns position codes into pixel offsets. Windows
 * are read through ShadowWindowManagerImpl, dialogs through ShadowDialog and launches through the
 * next started intent, which the test then builds into an activity by hand. Most steps call idle()
 * so posted main-thread work runs before the assertions.
 */
package happy.puzzle.idiom;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tornerel.ads.core.api.ad.mixfull.MixFullAdActivity;
import com.tornerel.ads.core.api.ad.nativead.layout.NativeAdLayout;
import com.tornerel.ads.core.api.ad.splash.UnitySplashActivity;
import com.tornerel.ads.core.api.utils.ScreenUtil;
import com.tornerel.ads.core.internal.adapter.AdPositionUtil;
import com.tornerel.ads.core.internal.loader.MixFullAdLoader;
import com.tornerel.ads.core.internal.loader.MixViewAdLoader;
import com.tornerel.ads.core.internal.loader.SplashAdView;
import com.tornerel.ads.mediations.R;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stub.ads.AdsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OnScreenTest {
  private AdsServer server;
  private MainActivity activity;
  private final AdsTestSupport.Heard listener = new AdsTestSupport.Heard();
  private final List<String> heard = listener.heard;

  @Before
  public void start() throws Exception {
    server = AdsTestSupport.freshStart();
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  /**
   * heard collects callbacks from every loader in a test, so callers pass the running total of
   * "loaded" callbacks (1, 2, 3), not a count for one loader.
   */
  private void awaitLoaded(int count) throws Exception {
    AdsTestSupport.await(count + " loaded", () -> Collections.frequency(heard, "loaded") == count);
  }

  /**
   * The views currently added to the activity's window manager; a shown ad window appears here and
   * is gone once hidden.
   */
  private List<View> windowViews() {
    ShadowWindowManagerImpl windowManager = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
    return windowManager.getViews();
  }

  private static NativeAdLayout layout() {
    return new NativeAdLayout(R.layout.tornerel_ads_nativead_small, R.id.tornerel_ads_native_title_text);
  }

  private MixViewAdLoader mixView(String adUnitId) {
    MixViewAdLoader loader = new MixViewAdLoader(activity);
    loader.setAdUnitId(adUnitId);
    loader.setAdListener(listener);
    loader.setNativeAdLayout(layout());
    return loader;
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void mixViewPutsTheAdInTheEngineWindowWhereItIsAsked() throws Exception {
    MixViewAdLoader banner = mixView("banner_main");
    // The show is asked for before the load, and the ad window appears once the load completes.
    banner.showUnity(1);
    banner.loadUnity();
    awaitLoaded(1);
    idle();
    View view = banner.getView();
    assertEquals("Toutiao banner", ((TextView) view).getText());
    // The ad view is held in a frame; that frame is what is added to the window manager and
    // carries the position in its layout params.
    View frame = (View) view.getParent();
    assertTrue("the show asked before the load happened", windowViews().contains(frame));
    WindowManager.LayoutParams params = (WindowManager.LayoutParams) frame.getLayoutParams();
    // A 320x50 dp banner. With code 1, x comes from getX and y puts the banner on the bottom edge:
    // screen height minus its height.
    int width = ScreenUtil.dp2px(activity, 320);
    int height = ScreenUtil.dp2px(activity, 50);
    assertEquals(width, params.width);
    assertEquals(AdPositionUtil.getX(1, width, ScreenUtil.getScreenWidth(activity)), params.x);
    assertEquals(ScreenUtil.getScreenHeight(activity) - height, params.y);

    // showUnityAt takes dp, and each coordinate is converted with dp2px.
    banner.showUnityAt(10, 20);
    idle();
    assertEquals(ScreenUtil.dp2px(activity, 10), params.x);
    assertEquals(ScreenUtil.dp2px(activity, 20), params.y);
    // Code 1 with a -10 dp y offset lifts the banner 10 dp above the bottom edge.
    banner.showUnityRelative(1, 0, -10);
    idle();
    assertEquals(ScreenUtil.getScreenHeight(activity) - height - ScreenUtil.dp2px(activity, 10), params.y);
    banner.hideUnity();
    idle();
    assertFalse(windowViews().contains(frame));

    // These loaders share the listener, so the running total reaches 3.
    MixViewAdLoader feed = mixView("feed_main");
    feed.loadUnity();
    MixViewAdLoader nativeAd = mixView("native_main");
    nativeAd.loadUnity();
    awaitLoaded(3);
    assertEquals("GDT feed #1", ((TextView) feed.getView().findViewById(R.id.tornerel_ads_native_title_text)).getText());
    assertEquals("Toutiao native", ((TextView) nativeAd.getView().findViewById(R.id.tornerel_ads_native_title_text)).getText());
  }

  @Test
  public void mixFullShowsInterstitialsAndNativeViewsAndDiscardsOnClose() throws Exception {
    MixFullAdLoader interstitial = new MixFullAdLoader(activity);
    interstitial.setAdUnitId("inter_main");
    interstitial.setAdListener(listener);
    interstitial.loadUnity();
    awaitLoaded(1);
    // The interstitial is shown in a dialog whose content holds the ad view as its first child.
    interstitial.showAd(true);
    idle();
    Dialog dialog = ShadowDialog.getLatestDialog();
    ViewGroup dialogContent = dialog.findViewById(android.R.id.content);
    assertEquals("Facebook interstitial", ((TextView) dialogContent.getChildAt(0)).getText());
    dialog.dismiss();
    idle();
    assertEquals("[loaded, shown, closed]", heard.toString());
    assertNull("the closed interstitial is discarded", interstitial.getAd());

    MixFullAdLoader nativeAd = new MixFullAdLoader(activity);
    nativeAd.setAdUnitId("native_main");
    nativeAd.setAdListener(listener);
    nativeAd.setNativeAdLayout(layout());
    nativeAd.loadUnity();
    awaitLoaded(2);
    Object ad = nativeAd.getAd();
    // Discarding nt_tt while its native ad is loaded leaves the same ad object in place.
    nativeAd.discardLineItem("nt_tt");
    assertSame("native line items stay until the full screen closes", ad, nativeAd.getAd());

    nativeAd.showAd(true);
    idle();
    // The native ad is shown in MixFullAdActivity. Robolectric only records the intent, so the
    // test builds the activity from it.
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(MixFullAdActivity.class.getName(), started.getComponent().getClassName());
    ActivityController<MixFullAdActivity> controller = Robolectric.buildActivity(MixFullAdActivity.class, started).setup();
    MixFullAdActivity full = controller.get();
    View close = full.findViewById(R.id.tornerel_ads_native_mixfull_close);
    assertEquals("关闭", ((TextView) close).getText());
    assertNotNull(full.findViewById(R.id.tornerel_ads_native_title_text));
    // The close control finishes the activity. After it is destroyed, a fresh load yields a
    // different ad object.
    close.performClick();
    assertTrue(full.isFinishing());
    controller.pause().stop().destroy();
    nativeAd.loadUnity();
    awaitLoaded(3);
    assertNotSame("closing discarded the line item's adapter", ad, nativeAd.getAd());

    // With false the full screen is shown without its close control.
    nativeAd.showAd(false);
    idle();
    MixFullAdActivity closed = Robolectric.buildActivity(MixFullAdActivity.class,
        shadowOf(activity).getNextStartedActivity()).setup().get();
    assertNull("no close control", closed.findViewById(R.id.tornerel_ads_native_mixfull_close));
  }

  @Test
  public void splashShowsInItsContainerAndWithoutOneInTheUnityActivity() throws Exception {
    FrameLayout container = new FrameLayout(activity);
    ((ViewGroup) activity.findViewById(android.R.id.content)).addView(container,
        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    // With a container set, the ad view is added as the container's first child.
    SplashAdView splash = new SplashAdView(activity);
    splash.setAdUnitId("splash_main");
    splash.setAdListener(listener);
    splash.setContainer(container);
    splash.loadAd();
    awaitLoaded(1);
    assertEquals("Toutiao splash", ((TextView) container.getChildAt(0)).getText());
    // One looper second later the show of sp_tt reaches the server as a tracking event.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    AdsTestSupport.await("call-show", () -> server.getReceived().stream().anyMatch(
        received -> received.contains("\"etype\":\"show\"") && received.contains("\"med_id\":\"sp_tt\"")));

    SplashAdView engineSplash = new SplashAdView(activity);
    engineSplash.setAdUnitId("splash_main");
    engineSplash.setAdListener(listener);
    engineSplash.loadAd();
    awaitLoaded(2);
    // Without a container, showUnitySplash(7) starts the splash activity, which places the ad
    // inside a child of its content; the test waits for that child to fill.
    engineSplash.showUnitySplash(7);
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(UnitySplashActivity.class.getName(), started.getComponent().getClassName());
    UnitySplashActivity unitySplash = Robolectric.buildActivity(UnitySplashActivity.class, started).setup().get();
    ViewGroup content = unitySplash.findViewById(android.R.id.content);
    AdsTestSupport.await("the splash in the activity", () -> ((ViewGroup) content.getChildAt(0)).getChildCount() == 1);
    assertEquals("Toutiao splash", ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText());
  }

  @Test
  public void positionCodes() {
    // getX(code, width, screenWidth) with width 100 on 200: code 2 gives 0 (left), 5 gives 100
    // (right), 0 and 6 give 50 (centred).
    assertEquals("[0, 100, 50, 50]", java.util.Arrays.asList(AdPositionUtil.getX(2, 100, 200),
        AdPositionUtil.getX(5, 100, 200), AdPositionUtil.getX(0, 100, 200), AdPositionUtil.getX(6, 100, 200)).toString());
    // Centring width 0 on 200 would give 100, yet 0 comes back, so a zero width is handled apart
    // from the centring.
    assertEquals("a full-width ad starts at 0", 0, AdPositionUtil.getX(6, 0, 200));
    // getWindowY with height 50 on 400: code 3 gives 0 (top), 4 gives 350 = 400 - 50 (bottom), 6
    // gives 175 = (400 - 50) / 2.
    assertEquals("[0, 350, 175]", java.util.Arrays.asList(AdPositionUtil.getWindowY(3, 50, 400),
        AdPositionUtil.getWindowY(4, 50, 400), AdPositionUtil.getWindowY(6, 50, 400)).toString());
    // getDropDownY returns negatives: code 0 gives minus the screen height (-400) and code 1 minus
    // the ad height (-50).
    assertEquals("[-400, -50]", java.util.Arrays.asList(AdPositionUtil.getDropDownY(0, 50, 400),
        AdPositionUtil.getDropDownY(1, 50, 400)).toString());
  }
}
