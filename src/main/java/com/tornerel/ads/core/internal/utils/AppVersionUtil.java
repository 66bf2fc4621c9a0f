/*
 * Reads the host app's version name and display label from the PackageManager.
 */
package com.tornerel.ads.core.internal.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppVersionUtil {

    /** The app's versionName, or "" when it can't be read. */
    public static String getAppVersion(Context context) {
        try {
            String versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName may be null in the package info, so both that case and an unknown
            // package give "".
            return versionName != null ? versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppName(Context context) {
        // String.valueOf turns the CharSequence label into a String.
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }
}
