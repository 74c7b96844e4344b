/*
 * String keys of the sdkinfo.res JSON that the config managers look up. The type is an annotation
 * with source retention, used only to group the constants; interface constants are implicitly
 * public static final, so callers refer to them as ConfigName.KEY_....
 */
package com.valderia.core.config.info;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Source retention means the annotation leaves nothing in class files. Only the inlined constant
 * values remain in the code that uses them.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ConfigName {

    /**
     * 游戏ID
     */
    String KEY_GAMEID = "game_id";

    /**
     * 渠道
     */
    String KEY_DISTRIBUTOR = "distributor";

    /**
     * 发行商
     */
    String KEY_PUBLISHER = "publisher";

    /**
     * facebook key
     */
    String KEY_FACEBOOK_APPID = "facebook_appid";

    /**
     * 重打包任务ID
     */
    String KEY_REPACKAGE_TASK_ID = "repackage_task_id";

    /**
     * 是否需要全部组件集成成功
     */
    String KEY_ALL_MODULE_IMPORTED = "all_modules_imported";

    /**
     * 平台特殊参数
     */
    String KEY_EXTERN_INFO = "extern_info";

    /**
     * 读取手机权限，USE_REGULAR_READ_PHONE_STATE
     */
    String KEY_PERMISSION_READ_PHONE_STATE = "permission_read_phone_state";

    /**
     * Appsflyer key
     */
    String KEY_APPSFLYER_KEY = "appsflyer_dev_key";

    /**
     * 埋点上报
     */
    String KEY_ANALYZE_HOST = "analyze_host";

    /**
     * 埋点开关
     */
    String KEY_ANALYZE_FLOW = "analyze_flow";

    /**
     * 归因上报
     */
    String KEY_ATT_HOST = "attribute_host";

    /**
     * 国内渠道归因
     */
    String KEY_ENABLE_ATTRIBUTE = "attribute_domestic";

    /**
     * 分发渠道
     */
    String KEY_RELEASE_CHANNEL = "release_channel";

    /**
     * 模块生命周期执行顺序
     */
    String KEY_MODULE_HANDLE_PRIORITY = "modules_handle_priority";

    /**
     * 天眸公钥
     */
    String KEY_CATAPPULT_PUBLIC_KEY = "catapplut_public_key";
}
