/*
 * Each lifecycle callback runs the framework's super call first, then reaches the game SDK, then
 * the analytics SDK, then the ads lifecycle dispatcher, always in that order. onCreate initialises
 * the two SDK singletons before any later callback reaches them. onNewIntent and onActivityResult
 * go only to the game and analytics SDKs, and back presses go only to the ads dispatcher.
 */
package happy.puzzle.idiom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.evvivex.statisticscore.StatisticsSDK;
import com.tornerel.ads.core.internal.lifecycle.LifecycleDispatcher;
import com.we.game.sdk.core.WeGameSdk;

/**
 * The launcher Activity: its one view is where the Unity engine draws; it starts the game and
 * analytics SDKs and forwards its lifecycle to them and to the ads SDK's adapters.
 */
public class MainActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A bare FrameLayout becomes the content view; nothing is added to it here.
    setContentView(new FrameLayout(this));
    WeGameSdk.getInstance().init(this, false);
    StatisticsSDK.getInstance().init(this);
    // The ads dispatcher is handed the Activity itself, unlike the two SDKs, which get no argument
    // after init.
    LifecycleDispatcher.getInstance().onCreate(this);
  }

  @Override
  protected void onStart() {
    super.onStart();
    WeGameSdk.getInstance().onStart();
    StatisticsSDK.getInstance().onStart();
    LifecycleDispatcher.getInstance().onStart(this);
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    WeGameSdk.getInstance().onRestart();
    StatisticsSDK.getInstance().onRestart();
    LifecycleDispatcher.getInstance().onRestart(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    WeGameSdk.getInstance().onResume();
    StatisticsSDK.getInstance().onResume();
    LifecycleDispatcher.getInstance().onResume(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    WeGameSdk.getInstance().onPause();
    StatisticsSDK.getInstance().onPause();
    LifecycleDispatcher.getInstance().onPause(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    WeGameSdk.getInstance().onStop();
    StatisticsSDK.getInstance().onStop();
    LifecycleDispatcher.getInstance().onStop(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    WeGameSdk.getInstance().onDestroy();
    StatisticsSDK.getInstance().onDestroy();
    LifecycleDispatcher.getInstance().onDestroy(this);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    WeGameSdk.getInstance().onNewIntent(intent);
    StatisticsSDK.getInstance().onNewIntent(intent);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    WeGameSdk.getInstance().onActivityResult(requestCode, resultCode, data);
    StatisticsSDK.getInstance().onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    // The framework handles the press first; the ads dispatcher hears it only afterwards.
    super.onBackPressed();
    LifecycleDispatcher.getInstance().onBackPressed(this);
  }
}
