/*
 * Reports an impression for a view once it has stayed visible long enough. bindView hands views to
 * a ViewMonitor, whose listener puts each newly visible view into trackedViews with a new
 * TrackedEntry, drops views that became invisible, and schedules CheckTask on the main-looper
 * handler. CheckTask fires onViewUntracked and onImpression for every entry whose duration has
 * elapsed and unregisters those views. It keeps rescheduling itself while entries remain. The
 * public constructor keys both maps with WeakHashMap, so views that are garbage-collected drop out
 * on their own.
 */
package com.tornerel.ads.core.internal.impression;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ImpressionTracker {

    @NonNull
    private final Map<View, ImpressionTrackable> adByView;
    @NonNull
    private final Map<View, TrackedEntry<ImpressionTrackable>> trackedViews;
    @NonNull
    private final ViewMonitor.VisibilityChecker visibilityChecker;
    @NonNull
    private final ViewMonitor viewMonitor;
    @Nullable
    private ViewMonitor.MonitorListener listener;
    @NonNull
    private final Handler handler;
    @NonNull
    private final CheckTask checkTask;

    public ImpressionTracker(@NonNull final Context context) {
        this(new WeakHashMap<View, ImpressionTrackable>(),
                new WeakHashMap<View, TrackedEntry<ImpressionTrackable>>(),
                new ViewMonitor.VisibilityChecker(),
                new ViewMonitor(context),
                new Handler(Looper.getMainLooper()));
    }

    ImpressionTracker(@NonNull final Map<View, ImpressionTrackable> adByView,
                      @NonNull final Map<View, TrackedEntry<ImpressionTrackable>> trackedViews,
                      @NonNull final ViewMonitor.VisibilityChecker visibilityChecker,
                      @NonNull final ViewMonitor viewMonitor,
                      @NonNull final Handler handler) {
        this.adByView = adByView;
        this.trackedViews = trackedViews;
        this.visibilityChecker = visibilityChecker;
        this.viewMonitor = viewMonitor;
        this.listener = new ViewMonitor.MonitorListener() {
            @Override
            public void onVisibilityChanged(@NonNull final List<View> visibleViews,
                                            @NonNull final List<View> invisibleViews) {
                for (final View visibleView : visibleViews) {
                    final ImpressionTrackable ad = adByView.get(visibleView);

                    // A visible view with no bound ad is unregistered entirely rather than
                    // tracked.
                    if (ad == null) {
                        removeView(visibleView);
                        continue;
                    }

                    final TrackedEntry<ImpressionTrackable> currentTrackedEntry =
                            trackedViews.get(visibleView);

                    // An entry that already holds the same ad is left alone, so it keeps its
                    // original start time. Repeated visibility reports therefore don't restart the
                    // countdown.
                    if (currentTrackedEntry != null &&
                            ad.equals(currentTrackedEntry.instance)) {
                        continue;
                    }

                    trackedViews.put(visibleView, new TrackedEntry<>(ad));
                }

                for (final View view : invisibleViews) {
                    trackedViews.remove(view);
                }

                // Runs after every callback, even one that changed nothing, so polling resumes
                // whenever any view is reported.
                scheduleCheck();
            }
        };

        viewMonitor.setMonitorListener(this.listener);

        this.handler = handler;
        this.checkTask = new CheckTask();
    }

    public void trackView(View view, ImpressionTrackable ad) {
        bindView(view, ad);
    }

    public void bindView(View view, @NonNull final ImpressionTrackable ad) {
        // Binding the same ad object again (reference equality) does nothing. Any other ad first
        // clears the old binding and its tracking progress.
        if (adByView.get(view) == ad) {
            return;
        }

        removeView(view);

        // A disabled ad leaves the view fully unregistered, because removeView has already run.
        if (ad.isDisabled()) {
            return;
        }
        adByView.put(view, ad);
        viewMonitor.addView(view, ad.getMinPixels(), ad.getVisiblePercent());
    }

    /**
     * Clears the view from all three places: the ad binding, the in-progress tracking and the
     * monitor.
     */
    public void removeView(View view) {
        adByView.remove(view);
        removeTracked(view);
        viewMonitor.removeView(view);
    }

    void scheduleCheck() {
        // postDelayed wraps the Runnable in a message whose what is 0. While a check is pending,
        // hasMessages(0) is therefore true and no second check is queued; otherwise one runs 250
        // ms later.
        if (!handler.hasMessages(0)) {
            handler.postDelayed(checkTask, 250);
        }
    }

    private void removeTracked(View view) {
        trackedViews.remove(view);
    }

    class CheckTask implements Runnable {
        @NonNull
        private final ArrayList<View> pendingRemoval = new ArrayList<>();

        @Override
        public void run() {
            for (final Map.Entry<View, TrackedEntry<ImpressionTrackable>> entry :
                    trackedViews.entrySet()) {
                final View view = entry.getKey();
                final TrackedEntry<ImpressionTrackable> trackedEntry = entry.getValue();

                // Each ad fires at most once per binding, because its view is removed right after
                // it reports.
                if (visibilityChecker.hasTimeElapsed(trackedEntry.startTime,
                        trackedEntry.instance.getDuration())) {
                    trackedEntry.instance.onViewUntracked(view);
                    trackedEntry.instance.onImpression();
                    // Views are removed after the loop, because removeView mutates trackedViews
                    // and doing it mid-iteration would break the entry-set iterator.
                    pendingRemoval.add(view);
                }
            }

            for (final View view : pendingRemoval) {
                removeView(view);
            }

            pendingRemoval.clear();

            // Polling stops once nothing is tracked; the next visibility callback starts it again.
            if (!trackedViews.isEmpty()) {
                scheduleCheck();
            }
        }
    }

}
