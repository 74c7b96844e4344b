/*
 * Defines the event-bus message codes for the core module as consecutive offsets from one base
 * value, which is obtained once for the key "core".
 */
package com.valderia.core.event_bus;

import com.IPublic;

/**
 * @desc : 作为事件总线的事件类型
 */
public interface SDKEventBusMsgType extends IPublic {

    /**
     * Interface fields are implicitly static final, so this base is fetched once, when the
     * interface is initialized, and every code below is the base plus 0 to 8.
     */
    int CORE_BASE_MSG_TYPE = EventBusHelper.getBaseMsgType("core");
    /**
     * 广告下载分发
     */
    int DOWNLOAD_AD_FILE = CORE_BASE_MSG_TYPE;
    int ONLINE_TIME = DOWNLOAD_AD_FILE + 1;
    /**
     * 广告平台用户信息补充
     */
    int ADS_UPLOAD_USER_INFO = DOWNLOAD_AD_FILE + 2;
    /**
     * 角色信息上报数数
     */
    int UPLOAD_PLAYER_INFO = DOWNLOAD_AD_FILE + 3;
    /**
     * 同意隐私政策
     */
    int AGREE_PRIVACY_POLICY = DOWNLOAD_AD_FILE + 4;
    /**
     * 销毁banner广告
     */
    int DESTROY_BANNER_AD = DOWNLOAD_AD_FILE + 5;
    /**
     * 检查是否登陆的事件
     */
    int CHECK_LOGIN = DOWNLOAD_AD_FILE + 6;
     /**
     * 请求SDK登出
     */
    int REQUEST_SDK_LOGOUT = DOWNLOAD_AD_FILE + 7;

    /**
     * 防沉迷清除登录信息函数被调用前的一些准备工作
     */
    int BEFORE_CLEAR_LOGIN_INFO = DOWNLOAD_AD_FILE + 8;

}
