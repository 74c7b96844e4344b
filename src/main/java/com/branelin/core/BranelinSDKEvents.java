/*
 * Static entry points for game and SDK analytics. Custom events go to both ModuleAnalysis and
 * OnEventManager. The level helpers build small parameter maps and time levels through a shared
 * static map keyed by level name. logPlayerInfo sends character data to analytics, Thinking,
 * Google Play pre-registration, QianGuo, the VN upload command and the JF SDK, in that order. SDK
 * log events are dropped unless the "log_sdk_event" switch is on, except for a few initialization
 * events.
 */
package com.branelin.core;

import android.app.Activity;
import android.content.Context;

import com.IPublic;
import com.valderia.core.ModuleAnalysis;
import com.valderia.core.config.GlobalContextHolder;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.utils.app.AppUtils;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.addition_event.Logger;
import com.branelin.addition_event.OnEventManager;
import com.branelin.addition_event.ThinkingManager;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.CharacterStartInfo;
import com.branelin.sdk.commond.task.CmdVNUploadInfo;
import com.branelin.sdk.config.SubSDKConfigManager;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.googlepay.GooglePayManager;
import com.branelin.sdk.qianguo.QianGuoManager;
import com.branelin.sdk.service.JFSDKManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The type Branelin SDK events.
 */
public class BranelinSDKEvents implements IPublic {
    /**
     * 设置全局属性
     *
     * @param paramMap the param map
     */
    @Deprecated
    public static void setGlobalParams(Map<String, String> paramMap) {
        ModuleAnalysis.setGlobalParams(paramMap);
    }

    /**
     * 记录自定义事件
     *
     * @param eventName  the event name
     * @param eventParam the event param
     * @param tiemstamp  passed on to OnEventManager
     */
    public static void logCustomEvent(String eventName, Map eventParam, boolean tiemstamp) {
        // Every custom event goes to both sinks, ModuleAnalysis first, using the global context.
        ModuleAnalysis.logCustomEvent(eventName, eventParam);
        OnEventManager.getInstance().logEvent(GlobalContextHolder.get(),eventName,eventParam,tiemstamp);
    }

    /**
     * 记录自定义事件
     *
     * @param eventName  the event name
     * @param eventParam the event param
     */
    public static void logCustomEvent(String eventName, Map eventParam) {
        // Defaults the timestamp flag to true.
        logCustomEvent(eventName, eventParam, true);
    }

    /**
     * 记录详细的事件.
     *
     * @param eventName  the event name
     * @param eventParam the event param
     */
    public static void logDetailEvent(String eventName, Map eventParam) {
        // Detail events go only to ModuleAnalysis, not to OnEventManager.
        ModuleAnalysis.logDetailEvent(eventName, eventParam);

    }

    /**
     * 记录AppsFlyer自定义事件
     *
     * @param eventName  the event name
     * @param eventParam the event param
     */
    public static void logCustomAFEvent(String eventName, Map<String, Object> eventParam) {
        // AppsFlyer events go only through Logger, not through logCustomEvent.
        Logger.logAFEvent(GlobalContextHolder.get(), eventName, eventParam);
    }


    /////////////////////////////////////////////自定义事件//////////////////////////////////////////////////////////

    private static Map<String, String> finishTimeMap = new HashMap<>();

    /**
     * 开始关卡事件
     *
     * @param levelName ：关卡名称
     */
    public static void logStartLevel(String levelName) {
        // Stores the start time in milliseconds as a string. A second start for the same level
        // overwrites the first and restarts the timer. Entries are not removed in this class.
        finishTimeMap.put(levelName, String.valueOf(System.currentTimeMillis()));
        logCustomEvent("ingame_startLevel", getBaseParamsMap(levelName));
    }

    /**
     * 完成关卡，需要请先调用logStartLevel(String levelName)
     *
     * @param levelName ：关卡名称
     */
    public static void logFinishLevel(String levelName) {
        Map<String, String> eventParam = getBaseParamsMap(levelName);
        // Reads the start time without removing it, so finishing the same level twice measures
        // both times from the same start.
        String startTime = finishTimeMap.get(levelName);
        int finishTime = 0;
        try {
            if (!StringUtil.isBlank(startTime)) {
                // Whole seconds, truncated; for example, a start at 1,000,000 ms and a finish at
                // 1,065,500 ms give 65. With no recorded start, the value stays 0.
                finishTime = (int) ((System.currentTimeMillis() - Long.parseLong(startTime)) / 1000);
            }
        } catch (Exception e) {
            // An unparsable start value also leaves finishTime at 0.
            e.printStackTrace();
        }
        eventParam.put("finishTime", String.valueOf(finishTime));
        logCustomEvent("ingame_finishLevel", eventParam);
    }

    /**
     * 解锁关卡
     *
     * @param levelName ：关卡名称
     */
    public static void logUnlockLevel(String levelName) {
        logCustomEvent("ingame_unlockLevel", getBaseParamsMap(levelName));
    }

    /**
     * 关卡跳过事件
     *
     * @param levelName ：关卡名称
     */
    public static void logSkipLevel(String levelName) {
        logCustomEvent("ingame_skipLevel", getBaseParamsMap(levelName));
    }

    /**
     * 皮肤使用事件
     *
     * @param skinName ：皮肤名称
     */
    public static void logSkinUsed(String skinName) {
        // Skin and ad-entrance events carry a single key and do not touch the level timer map.
        Map eventMap = new HashMap();
        eventMap.put("skinName", skinName);
        logCustomEvent("ingame_skinUsed", eventMap);
    }

    /**
     * 广告入口展示事件
     *
     * @param entranceName ：广告入口名称
     */
    public static void logAdEntrancePresent(String entranceName) {
        Map eventMap = new HashMap();
        eventMap.put("entranceName", entranceName);
        logCustomEvent("ingame_adEntrancePresent", eventMap);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////

    private static Map<String, String> getBaseParamsMap(String levelName) {
        // Every level event starts from this one-key map; logFinishLevel adds finishTime to it.
        Map<String, String> eventParam = new HashMap<>();
        eventParam.put("levelName", levelName);
        return eventParam;
    }


    /////////////////////////////////////////角色登录事件/////////////////////////////////////////////////

    public static String player_info_key = "player_info_key";

    /**
     * 角色信息上传
     * 专门为角色登录提供的
     *
     * @param gameCharacterId the game character id
     * @param name            the name
     * @param lv              角色等级
     * @param serverId        the server id
     * @param serverName      the server name
     */
    public static void logPlayerInfo(String gameCharacterId, String name, int lv, String serverId, String serverName) {
        logPlayerInfo(gameCharacterId, name, lv, serverId, serverName, null);
    }
    /**
     * 角色信息上传,和下面的方法少了activity,传null会调用默认activity
     * 专门为角色登录提供的
     *
     * @param gameCharacterId   the game character id
     * @param name              the name
     * @param lv                角色等级
     * @param serverId          the server id
     * @param serverName        the server name
     * @param exProperties      kV格式的其他属性
     */
    public static void logPlayerInfo(String gameCharacterId, String name, int lv, String serverId, String serverName, Map exProperties) {
        logPlayerInfo(null, gameCharacterId, name, lv, serverId, serverName, exProperties);
    }

    /**
     * 角色信息上传
     * 专门为角色登录提供的
     *
     * @param activity          为null时使用游戏activity
     * @param gameCharacterId   the game character id
     * @param name              the name
     * @param lv                角色等级
     * @param serverId          the server id
     * @param serverName        the server name
     * @param exProperties      kV格式的其他属性
     */
    public static void logPlayerInfo(Activity activity, String gameCharacterId, String name, int lv, String serverId, String serverName, Map exProperties) {
        // Returns early only when all four strings are blank; the level and extra properties are
        // not checked.
        if (StringUtil.isBlank(gameCharacterId) && StringUtil.isBlank(name)
                && StringUtil.isBlank(serverId) && StringUtil.isBlank(serverName)) {
            return;
        }
        Context application = GlobalContextHolder.get();
        // The constructor takes the id before the name and the server id before the server name.
        CharacterStartInfo characterStartInfo = new CharacterStartInfo(application, gameCharacterId, name, lv, serverId,
                serverName, exProperties);

        Map<String, Object> eventParam = new HashMap<>();
        eventParam.put("characterName", characterStartInfo.getCharacterName());
        eventParam.put("characterID", characterStartInfo.getCharacterId());
        eventParam.put("characterLevel", String.valueOf(characterStartInfo.getCharacterLevel()));
        eventParam.put("serverName", characterStartInfo.getServerName());
        // Server name and id are each sent under both camelCase and snake_case keys.
        eventParam.put("server_name", characterStartInfo.getServerName());
        eventParam.put("serverID", characterStartInfo.getServerId());
        eventParam.put("server_id", characterStartInfo.getServerId());
        if (exProperties != null) {
            // extraData is added only when extra properties are given, and is built from the
            // character info, not from the raw map.
            JSONObject jsonObject = new JSONObject(characterStartInfo.getExtraData());
            eventParam.put("extraData", jsonObject);
        }
        /*
         * 上传角色信息
         */
        logCustomEvent("playerInfoUpload", eventParam);
        // Saved after the analytics event has been sent.
        characterStartInfo.saveCharacterInfo();
        /*
         * Thinking
         */
        if (ThinkingManager.isSupportThinking()) {
            ThinkingManager.sendNormalCustomEvent("playerInfoUpload", eventParam);
        }
        /*
         * Google Play预注册奖励
         */
        if(activity == null){
            // Falls back to the game activity. If that is also null, the pre-registration reward
            // and the QianGuo upload are skipped.
            activity = GlobalContextHolder.getGameActivity();
        }
        if(activity!=null) {
            // Purchases count as enabled unless the "disable_purchase" config is true.
            if(!SubSDKConfigManager.getInstance().getBooleanConfig("disable_purchase",false,application)){
                BasePayManager payManager = null ;
                String distributor = SDKConfigManager.getInstance().getFinalDistributor(application);
                // Only a "GOOGLE_PLAY" distributor, in any letter case, gets a pay manager; for
                // any other distributor no reward call is made.
                if("GOOGLE_PLAY".equalsIgnoreCase(distributor)){
                    payManager = GooglePayManager.getInstance();
                }
                if(payManager!=null){
                    payManager.preRegisterUserReward(activity, true);
                }
            }


            //角色区服信息上传
            QianGuoManager.setData(activity, name, gameCharacterId, String.valueOf(lv), serverName, serverId,  exProperties != null ? (String) exProperties.get("roleCTime") : "0", exProperties != null ? (String) exProperties.get("ext") : "0");
        }


        /*
         *  上传创角信息
         */
        new CmdVNUploadInfo().upload(GlobalContextHolder.get(), CmdVNUploadInfo.HistoryType.PlayerCharacter);
        // The JF SDK is notified last, and only in a JF package.
        if (JFSDKManager.getInstance().isJFPackage(AppUtils.getApp())) {
            JFSDKManager.getInstance().notifyPlayerInfoChange();
        }
    }


    ////////////////////////////////////////////////////////////////////////////

    public static void logSDKEvent(String eventName, Map eventParam, BranelinSDKModuleInfo moduleInfo){
        // These AppsFlyer events, and SDK_taskStart for the CmdSdkInit task, skip the switch below
        // and are always sent.
        if(eventName.equals("AFOnConversionDataReceived")
                ||eventName.equals("AFInit")
                ||eventName.equals("AFOnDeepLinkResolved")
                ||(eventName.equals("SDK_taskStart")
                &&eventParam.get("taskName").equals("CmdSdkInit"))
                ){
            //这些事件不受开关限制,总是上报
        }else{
            // Defaults to false, so every other SDK event is dropped unless the config turns it
            // on.
            boolean isLog = SubSDKConfigManager.getInstance()
                    .getBooleanConfig("log_sdk_event", false, GlobalContextHolder.get());
            if(!isLog){
                // 没有开启SDK日志上传
                return;
            }
        }
        // A null map is replaced here, so logCustomEvent always gets a map.
        if(eventParam ==null) eventParam = new HashMap();
        if(moduleInfo!=null){
            // Module keys overwrite any caller values with the same names.
            eventParam.put("module",moduleInfo.getModule());
            eventParam.put("subModule",moduleInfo.getSubModule());
        }
        logCustomEvent(eventName, eventParam);
    }

    public static void logSDKEvent(String eventName, Map eventParam, BranelinSDKModuleInfo moduleInfo,BranelinSDKLogType type) {
        // Adds the module keys and "type" to the caller's map before the switch is checked, so the
        // map is changed even when the event is dropped. The three-argument call then writes the
        // module keys again with the same values.
        if(eventParam ==null) eventParam = new HashMap();
        if(moduleInfo!=null){
            eventParam.put("module",moduleInfo.getModule());
            eventParam.put("subModule",moduleInfo.getSubModule());
        }
        if(type!=null){
            eventParam.put("type",type.getName());
        }
        logSDKEvent(eventName,eventParam,moduleInfo);
    }

    public static void logSDKError(String eventName, Map eventParam, BranelinSDKError error, BranelinSDKModuleInfo moduleInfo) {
        // The error fields are merged into the caller's map, which is then tagged as an error.
        logSDKEvent(eventName, parseError(eventParam, error),moduleInfo,BranelinSDKLogType.error);
    }

    public static void logSDKInfo(String eventName, Map eventParam, BranelinSDKModuleInfo moduleInfo) {
        logSDKEvent(eventName, eventParam,moduleInfo,BranelinSDKLogType.info);
    }

    public static void logSDKInfo(String eventName, BranelinSDKModuleInfo moduleInfo) {
        // Sends an info event with no extra parameters.
        logSDKInfo(eventName,null,moduleInfo);
    }

    public static void logSDKWarning(String eventName, Map eventParam, BranelinSDKError error, BranelinSDKModuleInfo moduleInfo) {
        logSDKEvent(eventName, parseError(eventParam, error),moduleInfo,BranelinSDKLogType.warning);
    }

    private static Map parseError(Map eventParam, BranelinSDKError error) {
        // Changes and returns the same map it was given. A null error leaves the map as it is,
        // apart from replacing a null map with an empty one.
        if(eventParam ==null) eventParam = new HashMap();
        if(error!=null){
            eventParam.put("errorDomain",error.getErrorDomain());
            eventParam.put("domainCode",error.getDomainCode());
            eventParam.put("domainMessage",error.getDomainMessage());
            eventParam.put("clientCode",error.getClientCode());
            eventParam.put("clientMessage",error.getClientMessage());
            eventParam.put("exception",error.getException());
        }
        return  eventParam;
    }




}
