/*
 * Helpers for assets and the running environment. getAssetPropConfig parses a JSON asset into an
 * ApplicationBean, using its sdkName and applicationName keys, for WeGameApplication.
 * getAssetConfigs reads any asset as text, which PluginFactory uses for its XML. getMetaData reads
 * manifest meta-data, and isNetworkAvailable checks for an active network. Each method catches the
 * failures it handles and returns null or false instead of throwing.
 */
package com.we.game.sdk.core.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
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

/**
 * 
 * 工具类
 * 
 */
public class SDKTools {

  private static final String TAG = "tools";

  public static ApplicationBean getAssetPropConfig(Context context, String assetFile) {
    ApplicationBean bean = null; 
    // A null context or empty file name returns null without opening any asset.
    if(context != null && !TextUtils.isEmpty(assetFile)) {
      try {
        InputStream is = context.getAssets().open(assetFile);
        ByteArrayOutputStream bOutStream = new ByteArrayOutputStream();
        int i;
        while ((i = is.read()) != -1) {
          bOutStream.write(i);
        }
        String content = bOutStream.toString();
        is.close();
        bOutStream.close();

        // The content must be a JSON object, or the JSONException leaves the bean null. Missing
        // keys give "" fields, e.g. {"sdkName":"x"} yields an empty class name, which
        // WeGameApplication treats as having no proxy.
        JSONObject object = new JSONObject(content);
        String name = JSONUtils.getJsonDataSafed(object, "sdkName");
        String appName = JSONUtils.getJsonDataSafed(object, "applicationName");
        bean = new ApplicationBean(name, appName);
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
   * Returns null for a null context, an empty file name, or any error while opening or reading.
   */
  private static String getAssetsContent(Context context, String fileName) {
    String result = null;
    if (context != null && !TextUtils.isEmpty(fileName)) {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      AssetManager assetManager = null;
      InputStream inputStream = null;
      try {
        assetManager = context.getAssets();
        inputStream = assetManager.open(fileName);
        int count = 0;
        // A 2500-byte asset, for example, arrives as chunks of 1024, 1024 and 452 bytes.
        byte[] buffer = new byte[1024];
        // The bytes are decoded once at the end, so a multi-byte character split across chunks
        // stays whole.
        while ((count = inputStream.read(buffer)) > 0) {
          bytes.write(buffer, 0, count);
        }
        inputStream.close();
        // An empty asset gives "" rather than null.
        result = bytes.toString();
      } catch (Exception e) {
        Log.e(TAG, "parse plugin failed: "+e.toString());
      }
    }
    return result;
  }
  /**
   * 读取 assets 中配置文件的内容
   */
  public static String getAssetConfigs(Context context, String assetsConfigFile) {
    return getAssetsContent(context, assetsConfigFile);
  }
  /**
   * 读取application的meta-data数据
   */
  public static String getMetaData(Context ctx, String key) {
    String metaData = null;
    try {
      // GET_META_DATA is needed for the returned ApplicationInfo to carry its metaData bundle.
      ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
      if (null != info) {
        metaData = info.metaData.getString(key);
      }
    } catch (Exception e) {
      // Any exception, including a failed package lookup, is logged here and the result stays
      // null.
      Log.d(TAG, "error : " + e);
    }

    return metaData;
  }
  /**
   * 判断网络是否可用
   */
  public static boolean isNetworkAvailable(Context context){
    boolean ret = false ;

    if( context != null ){
      NetworkInfo networkInfo;
      ConnectivityManager cm=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE) ;
      networkInfo=cm.getActiveNetworkInfo() ;  
      // Any non-null active network info counts as available; its connection state is not
      // examined.
      if(networkInfo!=null){ 
        ret = true ;
      }  
    }

    return ret ;
  }
}
