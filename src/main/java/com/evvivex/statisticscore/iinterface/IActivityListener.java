/*
 * Declares eight Activity lifecycle hooks with the names of Android's own Activity callbacks,
 * including result and new-intent delivery.
 */
package com.evvivex.statisticscore.iinterface;

import android.content.Intent;

/**
 * Activity lifecycle callbacks that StatisticsSDK forwards to.
 */
public interface IActivityListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onPause();

    void onResume();

    void onNewIntent(Intent intent);

    void onStop();

    void onDestroy();

    void onRestart();

    void onStart();
}
