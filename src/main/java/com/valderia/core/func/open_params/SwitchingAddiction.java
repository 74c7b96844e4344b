/*
 * On the first getInstance call, reads the "addiction" part of the "switching" object from
 * OnlineParams and caches it. The cached data is an enable flag, three further flags and a list of
 * online time limits, each a threshold with a rule string. Like OverseaSDKParams, it reads only
 * once, so OnlineParams must have parsed before that first call.
 */
package com.valderia.core.func.open_params;

import com.valderia.core.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 *         防沉迷的控制
 *
 */
public class SwitchingAddiction   {

    private static SwitchingAddiction switchingAddiction;
    /**
     * One entry from "onlineTimeLimit": the time_minute threshold, parsed from a string to a
     * float, and its rule text.
     */
    public static class OnlineTimeLimit {
        private float time_minute;
        private String rule;

        public OnlineTimeLimit(float time_minute, String rule) {
            this.time_minute = time_minute;
            this.rule = rule;
        }

        public String getRule() {
            return rule;
        }

        public float getTime_minute() {
            return time_minute;
        }

        @Override
        public String toString() {
            return "OnlineTimeLimit{" +
                    "time_minute=" + time_minute +
                    ", rule='" + rule + '\'' +
                    '}';
        }
    }

    /**
     * Sorts the stored list in place and returns the list itself, so 30, 90, 60 becomes 90, 60, 30
     * for every later reader. When nothing was parsed, an empty list is stored and returned.
     */
    public List<OnlineTimeLimit> getOnlineTimeLimits() {
        if (onlineTimeLimits == null) {
            onlineTimeLimits = new ArrayList<>();
        }
        // Sorted by time_minute, largest first
        Collections.sort(onlineTimeLimits, new Comparator<OnlineTimeLimit>() {
            @Override
            public int compare(OnlineTimeLimit o1, OnlineTimeLimit o2) {
                return Float.compare(o2.getTime_minute(), o1.getTime_minute());
            }
        });
        return onlineTimeLimits;
    }
    public boolean isEvent() {
        return event;
    }

    public boolean isAddictionEnable() {
        return addictionEnable;
    }

    public boolean isLoginUIVN() {
        return loginUIVN;
    }

    public boolean isRealnameAuth() {
        return realnameAuth;
    }

    /**
     * All four flags stay false unless "addiction" is present and its first entry has enable true.
     */
    private boolean addictionEnable;

    private boolean loginUIVN;

    private boolean realnameAuth;

    private boolean event;

    private List<OnlineTimeLimit> onlineTimeLimits;

    public static SwitchingAddiction getInstance() {
        // The instance is stored before parsing, so a JSONException leaves it holding only the
        // fields set so far.
        if (switchingAddiction == null) {
            switchingAddiction = new SwitchingAddiction();


            JSONObject sdkParamsJson = OnlineParams.getInstance().getSdkParamsJson();

            if (sdkParamsJson.has("switching")) {
                try {
                    JSONObject switchObject = sdkParamsJson.getJSONObject("switching");
                    LogUtil.i("OnlineParams switching:" + switchObject);
                    if(switchObject.has("addiction")){
                        JSONArray addictionArray = switchObject.getJSONArray("addiction");
                        if (addictionArray.length() > 0) {
                            JSONObject addictionObject = addictionArray.getJSONObject(0);
                            switchingAddiction.addictionEnable = addictionObject.optBoolean("enable");
                            // The other flags and the limits are read only when enable is true;
                            // otherwise onlineTimeLimits stays null until the getter replaces it
                            // with an empty list.
                            if (switchingAddiction.addictionEnable) {
                                switchingAddiction.loginUIVN = addictionObject.optBoolean("loginUIVN");
                                switchingAddiction.realnameAuth = addictionObject.optBoolean("realnameAuth");
                                switchingAddiction.event = addictionObject.optBoolean("event");


                                if (addictionObject.has("onlineTimeLimit")) {

                                    JSONArray onlineTimeLimitArray = addictionObject.getJSONArray("onlineTimeLimit");
                                    // The list is created before the loop, so a malformed element
                                    // ends parsing with only the earlier limits kept.
                                    switchingAddiction.onlineTimeLimits = new ArrayList<>();
                                    for (int i = 0; i < onlineTimeLimitArray.length(); i++) {
                                        JSONObject timeLimitObject = onlineTimeLimitArray.getJSONObject(i);
                                        String time_minute = timeLimitObject.getString("time_minute");
                                        String rule = timeLimitObject.getString("rule");

                                        // The threshold comes from the string value, e.g.
                                        // "time_minute":"1.5" gives 1.5f.
                                        OnlineTimeLimit onlineTimeLimit = new OnlineTimeLimit(Float.parseFloat(time_minute), rule);
                                        switchingAddiction.onlineTimeLimits.add(onlineTimeLimit);
                                    }
                                }

                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return switchingAddiction;
    }

    private SwitchingAddiction() {

    }
}
