/*
 * Robolectric tests of the game SDK's account path. Each test first builds MainActivity so the SDK
 * is initialised, then records every login, logout and exit callback as a string in heard and
 * checks their order. When the stub channel user plugin is present, it answers the calls. When the
 * factory's plugin table is emptied by reflection, WeUser's account-system flag decides the
 * outcome.
 */
package happy.puzzle.idiom;

import android.os.Looper;

import com.we.game.sdk.core.WeGameSdk;
import com.we.game.sdk.core.callback.ExitCallback;
import com.we.game.sdk.core.callback.LoginCallback;
import com.we.game.sdk.core.factory.PluginFactory;
import com.we.game.sdk.core.plugin.WeUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.channel.ChannelUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
  /**
   * Each test gets a new instance, so the list starts empty; entries read "login <code> <data>",
   * "logout" or "exit <code>".
   */
  private final List<String> heard = new ArrayList<>();
  private final LoginCallback loginCallback = new LoginCallback() {
    @Override
    public void onLogin(int code, String data) {
      heard.add("login " + code + " " + data);
    }

    @Override
    public void onLogout() {
      heard.add("logout");
    }
  };
  private final ExitCallback exitCallback = new ExitCallback() {
    @Override
    public void onExit(int code) {
      heard.add("exit " + code);
    }
  };

  @Before
  public void start() {
    Robolectric.buildActivity(MainActivity.class).setup();
  }

  @Test
  public void callsReachTheUserPluginAndComeBack() throws Exception {
    WeGameSdk sdk = WeGameSdk.getInstance();
    sdk.login(loginCallback);
    // A second login must produce a string equal to the first, showing that the same user id comes
    // back.
    sdk.login(loginCallback);
    JSONObject info = new JSONObject().put("roleName", "scholar");
    sdk.submitUserInfo(info);
    sdk.logout();
    sdk.exitGame(exitCallback);

    assertTrue(heard.get(0).startsWith("login 0 {\"userId\":"));
    assertEquals("the channel keeps the player id", heard.get(0), heard.get(1));
    // JSONObject keeps Object's equals, so this passes only if the plugin holds the very object
    // that was submitted.
    assertEquals(info, ChannelUser.lastUserInfo);
    // Entries 2 and 3 are the logout and then exit with code 1; submitUserInfo adds no entry.
    assertEquals("[logout, exit 1]", heard.subList(2, 4).toString());
  }

  @Test
  public void withoutAPluginTheAccountSystemDecides() throws Exception {
    // With no plugin and the account system off, login answers with code 0 and null data, and
    // logout and exit still call back.
    removeUserPlugin(false);
    WeGameSdk.getInstance().login(loginCallback);
    WeGameSdk.getInstance().logout();
    WeGameSdk.getInstance().exitGame(exitCallback);
    assertEquals("[login 0 null, logout, exit 1]", heard.toString());

    // With the account system on and no plugin, login only posts a toast. Idling the main looper
    // shows it, and heard stays at its three earlier entries.
    removeUserPlugin(true);
    WeGameSdk.getInstance().login(loginCallback);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("未找到账号插件", ShadowToast.getTextOfLatestToast());
    assertEquals(3, heard.size());
  }

  @Test
  public void anUnknownPluginTypeGivesNoPlugin() {
    assertNull(PluginFactory.getInstance().initPlugin(2));
  }

  @SuppressWarnings("unchecked")
  private static void removeUserPlugin(boolean useAccountSystem) throws Exception {
    // Empties the factory's private supportedComponents map by reflection, then reruns WeUser's
    // init with the given flag once the map is empty.
    java.lang.reflect.Field components = PluginFactory.class.getDeclaredField("supportedComponents");
    components.setAccessible(true);
    ((Map<Integer, String>) components.get(PluginFactory.getInstance())).clear();
    WeUser.getInstance().init(useAccountSystem);
  }
}
