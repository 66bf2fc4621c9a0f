/*
 * Process-wide singleton that relays every Activity lifecycle callback to each registered
 * listener. Each listener call is wrapped, so an exception or error from one listener is printed
 * and the rest still run. Listeners sit in a HashSet, so a listener equal to one already added is
 * kept once and the call order is unspecified.
 */
package com.tornerel.ads.core.internal.lifecycle;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.tornerel.ads.core.api.ad.lifecycle.LifecycleListener;

import java.util.HashSet;
import java.util.Set;

public class LifecycleDispatcher implements LifecycleListener {

    @NonNull
    private final Set<LifecycleListener> listeners = new HashSet<>();

    private static LifecycleDispatcher instance;

    /**
     * Created lazily on first use; synchronized so concurrent first calls share one instance.
     */
    @NonNull
    public static synchronized LifecycleDispatcher getInstance() {
        if (instance == null) {
            instance = new LifecycleDispatcher();
        }
        return instance;
    }

    private LifecycleDispatcher() {
    }

    /**
     * Null is ignored, so callers need not check before registering or removing.
     */
    public void addListener(@Nullable LifecycleListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(@Nullable LifecycleListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    @Override
    public void onCreate(@NonNull Activity activity) {
        // Every callback in this class follows the same loop: forward to each listener and swallow
        // any Exception or Error, so one faulty listener cannot stop the dispatch.
        for (LifecycleListener listener : listeners) {
            try {
                listener.onCreate(activity);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStart(@NonNull Activity activity) {
        for (LifecycleListener listener : listeners) {
            try {
                listener.onStart(activity);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause(@NonNull Activity activity) {
        for (LifecycleListener listener : listeners) {
            try {
                listener.onPause(activity);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume(@NonNull Activity activity) {
        for (LifecycleListener listener : listeners) {
            try {
                listener.onResume(activity);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRestart(@NonNull Activity activity) {
        for (LifecycleListener listener : listeners) {
            try {
                listener.onRestart(activity);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStop(@NonNull Activity activity) {
        for (LifecycleListener listener : listeners) {
            try {
                listener.onStop(activity);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy(@NonNull Activity activity) {
        for (LifecycleListener listener : listeners) {
            try {
                listener.onDestroy(activity);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed(@NonNull Activity activity) {
        // Back presses are relayed to every listener like the lifecycle events; nothing here
        // tracks whether a listener handled the press.
        for (LifecycleListener listener : listeners) {
            try {
                listener.onBackPressed(activity);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }
    }

}
