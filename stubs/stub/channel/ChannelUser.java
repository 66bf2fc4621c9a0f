/*
 * Stand-in for the sign-in channel's user plugin (type 1 in plugin_config.xml): answers every call
 * at once on this device, with no network. The player id is made once and kept in preferences.
 */
package stub.channel;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.we.game.sdk.core.callback.ExitCallback;
import com.we.game.sdk.core.callback.LoginCallback;
import com.we.game.sdk.core.iinterface.IUserListener;

import java.util.UUID;

import org.json.JSONObject;

public class ChannelUser implements IUserListener {
  /** The last user info the game submitted. */
  public static JSONObject lastUserInfo;

  private final SharedPreferences prefs;
  private LoginCallback loginCallback;

  public ChannelUser(Activity activity) {
    prefs = activity.getSharedPreferences("channel_stub", Activity.MODE_PRIVATE);
  }

  @Override
  public void login(LoginCallback callback) {
    loginCallback = callback;
    String userId = prefs.getString("user_id", null);
    if (userId == null) {
      userId = UUID.randomUUID().toString();
      prefs.edit().putString("user_id", userId).apply();
    }
    callback.onLogin(0, "{\"userId\":\"" + userId + "\"}");
  }

  @Override
  public void logout() {
    if (loginCallback != null) {
      loginCallback.onLogout();
    }
  }

  @Override
  public void submitUserInfo(JSONObject information) {
    lastUserInfo = information;
    Log.d("ChannelUser", "submitUserInfo " + information);
  }

  @Override
  public void exitGame(ExitCallback exitCallback) {
    exitCallback.onExit(1);
  }
}
