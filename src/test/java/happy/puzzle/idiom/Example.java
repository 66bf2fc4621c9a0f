package happy.puzzle.idiom;

import android.os.Looper;

import com.bytedance.applog.AppLog;
import com.evvivex.statisticscore.StatisticsSDK;
import com.we.game.sdk.core.WeGameSdk;
import com.we.game.sdk.core.callback.ExitCallback;
import com.we.game.sdk.core.callback.LoginCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.channel.ChannelApplication;
import stub.channel.ChannelUser;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the Unity engine's scripts do, run from the app's own start: README's start command runs
 * this and it prints what every call returned.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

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
  }

  static void print(String line) {
    System.out.println("[example] " + line);
  }
}
