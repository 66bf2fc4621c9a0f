package com.tornerel.ads.core.api.ad.nativead.layout;

import android.content.Context;

import com.tornerel.ads.mediations.R;

/**
 * A native ad layout as the Unity engine names it: one of the SDK's layout resources, by name,
 * with its title view.
 */
public class UnityNativeAdLayout {
    private final String layoutName;

    public UnityNativeAdLayout(String layoutName) {
        this.layoutName = layoutName;
    }

    public NativeAdLayout toNativeAdLayout(Context context) {
        // getIdentifier gives 0 when the app has no layout by this name. That 0 reaches
        // NativeAdLayout unchecked.
        int layoutId = context.getResources().getIdentifier(layoutName, "layout", context.getPackageName());
        // The title id is fixed, so the named layout must contain that view.
        return new NativeAdLayout(layoutId, R.id.tornerel_ads_native_title_text);
    }

    @Override
    public String toString() {
        return "UnityNativeAdLayout{" + layoutName + "}";
    }
}
