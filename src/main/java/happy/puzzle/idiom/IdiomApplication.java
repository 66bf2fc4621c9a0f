/*
 * Each Application step calls the framework's own step first, then the game SDK's static proxy,
 * then the analytics SDK's proxy, in that fixed order. The ads SDK is started only at the end of
 * onCreate, after both proxies have run their create step.
 */
package happy.puzzle.idiom;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.evvivex.statisticscore.StatisticsApplication;
import com.tornerel.ads.core.api.TorneRelAds;
import com.we.game.sdk.core.WeGameApplication;

/**
 * The app's Application: hands its lifecycle to the game SDK's and the analytics SDK's proxies.
 */
public class IdiomApplication extends Application {

  @Override
  protected void attachBaseContext(Context base) {
    // The super call comes first so the base context is attached before either proxy is handed it.
    super.attachBaseContext(base);
    WeGameApplication.attachBaseContext(base);
    StatisticsApplication.attachBaseContext(base);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    WeGameApplication.onCreate(this);
    StatisticsApplication.onCreate(this);
    // Runs after both proxies' onCreate, so the ads SDK starts last.
    TorneRelAds.init(this);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    WeGameApplication.onConfigurationChanged(newConfig);
    StatisticsApplication.onConfigurationChanged(newConfig);
  }

  @Override
  public void onTerminate() {
    super.onTerminate();
    WeGameApplication.onTerminate();
    StatisticsApplication.onTerminate();
  }
}
