/*
 * Stand-in for the sign-in channel's application listener (named in coalacofing.json): records
 * which application calls reached it.
 */
package stub.channel;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.we.game.sdk.core.iinterface.IApplicationListener;

import java.util.ArrayList;
import java.util.List;

public class ChannelApplication implements IApplicationListener {
  public static final List<String> calls = new ArrayList<>();

  @Override
  public void onProxyCreate(Application app) {
    calls.add("onProxyCreate");
  }

  @Override
  public void onProxyAttachBaseContext(Context context) {
    calls.add("onProxyAttachBaseContext");
  }

  @Override
  public void onProxyConfigurationChanged(Configuration newConfig) {
    calls.add("onProxyConfigurationChanged");
  }

  @Override
  public void onProxyTerminate() {
    calls.add("onProxyTerminate");
  }
}
