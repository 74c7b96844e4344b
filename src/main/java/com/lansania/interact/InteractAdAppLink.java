/*
 * Process-wide holder for extra key-value parameters attached to interact ad pages. Callers add or
 * remove entries, the video interact appends them to its web URL, and encodeParams turns them into
 * a single URL-encoded JSON string.
 */
package com.lansania.interact;

import com.IPublic;
import com.jlog.LManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class InteractAdAppLink implements IPublic {
    /**
     * Null until the first addMap call, so getMap can return null and the remove methods return
     * early.
     */
    private Map<String, Object> map;

    private InteractAdAppLink() {

    }

    /**
     * Holder class: the instance is created on the first getInstance call, and Java class
     * initialization makes that happen exactly once.
     */
    static class Instance {
        static InteractAdAppLink instance = new InteractAdAppLink();
    }

    public static InteractAdAppLink getInstance() {
        return Instance.instance;
    }

    public void addMap(Map<String, Object> map) {
        if (this.map == null) {
            this.map = new HashMap<>();
        }
        this.map.putAll(map);
    }

    /**
     * Only the keys of the given map matter; its values are ignored.
     */
    public void removeMap(Map<String, Object> map) {
        if (this.map == null) {
            return;
        }
        Set<Map.Entry<String, Object>> entrySet = map.entrySet();
        Iterator<Map.Entry<String, Object>> iterator = entrySet.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> next = iterator.next();
            this.map.remove(next.getKey());
        }
    }

    public void removeKey(String key) {
        if (this.map == null) {
            return;
        }
        this.map.remove(key);
    }

    public Map<String, Object> getMap() {
        return map;
    }

    /**
     * Example: {"a":1} becomes the JSON text {"a":1}, encoded as %7B%22a%22%3A1%7D. Returns the
     * empty string when there are no entries.
     */
    public String encodeParams() {
        String customInfoEncode = "";
        if (map != null && !map.isEmpty()) {
            LManager.ilog("interactAd customInfo map:" + map);
            JSONObject jsonObject = new JSONObject(map);
            String customInfo = jsonObject.toString();
            try {
                customInfoEncode = URLEncoder.encode(customInfo, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        LManager.ilog("interactAd customInfo encode:" + customInfoEncode);
        return customInfoEncode;
    }
}
