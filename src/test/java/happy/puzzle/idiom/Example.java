package happy.puzzle.idiom;

import android.os.Looper;

import com.bytedance.applog.AppLog;
import com.tornerel.ads.core.api.tracker.TorneRelAdsTracker;
import com.tornerel.ads.core.internal.config.ConfigRequest;
import com.tornerel.ads.core.internal.config.model.AdUnit;
import com.tornerel.ads.core.internal.config.model.GlobalConfig;
import com.tornerel.ads.core.internal.track.Tracker;
import com.evvivex.statisticscore.StatisticsSDK;
import com.we.game.sdk.core.WeGameSdk;
import com.we.game.sdk.core.callback.ExitCallback;
import com.we.game.sdk.core.callback.LoginCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
    sdk.onProfileSignIn("guest", "");
    sdk.onProfileSignIn("guest", "");
    sdk.onProfileSignIn("wechat", "player-42");
    print("analytics -> AppLog / GameReportHelper events:");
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
    shadowOf(Looper.getMainLooper()).idle();

    ads(activity);
  }

  private void ads(MainActivity activity) throws Exception {
    final Object[] result = new Object[2];
    ConfigRequest.getInstance().requestGlobal(activity, new ConfigRequest.GlobalCallback() {
      @Override
      public void onFinish(GlobalConfig globalConfig) {
        result[0] = globalConfig;
      }
    });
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
    TorneRelAdsTracker.getInstance().trackAdUnitRequest((AdUnit) result[1]);
    Tracker.getInstance().trackPath("track/example");
    AdsTestSupport.await("the track", () -> server.getReceived().contains("track /track/example"));
    print("files dir -> " + java.util.Arrays.toString(activity.getFilesDir().list()));
    print("ads server received:");
    for (String received : server.getReceived()) {
      print("  " + received);
    }
  }

  static void print(String line) {
    System.out.println("[example] " + line);
  }
}
