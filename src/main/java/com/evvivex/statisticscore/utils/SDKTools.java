/*
 * Android helpers that read assets, a manifest meta-data string and network state. getAssetConfigs
 * returns a whole asset as text through getAssetsContent. getAssetPropConfig instead parses an
 * asset as JSON and builds an ApplicationBean from its sdkName and applicationName fields. The
 * methods return null or false, rather than throwing, for a null context, an empty file name or a
 * failed read.
 */
package com.evvivex.statisticscore.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.we.game.sdk.core.data.ApplicationBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKTools {

    private static final String TAG = "tools";

    /**
     * get asset props configs
     *
     * @return json string of configs or null if exception happen
     */
    public static String getAssetConfigs(Context context, String fileName) {
        return getAssetsContent(context, fileName);
    }

    /**
     * get asset props sdkName and applicationName
     *
     * @return applicationBean or null if reading fails
     */
    public static ApplicationBean getAssetPropConfig(Context context, String fileName) {
        // Stays null unless the asset opens and parses as a JSON object. A missing sdkName or
        // applicationName becomes an empty string in the bean, not null.
        ApplicationBean bean = null;
        if (context != null && !TextUtils.isEmpty(fileName)) {

            try {
                InputStream inputStream = context.getAssets().open(fileName);
                ByteArrayOutputStream bo = new ByteArrayOutputStream();

                int i;
                // Reads one byte per call until read() returns -1; the text is decoded only after
                // the whole file is buffered.
                while ((i = inputStream.read()) != -1) {
                    bo.write(i);
                }

                // Decodes with the platform default charset.
                String config = bo.toString();
                inputStream.close();
                bo.close();
                JSONObject jsonObject = new JSONObject(config);
                String sdkName = JSONUtils.getJsonDataSafed(jsonObject, "sdkName");
                String applicationName = JSONUtils.getJsonDataSafed(jsonObject, "applicationName");
                bean = new ApplicationBean(sdkName, applicationName);
                LogUtil.d(TAG, "bean is " + bean.toString());
            } catch (IOException e) {
                Log.d(TAG, "error : " + e);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return bean;
    }

    /**
     * Backs getAssetConfigs. It returns null for a null context, an empty name or any exception;
     * otherwise it returns the full asset decoded with the platform default charset.
     */
    private static String getAssetsContent(Context context, String fileName) {
        String content = null;
        if (context != null && !TextUtils.isEmpty(fileName)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();

            try {
                InputStream inputStream = context.getAssets().open(fileName);
                byte[] buffer = new byte[1024];

                while (true) {
                    int read = inputStream.read(buffer);
                    // With a non-empty buffer, read() never returns 0, so this stops only at end
                    // of stream (-1).
                    if (read <= 0) {
                        break;
                    }

                    // The bytes are decoded once at the end, so a multi-byte character split
                    // across two chunks stays whole.
                    bytes.write(buffer, 0, read);
                }

                inputStream.close();
                content = bytes.toString();
            } catch (Exception e) {
                Log.e(TAG, "parse plugin failed: " + e.toString());
            }
        }

        return content;
    }

    /**
     * Looks up a string in the application's manifest meta-data. The result is null when the key
     * is absent or holds a non-string value. It is also null when the package lookup or the
     * metaData access throws, for example when the manifest has no meta-data at all.
     */
    public static String getMetaData(Context context, String key) {
        String value = null;

        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                value = applicationInfo.metaData.getString(key);
            }
        } catch (Exception e) {
            Log.d(TAG, "error : " + e);
        }

        return value;
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        } else {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // True whenever the system reports an active network; its connected state is not
            // examined.
            return networkInfo != null;
        }
    }
}
