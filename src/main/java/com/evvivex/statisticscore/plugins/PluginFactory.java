/*
 * Holds a shared map from plugin type to class name and builds a plugin from it by reflection.
 * StatisticsSDK.init fills pluginNames from the asset XML; createPlugin then looks up only type 1,
 * loads that class and calls its Activity constructor with the Activity stored in StatisticsSDK.
 */
package com.evvivex.statisticscore.plugins;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.evvivex.statisticscore.StatisticsSDK;
import com.evvivex.statisticscore.utils.LogUtil;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public final class PluginFactory {
    private static PluginFactory instance;
    public Map<Integer, String> pluginNames = new HashMap<>();

    private PluginFactory() {

    }

    public static PluginFactory getInstance() {
        if (instance == null) {
            instance = new PluginFactory();
        }
        return instance;
    }

    /**
     * Returns null when type 1 is unmapped, the class cannot be found, it declares no constructor
     * taking exactly one Activity, or construction throws; before StatisticsSDK.init the Activity
     * argument passed is null.
     */
    public final Object createPlugin() {
        final Class<?> cls;
        try {
            if (!pluginNames.containsKey(1)) {
                LogUtil.e("PluginFactory", "Not support plugin type : " + 1);
                return null;
            }

            cls = Class.forName(pluginNames.get(1));
        } catch (ClassNotFoundException e) {
            LogUtil.d("PluginFactory", "error : " + e);
            return null;
        }

        Object plugin;
        try {
            final Constructor<?> constructor = cls.getDeclaredConstructor(Activity.class);
            plugin = constructor.newInstance(StatisticsSDK.getInstance().getContext());
        } catch (Exception e) {
            LogUtil.d("PluginFactory", "error : " + e);
            e.printStackTrace();
            plugin = null;
        }
        return plugin;
    }
}
