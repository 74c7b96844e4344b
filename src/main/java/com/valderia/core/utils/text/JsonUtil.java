/*
 * Small JSON helpers: map to JSON object, a flat JSON object text to a string map, and a null-safe
 * string read with a default.
 */
package com.valderia.core.utils.text;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JsonUtil {

    /**
     * Copies every entry into a new JSONObject; a null map gives an empty object. Values go in as
     * JSONObject.wrap makes them (maps and collections become nested JSON).
     */
    public static JSONObject mapToJson(Map<String, ?> map) {
        JSONObject json = new JSONObject();
        if (map == null) {
            return json;
        }
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            if (entry.getKey() == null) {
                continue;
            }
            try {
                json.put(entry.getKey(), JSONObject.wrap(entry.getValue()));
            } catch (Exception ignored) {
            }
        }
        return json;
    }

    /**
     * Reads a JSON object text into key/value strings; each value is its text form. Blank or
     * malformed input gives an empty map.
     */
    public static Map<String, String> parseKeyAndValueToMap(String json) {
        Map<String, String> map = new HashMap<>();
        if (StringUtil.isBlank(json)) {
            return map;
        }
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.optString(key));
            }
        } catch (Exception ignored) {
        }
        return map;
    }

    /**
     * The key's value as a string, or defaultValue when the object is null or the key is missing
     * or null.
     */
    public static String getString(JSONObject object, String key, String defaultValue) {
        if (object == null || key == null || !object.has(key) || object.isNull(key)) {
            return defaultValue;
        }
        return object.optString(key, defaultValue);
    }
}
