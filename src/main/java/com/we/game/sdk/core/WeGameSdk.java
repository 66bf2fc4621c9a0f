/*
 * Singleton facade the game calls. init stores the activity, has PluginFactory load its plugin
 * table from assets, then lets WeUser create the user plugin. The order matters: the activity must
 * be stored first, because PluginFactory reads assets through getContext and hands the same
 * activity to each plugin constructor. Account calls such as login, logout, exit and submitting
 * info go to WeUser. Activity lifecycle calls go to the IActivityListener set through
 * setActivityCallback and are dropped while none is set.
 */
package com.we.game.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.we.game.sdk.core.callback.ExitCallback;
import com.we.game.sdk.core.callback.LoginCallback;
import com.we.game.sdk.core.factory.PluginFactory;
import com.we.game.sdk.core.iinterface.IActivityListener;
import com.we.game.sdk.core.plugin.WeUser;
import com.we.game.sdk.core.utils.LogUtil;

import org.json.JSONObject;

/**
 * 游戏sdk 操作类
 * 
 * 对游戏提供接口操作，转由下发到具体插件去执行。
 * 
 */
public class WeGameSdk 
{
	private static final String TAG = "WeGameSdk";
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static WeGameSdk sInstance=null;
	
	/**
	 * Null until init runs; PluginFactory and WeUser read it through getContext.
	 */
	private Activity mContext;
	private IActivityListener mActivityCallback;
	
	public static WeGameSdk getInstance()
	{
		if(sInstance==null)
		{
			sInstance=new WeGameSdk();
		}
		return sInstance;
	}
	private WeGameSdk(){}
	public Context getContext()
	{
	   return mContext;
	}
	/**
	 * 设置 Activity 生命周期的接口回调
	 */
	public void setActivityCallback(IActivityListener activityCallback)
	{
	  this.mActivityCallback = activityCallback;
	}
	/**
	 * 初始化操作
	 */
	public void init(Activity context, boolean userBinded)
	{
		Log.d(TAG, "init begin");
		mContext=context;
		PluginFactory.getInstance().init(context);
		try
		{
			// Exceptions from user plugin setup, such as a ClassCastException when the configured
			// class does not implement IUserListener, are logged here so init still returns.
			WeUser.getInstance().init(userBinded);
		}
		catch(Exception e)
		{
		    LogUtil.d(TAG, "error : " + e);
		}
		Log.d(TAG, "init begin");
	}
	/**
	 * 退出游戏接口
	 */
	public void exitGame(ExitCallback exitCallback)
	{
		// What happens when no user plugin exists is decided in WeUser by the userBinded flag
		// given to init.
		WeUser.getInstance().exit(exitCallback);
	}
	/**
	 * 登录接口
	 */
	public void login(LoginCallback loginCallback)
	{
		WeUser.getInstance().login(loginCallback);
	}
	/**
	 * 注销登录的接口
	 */
	public void logout()
	{
		WeUser.getInstance().logout();
	}
	/**
	 * 提交（玩家）用户信息的接口
	 */
	public void submitUserInfo(JSONObject information)
	{
		WeUser.getInstance().submitUserInfo(information);
	}

	/**
	 * 插件回调功能
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	  // Each lifecycle method below forwards only when a callback has been set, so calling them
	  // earlier is harmless.
	  if(mActivityCallback != null)
	  {
	    this.mActivityCallback.onActivityResult(requestCode, resultCode, data);
	  }
	}
	public void onPause()
	{
      if(mActivityCallback != null)
      {
        this.mActivityCallback.onPause();
      }
	}
	public void onResume()
	{
      if(mActivityCallback != null)
      {
        this.mActivityCallback.onResume();
      }
	}
	public void onNewIntent(Intent newIntent)
	{
      if(mActivityCallback != null)
      {
        this.mActivityCallback.onNewIntent(newIntent);
      }
	}
	public void onStop()
	{
      if(mActivityCallback != null)
      {
        this.mActivityCallback.onStop();
      }
	}
	public void onDestroy()
	{
      if(mActivityCallback != null)
      {
        this.mActivityCallback.onDestroy();
      }
	}
	public void onRestart()
	{
      if(mActivityCallback != null)
      {
        this.mActivityCallback.onRestart();
      }
	}
	public void onStart()
	{
      if(mActivityCallback != null)
      {
        this.mActivityCallback.onStart();
      }
	}

	private Handler mainThreadHandler = new Handler(Looper.getMainLooper());
}
