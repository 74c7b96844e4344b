/*
 * Routes one game analytics event to several tracking sinks through the Logger methods, and first
 * to HMHelper unless the caller opts out. A lazily created singleton reads the game_id config once
 * at construction, and that value turns on extra purchase events for one game. logEvent walks a
 * fixed order of cases: purchase buckets, launch events, boss-kill level milestones, names with a
 * level or stage suffix, and finally a whitelist. Most branches return right after logging, so
 * later branches never see that event. Purchase and boss-kill counters live in PreferencesUtil, so
 * results depend on earlier calls on the same device.
 */
package com.branelin.addition_event;

import android.content.Context;

import com.valderia.core.ModuleAnalysis;
import com.valderia.core.config.GlobalContextHolder;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.utils.io.PreferencesUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class OnEventManager {
    /**
     * Created on first getInstance call and shared by every caller after that.
     */
    private static volatile OnEventManager instance;
    /**
     * game_id config value read once in the constructor; compared against one specific id to
     * decide whether purchase bucket events are sent.
     */
    String cgi;
    /**
     * Events sent unchanged to logAFEvent, Firebase and Facebook by the final whitelist branch;
     * any name not matched earlier and not listed here reaches no Logger sink.
     */
    private static final String[] eventNameList = {"login_retentionDay1",
            "login_retentionDay3",
            "login_retentionDay7",
            "login",
            "retentionDay1",
            "retentionDay3",
            "retentionDay7",
            "ad_click",
            "addToPayment",
            "purchase",
            "first_pay",
            "tutorialComplete",
            "joinTheAlliance",
            "getMarried",
            "newTutorialCom",
            "day1_online_60m",
            "day1_online_90m",
            "day1_online_120m",
            "day1_online_150m",
            "day1_online_180m",
            "day1_online_240m",
            "day1_online_300m"
    };

    private OnEventManager() {
        cgi = SDKConfigManager.getInstance().getStringConfig("game_id", GlobalContextHolder.get());
    }

    /**
     * Double-checked creation, so the constructor and its config read run at most once under
     * normal use.
     */
    public static OnEventManager getInstance() {
        if (instance == null) {
            synchronized (OnEventManager.class) {
                if (instance == null) {
                    instance = new OnEventManager();
                }
            }
        }
        return instance;
    }

    /**
     * Same as the four-argument form with toHm set to true, so the event also goes to HMHelper.
     */
    public void logEvent(Context despContext, String eventName, Map extBundle) {
        logEvent(despContext, eventName, extBundle, true);
    }

    public void logEvent(Context despContext, String eventName, Map extBundle, boolean toHm) {
        String event = eventName;
        // When facebookAutoLog is false, the Facebook launch and activate events are sent by hand
        // further down.
        boolean ifAutoLog = SDKConfigManager.getInstance().getBooleanConfig("facebookAutoLog", false, despContext);
        Map map = extBundle;
        // A null extBundle becomes an empty map, so the branches below can call map.get and
        // containsKey without a null check.
        if (extBundle == null) {
            map = new HashMap();
        }
        if (toHm) {
            HMHelper.getInstance().logHm(despContext, eventName, map);
        }
        // Only for the matching game_id and a purchase within 86400000 ms (24 h) of the time
        // stored under 24hours_active; this branch does not return, so the purchase still reaches
        // the whitelist below.
        if ("xmkoudai_mushroom".equals(cgi) && "purchase".equals(eventName) && (new Date(System.currentTimeMillis()).getTime() -
                PreferencesUtil.getLong(despContext, "24hours_active") <= 86400000L)) {
            // The counter starts at 1 on the first purchase, which logs no count event and stores
            // 2; the second purchase logs first_purchase_time2, the third first_purchase_time3,
            // and later ones only keep raising the counter.
            int firstPaySuccessTime = PreferencesUtil.getInt(despContext, "first_purchase_time", 1);
            if (firstPaySuccessTime == 2) {
                Logger.logFacebookEvent(despContext, "first_purchase_time2", map);
            } else if (firstPaySuccessTime == 3) {
                Logger.logFacebookEvent(despContext, "first_purchase_time3", map);
            }
            PreferencesUtil.putInt(despContext, "first_purchase_time", firstPaySuccessTime + 1);
            // The purchase map is expected to carry a Double under value.
            double price = ((Double) map.get("value")).doubleValue();
            // Buckets: 4 to 14 is less14, 14.5 is less99, 120 is more99; a price below 4 logs no
            // bucket event.
            if (price >= 4 && price <= 14) {
                Logger.logFacebookEvent(despContext, "first_purchase_less14", map);
            } else if (price > 14 && price <= 99) {
                Logger.logFacebookEvent(despContext, "first_purchase_less99", map);
            } else if (price > 99) {
                Logger.logFacebookEvent(despContext, "first_purchase_more99", map);
            }
        }

        if (!ifAutoLog) {
            if (eventName.equals("first_open"))
                Logger.logFacebookEvent(despContext, "fb_mobile_first_app_launch", null);
            if (eventName.equals("sdk_init_successful"))
                Logger.logFacebookEvent(despContext, "fb_mobile_activate_app", null);
        }
        // first_open goes to logAFEvent and Facebook only, not Firebase, and stops here.
        if (eventName.equals("first_open")) {
            Logger.logAFEvent(despContext, eventName, map);
            Logger.logFacebookEvent(despContext, eventName, map);
            return;
        }
        // quickfight is sent to Facebook as an achievement event and nothing else.
        if (eventName.equals("quickfight")) {
            Logger.logFacebookEvent(despContext, "fb_mobile_achievement_unlocked", map);
            return;
        }
        // Counts boss kills reported by No9_battle_return within the same 24 h window; a missing
        // bosskill key skips the branch entirely.
        if ("No9_battle_return".equals(eventName) && (new Date(System.currentTimeMillis()).getTime()
                - PreferencesUtil.getLong(despContext, "24hours_active") <= 86400000L) && map.get("bosskill") != null) {
            // Any failure here, such as bosskill not being a Boolean, is swallowed and routing
            // carries on with the original name.
            try {
                if ((Boolean) map.get("bosskill")) {
                    int level = PreferencesUtil.getInt(despContext, "pass_level", 0) + 1;
                    PreferencesUtil.putInt(despContext, "pass_level", level);
                    // The kill counter goes 1, 2, 3, …; only on the 4th, 6th, 8th and 10th kill is
                    // pass_level_N sent and the method ends. Other kills fall through, where
                    // No9_battle_return is not whitelisted.
                    if (level == 4 || level == 6 || level == 8 || level == 10) {
                        event = "pass_level_" + level;
                        Logger.logAFEvent(despContext, event, null);
                        Logger.logFirebaseEvent(despContext, event, null);
                        return;
                    }
                }

            } catch (Exception e) {
            }
        }

        // Any name containing 24hours_ad_ goes to logAFEvent and Firebase with no properties.
        if (event.contains("24hours_ad_")) {
            Logger.logAFEvent(despContext, event, null);
            Logger.logFirebaseEvent(despContext, event, null);
            return;
        } else if ("roleLevel".equals(event) && map.containsKey("level")) {
            // Level 5 turns roleLevel into roleLevel5 for logAFEvent and Firebase, while Facebook
            // still receives the plain roleLevel name.
            event = event + map.get("level");
            Logger.logAFEvent(despContext, event, map);
            Logger.logFirebaseEvent(despContext, event, map);
            Logger.logFacebookEvent(despContext, "roleLevel", map);
            /* package-specific level 34 achievement event */
            if ("com.mjwygirls.hw".equals(despContext.getPackageName())) {
                Object level = map.get("level");
                if (level != null) {
                    // String.valueOf lets the level match whether it was stored as a number or a
                    // string.
                    if (String.valueOf(level).equals("34")) {
                        ModuleAnalysis.logCustomEvent("Achieve_Level", map, false);
                        Logger.logAFEvent(despContext, "af_level_achieved", map);
                    }

                }
            }
            return;
        } else if ("mainStageLevel".equals(event) && map.containsKey("stage")) {
            // Stage 3 turns mainStageLevel into mainStageLevel3 for all three sinks.
            event = event + map.get("stage");
            Logger.logAFEvent(despContext, event, map);
            Logger.logFirebaseEvent(despContext, event, map);
            Logger.logFacebookEvent(despContext, event, map);
            return;
        } else if (event.contains("tutorialflowlv") || event.contains("vipLevel") || event.contains("castleLevel")) {
            if (map.containsKey("level")) {
                event = event + map.get("level");
            }
            Logger.logAFEvent(despContext, event, map);
            Logger.logFirebaseEvent(despContext, event, map);
            Logger.logFacebookEvent(despContext, event, map);
            return;
        } else if ("serverCarnival".equals(event) && map.containsKey("box")) {
            // The box value is appended, so box 2 sends serverCarnival2.
            event = event + map.get("box");
            Logger.logAFEvent(despContext, event, map);
            Logger.logFirebaseEvent(despContext, event, map);
            Logger.logFacebookEvent(despContext, event, map);
            return;
        } else {
            for (String en : eventNameList) {
                if (event.equals(en)) {
                    Logger.logAFEvent(despContext, event, map);
                    Logger.logFirebaseEvent(despContext, event, map);
                    Logger.logFacebookEvent(despContext, event, map);
                    return;
                }
            }
            /* package-specific events */
            if("com.mjwygirls.hw".equals(despContext.getPackageName())){
                // These package-specific events run only after the whitelist misses, so they apply
                // only to names not in eventNameList.
                if ("sdk_init_successful".equals(event))
                    Logger.logAFEvent(despContext, "af_app_opened", map);
                if ("endCreateRole".equals(event)){
                    ModuleAnalysis.logCustomEvent("Create_Role",map,false);
                    Logger.logAFEvent(despContext, "af_achievement_unlocked", map);
                }
            }

        }
    }

}
