/*
 * Test helpers for the ads SDK. freshStart clears the SDK's cached singletons, turns the shadow
 * network on and starts the stub server. It then waits until earlier traffic stops arriving before
 * starting the SDK again. await alternates main-looper idling with a condition check, and
 * setNetwork switches Robolectric's active network on or off. Heard records each listener callback
 * as a string, in a synchronized list so it can be written from any thread.
 */
package happy.puzzle.idiom;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.api.ad.RewardedVideoAd;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.listener.RewardedVideoAdListener;
import com.tornerel.ads.core.internal.config.ConfigRequest;
import com.tornerel.ads.core.internal.track.TrackCache;
import com.tornerel.ads.core.internal.track.Tracker;
import com.tornerel.ads.core.internal.utils.SpUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stub.ads.AdsServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the ads tests share: a fresh SDK against the running ads server, waiting, the network. */
final class AdsTestSupport {

  /** Forgets the SDK singletons an earlier test made, then starts the SDK as the app does. */
  static AdsServer freshStart() throws Exception {
    // Nulls each class's static field named instance by reflection. getDeclaredField throws
    // NoSuchFieldException if a class lacks that field, which fails the setup.
    for (Class<?> singleton : new Class<?>[] {ConfigRequest.class, Tracker.class, TrackCache.class, SpUtil.class}) {
      Field instance = singleton.getDeclaredField("instance");
      instance.setAccessible(true);
      // A static field ignores the receiver, so null is passed as the object.
      instance.set(null, null);
    }
    setNetwork(true);
    AdsServer server = AdsServer.start();
    int seen;
    // Samples the received count, sleeps 200 ms and compares. For example, counts 3 then 5 loop
    // again and 5 then 5 stop, so the loop ends after a 200 ms window with no new message.
    do { // what earlier tests sent arrives first
      seen = server.getReceived().size();
      Thread.sleep(200);
    } while (seen != server.getReceived().size());
    // Init comes after the settle loop, so the SDK's own requests are not counted as leftover
    // traffic.
    TorneRelAds.init(RuntimeEnvironment.getApplication());
    return server;
  }

  /** Runs the main looper until the condition holds, for ten seconds at most. */
  static void await(String what, Callable<Boolean> condition) throws Exception {
    // 500 rounds of 20 ms make the ten seconds. Idling and the condition check add to each round,
    // so the real limit is somewhat longer.
    for (int i = 0; i < 500; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      // Checked after each idle, so work posted to the main looper runs before the condition is
      // read; an exception from the condition leaves await at once.
      if (condition.call()) {
        return;
      }
      Thread.sleep(20);
    }
    // Throws AssertionError, failing the calling test with what was awaited.
    fail("timed out waiting for " + what);
  }

  static void setNetwork(boolean connected) {
    ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    // Connected installs a Wi-Fi NetworkInfo in state CONNECTED; disconnected sets the active
    // network to null.
    shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
        NetworkInfo.State.CONNECTED) : null);
  }

  /** The app's listener: keeps what it hears, in order. */
  static class Heard implements RewardedVideoAdListener {
    final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

    @Override
    public void onAdLoaded() {
      heard.add("loaded");
    }

    @Override
    public void onAdShown() {
      heard.add("shown");
    }

    @Override
    public void onAdClicked() {
      heard.add("clicked");
    }

    @Override
    public void onAdClosed() {
      heard.add("closed");
    }

    @Override
    public void onAdFailedToLoad(AdError error) {
      heard.add("failed " + error);
    }

    @Override
    public void onVideoStarted() {
      heard.add("started");
    }

    @Override
    public void onVideoCompleted() {
      heard.add("completed");
    }

    @Override
    public void onRewarded(RewardedVideoAd.RewardItem reward) {
      heard.add("rewarded " + reward);
    }

    @Override
    public void onRewardFailed() {
      heard.add("reward failed");
    }
  }
}
