/*
 * Opens social apps and hands share and invite work to other classes, all through one instance
 * that is created on first use. QQ group and WhatsApp jumps open the URLs that the setters stored
 * on that instance, so the setters must run before jumpSocialApp can succeed for those types. A
 * Douyin jump instead reads its URL from the online SDK parameters and shows it in an in-app web
 * view. Every jump ends in exactly one success("") or failure call on the callback. Share, invite
 * and bonus calls pass straight through to AppShareManager or to a new command object, and their
 * results are relayed to the caller's callback when it is non-null.
 */
package com.branelin.sdk.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valderia.core.config.info.BranelinCoreCallback;
import com.valderia.core.config.info.BranelinCoreError;
import com.valderia.core.func.open_params.OnlineParams;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.activity.MyWebViewActivity;
import com.valderia.core.utils.io.ReflectUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.core.info.BranelinSDKInviteBonusData;
import com.branelin.core.info.BranelinSDKInviteShareActivityBean;
import com.branelin.core.info.BranelinSDKQQShareData;
import com.branelin.core.info.BranelinSDKWeChatShareData;
import com.branelin.sdk.commond.task.CmdAcceptInviteBonus;
import com.branelin.sdk.commond.task.CmdFetchInviteBonusList;
import com.branelin.sdk.social.share.AppShareManager;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能（封装三个社交平台的跳转）
 */
public class SocialManager {

    /**
     * Held in a static field and created lazily by getInstance.
     */
    private static SocialManager manager;

    /**
     * Stays null until setAddChatGroupUrl runs; while it is blank, openJoinChatGroup fails and
     * starts nothing.
     */
    private String addChatGroupUrl;
    /**
     * Stays null until setWhatsAppChatUrl runs; openJoinWhatsappChatting opens it only inside the
     * WhatsApp package.
     */
    private String whatsAppChatUrl;


    /**
     * Returns the shared instance, building it on the first call only; the constructor is private,
     * so this is the only way to get one.
     */
    public static SocialManager getInstance() {
        if (manager == null) {
            manager = new SocialManager();
        }
        return manager;
    }

    private SocialManager() {

    }

    /**
     * 跳转到三方平台（QQ, 抖音, WhatsApp）
     */
    public enum JumpType {
        /**
         * 跳转到抖音
         */
        DOUYIN("douyin"),
        /**
         * 跳转到WhatsApp
         */
        whatsApp("whatsApp"),
        /**
         * 跳转到QQ
         */
        QQ("qq_group"),
        ;

        /**
         * Wire string for the constant, matching the keys that parseInfo accepts.
         */
        private String type;

        JumpType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        /**
         * Exact, case-sensitive match: "qq_group" gives QQ, while "QQ" or any unknown string gives
         * null; a null argument throws NullPointerException, because a String switch calls
         * hashCode.
         */
        public static JumpType parseInfo(String type) {
            switch (type) {
                case "douyin":
                    return JumpType.DOUYIN;
                case "whatsApp":
                    return JumpType.whatsApp;
                case "qq_group":
                    return JumpType.QQ;
                default:
                    break;
            }
            return null;
        }
    }

    /**
     * 跳转到对应的社交软件
     *
     * @param activity 需要跳转的activity
     * @param callback 返回跳转结果
     */
    public void jumpSocialApp(JumpType jumpType, Activity activity, final BranelinCoreCallback<String> callback) {
        // QQ and WhatsApp use the URLs stored by the setters and return early, so only DOUYIN
        // reaches the online-parameter lookup; callback is used without a null check, so it must
        // be non-null.
        if (jumpType == JumpType.QQ) {
            //Q群
            boolean result = openJoinChatGroup(activity);
            if (result) {
                callback.success("");
            } else {
                // A blank stored URL is reported as a client-domain error with code -1 that points
                // at the online-parameter setup.
                BranelinCoreError error = BranelinCoreError.newBuilder("BranelinErrorDomainClient").setDomainCode(-1).setDomainMessage("请检查在线参数配置").build();
                callback.failure(error);
            }
            return;
        } else if (jumpType == JumpType.whatsApp) {
            boolean result = openJoinWhatsappChatting(activity);
            if (result) {
                callback.success("");
            } else {
                BranelinCoreError error = BranelinCoreError.newBuilder("BranelinErrorDomainClient").setDomainCode(-1).setDomainMessage("请检查在线参数配置").build();
                callback.failure(error);
            }
            return;
        }
        // Expected shape is {"social":[{"douyin":"<url>"}]}; only the first array element is ever
        // read.
        JSONObject socialJson = OnlineParams.getInstance().getSdkParamsJson();
        if (socialJson.has("social")) {
            try {
                JSONArray jsonArray = socialJson.getJSONArray("social");
                // An empty "social" array or a missing "douyin" key throws JSONException, which
                // becomes a client-domain failure carrying the exception text.
                JSONObject object = jsonArray.getJSONObject(0);
                String url = "";
                switch (jumpType) {
                    case DOUYIN:
                        url = object.getString("douyin");
                        break;
                    default:
                        break;
                }
                // A blank URL does not return here; it falls through to the generic server-domain
                // failure below.
                if (!StringUtil.isBlank(url)) {
                    MyWebViewActivity.startActivityWithTitle(activity, url);
                    ReflectUtil.getBaseViewShowToast(activity, "跳转成功");
                    callback.success("");
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ReflectUtil.getBaseViewShowToast(activity, "跳转失败:" + e);
                BranelinCoreError error = BranelinCoreError.newBuilder("BranelinErrorDomainClient").setDomainCode(-1).setDomainMessage(e.toString()).build();
                callback.failure(error);
                return;
            }
        }
        // Reached when "social" is absent or the URL is blank; unlike the JSON error path, this
        // reports a server-domain error.
        ReflectUtil.getBaseViewShowToast(activity, "跳转失败:请检查在线参数配置");
        BranelinCoreError error = BranelinCoreError.newBuilder("BranelinErrorDomainServer").setDomainCode(-1).setDomainMessage("请检查在线参数配置").build();
        callback.failure(error);
    }


    /**
     * Logged, then stored for openJoinChatGroup to read; a later call replaces the earlier value.
     */
    public void setAddChatGroupUrl(String addChatGroupUrl) {
        LogUtil.i("SocialManager---setAddChatGroupUrl:" + addChatGroupUrl);
        this.addChatGroupUrl = addChatGroupUrl;
    }

    public void setWhatsAppChatUrl(String whatsAppChatUrl) {
        LogUtil.i("SocialManager---setWhatsAppChatUrl:" + whatsAppChatUrl);
        this.whatsAppChatUrl = whatsAppChatUrl;
    }

    /**
     * 打开添加QQ群聊天窗:
     */
    public boolean openJoinChatGroup(Context context) {
        // Fires an ACTION_VIEW intent at the stored link and returns true as soon as startActivity
        // returns; exceptions from startActivity are not caught here and reach the caller. Toasts
        // appear only when the context is an Activity.
        if (!StringUtil.isBlank(addChatGroupUrl)) {
            String url = addChatGroupUrl;
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
            if (context instanceof Activity) {
                ReflectUtil.getBaseViewShowToast((Activity) context, "跳转成功");
            }
            return true;
        }
        if (context instanceof Activity) {
            ReflectUtil.getBaseViewShowToast((Activity) context, "跳转失败");
        }
        return false;
    }

    /**
     * 打开添加whatsapp群聊天窗:
     */
    public boolean openJoinWhatsappChatting(Context context) {
        // success and failMsg collect the outcome so that exactly one analytics event is logged at
        // the end: success, or failure with a reason.
        boolean success = false;
        String failMsg = null;
        if (!StringUtil.isBlank(whatsAppChatUrl)) {
            String url = whatsAppChatUrl;
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Pinning the package makes startActivity throw when WhatsApp is absent; the catch
            // below turns that into the "not installed" reason.
            intent.setPackage("com.whatsapp");
            try {
                context.startActivity(intent);
                success = true;
            } catch (Exception e) {
                failMsg = "未安装whats app";
                //没有安装whatsapp
            }
        } else {
            failMsg = "后台未配置whats app信息";
        }
        if (success) {
            BranelinSDKEvents.logCustomEvent("OpenWhatsappSuccess", null);
        } else {
            // Copied into a final local so the anonymous HashMap subclass can capture it; put runs
            // in that subclass's initializer block.
            final String reason = failMsg;
            BranelinSDKEvents.logCustomEvent("OpenWhatsappFailed", new HashMap<String, String>() {{
                put("reason", reason);
            }});
        }
        return success;
    }

    // ########### 以下是App分享与邀请 ###############

    /**
     * 解析游戏分享数据（分享控制器）
     */
    public void parseAppSharedData(JSONObject jsonObject) throws JSONException {
        // Pure delegation; any JSONException from parsing propagates to the caller.
        AppShareManager.getInstance().parseAppSharedData(jsonObject);
    }

    /**
     * 微信分享
     *
     * @param context  上下文
     * @param data     微信分享需要的内容
     * @param callback 返回微信分享结果
     */
    public void openShareChat(Context context, String url, BranelinSDKWeChatShareData data,
                              BranelinSDKCallback<String> callback) {
        AppShareManager.getInstance().openShareChat(context, url, data, callback);
    }

    /**
     * QQ分享
     *
     * @param context  上下文
     * @param data     qq分享需要的内容
     * @param callback 返回qq分享结果
     */
    public void openShareQQ(Context context, String url, BranelinSDKQQShareData data,
                            BranelinSDKCallback<String> callback) {
        AppShareManager.getInstance().openShareQQ(context, url, data, callback);
    }

    /**
     * 获取邀请分享活动数据
     */
    public BranelinSDKInviteShareActivityBean getInviteShareActivity(BranelinSDKInviteShareActivityBean.ActivityType type) {
        return AppShareManager.getInstance().getInviteShareActivity(type);
    }

    /**
     * 拉取邀请奖励信息列表
     */
    public void fetchInviteBonusList(final BranelinSDKCallback<List<BranelinSDKInviteBonusData>> callback) {
        // A new command object is used for every call; callback may be null, and then the result
        // is dropped.
        new CmdFetchInviteBonusList().fetch(new CmdFetchInviteBonusList.InviteBonusListCallback() {
            @Override
            public void onSuccess(List<BranelinSDKInviteBonusData> data) {
                if (callback != null) {
                    callback.success(data);
                }
            }

            @Override
            public void onFail(BranelinSDKError e) {
                if (callback != null) {
                    callback.failure(e);
                }
            }
        });
    }

    /**
     * 领取邀请好友的分享奖励
     *
     * @param callback 领取成功或失败的回调
     */
    public void acceptInviteBonus(String inviterUserId, String id, final BranelinSDKCallback<String> callback) {
        // Both ids go to the command unchanged; on success the caller always receives the fixed
        // string "success".
        new CmdAcceptInviteBonus().accept(inviterUserId, id, new CmdAcceptInviteBonus.AcceptInviteBonusCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.success("success");
                }
            }

            @Override
            public void onFail(BranelinSDKError e) {
                if (callback != null) {
                    callback.failure(e);
                }
            }
        });
    }
}
