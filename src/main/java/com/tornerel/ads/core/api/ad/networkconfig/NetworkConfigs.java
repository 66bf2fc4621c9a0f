/*
 * Holds at most one settings object per class and returns it typed, or null. One static instance
 * serves as the global fallback.
 */
package com.tornerel.ads.core.api.ad.networkconfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Network-specific settings by their class, for one loader; the global ones serve every loader.
 */
public class NetworkConfigs {
    private static final NetworkConfigs global = new NetworkConfigs();
    private final Map<Class<?>, Object> configs = new HashMap<>();

    public static <C> C getGlobalNetworkConfig(Class<C> clazz) {
        return global.getNetworkConfig(clazz);
    }

    public <C> C getNetworkConfig(Class<C> clazz) {
        // Class.cast passes null through and throws ClassCastException if the stored value is not
        // of that class.
        return clazz.cast(configs.get(clazz));
    }

    public <C> C getNetworkConfigOrGlobal(Class<C> clazz) {
        C config = getNetworkConfig(clazz);
        // The loader's own entry wins, and the global one is used only when it is missing.
        return config != null ? config : getGlobalNetworkConfig(clazz);
    }
}
