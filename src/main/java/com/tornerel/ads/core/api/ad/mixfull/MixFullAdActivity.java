/*
 * Displays an ad view that is already built, full screen, in its own Activity. An Intent can't
 * carry a View, so show parks the view, the close flag and the listener in static fields before
 * starting the activity. onCreate then takes them: it centres the view on black, adds a top-end
 * close button when closing is allowed, and moves the listener into an instance field before
 * clearing the statics. onDestroy calls the listener only when isFinishing is true, not when the
 * system destroys the activity to recreate it.
 */
package com.tornerel.ads.core.api.ad.mixfull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.mediations.R;

/**
 * Shows a native, feed or banner ad's view full screen, with a close control when it may be
 * closed. When the activity finishes, the close listener hears it.
 */
public class MixFullAdActivity extends Activity {
    /**
     * These are hand-off slots between show and onCreate, so only one pending show fits; a second
     * show before onCreate replaces the first one's values.
     */
    private static View adView;
    private static boolean adCanClose;
    private static MixFullAdCloseListener adCloseListener;

    /**
     * This instance copy of the listener lets onCreate clear the static slot while onDestroy can
     * still reach the listener.
     */
    private MixFullAdCloseListener closeListener;

    public interface MixFullAdCloseListener {
        void onClose();
    }

    /**
     * showNative and showBanner behave the same; both delegate to show.
     */
    public static void showNative(Context context, View view, ILineItem lineItem, boolean canClose,
                                  MixFullAdCloseListener listener) {
        show(context, view, lineItem, canClose, listener);
    }

    public static void showBanner(Context context, View view, ILineItem lineItem, boolean canClose,
                                  MixFullAdCloseListener listener) {
        show(context, view, lineItem, canClose, listener);
    }

    private static void show(Context context, View view, ILineItem lineItem, boolean canClose,
                             MixFullAdCloseListener listener) {
        // lineItem must not be null, because its name is read for this log line.
        LogUtil.d("MixFullAdActivity", "show " + lineItem.getName() + ", canClose: " + canClose);
        adView = view;
        adCanClose = canClose;
        adCloseListener = listener;
        Intent intent = new Intent(context, MixFullAdActivity.class);
        // Starting an Activity from a non-Activity context, such as the application context, needs
        // FLAG_ACTIVITY_NEW_TASK; from an Activity the new one joins that task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        if (adView != null) {
            // The view takes the full width and its own height, centred on the black root.
            root.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        if (adCanClose) {
            Button close = new Button(this);
            close.setId(R.id.tornerel_ads_native_mixfull_close);
            close.setText("关闭");
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finish() makes isFinishing true, which is what lets onDestroy call the close
                    // listener.
                    finish();
                }
            });
            root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        setContentView(root);
        closeListener = adCloseListener;
        // Clearing the statics drops their references to the view and listener once this activity
        // has taken them.
        adView = null;
        adCloseListener = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing() && closeListener != null) {
            closeListener.onClose();
        }
    }
}
