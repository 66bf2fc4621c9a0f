/*
 * Keeps a weak map from each watched view to its visibility limits and hooks a pre-draw listener
 * onto each view's tree. Draws only schedule a check, so many draws within 100 ms lead to one run
 * on the main thread. Each run sorts every watched view into a visible or an invisible list with
 * VisibilityChecker and gives both lists to the listener, which has to work out what changed.
 * VisibilityChecker also tests whether a view has stayed visible long enough.
 */
package com.tornerel.ads.core.internal.impression;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Watches views and tells its listener which are visible and which are not, each time a watched
 * view's tree is about to draw (at most every 100 ms) and once after a view is added.
 */
class ViewMonitor {
    private static final int CHECK_DELAY = 100;

    /**
     * Weak keys let a view that nothing else references drop out without removeView; each value
     * holds {minPixels, visiblePercent}.
     */
    private final Map<View, int[]> views = new WeakHashMap<>();
    private final VisibilityChecker checker = new VisibilityChecker();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            // Cleared first, so a draw during or after this run can schedule the next check.
            checkScheduled = false;
            List<View> visible = new ArrayList<>();
            List<View> invisible = new ArrayList<>();
            for (Map.Entry<View, int[]> entry : views.entrySet()) {
                int[] limits = entry.getValue();
                if (checker.isVisible(entry.getKey(), limits[0], limits[1])) {
                    visible.add(entry.getKey());
                } else {
                    invisible.add(entry.getKey());
                }
            }
            if (listener != null) {
                // The listener gets the state of every watched view on each run, not only the
                // views that changed, and gets nothing while no listener is set.
                listener.onVisibilityChanged(visible, invisible);
            }
        }
    };
    private final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            scheduleCheck();
            // Returning true lets the draw go ahead; the hook only schedules a check.
            return true;
        }
    };
    private boolean checkScheduled;
    private MonitorListener listener;

    ViewMonitor(Context context) {
    }

    interface MonitorListener {
        void onVisibilityChanged(List<View> visibleViews, List<View> invisibleViews);
    }

    void setMonitorListener(MonitorListener listener) {
        this.listener = listener;
    }

    void addView(View view, int minPixels, int visiblePercent) {
        views.put(view, new int[] {minPixels, visiblePercent});
        view.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        // Checks once soon after adding, so a view that is already on screen is reported even if
        // its tree does not draw again.
        scheduleCheck();
    }

    void removeView(View view) {
        views.remove(view);
        view.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
    }

    private void scheduleCheck() {
        // The flag coalesces pre-draws, so at most one check is pending at a time.
        if (!checkScheduled) {
            checkScheduled = true;
            handler.postDelayed(check, CHECK_DELAY);
        }
    }

    static class VisibilityChecker {

        boolean isVisible(View view, int minPixels, int visiblePercent) {
            Rect rect = new Rect();
            // getGlobalVisibleRect returns false when no part of the view is on screen, and
            // isShown is false when the view or any ancestor is hidden.
            if (view == null || !view.isShown() || !view.getGlobalVisibleRect(rect)) {
                return false;
            }
            // Long arithmetic keeps the area products and the percent multiplication from
            // overflowing int.
            long visibleArea = (long) rect.width() * rect.height();
            long area = (long) view.getWidth() * view.getHeight();
            // Example: a 320x50 view (16000 px) with 8000 px visible, minPixels 1 and
            // visiblePercent 50 gives 800000 >= 800000, so it counts as visible; a view of zero
            // size never counts.
            return area > 0 && visibleArea >= minPixels && visibleArea * 100 >= visiblePercent * area;
        }

        boolean hasTimeElapsed(long startTime, int duration) {
            // Uses uptime like TrackedEntry.startTime, so deep sleep does not count; with a start
            // of 5000 and a duration of 1000 it turns true from 6000.
            return SystemClock.uptimeMillis() - startTime >= duration;
        }
    }
}
