package com.tornerel.ads.core.api.utils;

import android.view.View;
import android.view.ViewGroup;

public class ViewUtil {

    /** Detaches the view from its parent, if it has one; a null view is ignored. */
    public static void removeFromParent(View view) {
        // A parent that is not a ViewGroup, such as a window's root, is left alone.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
