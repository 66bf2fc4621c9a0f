/*
 * Tests two pieces of the core library. ImpressionTracker reports a tracked view once it has been
 * visible enough for long enough. LifecycleDispatcher, a shared singleton, forwards activity
 * lifecycle events to registered listeners. Time moves only when the test advances Robolectric's
 * paused main looper, so visibility checks run at those steps. Listeners added to the singleton
 * are removed in finally so they do not hear events from other tests.
 */
package happy.puzzle.idiom;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.tornerel.ads.core.api.ad.lifecycle.LifecycleListener;
import com.tornerel.ads.core.internal.impression.ImpressionCallback;
import com.tornerel.ads.core.internal.impression.ImpressionTracker;
import com.tornerel.ads.core.internal.lifecycle.LifecycleDispatcher;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImpressionTest {

  @Test
  public void aViewIsReportedOnceAfterItWasVisibleForItsDuration() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    ViewGroup content = activity.findViewById(android.R.id.content);
    View shown = new View(activity);
    View hidden = new View(activity);
    // GONE from the start, so its callback is expected never to fire.
    hidden.setVisibility(View.GONE);
    content.addView(shown, new ViewGroup.LayoutParams(100, 100));
    content.addView(hidden, new ViewGroup.LayoutParams(100, 100));
    final List<String> impressions = new ArrayList<>();
    ImpressionTracker tracker = new ImpressionTracker(activity);
    tracker.trackView(shown, new ImpressionCallback() {
      @Override
      public void onImpression() {
        impressions.add("shown");
      }
    });
    tracker.trackView(hidden, new ImpressionCallback() {
      @Override
      public void onImpression() {
        impressions.add("hidden");
      }
    });
    View slow = new View(activity);
    content.addView(slow, new ViewGroup.LayoutParams(100, 100));
    // Overrides the callback defaults: it asks for 50 percent visibility held for 3000 ms, while
    // the default callbacks of the other two views report sooner.
    tracker.trackView(slow, new ImpressionCallback() {
      @Override
      public int getVisiblePercent() {
        return 50;
      }

      @Override
      public Integer getDuration() {
        return 3000;
      }

      @Override
      public void onImpression() {
        impressions.add("slow");
      }
    });
    // Two one-second steps with an invalidate of the shown view between them; after both, only the
    // default-duration view has reported.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    shown.invalidate();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals("[shown]", impressions.toString());
    // Three more seconds pass the slow view's 3000 ms, and shown is not added a second time, so
    // each view is reported at most once here.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    assertEquals("after its 3000 ms", "[shown, slow]", impressions.toString());
  }

  @Test
  public void theActivityLifecycleReachesEveryListenerEvenPastOneThatThrows() {
    final List<String> heard = new ArrayList<>();
    // Registered first and throwing on every event; recorder still hearing every event shows the
    // dispatcher carries on past a listener that throws.
    LifecycleListener failing = new Recorder(heard, true);
    LifecycleListener recorder = new Recorder(heard, false);
    LifecycleDispatcher.getInstance().addListener(failing);
    LifecycleDispatcher.getInstance().addListener(recorder);
    try {
      ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
      // setup() gives create, start and resume; this chain adds pause, stop, restart, start and
      // resume in that order.
      controller.pause().stop().restart().resume();
      // The back press reaches listeners as its own "back" event, between the two resume and pause
      // runs.
      controller.get().onBackPressed();
      controller.pause().stop().destroy();
    } finally {
      LifecycleDispatcher.getInstance().removeListener(failing);
      LifecycleDispatcher.getInstance().removeListener(recorder);
    }
    assertEquals("[create, start, resume, pause, stop, restart, start, resume, back, pause, stop, destroy]",
        heard.toString());
  }

  /**
   * Records each lifecycle event by name into the shared list. When fails is set it throws
   * IllegalStateException instead, so that instance records nothing.
   */
  private static class Recorder implements LifecycleListener {
    private final List<String> heard;
    private final boolean fails;

    Recorder(List<String> heard, boolean fails) {
      this.heard = heard;
      this.fails = fails;
    }

    private void hear(String event) {
      if (fails) {
        throw new IllegalStateException(event);
      }
      heard.add(event);
    }

    @Override
    public void onCreate(Activity activity) {
      hear("create");
    }

    @Override
    public void onStart(Activity activity) {
      hear("start");
    }

    @Override
    public void onPause(Activity activity) {
      hear("pause");
    }

    @Override
    public void onResume(Activity activity) {
      hear("resume");
    }

    @Override
    public void onRestart(Activity activity) {
      hear("restart");
    }

    @Override
    public void onStop(Activity activity) {
      hear("stop");
    }

    @Override
    public void onDestroy(Activity activity) {
      hear("destroy");
    }

    @Override
    public void onBackPressed(Activity activity) {
      hear("back");
    }
  }
}
