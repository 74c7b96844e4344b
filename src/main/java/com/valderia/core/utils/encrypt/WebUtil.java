/*
 * Request signing. Each method adds a signature to the parameters it is given:
 * - encrypt(params, name, maskKey): MD5 of the parameter values in the map's own order followed by
 *   the mask key, stored under name (the analytics upload signs cgi, timestamp and body this way).
 * - encryptMD5(map) / encryptSHA256(json): MD5 / SHA-256 of "k=v&" for every field in key order
 *   followed by "secret=<secret>", stored as "sign".
 * - encryptMD5WithNetworkHeader(json): like encryptMD5, with the shared network headers game-id,
 *   package-name and device-id taking part in the string (they are not added to the object).
 * An existing "sign" field is left out of the signed string and replaced.
 */
package com.valderia.core.utils.encrypt;

import com.valderia.core.network.HeaderManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class WebUtil {
    static final String SIGN_SECRET = "<SIGN_SECRET>";
    private static final String SIGN = "sign";

    public static void encrypt(Map<String, String> params, String signName, String maskKey) {
        if (params == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (signName != null && signName.equals(entry.getKey())) {
                continue;
            }
            sb.append(entry.getValue() == null ? "" : entry.getValue());
        }
        sb.append(maskKey == null ? "" : maskKey);
        params.put(signName, MD5Util.getMD5String(sb.toString()));
    }

    public static Map<String, String> encryptMD5(Map<String, String> params) {
        if (params == null) {
            return null;
        }
        params.remove(SIGN);
        params.put(SIGN, MD5Util.getMD5String(joinSorted(new TreeMap<String, Object>(params))));
        return params;
    }

    public static JSONObject encryptSHA256(JSONObject json) {
        if (json == null) {
            return null;
        }
        json.remove(SIGN);
        try {
            json.put(SIGN, sha256(joinSorted(toSortedMap(json))));
        } catch (JSONException ignored) {
        }
        return json;
    }

    public static JSONObject encryptMD5WithNetworkHeader(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        json.remove(SIGN);
        TreeMap<String, Object> map = toSortedMap(json);
        Map<String, String> headers = HeaderManager.getInstance().getHeadersMap();
        for (String name : new String[]{"game-id", "package-name", "device-id"}) {
            String value = headers.get(name);
            map.put(name, value == null ? "" : value);
        }
        json.put(SIGN, MD5Util.getMD5String(joinSorted(map)));
        return json;
    }

    private static TreeMap<String, Object> toSortedMap(JSONObject json) {
        TreeMap<String, Object> map = new TreeMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, json.opt(key));
        }
        return map;
    }

    private static String joinSorted(TreeMap<String, Object> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue()).append('&');
        }
        sb.append("secret=").append(SIGN_SECRET);
        return sb.toString();
    }

    private static String sha256(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            return MD5Util.toHex(md.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }
}
