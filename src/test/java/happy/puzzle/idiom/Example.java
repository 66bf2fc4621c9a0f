/*
 * One Robolectric test walks through the app's SDKs in order, printing what each call returns. It
 * builds MainActivity, logs in and submits user info through the game SDK, records analytics
 * events and prints AppLog's list, then logs out and exits. It then runs the ads SDK's config
 * requests, tracking and each loader type against the stub server, started once for the class. The
 * test checks nothing itself; AdsTestSupport.await and looper idling let asynchronous loads and
 * posted UI work finish before each print.
 */
package happy.puzzle.idiom;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.tornerel.ads.core.api.ad.RewardedVideoAd;
import com.tornerel.ads.core.api.ad.nativead.layout.NativeAdLayout;
import com.tornerel.ads.core.api.ad.splash.UnitySplashActivity;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.listener.RewardedVideoAdListener;
import com.tornerel.ads.core.api.model.Network;
import com.tornerel.ads.core.api.tracker.TorneRelAdsTracker;
import com.tornerel.ads.core.internal.config.ConfigRequest;
import com.tornerel.ads.core.internal.config.model.AdUnit;
import com.tornerel.ads.core.internal.config.model.GlobalConfig;
import com.tornerel.ads.core.internal.loader.MixFullAdLoader;
import com.tornerel.ads.core.internal.loader.MixViewAdLoader;
import com.tornerel.ads.core.internal.loader.NativeAdLoader;
import com.tornerel.ads.core.internal.loader.SplashAdView;
import com.tornerel.ads.core.internal.loader.RewardedVideoAdLoader;
import com.tornerel.ads.core.internal.track.Tracker;
import com.tornerel.ads.mediations.R;
import com.evvivex.statisticscore.StatisticsSDK;
import com.we.game.sdk.core.WeGameSdk;
import com.we.game.sdk.core.callback.ExitCallback;
import com.we.game.sdk.core.callback.LoginCallback;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.ads.AdsServer;
import stub.channel.ChannelApplication;
import stub.channel.ChannelUser;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the Unity engine's scripts do, run from the app's own start: README's start command runs
 * this and it prints what every call returned.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

  private static AdsServer server;

  /** The ads server is up before the app starts. */
  @BeforeClass
  public static void startAdsServer() throws Exception {
    server = AdsServer.start();
  }

  @Test
  public void run() throws Exception {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Also prints the stub channel application's record of calls made during startup.
    print("started " + activity.getClass().getSimpleName()
        + ", channel application heard " + ChannelApplication.calls);

    WeGameSdk.getInstance().login(new LoginCallback() {
      @Override
      public void onLogin(int code, String data) {
        print("login -> code " + code + ", data " + data);
      }

      @Override
      public void onLogout() {
        print("logout -> onLogout");
      }
    });
    JSONObject info = new JSONObject().put("roleName", "scholar").put("level", 3);
    WeGameSdk.getInstance().submitUserInfo(info);
    print("submitUserInfo -> plugin received " + ChannelUser.lastUserInfo);

    StatisticsSDK sdk = StatisticsSDK.getInstance();
    sdk.startLevel("level-1");
    sdk.finishLevel("level-1");
    sdk.failLevel("level-2", "timeout");
    sdk.setPlayerLevel(2);
    sdk.onEvent(activity, "share", "wechat");
    Map<String, String> map = new HashMap<>();
    map.put("idiom", "画龙点睛");
    sdk.onEvent(activity, "idiom_solved", map);
    // An empty id twice, then a real account id; the printed events show how each is handled.
    sdk.onProfileSignIn("guest", "");
    sdk.onProfileSignIn("guest", "");
    sdk.onProfileSignIn("wechat", "player-42");
    print("analytics -> AppLog / GameReportHelper events:");
    // AppLog's list holds everything recorded since startup, not only the calls above.
    for (String event : AppLog.getEvents()) {
      print("  " + event);
    }

    WeGameSdk.getInstance().logout();
    WeGameSdk.getInstance().exitGame(new ExitCallback() {
      @Override
      public void onExit(int code) {
        print("exitGame -> onExit " + code);
      }
    });
    // Runs anything the logout and exit calls posted to the main looper before the ads part
    // starts.
    shadowOf(Looper.getMainLooper()).idle();

    ads(activity);
  }

  private void ads(MainActivity activity) throws Exception {
    // Slot 0 takes the global config and slot 1 the ad unit. An array is used because callbacks
    // can't assign captured locals, which must be effectively final.
    final Object[] result = new Object[2];
    ConfigRequest.getInstance().requestGlobal(activity, new ConfigRequest.GlobalCallback() {
      @Override
      public void onFinish(GlobalConfig globalConfig) {
        result[0] = globalConfig;
      }
    });
    // await idles the main looper as it polls; a callback that never sets the slot ends the wait
    // only at the ten-second limit, with a failure.
    AdsTestSupport.await("global config", () -> result[0] != null);
    print("requestGlobal -> " + result[0]);
    ConfigRequest.getInstance().requestAdUnit(activity, "rv_main", new ConfigRequest.AdUnitCallback() {
      @Override
      public void onAdUnitLoaded(AdUnit adUnit) {
        result[1] = adUnit;
      }
    });
    AdsTestSupport.await("ad unit", () -> result[1] != null);
    print("requestAdUnit(rv_main) -> " + result[1]);
    // The cast relies on slot 1 holding an AdUnit, which the await above made non-null.
    TorneRelAdsTracker.getInstance().trackAdUnitRequest((AdUnit) result[1]);
    Tracker.getInstance().trackPath("track/example");
    // The server logs a tracked path as "track /" plus the path, so "track/example" appears as
    // "track /track/example".
    AdsTestSupport.await("the track", () -> server.getReceived().contains("track /track/example"));
    print("files dir -> " + java.util.Arrays.toString(activity.getFilesDir().list()));

    RewardedVideoAdLoader rewarded = new RewardedVideoAdLoader(activity);
    rewarded.setAdUnitId("rv_main");
    PrintingListener rewardedListener = new PrintingListener("rewarded video");
    rewarded.setRewardedVideoAdListener(rewardedListener);
    rewarded.loadAd();
    AdsTestSupport.await("a rewarded video", () -> rewardedListener.loaded);
    // Advances the main looper's clock five seconds, running delayed posts due in that time,
    // before either show.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    rewarded.showAdForNetworks(Network.FACEBOOK.getNetworkId());
    // Each show is followed by an idle so the callbacks it posts print before the next step.
    shadowOf(Looper.getMainLooper()).idle();
    rewarded.showAd(activity);
    shadowOf(Looper.getMainLooper()).idle();

    NativeAdLoader nativeAd = new NativeAdLoader(activity);
    nativeAd.setAdUnitId("native_main");
    PrintingListener nativeListener = new PrintingListener("native");
    nativeAd.setAdListener(nativeListener);
    // The layout and title view id tell the loader where the title goes; that same id is read back
    // from getView below.
    nativeAd.setNativeAdLayout(new NativeAdLayout(R.layout.tornerel_ads_nativead_small, R.id.tornerel_ads_native_title_text));
    nativeAd.loadAd();
    AdsTestSupport.await("a native ad", () -> nativeListener.loaded);
    View view = nativeAd.getView();
    print("native getView -> " + view.getClass().getSimpleName() + " \""
        + ((TextView) view.findViewById(R.id.tornerel_ads_native_title_text)).getText() + "\"");

    onScreen(activity);

    // A short pause lets late requests reach the server before its log is printed.
    Thread.sleep(500);
    print("ads server received:");
    for (String received : server.getReceived()) {
      print("  " + received);
    }
  }

  /** The mix view in the engine's window, the mix full screen, and the splash. */
  private void onScreen(MainActivity activity) throws Exception {
    MixViewAdLoader banner = new MixViewAdLoader(activity);
    banner.setAdUnitId("banner_main");
    PrintingListener bannerListener = new PrintingListener("mix view banner");
    banner.setAdListener(bannerListener);
    // showUnity(1) comes before loadUnity; the first print shows where the window sits once the
    // load has finished.
    banner.showUnity(1);
    banner.loadUnity();
    AdsTestSupport.await("a banner", () -> bannerListener.loaded);
    // The banner's parent is the frame whose WindowManager params position reads; after hideUnity
    // the same frame is checked for a parent.
    View frame = (View) banner.getView().getParent();
    print("showUnity(1) before the load -> window at " + position(frame));
    banner.showUnityAt(10, 20);
    shadowOf(Looper.getMainLooper()).idle();
    print("showUnityAt(10, 20) -> window at " + position(frame));
    banner.hideUnity();
    shadowOf(Looper.getMainLooper()).idle();
    print("hideUnity -> attached " + (frame.getParent() != null));

    MixFullAdLoader full = new MixFullAdLoader(activity);
    full.setAdUnitId("inter_main");
    PrintingListener fullListener = new PrintingListener("mix full interstitial");
    full.setAdListener(fullListener);
    full.loadUnity();
    AdsTestSupport.await("an interstitial", () -> fullListener.loaded);
    // Showing the interstitial opens a dialog; dismissing the latest dialog and idling lets its
    // close callbacks print.
    full.showAd(true);
    shadowOf(Looper.getMainLooper()).idle();
    ShadowDialog.getLatestDialog().dismiss();
    shadowOf(Looper.getMainLooper()).idle();

    MixFullAdLoader fullNative = new MixFullAdLoader(activity);
    fullNative.setAdUnitId("native_main");
    fullNative.setNativeAdLayout(new NativeAdLayout(R.layout.tornerel_ads_nativead_small, R.id.tornerel_ads_native_title_text));
    PrintingListener fullNativeListener = new PrintingListener("mix full native");
    fullNative.setAdListener(fullNativeListener);
    fullNative.loadUnity();
    AdsTestSupport.await("a native ad", () -> fullNativeListener.loaded);
    fullNative.showAd(true);
    shadowOf(Looper.getMainLooper()).idle();
    // getNextStartedActivity removes and returns the next intent the activity started, whose short
    // class name is printed.
    print("showAd(true) -> started " + shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName());

    FrameLayout container = new FrameLayout(activity);
    ((ViewGroup) activity.findViewById(android.R.id.content)).addView(container);
    SplashAdView splash = new SplashAdView(activity);
    splash.setAdUnitId("splash_main");
    PrintingListener splashListener = new PrintingListener("splash");
    splash.setAdListener(splashListener);
    splash.setContainer(container);
    splash.loadAd();
    AdsTestSupport.await("a splash", () -> splashListener.loaded);
    print("splash container -> \"" + ((TextView) container.getChildAt(0)).getText() + "\"");
    // One second of looper time passes before showUnitySplash.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    splash.showUnitySplash(1);
    print("showUnitySplash(1) -> started " + shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName());

    // The engine holds no view: its splash has no container and shows through UnitySplashActivity.
    SplashAdView engineSplash = new SplashAdView(activity);
    engineSplash.setAdUnitId("splash_main");
    PrintingListener engineSplashListener = new PrintingListener("engine splash, no container");
    engineSplash.setAdListener(engineSplashListener);
    engineSplash.loadAd();
    AdsTestSupport.await("an engine splash", () -> engineSplashListener.loaded);
    engineSplash.showUnitySplash(2);
    // The started intent is then launched for real in Robolectric to see what the splash activity
    // shows.
    Intent started = shadowOf(activity).getNextStartedActivity();
    print("showUnitySplash(2) -> started " + started.getComponent().getShortClassName());
    ViewGroup shown = (ViewGroup) ((ViewGroup) Robolectric.buildActivity(UnitySplashActivity.class, started)
        .setup().get().findViewById(android.R.id.content)).getChildAt(0);
    // The splash view arrives later, so await idles until the content's first child holds exactly
    // one view.
    AdsTestSupport.await("the splash in UnitySplashActivity", () -> shown.getChildCount() == 1);
    print("UnitySplashActivity shows \"" + ((TextView) shown.getChildAt(0)).getText() + "\"");
  }

  private static String position(View window) {
    // The cast holds only for views added through WindowManager. Width and height may be the
    // negative MATCH_PARENT or WRAP_CONTENT constants.
    WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
    return "x " + params.x + ", y " + params.y + ", " + params.width + "x" + params.height;
  }

  /** The app's listener for one ad loader: prints what it hears. */
  private static class PrintingListener implements RewardedVideoAdListener {
    private final String name;
    /**
     * volatile so a write from any thread is seen by await's condition on the test thread.
     */
    volatile boolean loaded;

    PrintingListener(String name) {
      this.name = name;
    }

    @Override
    public void onAdLoaded() {
      loaded = true;
      print(name + " -> loaded");
    }

    @Override
    public void onAdShown() {
      print(name + " -> shown");
    }

    @Override
    public void onAdClicked() {
      print(name + " -> clicked");
    }

    @Override
    public void onAdClosed() {
      print(name + " -> closed");
    }

    @Override
    public void onAdFailedToLoad(AdError error) {
      print(name + " -> failed " + error);
    }

    @Override
    public void onVideoStarted() {
      print(name + " -> video started");
    }

    @Override
    public void onVideoCompleted() {
      print(name + " -> video completed");
    }

    @Override
    public void onRewarded(RewardedVideoAd.RewardItem reward) {
      print(name + " -> rewarded " + reward);
    }

    @Override
    public void onRewardFailed() {
      print(name + " -> reward failed");
    }
  }

  /**
   * Each line goes to standard output with an "[example]" prefix so it can be picked out of the
   * runner's log.
   */
  static void print(String line) {
    System.out.println("[example] " + line);
  }
}
