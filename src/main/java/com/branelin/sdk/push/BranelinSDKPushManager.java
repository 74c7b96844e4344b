/*
 * Gathers the push entry points behind one lazily created singleton. It holds one optional
 * push-init callback that callers set and clear. It checks local notification fields and clamps
 * them in place. It sends friend pushes through CmdFriendPush, logging a custom analytics event
 * for each outcome before passing that outcome to the caller's callback. The nested callback
 * interfaces and the AccountType enum are the public types callers pass in, and each AccountType
 * constant carries a fixed integer code read through getValue.
 */
package com.branelin.sdk.push;

import android.content.Context;

import com.IPublic;
import com.valderia.core.config.info.BranelinCoreCallback;
import com.valderia.core.config.info.BranelinCoreError;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.CmdFriendPush;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * all push related apis
 */
public class BranelinSDKPushManager implements IPublic
{

    //单例
    private static class Instance
    {
        /**
         * Holder idiom: the JVM initializes this nested class, and so creates the only instance,
         * on the first getInstance call, and class initialization keeps two threads from creating
         * it twice.
         */
        static BranelinSDKPushManager instance = new BranelinSDKPushManager();
    }

    public static BranelinSDKPushManager getInstance()
    {
        return Instance.instance;
    }

    /**
     * Only one init callback is held, so a second setOnPushInitCallback replaces the first; the
     * context passed there is not stored.
     */
    private OnPushInitCallback callback;

    private boolean hadInitCallback;

    private BranelinSDKPushManager()
    {

    }

    /**
     * public enum for OnBindAccountsCallback
     */
    public interface OnBindAccountsCallback extends IPublic
    {

        //绑定账户成功时的回调
        void onSuccess();

        //绑定账案户失败时的回调
        void onFail(BranelinSDKError error);
    }

    /**
     * 绑定账户
     *
     * @param context  上下文
     * @param accounts 账户列表
     * @param callback 回调
     * @see AccountType
     */
    public void bindAccounts(Context context, Map<AccountType, String> accounts, OnBindAccountsCallback callback)
    {
    }

    /**
     * 移除推送初始化回调
     */
    public void removeOnPushInitCallback()
    {
        this.callback = null;
    }

    /**
     * 设置推送初始化回调
     *
     * @param context  上下文
     * @param callback 回调对象
     */
    public void setOnPushInitCallback(Context context, OnPushInitCallback callback)
    {
        this.callback = callback;
    }

    /**
     * 校验本地推送，并修正超出范围的小时和分钟
     *
     * @param context 安卓上下文
     * @param localMsg 消息实体
     */
    public boolean addLocalNotification(Context context, BranelinSDKLocalMsg localMsg)
    {
        // Title, date, hour and minute must all be non-blank, or the message is rejected before
        // any parsing; a null localMsg throws here rather than returning false.
        boolean isOk = !StringUtil.isBlank(localMsg.getTitle())
                && !StringUtil.isBlank(localMsg.getDate())
                && !StringUtil.isBlank(localMsg.getHour())
                && !StringUtil.isBlank(localMsg.getMin());
        if (!isOk)
            return false;
        try
        {
            // Out-of-range values are clamped rather than rejected, and the clamp writes back into
            // the caller's message: hour "25" becomes "23" and hour "-2" becomes "00", while an
            // in-range "7" is left as is, not padded.
            int hour = Integer.valueOf(localMsg.getHour());
            if (hour < 0)
                localMsg.setHour("00");
            else if (hour > 23)
                localMsg.setHour("23");
            // The minute is parsed inside the same try, so a non-numeric minute such as "ab"
            // returns false even after the hour has already been rewritten on the message.
            int min = Integer.valueOf(localMsg.getMin());
            if (min < 0)
                localMsg.setMin("00");
            else if (min > 59)
                localMsg.setMin("59");
        }
        catch (NumberFormatException nfe)
        {
            return false;
        }

        return true;
    }

    /**
     * 好友推送
     *
     * @param title 消息标题标题
     * @param content 好友推送内容
     * @param uids 好友rid
     * @param callback 发送回调
     */
    public void friendPush(final List<String> uids, final String title, final String content, final BranelinCoreCallback<String> callback)
    {
        CmdFriendPush cmd = new CmdFriendPush();
        // Each outcome first logs an event with the friend uids, title and content, then is passed
        // to the caller, so callback must be non-null; on success the logged pushId is the string
        // the command returned.
        cmd.friendPush(uids, title, content, new BranelinCoreCallback<String>()
        {
            @Override
            public void success(final String data)
            {
                // Double-brace initialization: an anonymous HashMap subclass filled in its
                // initializer, which captures the final parameters of the enclosing method.
                BranelinSDKEvents.logCustomEvent("push_friend_succ", new HashMap<String, Object>() {{
                    put("friendUid", uids);
                    put("title", title);
                    put("content", content);
                    put("pushId", data);
                }});
                callback.success(data);
            }

            @Override
            public void failure(final BranelinCoreError error)
            {
                BranelinSDKEvents.logCustomEvent("push_friend_failed", new HashMap<String, Object>() {{
                    put("friendUid", uids);
                    put("title", title);
                    put("content", content);
                    // The failure event records the error's domain code and domain message in
                    // place of pushId.
                    put("error_code", error.getDomainCode());
                    put("error_msg", error.getDomainMessage());
                }});
                callback.failure(error);
            }
        });
    }

    /**
     * 推送注册回调
     */
    public interface OnPushInitCallback extends IPublic
    {
        /**
         * 推送注册成功
         *
         * @param deviceToken pushId
         */
        void onSuccess(String deviceToken);

        /**
         * 推送注册失败
         *
         * @param error error message
         */
        void onFail(BranelinSDKError error);
    }

    /**
     * 绑定账号类型
     */
    public enum AccountType implements IPublic
    {
        UNKNOWN(0),

        CUSTOM(1),

        TAID(989),

        QIMEI(990),

        QQ(991),

        QQMD5(992),

        IDFA(993),

        IDFMD5(994),

        MAC(995),

        MACMDS(996),

        OAID(997),

        OAIDMD5(998),

        UNIONID(999),

        IMEI(1000),

        IMEIMD5(1001),

        PHONE_NUMBER(1002),

        WX_OPEN_ID(1003),

        QQ_OPEN_ID(1004),

        EMAIL(1005),

        SINA_WEIBO(1006),

        ALIPAY(1007),

        TAOBAO(1008),

        DOUBAN(1009),

        FACEBOOK(1010),

        TWITTER(1011),

        GOOGLE(1012),

        BAIDU(1013),

        JINGDONG(1014),

        LINKEDIN(1015);

        /**
         * Codes are fixed per constant and not contiguous, jumping from 1 to 989, so a code can
         * never be derived from ordinal().
         */
        AccountType(int value)
        {
            this.value = value;
        }

        private int value;

        public int getValue()
        {
            return value;
        }
    }


}
