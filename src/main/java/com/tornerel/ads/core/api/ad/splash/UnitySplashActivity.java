/*
 * Starts an Activity that builds and loads a SplashAdView, so the ad has a container to draw into.
 * start passes only the ad unit id through the Intent extras. onCreate reads it back, sets a
 * FrameLayout as the content view, and hands that layout to the splash view before calling loadAd.
 */
package com.tornerel.ads.core.api.ad.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.internal.config.model.LineItem;
import com.tornerel.ads.core.internal.loader.SplashAdView;

/**
 * Shows a splash ad of the line item's ad unit full screen, for the Unity engine, which can't
 * hold the view itself.
 */
public class UnitySplashActivity extends Activity {
    private static final String EXTRA_AD_UNIT_ID = "ad_unit_id";

    public static void start(Context context, ILineItem lineItem, int placementId) {
        LogUtil.d("UnitySplashActivity", "start " + lineItem.getName() + " for placement " + placementId);
        Intent intent = new Intent(context, UnitySplashActivity.class)
                .putExtra(EXTRA_AD_UNIT_ID, ((LineItem) lineItem).getAdUnitId());
        // Follows the usual Android rule that a non-Activity context needs a new task to start an
        // Activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The container is already the content view when the splash view is told to load into it.
        setContentView(container);
        SplashAdView splashAdView = new SplashAdView(this);
        splashAdView.setAdUnitId(getIntent().getStringExtra(EXTRA_AD_UNIT_ID));
        splashAdView.setContainer(container);
        splashAdView.loadAd();
    }
}
