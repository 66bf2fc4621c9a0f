/*
 * Creates ad adapters by reflection from the class name a LineItem carries, caching each resolved
 * Class so later requests skip Class.forName. createAdapter resolves the class through loadClass,
 * then calls its (Context, ILineItem) constructor. Any failure in either step, including a bad
 * cast to AdInstance, is printed and yields null.
 */
package com.tornerel.ads.core.internal.factory;

import android.content.Context;

import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.internal.adapter.AdInstance;
import com.tornerel.ads.core.internal.config.model.LineItem;

import java.util.HashMap;

public class AdapterFactory {
    // Adapter classes loaded by name, cached after the first lookup
    private static HashMap<String, Class<?>> classCache = new HashMap<>();

    public static synchronized AdInstance createAdapter(Context context, LineItem lineItem) {
        Class<?> c = loadClass(lineItem.getAdapterClassName());
        if (c != null) {
            try {
                return (AdInstance) c.getConstructor(Context.class, ILineItem.class).newInstance(context, lineItem);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static Class<?> loadClass(String className) {
        Class<?> c = classCache.get(className);
        if (c == null) {
            try {
                c = Class.forName(className);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
            // A failed lookup is not cached, so the next request for the same name tries
            // Class.forName again.
            if (c != null) {
                classCache.put(className, c);
            }
        }
        return c;
    }
}
