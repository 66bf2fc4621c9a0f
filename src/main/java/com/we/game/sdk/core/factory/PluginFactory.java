/*
 * Maps integer plugin types to class names read from the plugin_config.xml asset, then creates
 * plugins from that map by reflection. init must run first, after WeGameSdk holds its activity;
 * otherwise the map is empty, every type counts as unsupported, and initPlugin returns null.
 * initPlugin looks up the class for a type and calls its constructor that takes an Activity,
 * passing the activity stored in WeGameSdk.
 */
package com.we.game.sdk.core.factory;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Xml;

import com.we.game.sdk.core.WeGameSdk;
import com.we.game.sdk.core.utils.LogUtil;
import com.we.game.sdk.core.utils.SDKTools;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 
 * 插件工厂类。（初始化各个模块的类）
 */
@SuppressLint("UseSparseArrays")
public class PluginFactory {
	private static final String TAG = "PluginFactory";
	private static PluginFactory instance = null;
	private PluginFactory() {
	}
	/**
	 * Filled only by loadComponentInfo. Entries are added or overwritten but never removed, so a
	 * type repeated in the XML keeps its last class name.
	 */
	private Map<Integer, String> supportedComponents = new HashMap<Integer, String>();
	public static PluginFactory getInstance() {
		if (instance == null) {
			instance = new PluginFactory();
		}
		return instance;
	}
	public void init(Activity context) {
		loadComponentInfo();
	}
	private boolean isSupportComponent(int type) {
		return supportedComponents.containsKey(type);
	}
	private String getComponentName(int type) {
		// Returns null for a type with no entry.
		return supportedComponents.containsKey(type) ? supportedComponents.get(type) : null;	
	}
	public Object initPlugin(int type) {
	Object plugin = null;
	Class<?> pluginClass = null;
	try {
	    // An unknown type is logged as an error and yields null rather than an exception.
	    if (!isSupportComponent(type)) {
	      LogUtil.e(TAG, "Not support plugin type : " + type);
	      return plugin;
	    }
	    String name = getComponentName(type);
	    // Loads the class name exactly as written in the XML; if it is not on the classpath, the
	    // catch below returns null.
	    pluginClass = Class.forName(name);
	} catch (ClassNotFoundException e) {
	  LogUtil.d(TAG, "error : " + e);
		return plugin;
	}
	try {
	  // 插件类需提供以 Activity 为参数的构造方法
	  plugin = pluginClass.getDeclaredConstructor(Activity.class).newInstance(WeGameSdk.getInstance().getContext());
	} catch (Exception e) {
	  // Any failure here, such as a missing Activity constructor or a constructor that throws, is
	  // logged and leaves the result null.
	  LogUtil.d(TAG, "error : " + e);
		e.printStackTrace();
	}
	return plugin;
    }
	private void loadComponentInfo() {
	  // 读取 assets 配置文件 plugin_config.xml 的内容
	    String xmlStr = SDKTools.getAssetConfigs(WeGameSdk.getInstance().getContext(), "plugin_config.xml");
	    // Null when the asset is missing or unreadable, which leaves the map empty.
	    if (xmlStr != null) {
	      // 生成 xml 解析器
	        XmlPullParser parser = Xml.newPullParser();
	        try {
	        	parser.setInput(new StringReader(xmlStr));
	        	int eventType = parser.getEventType();
	        	String tag = null;
	        	while (eventType != XmlPullParser.END_DOCUMENT) {
	        		switch (eventType) {
		          		case XmlPullParser.END_DOCUMENT: {
		          			break;
		          		}
		          		// Only plugin start tags count, e.g. <plugin name="a.b.UserPlugin"
		          		// type="1"/> maps 1 to that class; other tags are passed over.
		          		case XmlPullParser.START_TAG: {
		          			tag = parser.getName();
		          			if ("plugin".equals(tag)) {
		          				String name = parser.getAttributeValue(null, "name");
		          				String strType = parser.getAttributeValue(null, "type");
		          				// A missing or non-numeric type throws NumberFormatException,
		          				// which the outer catch logs; parsing stops there, but entries
		          				// already stored are kept.
		          				int type = Integer.parseInt(strType);
		          				supportedComponents.put(type, name);
		          				LogUtil.d(TAG, "Plugin: " + type + ", name:" + name);
		          			}
		          			break;
		          		}
		          		case XmlPullParser.END_TAG:
		          			break;
	        		}
	        		eventType = parser.next();
	        	}
	        } catch (Exception e) {
	          LogUtil.d(TAG, "error : " + e);
	        }
	    }
	}
}
