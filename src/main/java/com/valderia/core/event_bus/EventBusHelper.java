/*
 * Hands each module of the SDK its own range of event-bus message codes, so codes from different
 * modules never collide. A module asks once with its key and gets the base of a block of 1000
 * codes; the same key always gets the same base. "core" and "sdk" have fixed blocks; other keys get
 * the next free block in the order they first ask.
 */
package com.valderia.core.event_bus;

import java.util.HashMap;
import java.util.Map;

public class EventBusHelper {
    private static final int BLOCK = 1000;
    private static final Map<String, Integer> BASES = new HashMap<>();

    static {
        BASES.put("core", BLOCK);
        BASES.put("sdk", 2 * BLOCK);
    }

    public static synchronized int getBaseMsgType(String key) {
        Integer base = BASES.get(key);
        if (base == null) {
            base = (BASES.size() + 1) * BLOCK;
            BASES.put(key, base);
        }
        return base;
    }
}
