/*
 * Holds process-wide parameters that get merged into events on request. The map is concurrent, so
 * any thread may add or remove entries. Because Event.add never overwrites, an event's own fields
 * beat these globals.
 */
package com.valderia.core.func.analysis.comman;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EventInjectManager {
    private static final Map<String, Object> map = new ConcurrentHashMap<>();

    public static void add(String key, Object value){
        // ConcurrentHashMap rejects null keys and values, so a null here throws
        // NullPointerException to the caller.
        map.put(key, value);
    }

    /**
     * Returns false only if remove throws, as with a null key. A missing key still returns true.
     */
    public static boolean remove(String key) {
        try {
            map.remove(key);
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    public static void addGlobalParams(Event event) {
        if (event == null) {
            return;
        }
        event.add(map);
    }

}
