/*
 * Static entry point of the analytics module: init wires in the configuration and starts the event
 * manager once, and every other call forwards to AnalyzeManager, EventInjectManager, TimerManager,
 * HeartbeatHandler or the app lifecycle helper. Events sent before init are not lost, because
 * AnalyzeManager queues them until its own initialization flushes them. Global parameters
 * registered here are attached to each event when it is dispatched, not when it is created.
 */
package com.valderia.core.func.analysis;

import android.content.Context;

import com.valderia.core.func.analysis.comman.AnalyzeManager;
import com.valderia.core.func.analysis.comman.EventInjectManager;
import com.valderia.core.func.analysis.comman.TimerManager;
import com.valderia.core.func.analysis.config.GlobalSettingImpl;
import com.valderia.core.func.analysis.exception.ApiException;
import com.valderia.core.func.analysis.lifecycle.HeartbeatHandler;
import com.valderia.core.func.analysis.lifecycle.SingleTonFactory;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.text.StringUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/***
 * 应用对外开放的接口入口，应用调用需要传递参数至接口的地方都应该提供一个字典，即Map类型的数据，
 * 其中key为String类型，即属性名称，Value，属性值，其类型可以为：String/Integer/Long/map/Boolean/Byte格式，
 * 其中Map格式相当于json的object类型。
 */
public class JMData {

    public static String TAG = "analysis";

    /**
     * sdk是否初始化完成标识
     */
    private static volatile boolean hadInit;

    /**
     * 初始化数据收集SDK
     * JMData.init(this, JMConfiguration.init(GAME_ID));
     */
    public static void init(Context context, JMConfiguration configuration) {
        // After the first success, repeated calls return at once; a null context returns without
        // setting the flag, so a later call with a valid context still initializes.
        if (hadInit)
            return;
        if (context == null)
            return;

        // Injection happens before AnalyzeManager.sdkInitialized, which is the step that flushes
        // the events queued so far.
        synchronized (JMData.class) {
            GlobalSettingImpl.getInstance().inject(context, configuration);
        }
        AnalyzeManager.sdkInitialized(context);

        // Set last, so a call that throws above leaves the module uninitialized and can be made
        // again.
        hadInit = true;

    }


    /**
     * 设置数据上传到服务器的时间间隔
     *
     * @param delayTime delay ms seconds
     */
    public static void setStableUploadInterval(long delayTime) {
        LogUtil.d(TAG, "setStableUploadInterval: " + delayTime);
        TimerManager.setGlobalDelayTime(delayTime);
    }
        
    /**
     * 设置数据上传到服务器的最大累计个数
     * 
     * @param maxCount
     */
    public static void setStableUploadMaxCount(int maxCount) {
        LogUtil.d(TAG, "setStableUploadMaxCount: " + maxCount);
        // With the default of 1, every stored event triggers an upload; a larger value lets events
        // collect in storage until their count reaches it.
        AnalyzeManager.getInstance().setMaxUploadCount(maxCount);
    }

    /**
     * 自定义事件
     *
     * @param eventName   事件名称
     * @param paramsValue Map字典，属性名称，其中key为String类型，属性值
     */
    public static void onEvent(String eventName, Map paramsValue) {
        // A null map becomes an empty one inside AnalyzeManager, so the event is still sent,
        // carrying only the injected parameters.
        AnalyzeManager.getInstance().onCustomEvent(eventName, paramsValue);
    }


    /**
     * 自定义事件
     *
     * @param eventName 事件名称
     */
    public static void onEvent(String eventName) {
        AnalyzeManager.getInstance().onCustomEvent(eventName, null);
    }

    /**
     * 对频繁触发的事件是否记录详细日志的开关
     *
     * @param enableDetail 是否启用详细事件日志
     */
    public static void enableLogDetailEvent(boolean enableDetail) {
        // Detail events created before the SDK is initialized are queued regardless of this switch
        // and are checked against it when flushed; after initialization they are dropped while the
        // switch is off.
        AnalyzeManager.getInstance().enableLogDetailEvent(enableDetail);
    }

    /**
     * 详细事件，仅在开启enableLogDetailEvent情况下记录。
     *
     * @param eventName   事件名称
     * @param paramsValue Map字典，属性名称，其中key为String类型，属性值
     */
    public static void onDetailEvent(String eventName, Map paramsValue) {
        AnalyzeManager.getInstance().onDetailEvent(eventName, paramsValue);
    }

    /**
     * 即时上报数据
     *
     * @param eventName   事件名称
     * @param paramsValue Map字典，属性名称，其中key为String类型，属性值
     */
    public static void onEventInstantly(String eventName, Map paramsValue) {
        // Stores the event and then asks for an immediate send; before initialization the event is
        // only queued, like a normal event.
        AnalyzeManager.getInstance().onCustomEventInstantly(eventName, paramsValue);
    }

    /**
     * 即时上报数据
     *
     * @param eventName 事件名称
     */
    public static void onEventInstantly(String eventName) {
        AnalyzeManager.getInstance().onCustomEventInstantly(eventName, null);
    }

    /**
     * 自定义数据类型的事件
     *
     * @param strJsonData jsonObject字符串，其中"ev"为事件名称（不能为空），其余字段均作为事件参数
     */
    public static void onEventWithJSON(String strJsonData) throws ApiException {
        // The string must be a JSON object with a non-blank ev field; parse errors and a missing
        // or blank ev all surface as ApiException.
        AnalyzeManager.getInstance().onCustomJsonObjectEvent(strJsonData);
    }

    /**
     * 注册全局参数，即所有上报数据都会带上当前参数
     *
     * @param key   key
     * @param value value
     */
    public static void setGlobalParam(String key, Object value) {
        EventInjectManager.add(key, value);
    }

    /**
     * 批量注册全局参数，即所有上报数据都会带上当前参数
     *
     * @param params Map字典，属性名称，其中key为String类型，属性值
     */
    public static void setGlobalParams(Map params) {
        if (params == null)
            return;

        // Raw map: a key that is not a String makes the cast throw ClassCastException, and entries
        // already applied stay registered.
        for (Map.Entry entry : (Set<Map.Entry>) params.entrySet()) {
            setGlobalParam((String) entry.getKey(), entry.getValue());
        }
    }

    /**
     * 设置全局变量
     *
     * @param jsonData 为jsonObject的字符串形势，属性名称，其中key为String类型，属性值
     */
    public static void setGlobalParams(final String jsonData) throws ApiException {
        // Null or blank input is ignored rather than rejected.
        if (StringUtil.isBlank(jsonData)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            Iterator<String> iterable = jsonObject.keys();
            while (iterable.hasNext()) {
                String key = iterable.next();
                setGlobalParam(key, jsonObject.get(key));
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "setGlobalParamsErr: " + e.getMessage());
            e.printStackTrace();
            // Any failure while parsing or registering is rethrown as ApiException carrying the
            // original message; keys registered before the failure remain registered.
            throw ApiException.getJsonException(String.format("setGlobalParams %s not a valid jsonObject", jsonData), e.getMessage());
        }
    }

    /**
     * 删除已经注册的全局变量
     *
     * @param key 属性名称
     * @return boolean 删除结果
     */
    public static boolean removeGlobalParam(String key) {
        return EventInjectManager.remove(key);
    }

    public static void onResume() {
        SingleTonFactory.getAppLifeHelper().onResume();
    }

    public static void onPause() {
        SingleTonFactory.getAppLifeHelper().onPause();
    }

    /**
     * 接口文档版本号
     *
     * @return 接口版本号
     */
    public static String apiVersion() {
        return "1";
    }

    /**
     * 获取在线时长
     *
     * @return 在线时长
     */
    public static long getOnlineTime() {
        return HeartbeatHandler.getInstance().getDuration();
    }

    public static void onlineLimit() {
        HeartbeatHandler.getInstance().onlineLimit();
    }

}
