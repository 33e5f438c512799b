package com.fr.report.io.xml;

import com.fr.base.Formula;

import java.util.HashMap;
import java.util.Map;

/**
 * Older files put a parameter itself into a cell. While such a file is read, this maps a
 * parameter name to what the cell holds now; a name not registered becomes a formula giving the
 * parameter's value.
 */
public class SynchronizedNameWidget {
    /**
     * Each thread starts with its own empty map, so names from files read on different threads
     * never mix.
     */
    private static final ThreadLocal THREAD_MAP = new ThreadLocal() {
        protected Object initialValue() {
            return new HashMap();
        }
    };

    private SynchronizedNameWidget() {
    }

    public static void put(String name, Object value) {
        ((Map) THREAD_MAP.get()).put(name, value);
    }

    public static Object get(String name) {
        Map map = (Map) THREAD_MAP.get();
        if (map.containsKey(name)) {
            return map.get(name);
        }
        // An unregistered name gives a new formula on every call, e.g. the name area gives =$area.
        return new Formula("=$" + name);
    }

    public static void clear() {
        // Drops the whole map; the next get on this thread starts with an empty one.
        THREAD_MAP.remove();
    }
}
