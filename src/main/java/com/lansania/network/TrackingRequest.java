/*
 * Pings tracker URLs (the impression and click trackers of an ad) with a GET each through the
 * shared request queue. Blank URLs are skipped; the answers are only logged.
 */
package com.lansania.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jlog.LManager;

public class TrackingRequest {

    public static void makeTrackingHttpRequest(Iterable<String> urls, Context context) {
        if (urls == null || context == null) {
            return;
        }
        for (final String url : urls) {
            if (url == null || url.trim().isEmpty()) {
                continue;
            }
            StringRequest request = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            LManager.ilog("TrackingRequest--tracked: " + url);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            LManager.elog("TrackingRequest--failed: " + url + " " + error);
                        }
                    });
            // Every ping must reach the tracker, so none is answered from the cache.
            request.setShouldCache(false);
            Networking.getRequestQueue(context).add(request);
        }
    }
}
