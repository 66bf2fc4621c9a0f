/*
 * Declares the Activity lifecycle, activity-result and new-intent callbacks that an implementer
 * receives; it keeps no state of its own.
 */
package com.we.game.sdk.core.iinterface;

import android.content.Intent;

/**
 * Activity 生命周期回调
 */
public interface IActivityListener {
  void onActivityResult(int requestCode, int resultCode, Intent data);

  void onPause();

  void onResume();

  void onNewIntent(Intent newIntent);

  void onStop();

  void onDestroy();

  void onRestart();

  void onStart();
}
