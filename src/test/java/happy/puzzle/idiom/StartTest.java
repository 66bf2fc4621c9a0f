/*
 * Starts the app under Robolectric and checks that the application passes its lifecycle calls to
 * the channel listener stub and starts AppLog with the package name. It then checks that, once
 * MainActivity is set up, a WeGame SDK login is answered through the channel stub, and that a
 * player level set through StatisticsSDK reaches AppLog as an update_level event.
 */
package happy.puzzle.idiom;

import android.content.res.Configuration;

import com.bytedance.applog.AppLog;
import com.evvivex.statisticscore.StatisticsSDK;
import com.we.game.sdk.core.WeGameSdk;
import com.we.game.sdk.core.callback.LoginCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.channel.ChannelApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

  @Test
  public void applicationAndActivityStartBothSdksFromTheirAssetConfigs() {
    // Robolectric creates the application before the test body runs, so attach and create have
    // already reached the channel listener by this point.
    IdiomApplication app = (IdiomApplication) RuntimeEnvironment.getApplication();
    assertTrue(ChannelApplication.calls.toString(), ChannelApplication.calls.containsAll(
        java.util.Arrays.asList("onProxyAttachBaseContext", "onProxyCreate")));
    assertTrue(AppLog.getEvents().contains("init happy.puzzle.idiom"));
    // Clearing the list here turns the next assertion into an exact match on only the two calls
    // made below, in that order.
    ChannelApplication.calls.clear();
    app.onConfigurationChanged(new Configuration());
    app.onTerminate();
    assertEquals("[onProxyConfigurationChanged, onProxyTerminate]", ChannelApplication.calls.toString());

    // Login is only tried after the activity has gone through create, start and resume.
    Robolectric.buildActivity(MainActivity.class).setup();
    // The one-element array lets the anonymous callback hand its result back. The assertion reads
    // it right after login returns, so it holds only because the channel stub calls back at once.
    final String[] login = new String[1];
    WeGameSdk.getInstance().login(new LoginCallback() {
      @Override
      public void onLogin(int code, String data) {
        login[0] = code + " " + data;
      }

      @Override
      public void onLogout() {
      }
    });
    // The channel stub answers code 0 with a JSON holding a random user id, so only the prefix can
    // be checked.
    assertTrue(login[0], login[0].startsWith("0 {\"userId\":"));

    StatisticsSDK.getInstance().setPlayerLevel(7);
    // AppLog records each event as "name detail", where the detail is the JSON params, so level 7
    // gives update_level {"level":7}.
    assertTrue(AppLog.getEvents().contains("update_level {\"level\":7}"));
  }
}
