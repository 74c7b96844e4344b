/*
 * Stand-in for Baidu's BaiduAction (OCPC conversion actions): keeps init, the privacy status and
 * every logged action as text lines in {@link #received}.
 */
package com.baidu.mobads.action;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public final class BaiduAction {
    public static final List<String> received = new CopyOnWriteArrayList<>();

    private BaiduAction() {
    }

    public static void setPrintLog(boolean printLog) {
        received.add("setPrintLog " + printLog);
    }

    public static void init(Context context, long userActionSetId, String appSecretKey) {
        received.add("init " + userActionSetId);
    }

    public static void setPrivacyStatus(int status) {
        received.add("setPrivacyStatus " + status);
    }

    public static void logAction(String type) {
        received.add("logAction " + type);
    }

    public static void logAction(String type, JSONObject params) {
        received.add("logAction " + type + " " + params);
    }
}
