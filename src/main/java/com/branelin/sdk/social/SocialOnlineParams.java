/*
 * Hands the social part its online parameters, the sdk_params object of the app init answer, once
 * the SDK has it: the WeChat / QQ share entrances and invite / share activities ("app_share", to
 * SocialManager.parseAppSharedData), the Weibo and Xiaohongshu share entrances ("weibo_share",
 * "xhs_share"), the QQ group and WhatsApp links next to the Douyin one in "social"
 * ([{"douyin","qq_group","whatsApp"}], the wire names of SocialManager.JumpType), whether customer
 * service is on and its page ("customer": [{"enable","url"}]) and the terms pages ("terms":
 * [{"user_policy","privacy_policy","delete_account"}]). Facebook, Instagram and Line entrances are
 * read by OverseaSDKParams itself. Each section is applied on its own, so a broken one leaves the
 * others in place; an absent section changes nothing.
 */
package com.branelin.sdk.social;

import com.valderia.core.utils.LogUtil;
import com.branelin.sdk.customer.CSerManager;
import com.branelin.sdk.gameterm.TermManager;
import com.branelin.sdk.social.share.AppShareManager;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SocialOnlineParams {

    private SocialOnlineParams() {
    }

    public static void parse(JSONObject sdkParams) {
        if (sdkParams == null) {
            return;
        }
        try {
            if (sdkParams.has("app_share")) {
                SocialManager.getInstance().parseAppSharedData(sdkParams.getJSONObject("app_share"));
            }
        } catch (Exception e) {
            LogUtil.e("SocialOnlineParams---app_share error:" + e);
        }
        try {
            if (sdkParams.has("weibo_share")) {
                AppShareManager.getInstance().parseWeiboShareData(sdkParams.getJSONObject("weibo_share"));
            }
        } catch (Exception e) {
            LogUtil.e("SocialOnlineParams---weibo_share error:" + e);
        }
        try {
            if (sdkParams.has("xhs_share")) {
                AppShareManager.getInstance().parseXHSShareData(sdkParams.getJSONObject("xhs_share"));
            }
        } catch (Exception e) {
            LogUtil.e("SocialOnlineParams---xhs_share error:" + e);
        }
        JSONObject social = first(sdkParams, "social");
        if (social != null) {
            if (social.has(SocialManager.JumpType.QQ.getType())) {
                SocialManager.getInstance().setAddChatGroupUrl(social.optString(SocialManager.JumpType.QQ.getType()));
            }
            if (social.has(SocialManager.JumpType.whatsApp.getType())) {
                SocialManager.getInstance().setWhatsAppChatUrl(social.optString(SocialManager.JumpType.whatsApp.getType()));
            }
        }
        JSONObject customer = first(sdkParams, "customer");
        if (customer != null) {
            CSerManager.setEnableCustomer(customer.optBoolean("enable"));
            CSerManager.setCustomerUrl(customer.optString("url"));
        }
        JSONObject terms = first(sdkParams, "terms");
        if (terms != null) {
            TermManager.getInstance().setUserPolicyURL(terms.optString("user_policy"));
            TermManager.getInstance().setPrivacyPolicyURL(terms.optString("privacy_policy"));
            TermManager.getInstance().setDeleteContractURL(terms.optString("delete_account"));
        }
    }

    /** The first object of the array under key, or null when there is none. */
    private static JSONObject first(JSONObject sdkParams, String key) {
        JSONArray array = sdkParams.optJSONArray(key);
        return array == null ? null : array.optJSONObject(0);
    }
}
