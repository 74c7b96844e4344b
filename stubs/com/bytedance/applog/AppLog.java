/*
 * Stand-in for ByteDance's AppLog: keeps init, the user id and every V3 event as text lines in
 * {@link #received}.
 */
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public final class AppLog {
    public static final List<String> received = new CopyOnWriteArrayList<>();
    private static final AppLog instance = new AppLog();

    private AppLog() {
    }

    public static AppLog getInstance() {
        return instance;
    }

    public static void init(Context context, InitConfig config, Activity activity) {
        received.add("init " + config);
    }

    public static void setEncryptAndCompress(boolean enable) {
        received.add("setEncryptAndCompress " + enable);
    }

    public static void setUserUniqueID(String id) {
        received.add("setUserUniqueID " + id);
    }

    /**
     * Only records the text line, where AppLog queues the event and uploads it to its server.
     */
    public static void onEventV3(String event, JSONObject params) {
        received.add("onEventV3 " + event + " " + params);
    }
}
