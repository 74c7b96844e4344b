/*
 * Wraps an analytics back end behind static calls that a game makes for named events, such as
 * lifecycle, loading, role, purchase and rating-prompt events. Setup starts in init: it sets the
 * analysis host and flow, fills the shared request headers, then waits for the asynchronous device
 * fingerprint before it configures and starts JMData. Every event helper builds an optional
 * parameter map and sends it through logCustomEvent. That method always logs to JMData, and with
 * the sync flag it also relays the event through ReflectUtil. All state is static, so values such
 * as customUid are shared across the process.
 */
package com.valderia.core;

import android.content.Context;

import com.valderia.core.func.analysis.JMConfiguration;
import com.valderia.core.func.analysis.JMData;
import com.valderia.core.network.CoreUrlManager;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.device.FingerInfo;
import com.valderia.core.utils.device.Puid;
import com.valderia.core.utils.io.ReflectUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ModuleAnalysis {


    /**
     * Stored and returned only through its accessor pair; no method in this class reads it when
     * building events or headers.
     */
    private static String customUid;

    public static String getCustomUid() {
        return customUid;
    }

    public static void setCustomUid(String customUid) {
        ModuleAnalysis.customUid = customUid;
    }

    /**
     * Passes the map straight to JMData, which keeps the global parameters; nothing is copied or
     * checked here.
     */
    public static void setGlobalParams(Map params) {
        JMData.setGlobalParams(params);
    }

    /**
     * Call order matters here: the analysis host and flow must be set before the callback, because
     * the callback builds the post and time URLs from CoreUrlManager.
     */
    public static void init(final Context context, final JMConfiguration configuration, String analysisHost, String analysisFlow) {
        CoreUrlManager.setAnalyzeHost(analysisHost);
        CoreUrlManager.setAnalyzeFlow(analysisFlow);
        // The header manager is initialised with the game id before any putHeader call, so
        // device-id and idfa land in a prepared header set.
        HeaderManager.getInstance().init(context, configuration.getGameid());
        HeaderManager.getInstance().putHeader("device-id", Puid.getPuid(context));
        // JMData.init runs only inside this completion callback, so analytics setup finishes only
        // after the fingerprint is ready, not when init returns.
        FingerInfo.getFinger(context).complete(context, new FingerInfo.CompleteListener<FingerInfo>() {
            @Override
            public void onFinish(FingerInfo t) {
                HeaderManager.getInstance().putHeader("idfa", t.getIdfa());
                // The configuration setters are chained, so each returns the configuration; the
                // URLs are filled in just before JMData.init reads them.
                configuration.setPostUrl(CoreUrlManager.getAnalyzePostUrl())
                        .setTimeUrl(CoreUrlManager.getAnalyzeTimeUrl())
                        .setPostMaskKey("YOUR_POST_MASK_KEY");
                JMData.init(context, configuration);
            }
        });

    }

    public static void logCustomEvent(String id, Map params) {
        logCustomEvent(id, params, false);
    }

    /**
     * With syn false an event reaches JMData only; with syn true the same id and map are also
     * passed to ReflectUtil.invokeOnEventManagerLogEvent.
     */
    public static void logCustomEvent(String id, Map params, boolean syn) {
        LogUtil.i("logCustomEvent---eventName:" + id + "---params:" + params);
        JMData.onEvent(id, params);
        if (syn)
            ReflectUtil.invokeOnEventManagerLogEvent(id, params);
    }


    public static void enableLogDetailEvent(boolean enable) {
        LogUtil.i("enableLogDetailEvent---" + enable);
        JMData.enableLogDetailEvent(enable);
    }

    public static void logDetailEvent(String id, Map params) {
        LogUtil.i("logDetailEvent---eventName:" + id + "---params:" + params);
        JMData.onDetailEvent(id, params);
    }


    public static void onResume() {
        JMData.onResume();
    }

    public static void onPause() {
        JMData.onPause();
    }

    /**
     * Forwards player data to a class looked up by name, through reflection. If the class or
     * method is missing, the call fails, or level is not a decimal integer (Integer.valueOf("ten")
     * throws NumberFormatException), the exception is caught and only logged.
     */
    public static void playerInfoUpload(String characterID, String characterName, String level, String serverName, String serverID, Map extras) {
        try {
            Class<?> cls = Class.forName("com.branelin.core.BranelinSDKEvents");
            Method method = cls.getMethod("logPlayerInfo", String.class, String.class, int.class, String.class, String.class, Map.class);
            // The arguments follow the reflected signature's parameter order, and level is
            // converted from String to the int that the signature expects.
            method.invoke(null, characterName, characterID, Integer.valueOf(level), serverID, serverName, extras);
        } catch (Exception e) {
            LogUtil.e("playerInfoUpload error:" + e);
        }
    }

    /**
     * stage：当前关卡
     * characterID：角色ID
     * characterName：角色名称
     * characterLevel：角色等级
     * serverID：服务器ID
     * serverName：服务器名称
     */
    public static void mainStageLevel(final String stage, final String characterID, final String characterName, final String characterLevel, final String serverID, final String serverName) {
        // The double-brace initialiser creates an anonymous HashMap subclass; null arguments are
        // stored as null values rather than skipped.
        Map<String, String> paramer = new HashMap<String, String>() {
            {
                put("stage", stage);
                put("characterID", characterID);
                put("characterName", characterName);
                put("characterLevel", characterLevel);
                put("serverID", serverID);
                put("serverName", serverName);
            }
        };
        // This helper passes syn true, so the stage event goes both to JMData and through the
        // reflective relay.
        logCustomEvent("mainStageLevel", paramer, true);
    }

    /**
     * level：当前等级
     * characterID：角色ID
     * characterName：角色名称
     * characterLevel：角色等级
     * serverID：服务器ID
     * serverName：服务器名称
     */
    public static void roleLevel(final String level, final String characterID, final String characterName, final String characterLevel, final String serverID, final String serverName) {
        Map<String, String> paramer = new HashMap<String, String>() {
            {
                put("level", level);
                put("characterID", characterID);
                put("characterName", characterName);
                put("characterLevel", characterLevel);
                put("serverID", serverID);
                put("serverName", serverName);
            }
        };
        // Also synced, like mainStageLevel, unlike most helpers below.
        logCustomEvent("roleLevel", paramer, true);
    }

    /**
     * characterID：角色ID
     * characterName：角色名称
     * serverID：服务器ID
     * serverName：服务器名称
     */
    public static void finishGuide(final String characterID, final String characterName, final String serverID, final String serverName) {
        Map<String, String> paramer = new HashMap<String, String>() {
            {
                put("characterID", characterID);
                put("characterName", characterName);
                put("serverID", serverID);
                put("serverName", serverName);
            }
        };
        // Uses the two-argument overload, so this event goes to JMData only and is not relayed.
        logCustomEvent("finishGuide", paramer);
    }


    /**
     * 游戏启动事件
     */
    public static void gameStart() {
        // A null parameter map is handed on to JMData unchanged; this and the other no-parameter
        // helpers depend on JMData accepting null.
        logCustomEvent("gameStart", null);
    }

    /**
     * 拉取配置开始
     */
    public static void beginLoadConfig() {
        logCustomEvent("beginLoadConfig", null);
    }

    /**
     * 拉取配置成功
     */
    public static void endLoadConfig() {
        logCustomEvent("endLoadConfig", null);
    }

    /**
     * 拉取配置失败
     */
    public static void failLoadConfig() {
        logCustomEvent("failLoadConfig", null);
    }

    /**
     * 资源更新开始事件
     */
    public static void beginUpdataSource() {
        logCustomEvent("beginUpdataSource", null);
    }

    /**
     * 资源更新完成事件
     */
    public static void endUpdataSource() {
        logCustomEvent("endUpdataSource", null);
    }

    /**
     * 资源更新失败事件
     */
    public static void failUpdataSource() {
        logCustomEvent("failUpdataSource", null);
    }

    /**
     * 开始创建角色事件
     */
    public static void beginCreateRole() {
        logCustomEvent("beginCreateRole", null);
    }

    /**
     * 创建角色成功事件
     */
    public static void endCreateRole() {
        logCustomEvent("endCreateRole", null);
    }

    public static void failCreateRole() {
        logCustomEvent("failCreateRole", null);
    }

    /**
     * 角色登录成功事件
     */
    public static void roleLogin() {
        logCustomEvent("roleLogin", null);
    }

    public static void failRoleLogin() {
        logCustomEvent("failRoleLogin", null);
    }


    /**
     * 开始进入游戏主界面事件
     */
    public static void beginGame() {
        logCustomEvent("beginGame", null);
    }

    /**
     * Builds a fixed purchase map: content_type is "consume" when isConsumable is true and "subs"
     * otherwise, and quantity is always 1. For example, purchase(false, ..., 4.99, ...) yields
     * content_type "subs", price 4.99 and value 4.99.
     */
    public static void purchase(boolean isConsumable, String content_id, String content_name, String currency, double price, String order_id, String method) {
        Map<String, Object> params = new HashMap<>();
        params.put("content_type", isConsumable ? "consume" : "subs");
        params.put("content_id", content_id);
        params.put("content", content_name);
        params.put("currency", currency);
        params.put("quantity", 1);
        params.put("price", price);
        params.put("order_id", order_id);
        // The same price is written again under the value key, so both keys always match.
        params.put("value", price);
        params.put("paymentMethod", method);
        logCustomEvent("purchase", params);
    }

    /**
     * Uses a raw anonymous HashMap; duration is read from JMData.getOnlineTime at the moment of
     * the call.
     */
    public static void RegisterAccount() {
        logCustomEvent("RegisterAccount", new HashMap() {
            {
                put("duration", JMData.getOnlineTime());
            }
        });
    }

    /**
     * Raw map; the captured parameters are effectively final, which lets the anonymous initialiser
     * use them.
     */
    public static void rechargeShow(String pointID, String game_item_id) {
        logCustomEvent("rechargeShow", new HashMap() {
            {
                put("pointID", pointID);
                put("game_item_id", game_item_id);
            }
        });
    }

    /**
     * Here price is a String, unlike the double used by purchase, so the two events carry
     * different value types under the same key.
     */
    public static void rechargeButtonClick(String pointID, String game_item_id, String price) {
        logCustomEvent("rechargeButtonClick", new HashMap() {
            {
                put("pointID", pointID);
                put("game_item_id", game_item_id);
                put("price", price);
            }
        });
    }

    /**
     * This group of rating-prompt events sends no parameters and is never synced.
     */
    public static void show_scoreguide_succ() {
        logCustomEvent("show_scoreguide_succ", null);
    }

    public static void click_submit_bad() {
        logCustomEvent("click_submit_bad", null);
    }

    public static void click_submit_good() {
        logCustomEvent("click_submit_good", null);
    }

    public static void click_later() {
        logCustomEvent("click_later", null);
    }

    public static void close_scoreguide() {
        logCustomEvent("close_scoreguide", null);
    }
}
