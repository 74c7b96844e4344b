/*
 * The ad SDK's one Volley request queue, made on first use from the application context and kept
 * for the process: the ads gateway requests, tracker pings and ad image loads all go through it.
 */
package com.lansania.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class Networking {
    private static volatile RequestQueue sRequestQueue;

    public static RequestQueue getRequestQueue(Context context) {
        RequestQueue queue = sRequestQueue;
        if (queue == null) {
            synchronized (Networking.class) {
                queue = sRequestQueue;
                if (queue == null) {
                    queue = Volley.newRequestQueue(context.getApplicationContext());
                    sRequestQueue = queue;
                }
            }
        }
        return queue;
    }
}
