/*
 * Reads SDK settings from the sdkinfo.res asset through BaseConfigManager and adds runtime
 * overrides on top. A channel passed to setJodoChannel replaces the asset's distributor.
 * getFinalDistributor may then replace that channel with one read from the package by a helper
 * chosen from the channel name, and it caches the result. Extern lookups read the JSON object
 * given to setExternalObject, or else parse the asset's extern_info string. setJodoChannel only
 * has an effect if it runs before the first getFinalDistributor call that caches a value.
 */
package com.valderia.core.config;

import android.content.Context;
import android.text.TextUtils;

import com.kwai.monitor.payload.TurboHelper;
import com.valderia.core.config.base.BaseConfigManager;
import com.valderia.core.config.info.ConfigName;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.text.StringUtil;
import com.tencent.vasdolly.helper.ChannelReaderUtil;

import org.json.JSONObject;

import java.lang.reflect.Method;

public class SDKConfigManager extends BaseConfigManager {

    private static SDKConfigManager instance;

    private static JSONObject externalObject; // 外部传入的额外配置信息，优先于extern_info的配置信息

    private static String jodoChannel; // 渠道号

    /**
     * The instance is created lazily and without synchronization. All callers share it, so they
     * also share its cached distributor and its parsed config.
     */
    public static SDKConfigManager getInstance() {
        if (instance == null) {
            instance = new SDKConfigManager();
        }

        return instance;
    }

    /**
     * 透传的额外配置信息
     */
    public static void setExternalObject(JSONObject configJSONObject) {
        externalObject = configJSONObject;
    }

    public static void setJodoChannel(String jodoChannel) {
        SDKConfigManager.jodoChannel = jodoChannel;
    }

    @Override
    public String getConfigFileName() {
        return "sdkinfo.res";
    }

    /**
     * A null context counts as valid. Otherwise game_id, publisher and the resolved final
     * distributor must all be non-blank. Calling this also resolves and caches the distributor.
     */
    public boolean isSDKConfigFileValidate(Context context) {
        if (context == null) {
            return true;
        }

        String gameId = getStringConfig("game_id", context);
        if (StringUtil.isBlank(gameId)) {
            return false;
        }

        String publisher = getStringConfig("publisher", context);
        if (StringUtil.isBlank(publisher)) {
            return false;
        }

        String distributor = getFinalDistributor(context);
        if (StringUtil.isBlank(distributor)) {
            return false;
        }

        return true;
    }
    public String getOriginChannel(Context context){
        if(!TextUtils.isEmpty(jodoChannel)){
            return jodoChannel;
        } else {
            return getStringConfig("distributor", context);
        }
    }

    /**
     * Cached for later calls. It stays null, and is computed again on the next call, only while
     * the original channel is null; an empty original channel is cached as "".
     */
    private String finalDistributor;
    public String getFinalDistributor(Context context){
        if(finalDistributor!=null) return finalDistributor;
        String originChannel = getOriginChannel(context);
        if(originChannel!=null) {
            // The name match ignores case. Example: an original channel "toutiao_a1" matches here
            // and the channel comes from the getChannel method found by reflection. If that class
            // is missing or the call throws, the error is only logged, and the blank check below
            // keeps the original channel.
            if (originChannel.toLowerCase().contains("toutiao")) {
                try {
                    Class c = Class.forName("com.bytedance.hume.readapk.HumeSDK");
                    Method method = c.getMethod("getChannel", Context.class);
                    finalDistributor = (String) (method.invoke(null, context));
                    LogUtil.e("HumeSDK return channelName:" + finalDistributor);
                }catch (Exception e){//No import
                    LogUtil.e("No integrated BranelinMarketSDK:"+e);
                }
            } else if (originChannel.toLowerCase().contains("gdt")) {
                finalDistributor = ChannelReaderUtil.getChannel(context.getApplicationContext());
            } else if (originChannel.toLowerCase().contains("kuaishou")) {
                finalDistributor = TurboHelper.getChannel(context);
            }
        }
        // If a helper returns null or blank, the original channel is used instead. So a non-null
        // original channel always gives a non-null result.
        if(StringUtil.isBlank(finalDistributor)){
            finalDistributor = originChannel;
        }
        LogUtil.i("final distributor:"+finalDistributor);
        return finalDistributor;
    }

    /**
     * Returns "" in three cases: no extern object is available, the key is missing, or the key is
     * null (key.toString throws and the exception is caught).
     */
    public String getExternStringConfig(String key, Context context) {
        JSONObject contentJObj = getExternPropertyContent(context);
        if (contentJObj == null) {
            return "";
        }

        try {
            return contentJObj.optString(key.toString());
        } catch (Exception e) {
            return "";
        }
    }

    public boolean getExternBooleanConfig(String key, Context context, boolean defaultValue) {
        JSONObject contentJObj = getExternPropertyContent(context);
        if (contentJObj == null) {
            return defaultValue;
        }

        try {
            return contentJObj.optBoolean(key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * An object set through setExternalObject takes priority, and extern_info is then never read.
     * Otherwise the extern_info string is parsed again on every call, and a blank or malformed
     * value gives null.
     */
    private JSONObject getExternPropertyContent(Context context) {
        JSONObject result = null;

        // JSONObject优先
        if (externalObject != null) {
            result = externalObject;
            return result;
        }

        // 再尝试字符串
        String sContent = getStringConfig(ConfigName.KEY_EXTERN_INFO, context);
        if (StringUtil.isBlank(sContent)) {
            return null;
        }

        try {
            result = new JSONObject(sContent);
        } catch (Exception e) {
            result = null;
        }

        return result;
    }
}
