/*
 * Collects the string keys under which sub-SDK settings are read: enable and disable switches, the
 * Facebook auto-log flag, the Thinking server URL and app id, the Athena app id, two Baidu
 * attribution values, the market SDK key and the Ocean app id. It holds constants only.
 */
package com.branelin.addition_event.data;

public interface SubConfigName {

    /**
     * 启用Firebase
     */
    String KEY_ENABLE_FIREBASE = "enable_firebase";

    String KEY_ENABLE_HM = "enable_hm";

    /**
     * Facebook
     */
    String KEY_DISABLE_FACEBOOK_LOG = "disable_facebook_log";

    /**
     * Facebook自动上报
     */
    String KEY_FACEBOOK_AUTO_LOG = "facebookAutoLog";

    /**
     * Thinking
     */
    String KEY_THINKING_SERVER_URL = "thinking_serverUrl";
    String KEY_THINKING_APP_ID = "thinking_appid";

    /**
     * Athena
     */
    String KEY_ATHENA_APPID = "Athena_appid";

    /**
     * 百度归因
     */
    String KEY_BAIDU_USER_ACTION_SET_ID = "baidu_user_action_set_id";

    /**
     * 百度归因
     */
    String KEY_BAIDU_APP_SECRET_KEY = "baidu_app_secret_key";

    String KEY_MARKET_SDK = "market_sdk";

    String KEY_OCEAN_APP_ID = "ocean_app_id";

}
