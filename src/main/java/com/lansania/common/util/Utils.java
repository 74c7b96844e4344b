/*
 * URL helpers of the interact ads.
 */
package com.lansania.common.util;

import android.net.Uri;

import java.util.Map;

public class Utils {

    /**
     * Sets each map entry as a query parameter of url, replacing a parameter of the same name that
     * the url already has and keeping the others. A null or empty map returns url unchanged.
     * Example: "https://a/p?x=1&puid=old" with {puid=p1, entrance=e} gives
     * "https://a/p?x=1&puid=p1&entrance=e".
     */
    public static String appendParamMapToUrl(String url, Map<String, Object> params) {
        if (url == null || params == null || params.isEmpty()) {
            return url;
        }
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            if (params.containsKey(name)) {
                continue;
            }
            for (String value : uri.getQueryParameters(name)) {
                builder.appendQueryParameter(name, value);
            }
        }
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return builder.build().toString();
    }
}
