/*
 * Reads screen measures from the context's resources and window manager: pixel width and height,
 * dp-to-pixel conversion, status bar height and whether the display has a cutout.
 */
package com.tornerel.ads.core.api.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowInsets;
import android.view.WindowManager;

public class ScreenUtil {

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    /**
     * Scales by the display density and rounds to the nearest pixel, e.g. 50 dp at density 2.75
     * gives 137.5, which rounds to 138.
     */
    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** In pixels, from the system's status_bar_height; 0 when it has none. */
    public static float getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when no such resource exists, which is why the next line checks
        // for an id above 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Whether the display has a cutout (API 30 and up, where getCurrentWindowMetrics exists). */
    public static boolean hasNotchScreen(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return false;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowInsets insets = windowManager.getCurrentWindowMetrics().getWindowInsets();
        return insets.getDisplayCutout() != null;
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
