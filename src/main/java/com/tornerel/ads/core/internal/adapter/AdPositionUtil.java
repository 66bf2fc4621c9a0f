package com.tornerel.ads.core.internal.adapter;

import android.os.Build;
import android.widget.PopupWindow;

/**
 * Where an ad of a given size goes for a position code of the Unity engine: 0 top, 1 bottom,
 * 2 top left, 3 top right, 4 bottom left, 5 bottom right, 6 center.
 */
public class AdPositionUtil {

    /** A width of 0 or less means the full width. */
    public static int getX(int positionCode, int width, int screenWidth) {
        // With a 1080 screen and width 320, x is 0 for left, 760 for right and 380 otherwise.
        int adWidth = width > 0 ? width : screenWidth;
        switch (positionCode) {
            case 2:
            case 4:
                return 0;
            case 3:
            case 5:
                return screenWidth - adWidth;
            // Codes 0, 1 and 6, and any unknown code, center horizontally.
            default:
                return (screenWidth - adWidth) / 2;
        }
    }

    /** From the top of the screen. */
    public static int getWindowY(int positionCode, int height, int screenHeight) {
        switch (positionCode) {
            case 0:
            case 2:
            case 3:
                return 0;
            case 6:
                return (screenHeight - height) / 2;
            // Codes 1, 4 and 5, and any unknown code, sit at the bottom.
            default:
                return screenHeight - height;
        }
    }

    /** From the bottom of an anchor as tall as the screen, as a drop-down offset counts. */
    public static int getDropDownY(int positionCode, int height, int rootHeight) {
        // With bottom code 1, height 150 and root 1920, this is 1770 - 1920 = -150.
        return getWindowY(positionCode, height, rootHeight) - rootHeight;
    }

    public static void setWindowLayoutType(PopupWindow popupWindow, int layoutType) {
        // setWindowLayoutType needs API 23; below that the popup keeps its default type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            popupWindow.setWindowLayoutType(layoutType);
        }
    }
}
