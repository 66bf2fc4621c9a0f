package com.tornerel.ads.core.api.ad.lifecycle;

import android.app.Activity;

/**
 * An adapter's interest in the app's Activity lifecycle, fanned out by LifecycleDispatcher.
 */
public interface LifecycleListener {
    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onRestart(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    /**
     * Back presses arrive through the same listener, together with the activity they happened in.
     */
    void onBackPressed(Activity activity);
}
