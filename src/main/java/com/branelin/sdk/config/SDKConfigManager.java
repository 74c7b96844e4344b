/*
 * Reads the SDK's JSON config file from the app assets once and serves typed lookups from it,
 * alongside a second "extern" JSON object used for separate lookups. getPropertyContent caches the
 * parsed file in jsonConfig behind double-checked locking, and every getter goes through it, so
 * the first call does the asset I/O. The extern object comes from setExternalObject if one was
 * set; otherwise it is parsed from the "extern_info" string inside the main config. The builder
 * methods assemble SDK, publisher and distributor payloads, taking the distributor from the core
 * config manager.
 */
package com.branelin.sdk.config;

import android.content.Context;

import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.text.StringUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 配置管理器
 */
@Deprecated
public class SDKConfigManager {

    /**
     * Key names are kept as String constants inside an annotation type with source retention; the
     * getters below take plain key strings.
     */
    @Deprecated
    @Retention(RetentionPolicy.SOURCE)
    public @interface ConfigName {
        String KEY_SERVE_STATE = "announcement_open";

        String KEY_ENABLE_FIREBASE = "enable_firebase";
        String KEY_ENABLE_HUAWEI_CHANNEL = "enable_huawei_channel";

        String KEY_ENABLE_HMS = "enable_hms";

        String KEY_ANALYZE_FLOW = "analyze_flow";

        String KEY_ENABLE_ATTRIBUTE = "attribute_domestic";

        String KEY_MARKET_SDK = "market_sdk";

        String KEY_LOG_SDK_EVENT = "log_sdk_event";
        String KEY_GAMEID = "game_id";
        String KEY_PUBLISHER = "publisher";
        /**
         * 配置文件中存放的 extern 信息字段
         */
        String KEY_EXTERN_INFO = "extern_info";

        String KEY_FACEBOOK_APPID = "facebook_appid";

        String KEY_QQ_APPID = "qq_appid";
        String KEY_WECHAT_APPID = "wechat_appid";

        String KEY_ANALYZE_HOST = "analyze_host";
        String KEY_SDK_HOST = "sdk_host";
        String KEY_CUSTOMER_HOST = "customer_host";
        String KEY_ADS_HOST = "ads_host";

        /**
         * 指示当前的sdk使用过程中，登录是否需要显示协议
         */
        String KEY_SHOW_AGREE_PAGE = "show_agree_page";

        String KEY_AF_OUT_OF_STORE = "af_out_of_store";

        String KEY_AF_COLLECT_ANDROID_ID = "af_collect_android_id";

        /**
         * AppsFlyer key
         */
        String KEY_APPSFLYER_KEY = "appsflyer_dev_key";
        String KEY_AD_TAG = "ad_tag";

        String KEY_BUGLY_APPID = "bugly_app_id";

        /**
         * 是否开启 facebook deferred applink
         */
        String KEY_FACEBOOK_APPLINK = "enable_facebook_applink";

        String KEY_ENABLE_CUSTOM_ACTIVITY = "none_custom_activity";
        String KEY_APP_SHARE_CONFIG_ERROR_TITLE = "app_share_config_error_title";

        String KEY_TOUTIAO_CHANNEL = "toutiao_channel";
        String KEY_TOUTIAO_APPNAME = "toutiao_appname";
        String KEY_TOUTIAO_MOBILE_APPID = "toutiao_mobile_appid";

        String KEY_OPPO_APPKEY = "oppo_appkey";
        String KEY_OPPO_APPAPPSECRET = "oppo_app_secret";
        String KEY_OPPO_APPSECRET = "oppo_appsecret";

        String KEY_MEIZU_APPKEY = "meizu_appkey";
        String KEY_MEIZU_APPID = "meizu_appid";

        String KEY_MI_APPKEY = "xiaomi_appkey";
        String KEY_MI_APPID = "xiaomi_appid";

        String KEY_VIVO_APPID = "vivo_appid";

        String KEY_OCEAN_APP_ID = "ocean_app_id";

        String KEY_MOBILE_ATAUTH = "mobile_atauth_key";
        String KEY_REPACKAGE_TASK_ID = "repackage_task_id";

        String KEY_DISABLE_LOGIN = "disable_login";
        String KEY_DISABLE_PURCHASE = "disable_purchase";

        String KEY_GOOGLE_PLAY_PUBLIC_KEY = "google_play_public_key";
        String KEY_GOOGLE_PLAY_GAMES_CLIENT_ID = "google_play_games_client_id";
    }

    private static JSONObject jsonConfig;
    private static JSONObject externalObject;

    /**
     * Returns "" when there is no extern object or the lookup throws; optString also gives "" for
     * a missing key.
     */
    public static String getExternStringConfig(ConfigName configname, Context context) {
        JSONObject externObject = getExternPropertyContent(context);
        if (externObject == null) {
            return "";
        }
        try {
            return externObject.optString(configname.toString());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 使用extern配置进行覆盖
     *
     * @param externalObj
     */
    public static void setExternalObject(JSONObject externalObj) {
        // Once set, this object replaces the extern_info string from the file for all extern
        // lookups; setting null brings the file fallback back.
        externalObject = externalObj;
    }

    /**
     * 加载配置文件的内容
     *
     * @param context
     * @return
     */
    private static JSONObject getPropertyContent(Context context) {

        final Context ctx = context;

        // Fast path without locking; nothing here resets jsonConfig to null, so once loaded it
        // stays for the life of the process.
        if (jsonConfig != null) {
            return jsonConfig;
        }

        synchronized (SDKConfigManager.class) {
            // Checked again inside the lock so that only the first of several racing threads reads
            // the asset.
            if (jsonConfig != null) {
                return jsonConfig;
            }
            LogUtil.e("testLoggetPropertyContent");
            StringBuilder assertJsonBuilder = new StringBuilder();
            InputStream stream = null;
            try {
                // Tries the exact configured file name first; any failure leaves stream null for
                // the prefix search below.
                stream = ctx.getAssets().open(com.valderia.core.config.SDKConfigManager.getInstance().getConfigFileName());
            } catch (Throwable throwable) {

            }
            try {
                if (null == stream) {
                    context.getAssets().list("");
                    String targetFile = null;
                    // 按配置文件名前缀查找
                    for (String file : context.getAssets().list("")) {
                        if (file.startsWith(com.valderia.core.config.SDKConfigManager.getInstance().getConfigFileName())) {
                            targetFile = file;
                            break;
                        }
                    }
                    if (null == targetFile) {
                        LogUtil.e("djtest not found configFile");
                        // Thrown into the catch below, which caches an empty object.
                        throw new Exception("not found configFile");
                    } else {
                        stream = context.getAssets().open(targetFile);
                    }
                }

                BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader(stream));
                String line;
                // Lines are joined with no separator; JSON treats line breaks only as whitespace
                // between tokens, so parsing is unaffected.
                while ((line = bufferedReader.readLine()) != null) {
                    assertJsonBuilder.append(line);
                }
                String content = assertJsonBuilder.toString();
                jsonConfig = new JSONObject(content);
                LogUtil.e("testLoggetPropertyContent finish:" + content);
            } catch (Exception e) {
                LogUtil.e("testLoggetPropertyContent error");
                e.printStackTrace();
                // Any read or parse failure caches an empty object, so later calls do not retry
                // and every lookup falls back to its default.
                jsonConfig = new JSONObject();
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        return jsonConfig;
    }

    /**
     * 标记配置文件是否合法
     * game_id / publisher / distributor 必须存在
     *
     * @param context
     * @return
     */
    public static boolean isSDKConfigFileValidate(Context context) {

        // A null context counts as valid and skips the checks.
        if (context == null) {
            return true;
        }

        // Valid only when game_id, publisher and the final distributor are all non-blank.
        return !(StringUtil.isBlank(getStringConfig("game_id", context))
                || StringUtil.isBlank(getStringConfig("publisher", context))
                || StringUtil.isBlank(com.valderia.core.config.SDKConfigManager.getInstance().getFinalDistributor(context)));
    }


    /**
     * @param configkey
     * @param context      可能阻塞调用
     * @return
     */
    public static String getStringConfig(String configkey, Context context) {
        JSONObject propertyContent = getPropertyContent(context);
        if (null == propertyContent) {
            return null;
        }
        // optString gives "" for a missing key, so callers see an empty string rather than null.
        return propertyContent.optString(configkey);
    }

    /**
     * @param configkey
     * @param defaultvalue
     * @param context      可能阻塞调用
     * @return
     */
    public static String getStringConfig(String configkey, Context context, String defaultvalue) {
        String value = getStringConfig(configkey, context);
        // Blank values, including a missing key, fall back to defaultvalue.
        if (!StringUtil.isBlank(value)) {
            return value;
        } else {
            return defaultvalue;
        }
    }

    public static boolean getBooleanngConfig(String key, boolean defaultvalue, Context context) {
        try {
            JSONObject propertyContent = getPropertyContent(context);
            if (null == propertyContent) {
                return defaultvalue;
            }
            // org.json's optBoolean also accepts the strings "true" and "false" in any case; other
            // values give defaultvalue.
            return propertyContent.optBoolean(key, defaultvalue);
        } catch (Exception e) {
            return defaultvalue;
        }
    }

    /**
     * 获取SDK名称及版本号
     *
     * @return
     */
    public static JSONArray getSdkInfoParamJson() {
        // Wraps the single name/version map in a one-element array.
        JSONArray sdkInfoJson = new JSONArray();
        sdkInfoJson.put(new JSONObject(getSdkInfoParamMap()));
        return sdkInfoJson;
    }

    /**
     * 返回版本号
     *
     * @return
     */
    public static Map<String, Object> getSdkInfoParamMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("name", "BRANELIN_SDK");
        map.put("version", "3.12.42");
        return map;
    }


    /**
     * 该信息为发行商信息
     *
     * @param context
     * @return
     */
    public static JSONObject getPublishInfoJson(Context context) {
        return new JSONObject(getPublishInfoMap(context));
    }

    /**
     * 用于重打包服务的任务id
     *
     * @param context
     * @return
     */
    public static String getRepackageTaskId(Context context) {
        return SDKConfigManager.getStringConfig(ConfigName.KEY_REPACKAGE_TASK_ID, context);
    }

    /**
     * If a put throws, the exception is only printed and the object is returned with the fields
     * added so far.
     */
    public static JSONObject getSDKInfoJson(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("game_id", SDKConfigManager.getStringConfig(ConfigName.KEY_GAMEID, context));
            json.put("publisher", SDKConfigManager.getStringConfig(ConfigName.KEY_PUBLISHER, context));
            json.put("distributor", com.valderia.core.config.SDKConfigManager.getInstance().getFinalDistributor(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }


    /**
     * The same publisher and distributor as getSDKInfoJson, without game_id.
     */
    public static Map<String, Object> getPublishInfoMap(Context context) {
        Map<String, Object> map = new HashMap<>();
        map.put("publisher", getStringConfig(ConfigName.KEY_PUBLISHER, context));
        map.put("distributor", com.valderia.core.config.SDKConfigManager.getInstance().getFinalDistributor(context));
        return map;
    }

    /**
     * Returns the cached config as text, which is "{}" when loading failed.
     */
    public static String getOriginSDKInfoByJson(Context context) {
        return SDKConfigManager.getPropertyContent(context).toString();
    }

    public static boolean getExternBooleanConfig(String configkey, Context context) {
        JSONObject externObject = getExternPropertyContent(context);
        if (externObject == null) {
            return false;
        }
        try {
            // optBoolean without a default gives false for missing or non-boolean values.
            return externObject.optBoolean(configkey);
        } catch (Exception e) {
            return false;
        }
    }

    private static JSONObject getExternPropertyContent(Context context) {
        String externInfo;
        // An externally set object takes priority; otherwise extern_info is parsed again on every
        // call, with no caching.
        if (externalObject != null) {
            return externalObject;
        }
        externInfo = SDKConfigManager.getStringConfig(ConfigName.KEY_EXTERN_INFO, context);
        // A blank or unparsable extern_info gives null, which the callers turn into "" or false.
        if (StringUtil.isBlank(externInfo)) {
            return null;
        }
        try {
            return new JSONObject(externInfo);
        } catch (Exception e) {
            return null;
        }
    }
}
