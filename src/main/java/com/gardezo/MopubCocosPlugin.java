/*
 * Exposes the SDK's login, account linking, invite codes, anti-addiction and real-name checks,
 * payments, analytics events and device or store helpers as static methods that the game engine
 * can call. An asynchronous method builds its request, passes LifeCycleBridge.mActivity and an
 * anonymous callback, and the callback turns the SDK result into a string that
 * LifeCycleBridge.callBackToCocos sends back under a fixed event name. Event names usually come in
 * a Success and Failed pair. Failure payloads come from BranelinSDKErrorToJson, so every error has
 * the same JSON shape. Synchronous getters return strings or booleans directly.
 * LifeCycleBridge.mActivity is the shared state nearly every method reads, so these methods assume
 * it is set before they are called.
 */
package com.gardezo;

import android.app.Activity;

import com.IPublic;
import com.valderia.core.plugin.LifeCycleBridge;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.device.FingerInfo;
import com.valderia.core.utils.device.Puid;
import com.valderia.core.utils.text.JsonUtil;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.authcore.BranelinSDKAccountType;
import com.branelin.authcore.BranelinSDKLinkedAccount;
import com.branelin.authcore.BranelinSDKLoginManager;
import com.branelin.authcore.BranelinSDKThirdPartyAccount;
import com.branelin.authcore.info.LinkResult;
import com.branelin.authcore.info.LinkWithEmailRequest;
import com.branelin.authcore.info.LinkWithMobileRequest;
import com.branelin.authcore.info.LoginWithDeviceRequest;
import com.branelin.authcore.info.LoginWithEmailRequest;
import com.branelin.authcore.info.LoginWithMobileRequest;
import com.branelin.authcore.info.LoginWithVisitorRequest;
import com.branelin.authcore.info.LoginWithWeChatRequest;
import com.branelin.authcore.info.BranelinSDKInitResult;
import com.branelin.authcore.info.BranelinSDKLoginResult;
import com.branelin.authcore.invite.BranelinSDKCreateInviteCodeCallback;
import com.branelin.authcore.invite.BranelinSDKFetchInviteeListCallback;
import com.branelin.authcore.invite.BranelinSDKInviteCodeManager;
import com.branelin.authcore.invite.BranelinSDKUploadInviteCodeCallback;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.info.BranelinSDKConfiguration;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.addiction.BranelinSDKAddictionPreventionManager;
import com.branelin.sdk.addiction.BranelinSDKFetchIdCardInfoCallback;
import com.branelin.sdk.addiction.BranelinSDKIdCardInfo;
import com.branelin.sdk.addiction.BranelinSDKVerifyIdCardCallback;
import com.branelin.sdk.config.SubSDKConfigManager;
import com.branelin.sdk.customer.BranelinSDKCustomerManager;
import com.branelin.sdk.customer.BranelinSDKCustomerUnreadMessageCallback;
import com.branelin.sdk.gameterm.TermManager;
import com.branelin.sdk.purchase.RestoreSubscriptionListener;
import com.branelin.sdk.purchase.BranelinSDKPaymentCallback;
import com.branelin.sdk.purchase.BranelinSDKPaymentInfo;
import com.branelin.sdk.purchase.BranelinSDKPaymentItemDetails;
import com.branelin.sdk.purchase.BranelinSDKPaymentManager;
import com.branelin.sdk.purchase.BranelinSDKPurchasedItem;
import com.branelin.sdk.purchase.BranelinSDKSubscriptionItem;
import com.branelin.sdk.purchase.BranelinSDKSubscriptionItemUpdatedCallback;
import com.branelin.sdk.purchase.BranelinSDKUnconsumedItemUpdatedCallback;
import com.branelin.sdk.realname.BranelinSDKFetchPaidAmountCallback;
import com.branelin.sdk.realname.BranelinSDKRealNameInfo;
import com.branelin.sdk.realname.BranelinSDKRealNameInfoCallback;
import com.branelin.sdk.realname.BranelinSDKRealNameManager;
import com.branelin.sdk.realname.BranelinSDKRealnameHeartBeat;
import com.branelin.sdk.realname.BranelinSDKRealnamePaidAmountInfo;
import com.branelin.sdk.redeem.RedeemManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every entry point is static and reads only static state, so callers use the class itself and
 * never need an instance.
 */
public class MopubCocosPlugin implements IPublic {

    private static boolean isDebug = false;

    /**
     * 允许日志打印
     */
    public static void showDebugLog(boolean isOpen) {
        isDebug = isOpen;
    }


    /**
     * Returns the same activity reference that every SDK call in this class receives, so callers
     * get exactly what the plugin works with.
     */
    public static Activity getActivity() {
        return LifeCycleBridge.mActivity;
    }

    /**
     * 初始化
     */
    public static void init(String gameContentVersion) {
        // The thread name is logged so the log shows which thread the engine called init from.
        LogUtil.i("CocosPlugin-init-gameContentVersion:"+gameContentVersion+" "+Thread.currentThread().getName());
        // A null or empty version becomes "0", so the configuration never gets an empty value. For
        // example, init("") builds BranelinSDKConfiguration("0"), while init("1.2") is passed on
        // unchanged. A string of spaces is not empty and also passes through.
        if (gameContentVersion == null || gameContentVersion.length() == 0) {
            gameContentVersion = "0";
        }
        // The update callback is registered before SDKInit starts, so it is already in place while
        // initialization runs.
        setAppUpdateSuccessCallback();
        BranelinSDKConfiguration config = new BranelinSDKConfiguration(gameContentVersion);
        // The init result object is not read. Success sends the literal "success" under
        // sdkInitSuccess, and failure sends the error JSON under sdkInitFailed.
        BranelinSDKCore.getInstance().SDKInit(LifeCycleBridge.mActivity, config, new BranelinSDKCallback<BranelinSDKInitResult>() {
            @Override
            public void success(BranelinSDKInitResult branelinSDKInitResult) {
                LogUtil.i("MopubCocosPlugin-init-success");
                LifeCycleBridge.callBackToCocos("sdkInitSuccess", "success");
            }

            @Override
            public void failure(BranelinSDKError branelinSDKError) {
                LogUtil.i("MopubCocosPlugin-init-failure");
                String jsonStr = BranelinSDKErrorToJson(branelinSDKError);
                LifeCycleBridge.callBackToCocos("sdkInitFailed", jsonStr);
            }
        });
    }

    /**
     * 设置应用更新成功回调
     */
    public static void setAppUpdateSuccessCallback() {
        LogUtil.i("Plugin-setAppUpdateSuccessCallback");
        // This callback only writes a log line. Nothing is forwarded to the engine when an update
        // succeeds.
        BranelinSDKCore.getInstance().setAppUpdateSuccessCallback(new BranelinSDKCore.AppUpdateSuccessCallback() {
            @Override
            public void updateSuccess() {
                LogUtil.i("Plugin-updateSuccess");
            }
        });
    }

    /**
     * 自动登录
     */
    public static void login() {
        LogUtil.i("Plugin-login");

        // Runs automatic login with the Unknow account type. On success the result's access token
        // goes through AccessTokenToJsonStr, so the payload has the same shape that
        // currentAccessToken returns.
        BranelinSDKLoginManager.getInstance().autoLoginAndLink(LifeCycleBridge.mActivity, BranelinSDKAccountType.Unknow, new BranelinSDKCallback<BranelinSDKLoginResult>() {
            @Override
            public void success(BranelinSDKLoginResult branelinSDKLoginResult) {
                String jsonStr = AccessTokenToJsonStr(branelinSDKLoginResult.getAccessToken());
                LifeCycleBridge.callBackToCocos("sdkLoginSuccess", jsonStr);
            }

            @Override
            public void failure(BranelinSDKError branelinSDKError) {
                String jsonStr = BranelinSDKErrorToJson(branelinSDKError);
                LifeCycleBridge.callBackToCocos("sdkLoginFailed", jsonStr);
            }
        });
    }

    /**
     * 登出
     */
    public static void logout() {
        LogUtil.i("Plugin-logout");
        // The string that logout returns on success is dropped, and the engine receives the
        // literal "success" under logoutSuccess.
        BranelinSDKLoginManager.getInstance().logout(LifeCycleBridge.mActivity, new BranelinSDKCallback<String>() {
            @Override
            public void success(String s) {
                LifeCycleBridge.callBackToCocos("logoutSuccess", "success");
            }

            @Override
            public void failure(BranelinSDKError branelinSDKError) {
                String jsonStr = BranelinSDKErrorToJson(branelinSDKError);
                LifeCycleBridge.callBackToCocos("logoutFailed", jsonStr);
            }
        });

    }

    /**
     * 登入设备
     */
    public static void loginWithDevice() {
        // The no-argument form is the same as a device login with a null activation code.
        loginWithDevice(null);
    }

    public static void loginWithDevice(String activeCode) {
        LogUtil.i("Plugin-loginWithDevice---activeCode:" + activeCode);
        LoginWithDeviceRequest loginWithDeviceRequest = new LoginWithDeviceRequest();
        // Device login always sets createAccount to true, so this path can create a new account as
        // well as sign in to an existing one.
        loginWithDeviceRequest.setCreateAccount(true);
        loginWithDeviceRequest.setActiveCode(activeCode);
        BranelinSDKLoginManager.getInstance().loginWithDevice(LifeCycleBridge.mActivity, loginWithDeviceRequest, new BranelinSDKCallback<BranelinSDKLoginResult>() {
            @Override
            public void success(BranelinSDKLoginResult branelinSDKLoginResult) {
                String jsonStr = AccessTokenToJsonStr(branelinSDKLoginResult.getAccessToken());
                LifeCycleBridge.callBackToCocos("sdkLoginDeviceSuccess", jsonStr);
            }

            @Override
            public void failure(BranelinSDKError branelinSDKError) {
                String jsonStr = BranelinSDKErrorToJson(branelinSDKError);
                LifeCycleBridge.callBackToCocos("sdkLoginDeviceFailed", jsonStr);
            }
        });
    }

    /**
     * 微信登录
     */
    public static void loginWithWeChat() {
       // Delegates with a null activation code, the same as the device and visitor forms.
       loginWithWeChat(null);
    }
    public static void loginWithWeChat(String activeCode) {
        LogUtil.i("Plugin-loginWithWeChat---activeCode:" + activeCode);
        LoginWithWeChatRequest loginWithWeChatRequest = new LoginWithWeChatRequest();
        // Like device and visitor login, WeChat login always asks to create an account when none
        // exists.
        loginWithWeChatRequest.setCreateAccount(true);
        loginWithWeChatRequest.setActiveCode(activeCode);
        BranelinSDKLoginManager.getInstance().loginWithWeChat(LifeCycleBridge.mActivity, loginWithWeChatRequest, new BranelinSDKCallback<BranelinSDKLoginResult>() {
            @Override
            public void success(BranelinSDKLoginResult branelinSDKLoginResult) {
                String jsonStr = AccessTokenToJsonStr(branelinSDKLoginResult.getAccessToken());
                LifeCycleBridge.callBackToCocos("sdkLoginWeChatSuccess", jsonStr);
            }

            @Override
            public void failure(BranelinSDKError branelinSDKError) {
                String jsonStr = BranelinSDKErrorToJson(branelinSDKError);
                LifeCycleBridge.callBackToCocos("sdkLoginWeChatFailed", jsonStr);
            }
        });
    }

    public static void fetchMobileAuthCode(String mobile) {
        LogUtil.i("Plugin-fetchMobileAuthCode");
        // The SDK's success string is dropped, and only the literal "success" reaches the engine
        // under fetchMobileAuthCodeSuccess.
        BranelinSDKLoginManager.getInstance().fetchMobileAuthCode(LifeCycleBridge.mActivity, mobile, new BranelinSDKCallback<String>() {
            @Override
            public void success(String s) {
                LifeCycleBridge.callBackToCocos("fetchMobileAuthCodeSuccess", "success");
            }

            @Override
            public void failure(BranelinSDKError branelinSDKError) {
                String jsonStr = BranelinSDKErrorToJson(branelinSDKError);
                LifeCycleBridge.callBackToCocos("fetchMobileAuthCodeFailed", jsonStr);
            }
        });
    }

    public static void loginWithMobile(String mobile, String code) {
       // Two-argument form: createAccount is false and the activation code is null.
       loginWithMobile(mobile,code,false);
    }

    public static void loginWithMobile(String mobile, String code,String activeCode) {
        // Keeps createAccount false and forwards the caller's activation code.
        loginWithMobile(mobile,code,activeCode,false);
    }

    public static void loginWithMobile(String mobile, String code, boolean createAccount) {
        // Keeps the caller's createAccount flag and uses a null activation code.
        loginWithMobile(mobile,code,null,createAccount);
    }

    public static void loginWithMobile(String mobile, String code, String activeCode,boolean createAccount) {
        LogUtil.i("Plugin-loginWithMobile---activeCode:" + activeCode);
        // All mobile overloads end here. The third constructor argument is fixed at true, and only
        // createAccount comes from the caller. For example, loginWithMobile(m, c) reaches this
        // line with activeCode null and createAccount false.
        LoginWithMobileRequest request = new LoginWithMobileRequest(mobile, code, true, createAccount);
        request.setActiveCode(activeCode);
        BranelinSDKLoginManager.getInstance().loginWithMobile(LifeCycleBridge.mActivity, request, new BranelinSDKCallback<BranelinSDKLoginResult>() {
            @Override
            public void success(BranelinSDKLoginResult branelinSDKLoginResult) {
                String jsonStr = AccessTokenToJsonStr(branelinSDKLoginResult.getAccessToken());
                LifeCycleBridge.callBackToCocos("sdkLoginMobileSuccess", jsonStr);
            }

            @Override
            public void failure(BranelinSDKError branelinSDKError) {
                String jsonStr = BranelinSDKErrorToJson(branelinSDKError);
                LifeCycleBridge.callBackToCocos("sdkLoginMobileFailed", jsonStr);
            }
        });
    }

    public static void fetchEmailAuthCode(String email) {
        LogUtil.i("Plugin-fetchEmailAuthCode");
        // Unlike most calls here, this one takes no activity, only the address and the callback.
        BranelinSDKLoginManager.getInstance().fetchEmailAuthCode(email, new BranelinSDKCallback<String>() {
            @Override
            public void success(String s) {
                LifeCycleBridge.callBackToCocos("fetchEmailAuthCodeSuccess", "success");
            }

            @Override
            public void failure(BranelinSDKError branelinSDKError) {
                String jsonStr = BranelinSDKErrorToJson(branelinSDKError);
                LifeCycleBridge.callBackToCocos("fetchEmailAuthCodeFailed", jsonStr);
            }
        });
    }

    public static void loginWithEmail(String email, String password, String code) {
        // Delegates with a null activation code.
        loginWithEmail(email,password,code,null);
    }
    public static void loginWithEmail(String email, String password, String code, String activeCode) {
        LogUtil.i("Plugin-loginWithEmail---activeCode:" + activeCode);
        // The password goes into the constructor, while the verification code and activation code
        // are set afterwards, and either may be null.
        LoginWithEmailRequest request = new LoginWithEmailRequest(email, password);
        request.setCode(code);
        request.setActiveCode(activeCode);
        BranelinSDKLoginManager.getInstance().loginWithEmail(LifeCycleBridge.mActivity, request, new BranelinSDKCallback<BranelinSDKLoginResult>() {
            @Override
            public void success(BranelinSDKLoginResult branelinSDKLoginResult) {
                String jsonStr = AccessTokenToJsonStr(branelinSDKLoginResult.getAccessToken());
                LifeCycleBridge.callBackToCocos("loginWithEmailSuccess", jsonStr);
            }

            @Override
            public void failure(BranelinSDKError branelinSDKError) {
                String jsonStr = BranelinSDKErrorToJson(branelinSDKError);
                LifeCycleBridge.callBackToCocos("loginWithEmailFailed", jsonStr);
            }
        });
    }

    public static void resetPasswordWithEmail(String email,String code,String newPassword) {
        LogUtil.i("Plugin-resetPasswordWithEmail");

        // The reset result string is dropped. Success is reported as the literal "success" and
        // failure as the error JSON.
        BranelinSDKLoginManager.getInstance().resetPasswordWithEmail(LifeCycleBridge.mActivity, email, code, newPassword, new BranelinSDKCallback<String>() {
            @Override
            public void success(String s) {
                LifeCycleBridge.callBackToCocos("resetPasswordWithEmailSuccess", "success");
            }

            @Override
            public void failure(BranelinSDKError branelinSDKError) {
                String jsonStr = BranelinSDKErrorToJson(branelinSDKError);
                LifeCycleBridge.callBackToCocos("resetPasswordWithEmailFailed", jsonStr);
            }
        });
    }

    public static void loginWithVisitor() {
        // Delegates with a null activation code.
        loginWithVisitor(null);
    }

    public static void loginWithVisitor(String activeCode) {
        LogUtil.i("Plugin-loginWithVisitor---activeCode:" + activeCode);
        LoginWithVisitorRequest visitorRequest = new LoginWithVisitorRequest();
        // Visitor login always asks to create an account, the same as device and WeChat login.
        visitorRequest.setCreateAccount(true);
        visitorRequest.setActiveCode(activeCode);
        BranelinSDKLoginManager.getInstance().loginWithVisitor(LifeCycleBridge.mActivity, visitorRequest, new BranelinSDKCallback<BranelinSDKLoginResult>() {
            @Override
            public void success(BranelinSDKLoginResult branelinSDKLoginResult) {
                String jsonStr = AccessTokenToJsonStr(branelinSDKLoginResult.getAccessToken());
                LifeCycleBridge.callBackToCocos("sdkLoginVisitorSuccess", jsonStr);
            }

            @Override
            public void failure(BranelinSDKError branelinSDKError) {
                String jsonStr = BranelinSDKErrorToJson(branelinSDKError);
                LifeCycleBridge.callBackToCocos("sdkLoginVisitorFailed", jsonStr);
            }
        });
    }

    /**
     * 获取当前的token
     */
    public static String currentAccessToken() {
        // Synchronous. It returns the token JSON from AccessTokenToJsonStr, or the empty string
        // when that conversion throws, for example when there is no current token object to read.
        LogUtil.i("Plugin-currentAccessToken");
        BranelinSDKAccessToken accessToken = BranelinSDKAccessToken.currentAccessToken();
        String jsonStr = AccessTokenToJsonStr(accessToken);
        return jsonStr;
    }

    /**
     * 绑定谷歌
     */
    public static void linkGoogle() {
        LogUtil.i("linkGoogle");
        // The try block only catches exceptions that escape the SDK call itself. When one does,
        // the engine gets no event, only a log line and a stack trace.
        try {
            BranelinSDKLoginManager.getInstance().autoLoginAndLinkWithGooglePlayPriority(LifeCycleBridge.mActivity, new BranelinSDKCallback<BranelinSDKLoginResult>() {
                @Override
                public void success(BranelinSDKLoginResult branelinSDKLoginResult) {
                    String jsonStr = AccessTokenToJsonStr(branelinSDKLoginResult.getAccessToken());
                    // The Google link reports under sdkLinkGameCenterSuccess and
                    // sdkLinkGameCenterFailed. Unlike the other link methods, its success payload
                    // is the full token JSON rather than "success", so receivers must listen for
                    // these names.
                    LifeCycleBridge.callBackToCocos("sdkLinkGameCenterSuccess", jsonStr);
                }

                @Override
                public void failure(BranelinSDKError branelinSDKError) {
                    String jsonStr = BranelinSDKErrorToJson(branelinSDKError);
                    LifeCycleBridge.callBackToCocos("sdkLinkGameCenterFailed", jsonStr);
                }
            });
        } catch (Exception e) {
            LogUtil.i("linkGoogle-e1");
            e.printStackTrace();
        }
    }

    /**
     * 绑定 faceBook
     */
    public static void linkFacebook() {
        LogUtil.i("linkFacebook");
        // The LinkResult is not read, so the engine only learns that the link succeeded, not what
        // was linked.
        BranelinSDKLoginManager.getInstance().linkFacebook(LifeCycleBridge.mActivity, new BranelinSDKCallback<LinkResult>() {
            @Override
            public void success(LinkResult linkResult) {
                LifeCycleBridge.callBackToCocos("sdkLinkFacebookSuccess", "success");
            }

            @Override
            public void failure(BranelinSDKError branelinSDKError) {
                String jsonStr = BranelinSDKErrorToJson(branelinSDKError);
                LifeCycleBridge.callBackToCocos("sdkLinkFacebookFailed", jsonStr);
            }
        });
    }

    /**
     * 绑定微信
     */
    public static void linkWeChat() {
        LogUtil.i("linkWeChat");
        BranelinSDKLoginManager.getInstance().linkWeChat(LifeCycleBridge.mActivity, new BranelinSDKCallback<LinkResult>() {
            @Override
            public void success(LinkResult linkResult) {
                LifeCycleBridge.callBackToCocos("sdkLinkWeChatSuccess", "success");
            }

            @Override
            public void failure(BranelinSDKError branelinSDKError) {
                String jsonStr = BranelinSDKErrorToJson(branelinSDKError);
                LifeCycleBridge.callBackToCocos("sdkLinkWeChatFailed", jsonStr);
            }
        });
    }

    /**
     * linkEmail
     */
    public static void linkEmail(String email, String password, String code) {
        LogUtil.i("linkEmail");
        // Only the address, password and code come from the caller. The remaining three
        // constructor arguments are fixed at false, null and null.
        LinkWithEmailRequest request = new LinkWithEmailRequest(email, password, code, false, null, null);
        BranelinSDKLoginManager.getInstance().linkEmail(LifeCycleBridge.mActivity, request, new BranelinSDKCallback<LinkResult>() {
            @Override
            public void success(LinkResult linkResult) {
                LifeCycleBridge.callBackToCocos("linkWithEmailSuccess", "success");
            }

            @Override
            public void failure(BranelinSDKError branelinSDKError) {
                String jsonStr = BranelinSDKErrorToJson(branelinSDKError);
                LifeCycleBridge.callBackToCocos("linkWithEmailFailed", jsonStr);
            }
        });
    }

    /**
     * linkMobile
     */
    public static void linkMobile(String mobile, String code){
        // Short form: no account creation, no forced link and no activation code.
        linkMobile(false,mobile,code,false,null);
    }

    public static void linkMobile(boolean createAccount,String mobile, String code, boolean forceLink, String activeCode) {
        LogUtil.i("linkMobile");
        // The arguments are passed in the constructor's order, with createAccount first and
        // activeCode last, which differs from the short overload's parameter order.
        LinkWithMobileRequest request = new LinkWithMobileRequest(createAccount,mobile,code,forceLink,activeCode);
        BranelinSDKLoginManager.getInstance().linkMobile(LifeCycleBridge.mActivity, request, new BranelinSDKCallback<LinkResult>() {
            @Override
            public void success(LinkResult linkResult) {
                LifeCycleBridge.callBackToCocos("sdkLinkMobileSuccess", "success");
            }

            @Override
            public void failure(BranelinSDKError branelinSDKError) {
                String jsonStr = BranelinSDKErrorToJson(branelinSDKError);
                LifeCycleBridge.callBackToCocos("sdkLinkMobileFailed", jsonStr);
            }
        });
    }

    /**
     * 验证sessionToken
     */
    public static void verifySessionToken(String sessionToken) {
        LogUtil.i("Plugin-verifySessionToken");
        // Success sends the literal "success" rather than the SDK's returned string, so the engine
        // sees only pass or fail.
        BranelinSDKLoginManager.getInstance().verifySessionToken(LifeCycleBridge.mActivity, sessionToken, new BranelinSDKCallback<String>() {
            @Override
            public void success(String s) {
                LifeCycleBridge.callBackToCocos("verifySessionTokenSuccess", "success");
            }

            @Override
            public void failure(BranelinSDKError branelinSDKError) {
                String jsonStr = BranelinSDKErrorToJson(branelinSDKError);
                LifeCycleBridge.callBackToCocos("verifySessionTokenFailed", jsonStr);
            }
        });
    }

    /**
     * 请求邀请码
     */
    public static void createInviteCode() {
        LogUtil.i("Plugin-createInviteCode");
        // The new invite code is sent to the engine as the raw string, not wrapped in JSON.
        BranelinSDKInviteCodeManager.getInstance().createInviteCode(new BranelinSDKCreateInviteCodeCallback() {
            @Override
            public void onSuccess(String s) {
                LifeCycleBridge.callBackToCocos("createInviteCodeSuccess", s);

            }

            @Override
            public void onFail(BranelinSDKError branelinSDKError) {
                String jsonStr = BranelinSDKErrorToJson(branelinSDKError);
                LifeCycleBridge.callBackToCocos("createInviteCodeFailed", jsonStr);
            }
        });
    }

    /**
     * 拉取被邀请者列表
     */
    public static void fetchInviteeList() {
        LogUtil.i("Plugin-fetchInviteeList");
        BranelinSDKInviteCodeManager.getInstance().fetchInviteeList(new BranelinSDKFetchInviteeListCallback() {
            @Override
            public void onSuccess(List<String> list) {
                // The invitee list is turned into a JSON array string before it crosses to the
                // engine.
                String inviteeListString = inviteeListToJson(list);
                LifeCycleBridge.callBackToCocos("fetchInviteeListSuccess", inviteeListString);

            }

            @Override
            public void onFail(BranelinSDKError branelinSDKError) {
                String jsonStr = BranelinSDKErrorToJson(branelinSDKError);
                LifeCycleBridge.callBackToCocos("fetchInviteeListFailed", jsonStr);
            }
        });
    }

    /**
     * List<String> ---> JSONArray
     */
    private static String inviteeListToJson(List<String> invitees) {
        // For example, the list [u1, u2] becomes ["u1","u2"], and an empty list becomes "[]".
        // There is no try block, so a null list throws NullPointerException inside the SDK
        // callback and nothing is sent.
        JSONArray inviteesJson = new JSONArray();
        for (String inviteeStr : invitees) {
            inviteesJson.put(inviteeStr);
        }
        return inviteesJson.toString();

    }

    /**
     * 上传邀请码
     */
    public static void uploadInviteCode(String code) {
        LogUtil.i("Plugin-uploadInviteCode");
        BranelinSDKInviteCodeManager.getInstance().uploadInviteCode(code, new BranelinSDKUploadInviteCodeCallback() {
            @Override
            public void onSuccess(String s) {
                // The SDK's success string is forwarded unchanged as the payload.
                LifeCycleBridge.callBackToCocos("uploadInviteCodeSuccess", s);
            }

            @Override
            public void onFail(BranelinSDKError branelinSDKError) {
                String jsonStr = BranelinSDKErrorToJson(branelinSDKError);
                LifeCycleBridge.callBackToCocos("uploadInviteCodeFailed", jsonStr);
            }
        });
    }

    /**
     * BranelinSDKAccessToken转JSONString
     */
    public static String AccessTokenToJsonStr(BranelinSDKAccessToken sdkAccessToken) {
        // The whole conversion sits in one try block. Any exception, including one from a null
        // token, returns the empty string instead of a partial object.
        try {
            // accessToken
            JSONObject accessToken = new JSONObject();
            // The uid getter is published under the key accountID. Under org.json, a null value
            // removes the key rather than storing null, so a null session token simply leaves
            // sessionToken out.
            accessToken.put("accountID", sdkAccessToken.getUid());
            accessToken.put("sessionToken", sdkAccessToken.getSessionToken());
            // linkedAccount
            BranelinSDKLinkedAccount linkedAccount = sdkAccessToken.getLinkedAccount();
            // When there is no linked-account object, the linkedAccount key is left out entirely.
            if (linkedAccount != null) {
                // Each supported account type is looked up separately, and a null result means
                // that type is not linked.
                BranelinSDKThirdPartyAccount deviceAccount = linkedAccount.getAccountWithType(BranelinSDKAccountType.Device);
                BranelinSDKThirdPartyAccount googleAccount = linkedAccount.getAccountWithType(BranelinSDKAccountType.Google);
                BranelinSDKThirdPartyAccount unknownAccount = linkedAccount.getAccountWithType(BranelinSDKAccountType.Unknow);
                BranelinSDKThirdPartyAccount faceBookAccount = linkedAccount.getAccountWithType(BranelinSDKAccountType.Facebook);
                BranelinSDKThirdPartyAccount weChatAccount = linkedAccount.getAccountWithType(BranelinSDKAccountType.WeChat);
                BranelinSDKThirdPartyAccount mobileAccount = linkedAccount.getAccountWithType(BranelinSDKAccountType.Mobile);
                BranelinSDKThirdPartyAccount emailAccount = linkedAccount.getAccountWithType(BranelinSDKAccountType.Email);
                BranelinSDKThirdPartyAccount visitorAccount = linkedAccount.getAccountWithType(BranelinSDKAccountType.Visitor);

                // accounts
                JSONArray jsonArray = new JSONArray();
                // Account types are published as numbers: Device 1, Google 3, Unknow 0, Facebook
                // 4, WeChat 5, Mobile 6, Email 7, Visitor 8. Array order follows these checks, not
                // numeric order. For example, device plus email linked gives
                // [{"accountType":1},{"accountType":7}].
                if (deviceAccount != null) {
                    JSONObject rootObject = new JSONObject();
                    rootObject.put("accountType", 1);
                    jsonArray.put(rootObject);
                }
                if (googleAccount != null) {
                    JSONObject rootObject = new JSONObject();
                    rootObject.put("accountType", 3);
                    jsonArray.put(rootObject);
                }
                if (unknownAccount != null) {
                    JSONObject rootObject = new JSONObject();
                    rootObject.put("accountType", 0);
                    jsonArray.put(rootObject);
                }
                if (faceBookAccount != null) {
                    JSONObject rootObject = new JSONObject();
                    rootObject.put("accountType", 4);
                    jsonArray.put(rootObject);
                }
                if (weChatAccount != null) {
                    JSONObject rootObject = new JSONObject();
                    rootObject.put("accountType", 5);
                    jsonArray.put(rootObject);
                }
                if (mobileAccount != null) {
                    JSONObject rootObject = new JSONObject();
                    rootObject.put("accountType", 6);
                    jsonArray.put(rootObject);
                }
                if (emailAccount != null) {
                    JSONObject rootObject = new JSONObject();
                    rootObject.put("accountType", 7);
                    jsonArray.put(rootObject);
                }
                if (visitorAccount != null) {
                    JSONObject rootObject = new JSONObject();
                    rootObject.put("accountType", 8);
                    jsonArray.put(rootObject);
                }
                // The linkedAccount key is added only when at least one type matched. A receiver
                // therefore sees the same missing key whether linkedAccount is null or holds none
                // of these eight types.
                if (jsonArray.length() != 0) {
                    JSONObject linkedAccountJson = new JSONObject();
                    linkedAccountJson.put("accounts", jsonArray);
                    accessToken.put("linkedAccount", linkedAccountJson);
                }
            }
            // The timestamp is written whether or not linked accounts exist.
            accessToken.put("lastLoginTimestamp", sdkAccessToken.getLastLoginTimestamp());
            // rootObject

            JSONObject rootObject = new JSONObject();
            rootObject.put("accessToken", accessToken);
            LogUtil.e("currentToken");
            return rootObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only through the catch. Login success handlers then forward this empty string as
        // their payload.
        return "";
    }

    // 防沉迷
    public static void openPrevention() {
        LogUtil.i("Plugin-openPrevention");
        // Starts the prevention feature through BranelinSDKAddictionPreventionManager. There is no
        // callback and no event for the engine.
        BranelinSDKAddictionPreventionManager.getInstance().openPrevention();
    }

    public static String getTotalOnlineTime() {
        LogUtil.i("Plugin-getTotalOnlineTime");
        // The long is returned as its decimal text, for example 3600000 becomes "3600000". No unit
        // conversion happens here.
        long time = BranelinSDKAddictionPreventionManager.getInstance().getTotalOnlineTime();
        String s = String.valueOf(time);
        return s;
    }

    public static void fetchIdCardInfo() {
        LogUtil.i("Plugin-fetchIdCardInfo");
        BranelinSDKAddictionPreventionManager.getInstance().fetchIdCardInfo(new BranelinSDKFetchIdCardInfoCallback() {
            @Override
            public void onSuccess(BranelinSDKIdCardInfo branelinSDKIdCardInfo) {
                // The card info is reduced to its birthday field before it is sent.
                String idCardInfoStr = idCardInfoToJsonStr(branelinSDKIdCardInfo);
                LifeCycleBridge.callBackToCocos("fetchIdCardInfoSuccess", idCardInfoStr);
            }

            @Override
            public void onFail(BranelinSDKError branelinSDKError) {
                String jsonStr = BranelinSDKErrorToJson(branelinSDKError);
                LifeCycleBridge.callBackToCocos("fetchIdCardInfoFailed", jsonStr);
            }
        });
    }

    /**
     * Produces {"birthday":...}. A null birthday yields "{}" because org.json drops null values,
     * and any exception, such as a null info object, yields "".
     */
    private static String idCardInfoToJsonStr(BranelinSDKIdCardInfo branelinSDKIdCardInfo) {
        try {
            JSONObject rootObject = new JSONObject();
            rootObject.put("birthday", branelinSDKIdCardInfo.getBirthday());
            return rootObject.toString();
        } catch (Exception e) {

        }
        return "";
    }

    public static void verifyIdCard(String name, String number) {
        LogUtil.i("Plugin-verifyIdCard");
        // The name and number are passed through unchanged. Success carries no data, so the engine
        // receives the literal "success".
        BranelinSDKAddictionPreventionManager.getInstance().verifyIdCard(name, number, new BranelinSDKVerifyIdCardCallback() {
            @Override
            public void onSuccess() {
                LifeCycleBridge.callBackToCocos("verifyIdCardSuccess", "success");
            }

            @Override
            public void onFail(BranelinSDKError branelinSDKError) {
                String jsonStr = BranelinSDKErrorToJson(branelinSDKError);
                LifeCycleBridge.callBackToCocos("verifyIdCardFailed", jsonStr);
            }
        });
    }

    public static void fetchPaidAmount(String accessToken){
        LogUtil.i("Plugin-fetchPaidAmount");
        // This form goes through BranelinSDKAddictionPreventionManager and takes an access token.
        // fetchPaidAmountMonthly uses BranelinSDKRealNameManager and a month, and both share
        // fetchPaidAmountToJson for their payloads.
        BranelinSDKAddictionPreventionManager.getInstance().fetchPaidAmount(accessToken, new BranelinSDKFetchPaidAmountCallback() {
            @Override
            public void onSuccess(BranelinSDKRealnamePaidAmountInfo branelinSDKRealnamePaidAmountInfo) {
                String paidAmountInfo = fetchPaidAmountToJson(branelinSDKRealnamePaidAmountInfo);
                LifeCycleBridge.callBackToCocos("fetchPaidAmountSuccess", paidAmountInfo);
            }

            @Override
            public void onFail(BranelinSDKError branelinSDKError) {
                String jsonStr = BranelinSDKErrorToJson(branelinSDKError);
                LifeCycleBridge.callBackToCocos("fetchPaidAmountFailed", jsonStr);
            }
        });
    }

    public static void openRealnamePrevention() {
        LogUtil.i("Plugin-openPrevention");
        // Same idea as openPrevention, but it targets BranelinSDKRealNameManager.
        BranelinSDKRealNameManager.getInstance().openPrevention();
    }

    public static String getPreventionTotalOnlineTime() {
        LogUtil.i("Plugin-getTotalOnlineTime");
        // Reads the online time from the real-name manager, not the anti-addiction manager, and
        // returns it as decimal text.
        long time = BranelinSDKRealNameManager.getInstance().getTotalOnlineTime();
        String s = String.valueOf(time);
        return s;
    }

    public static String getRealnameHeartBeat(){
        LogUtil.i("Plugin-getTotalOnlineTime");
        // Synchronous. The heartbeat is read and converted on the calling thread.
        BranelinSDKRealnameHeartBeat sdkRealnameHeartBeat = BranelinSDKRealNameManager.getInstance().getHeatBeat();
        String heartbeat = heatbeatToJson(sdkRealnameHeartBeat);
        return heartbeat;
    }

    /**
     * Produces {"totalTime_ms":...,"totalTimeIdCard_ms":...,"status":code}. Only JSONException is
     * caught, so a null heartbeat or null status throws NullPointerException out to the caller of
     * getRealnameHeartBeat.
     */
    private static String heatbeatToJson(BranelinSDKRealnameHeartBeat sdkRealnameHeartBeat) {
        try {
            JSONObject rootObject = new JSONObject();
            rootObject.put("totalTime_ms",sdkRealnameHeartBeat.getTotalTime_ms());
            rootObject.put("totalTimeIdCard_ms",sdkRealnameHeartBeat.getTotalTimeIdCard_ms());
            rootObject.put("status", sdkRealnameHeartBeat.getStatus().getStatusCode());
            return rootObject.toString();
        } catch (JSONException e) {

        }
        return "";
    }

    public static void queryRealnameInfo() {
        LogUtil.i("Plugin-fetchIdCardInfo");
        // The query result and the realnameAuthentication result share realnameInfoToJsonStr, so
        // both success events carry the same shape.
        BranelinSDKRealNameManager.getInstance().queryRealnameInfo(new BranelinSDKRealNameInfoCallback() {
            @Override
            public void onSuccess(BranelinSDKRealNameInfo branelinSDKIdCardInfo) {
                String realnameInfoStr = realnameInfoToJsonStr(branelinSDKIdCardInfo);
                LifeCycleBridge.callBackToCocos("queryRealnameInfoSuccess", realnameInfoStr);
            }

            @Override
            public void onFail(BranelinSDKError branelinSDKError) {
                String jsonStr = BranelinSDKErrorToJson(branelinSDKError);
                LifeCycleBridge.callBackToCocos("queryRealnameInfoFailed", jsonStr);
            }
        });
    }

    /**
     * Status is written as the enum's ordinal, so its number depends on declaration order, with
     * the first constant being 0. Reordering those constants changes what the engine receives. The
     * heartbeat conversion uses getStatusCode instead.
     */
    private static String realnameInfoToJsonStr(BranelinSDKRealNameInfo branelinSDKRealNameInfo) {
        try {
            JSONObject rootObject = new JSONObject();
            rootObject.put("status", branelinSDKRealNameInfo.getStatus().ordinal());
            rootObject.put("birthday", branelinSDKRealNameInfo.getBirthday());
            rootObject.put("waitSec", branelinSDKRealNameInfo.getWaitSec());
            rootObject.put("msg", branelinSDKRealNameInfo.getMsg());
            // Any exception, such as a null info or a null status, falls to the catch and returns
            // the empty string.
            return rootObject.toString();
        } catch (Exception e) {

        }
        return "";
    }

    public static void realnameAuthentication(String name, String number) {
        LogUtil.i("Plugin-verifyIdCard");
        // Reuses the query converter, so a successful authentication sends status, birthday,
        // waitSec and msg the same way queryRealnameInfo does.
        BranelinSDKRealNameManager.getInstance().realnameAuthentication(name, number, new BranelinSDKRealNameInfoCallback() {
            @Override
            public void onSuccess(BranelinSDKRealNameInfo BranelinSDKRealNameInfo) {
                String realnameInfoStr = realnameInfoToJsonStr(BranelinSDKRealNameInfo);
                LifeCycleBridge.callBackToCocos("realnameAuthenticationSuccess", realnameInfoStr);
            }

            @Override
            public void onFail(BranelinSDKError branelinSDKError) {
                String jsonStr = BranelinSDKErrorToJson(branelinSDKError);
                LifeCycleBridge.callBackToCocos("realnameAuthenticationFailed", jsonStr);
            }
        });
    }

    public static void fetchPaidAmountMonthly(int month){
        LogUtil.i("Plugin-fetchPaidAmount");
        // The month integer is passed to the SDK unchanged. Results use their own Monthly event
        // names even though the payload shape matches fetchPaidAmount.
        BranelinSDKRealNameManager.getInstance().fetchPaidAmount(month, new BranelinSDKFetchPaidAmountCallback() {
            @Override
            public void onSuccess(BranelinSDKRealnamePaidAmountInfo branelinSDKRealnamePaidAmountInfo) {
                String paidAmountInfo = fetchPaidAmountToJson(branelinSDKRealnamePaidAmountInfo);
                LifeCycleBridge.callBackToCocos("fetchPaidAmountMonthlySuccess", paidAmountInfo);
            }

            @Override
            public void onFail(BranelinSDKError branelinSDKError) {
                String jsonStr = BranelinSDKErrorToJson(branelinSDKError);
                LifeCycleBridge.callBackToCocos("fetchPaidAmountMonthlyFailed", jsonStr);
            }
        });
    }

    // SDKError 转 String
    public static String BranelinSDKErrorToJson(BranelinSDKError sdkError) {
        // The object is created outside the try, so keys written before a failure are still
        // returned. A null error throws on the first getter and yields "{}".
        JSONObject mSdkErrorJsonObject = new JSONObject();
        try {
            mSdkErrorJsonObject.put("errorDomain", sdkError.getErrorDomain());
            mSdkErrorJsonObject.put("domainCode", sdkError.getDomainCode());
            mSdkErrorJsonObject.put("domainMessage", sdkError.getDomainMessage());
            mSdkErrorJsonObject.put("clientCode", sdkError.getClientCode());
            mSdkErrorJsonObject.put("clientMessage", sdkError.getClientMessage());
            Throwable throwable = sdkError.getException();
            // The exception key is always present. It holds the message with double quotes
            // removed, for example token "abc" expired becomes token abc expired, or "" when there
            // is no throwable or no message.
            if (throwable != null && throwable.getMessage() != null) {
                String exceptionMessage = throwable.getMessage().replace("\"", "");
                LogUtil.i(exceptionMessage);
                mSdkErrorJsonObject.put("exception", exceptionMessage);
            } else {
                mSdkErrorJsonObject.put("exception", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mSdkErrorJsonObject.toString();
    }

    /**
     * Produces {"queryAmount":...,"rechargeAmount":...,"status":code}. Only JSONException is
     * caught, so a null info or null status throws NullPointerException into the SDK callback.
     */
    public static String fetchPaidAmountToJson(BranelinSDKRealnamePaidAmountInfo sdkRealnamePaidAmountInfo) {
        JSONObject mSdkRealnamePaidAmountInfoJsonObject = new JSONObject();
        try {
            mSdkRealnamePaidAmountInfoJsonObject.put("queryAmount", sdkRealnamePaidAmountInfo.getQueryAmount());
            mSdkRealnamePaidAmountInfoJsonObject.put("rechargeAmount", sdkRealnamePaidAmountInfo.getRechargeAmount());
            mSdkRealnamePaidAmountInfoJsonObject.put("status", sdkRealnamePaidAmountInfo.getStatus().getStatusCode());
            return mSdkRealnamePaidAmountInfoJsonObject.toString();
        } catch (JSONException e) {

        }
        return "";
    }

    /**
     * 设置订单获取监听
     */
    public static void setUnconsumedItemUpdatedListener() {

        LogUtil.i("Plugin-setUnconsumedItemUpdatedListener");
        // Each time the SDK reports unconsumed items, the whole list is sent under
        // unconsumedItemUpdated, using the same converter as the fetch methods below.
        BranelinSDKPaymentManager.getInstance().setUnconsumedItemUpdatedListener(null, new BranelinSDKUnconsumedItemUpdatedCallback() {
            @Override
            public void unconsumedItemUpdated(List<BranelinSDKPurchasedItem> list) {
                String listJsonStr = purchasedItemListToJsonStr(list);
                LifeCycleBridge.callBackToCocos("unconsumedItemUpdated", listJsonStr);
            }
        });
    }

    /**
     * Several getters are renamed in the output: getPurchaseDate becomes purchaseTimeMS and
     * getConsumeDate becomes consumeTimeMS, while cp_extra_data keeps its underscore spelling. An
     * empty list yields "[]", and a null list or a failing getter yields "".
     */
    private static String purchasedItemListToJsonStr(List<BranelinSDKPurchasedItem> purchasedItems) {
        try {
            JSONArray purchasedItemArray = new JSONArray();
            for (BranelinSDKPurchasedItem purchasedItem : purchasedItems) {
                JSONObject item = new JSONObject();
                item.put("itemID", purchasedItem.getItemID());
                item.put("sdkOrderID", purchasedItem.getSdkOrderID());
                item.put("purchaseTimeMS", purchasedItem.getPurchaseDate());
                item.put("consumeTimeMS", purchasedItem.getConsumeDate());
                item.put("cpOrderID", purchasedItem.getCpOrderID());
                item.put("cp_extra_data", purchasedItem.getCp_extra_data());
                item.put("consumeState", purchasedItem.getConsumeState());
                purchasedItemArray.put(item);
            }
            // The full array is logged at error level before it is returned, so every update shows
            // up in the log.
            LogUtil.e("unconsumedItemUpdated：" + purchasedItemArray.toString());
            return purchasedItemArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void fetchPaymentItemDetails() {
        LogUtil.i("Plugin-fetchPaymentItemDetails");
        // On success, the list of item details is sent as a JSON array under
        // fetchPaymentItemDetailsSuccess.
        BranelinSDKPaymentManager.getInstance().fetchPaymentItemDetails(null, new BranelinSDKCallback<List<BranelinSDKPaymentItemDetails>>() {
            @Override
            public void success(List<BranelinSDKPaymentItemDetails> list) {
                String itemDetailsListJsonStr = paymentItemDetailsListToJsonStr(list);
                LifeCycleBridge.callBackToCocos("fetchPaymentItemDetailsSuccess", itemDetailsListJsonStr);
            }

            @Override
            public void failure(BranelinSDKError branelinSDKError) {
                String jsonStr = BranelinSDKErrorToJson(branelinSDKError);
                LifeCycleBridge.callBackToCocos("fetchPaymentItemDetailsFailed", jsonStr);
            }
        });
    }

    /**
     * Each element carries itemID, displayName, price, currency, formattedPrice and type. Any
     * exception discards the whole array and returns "".
     */
    private static String paymentItemDetailsListToJsonStr(List<BranelinSDKPaymentItemDetails> paymentItemDetails) {
        try {
            JSONArray paymentItemDetailsArray = new JSONArray();
            for (BranelinSDKPaymentItemDetails paymentItemDetail : paymentItemDetails) {
                JSONObject item = new JSONObject();
                item.put("itemID", paymentItemDetail.getItemID());
                item.put("displayName", paymentItemDetail.getDisplayName());
                item.put("price", paymentItemDetail.getPrice());
                item.put("currency", paymentItemDetail.getCurrency());
                item.put("formattedPrice", paymentItemDetail.getFormattedPrice());
                item.put("type", Integer.valueOf(paymentItemDetail.getType()));
                paymentItemDetailsArray.put(item);
            }
            return paymentItemDetailsArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void startPayment(String itemID, String cpOrderID, String characterName, String characterID, String serverID, String serverName) {
        LogUtil.i("Plugin-startPayment-old");
        // Oldest form: subscription choice type 0 and no extra data.
        startPayment(itemID, cpOrderID, characterName, characterID, serverID, serverName, 0, null);
    }

    public static void startPayment(String itemID, String cpOrderID, String characterName, String characterID, String serverID, String serverName, int subsChooseType) {
        LogUtil.i("Plugin-startPayment");
        // Forwards the subscription choice type and passes null extra data.
        startPayment(itemID, cpOrderID, characterName, characterID, serverID, serverName, subsChooseType, null);
    }

    public static void startPayment(String itemID, String cpOrderID, String characterName, String characterID, String serverID, String serverName, int subsChooseType, String cpExtraData) {
        LogUtil.i("Plugin-startPayment");
        // The constructor takes serverName before serverID, the reverse of this method's parameter
        // order, so keep the positions matched when editing. The third and fourth constructor
        // arguments are fixed at 0L and null.
        BranelinSDKPaymentInfo paymentInfo = new BranelinSDKPaymentInfo(itemID, cpOrderID, 0L, null, characterName, characterID, serverName, serverID, cpExtraData, subsChooseType);

        // Only two outcomes are wired here: processing sends the payment-info JSON, and failure
        // sends the combined error-and-payment JSON.
        BranelinSDKPaymentManager.getInstance().startPayment(LifeCycleBridge.mActivity, paymentInfo, new BranelinSDKPaymentCallback() {
            @Override
            public void paymentProcessing(BranelinSDKPaymentInfo branelinSDKPaymentInfo) {
                String paymentInfoStr = paymentInfoToJsonStr(branelinSDKPaymentInfo);
                LifeCycleBridge.callBackToCocos("paymentProcessing", paymentInfoStr);
            }

            @Override
            public void paymentFailed(BranelinSDKPaymentInfo branelinSDKPaymentInfo, BranelinSDKError branelinSDKError) {
                String paymentInfoAndErrorStr = BranelinSDKErrorWithExtraDataTOJson(branelinSDKPaymentInfo,branelinSDKError);
                LifeCycleBridge.callBackToCocos("paymentFailed", paymentInfoAndErrorStr);
            }
        });
    }

    /**
     * Writes nine fields of the payment info. Any exception, including a null info, makes the
     * method return "".
     */
    private static String paymentInfoToJsonStr(BranelinSDKPaymentInfo BranelinSDKPaymentInfo) {
        try {
            JSONObject paymentInfo = new JSONObject();
            paymentInfo.put("itemID", BranelinSDKPaymentInfo.getItemID());
            paymentInfo.put("cpOrderID", BranelinSDKPaymentInfo.getCpOrderID());
            paymentInfo.put("sdkOrderID", BranelinSDKPaymentInfo.getSdkOrderID());
            paymentInfo.put("price", Long.valueOf(BranelinSDKPaymentInfo.getPrice()));
            paymentInfo.put("currency", BranelinSDKPaymentInfo.getCurrency());
            paymentInfo.put("characterName", BranelinSDKPaymentInfo.getCharacterName());
            paymentInfo.put("characterID", BranelinSDKPaymentInfo.getCharacterID());
            paymentInfo.put("serverName", BranelinSDKPaymentInfo.getServerName());
            paymentInfo.put("serverID", BranelinSDKPaymentInfo.getServerID());
            return paymentInfo.toString();
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * The error JSON and the payment-info JSON are nested as objects, error first. If
     * paymentInfoToJsonStr returns "", new JSONObject("") throws, the catch swallows it, and the
     * result still carries the error without a paymentInfo key.
     */
    private static String BranelinSDKErrorWithExtraDataTOJson(BranelinSDKPaymentInfo BranelinSDKPaymentInfo, BranelinSDKError branelinSDKError) {
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("MopubSDKError", new JSONObject(BranelinSDKErrorToJson(branelinSDKError)));
            extraData.put("paymentInfo", new JSONObject(paymentInfoToJsonStr(BranelinSDKPaymentInfo)));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return extraData.toString();
    }

    public static void fetchUnconsumedPurchasedItems() {
        LogUtil.i("Plugin-fetchUnconsumedPurchasedItems");
        // The success event name has no suffix, while the failure name ends in FailedDelegate, so
        // receivers must match these exact strings.
        BranelinSDKPaymentManager.getInstance().fetchUnconsumedPurchasedItems(null, new BranelinSDKCallback<List<BranelinSDKPurchasedItem>>() {
            @Override
            public void success(List<BranelinSDKPurchasedItem> list) {
                String listJsonStr = purchasedItemListToJsonStr(list);
                LifeCycleBridge.callBackToCocos("fetchUnconsumedPurchasedItems", listJsonStr);

            }

            @Override
            public void failure(BranelinSDKError branelinSDKError) {
                String jsonStr = BranelinSDKErrorToJson(branelinSDKError);
                LifeCycleBridge.callBackToCocos("fetchUnconsumedPurchasedItemFailedDelegate", jsonStr);
            }
        });
    }

    public static void fetchAllPurchasedItems() {
        LogUtil.i("Plugin-fetchAllPurchasedItems");
        // Same pattern as the unconsumed fetch: the success payload is the purchased-item array,
        // and the failure event name ends in FailedDelegate.
        BranelinSDKPaymentManager.getInstance().fetchAllPurchasedItems(null, new BranelinSDKCallback<List<BranelinSDKPurchasedItem>>() {
            @Override
            public void success(List<BranelinSDKPurchasedItem> list) {
                String listJsonStr = purchasedItemListToJsonStr(list);
                LifeCycleBridge.callBackToCocos("fetchAllPurchasedItems", listJsonStr);
            }

            @Override
            public void failure(BranelinSDKError branelinSDKError) {
                String jsonStr = BranelinSDKErrorToJson(branelinSDKError);
                LifeCycleBridge.callBackToCocos("fetchAllPurchasedItemFailedDelegate", jsonStr);
            }
        });
    }

    public static void consumePurchase(String cpOrderID) {
        LogUtil.i("Plugin-consumePurchase");
        // Fire and forget. No callback is registered, so the engine gets no event for this
        // consumption.
        BranelinSDKPaymentManager.getInstance().consumePurchase(cpOrderID);
    }

    public static void restoreSubscription() {
        LogUtil.i("Plugin-restoreSubscription");
        // Restore success carries no data, so the literal "success" is sent, and failure sends the
        // error JSON.
        BranelinSDKPaymentManager.getInstance().restoreSubscription(new RestoreSubscriptionListener() {
            @Override
            public void restoreSuccess() {
                LifeCycleBridge.callBackToCocos("restoreSubscriptionSuccess", "success");
            }

            @Override
            public void restoreFailed(BranelinSDKError branelinSDKError) {
                String jsonStr = BranelinSDKErrorToJson(branelinSDKError);
                LifeCycleBridge.callBackToCocos("restoreSubscriptionFailed", jsonStr);
            }
        });
    }

    public static void setSubscriptionIntemUpdatedlistener() {
        LogUtil.i("Plugin-setSubscriptionIntemUpdatedlistener");
        // Every subscription update pushes the full list under subscriptionItemUpdated.
        BranelinSDKPaymentManager.getInstance().setSubscriptionItemUpdatedListener(null, new BranelinSDKSubscriptionItemUpdatedCallback() {
            @Override
            public void subscriptionItemUpdated(List<BranelinSDKSubscriptionItem> list) {
                String listJsonStr = subscriptionItemListToJsonStr(list);
                LifeCycleBridge.callBackToCocos("subscriptionItemUpdated", listJsonStr);
            }
        });
    }

    /**
     * Each element has itemID, sdkOrderID, validTimeMS, invalidTimeMS and state. A null list or
     * any failing getter returns "", and an empty list returns "[]".
     */
    private static String subscriptionItemListToJsonStr(List<BranelinSDKSubscriptionItem> purchasedItems) {
        try {
            JSONArray purchasedItemArray = new JSONArray();
            for (BranelinSDKSubscriptionItem purchasedItem : purchasedItems) {
                JSONObject item = new JSONObject();
                item.put("itemID", purchasedItem.getItemID());
                item.put("sdkOrderID", purchasedItem.getSdkOrderID());
                item.put("validTimeMS", purchasedItem.getValidTime());
                item.put("invalidTimeMS", purchasedItem.getInvalidTime());
                item.put("state", purchasedItem.getState());
                purchasedItemArray.put(item);
            }
            LogUtil.e("subscriptionItemUpdated：" + purchasedItemArray.toString());
            return purchasedItemArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void fetchAllPurchasedSubscriptionItems() {
        LogUtil.i("Plugin-fetchAllPurchasedSubscriptionItems");
        BranelinSDKPaymentManager.getInstance().fetchAllPurchasedSubscriptionItems(null, new BranelinSDKCallback<List<BranelinSDKSubscriptionItem>>() {
            @Override
            public void success(List<BranelinSDKSubscriptionItem> list) {
                String listJsonStr = subscriptionPurchasedItemsToJsonStr(list);
                LifeCycleBridge.callBackToCocos("fetchAllPurchasedSubscriptionItems", listJsonStr);
            }

            @Override
            public void failure(BranelinSDKError branelinSDKError) {
                String jsonStr = BranelinSDKErrorToJson(branelinSDKError);
                LifeCycleBridge.callBackToCocos("fetchAllPurchasedSubscriptionItemsFailedDelegate", jsonStr);
            }
        });
    }

    /**
     * Builds the same array shape as subscriptionItemListToJsonStr and differs only in its log
     * label. Edit both together so the update event and the fetch event keep matching payloads.
     */
    private static String subscriptionPurchasedItemsToJsonStr(List<BranelinSDKSubscriptionItem> purchasedItems) {
        try {
            JSONArray purcahsedItemArray = new JSONArray();
            for (BranelinSDKSubscriptionItem purchasedItem : purchasedItems) {
                JSONObject item = new JSONObject();
                item.put("itemID", purchasedItem.getItemID());
                item.put("sdkOrderID", purchasedItem.getSdkOrderID());
                item.put("validTimeMS", purchasedItem.getValidTime());
                item.put("invalidTimeMS", purchasedItem.getInvalidTime());
                item.put("state", purchasedItem.getState());
                purcahsedItemArray.put(item);
            }
            LogUtil.e("subscriptionPurchasedItems：" + purcahsedItemArray.toString());
            return purcahsedItemArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void logCustomEvent(String eventName, String jsonStr) {
        LogUtil.e("logCustomEvent:" + eventName + " " + jsonStr);
        // The engine sends the event data as a JSON string, and JsonUtil turns it into a
        // string-to-string map before it is logged and passed on.
        Map<String, String> data = JsonUtil.parseKeyAndValueToMap(jsonStr);
        LogUtil.e("data:" + data);
        BranelinSDKEvents.logCustomEvent(eventName, data);
    }

    public static void logCustomAFEvent(String eventName, String jsonStr) {
        LogUtil.e("logCustomAFEvent:" + eventName + " " + jsonStr);
        // Java generics do not treat a Map<String,String> as a Map<String,Object>, so the parsed
        // entries are copied into a map of the type this event call is given.
        Map<String, Object> dataObject = new HashMap<>();
        Map<String, String> data = JsonUtil.parseKeyAndValueToMap(jsonStr);
        for (Map.Entry<String, String> entry : data.entrySet()) {
            dataObject.put(entry.getKey(), entry.getValue());
        }
        BranelinSDKEvents.logCustomAFEvent(eventName, dataObject);
    }

    public static void logPlayerInfo(String userId, String userName, int vipLevel, String serverId, String serverName) {
        LogUtil.i("Plugin-logPlayerInfo");
        // Forwards the five player fields as they are. The overload below adds extra key and value
        // data.
        BranelinSDKEvents.logPlayerInfo(userId, userName, vipLevel, serverId, serverName);
    }

    public static void logPlayerInfo(String userId, String userName, int vipLevel, String serverId, String serverName, String jsonStr) {
        LogUtil.i("Plugin-logPlayerInfo-map");
        // The parsed entries are copied into a new HashMap, and the events call receives that copy
        // rather than the parser's map.
        Map<String, String> dataObject = new HashMap<>();
        Map<String, String> data = JsonUtil.parseKeyAndValueToMap(jsonStr);
        for (Map.Entry<String, String> entry : data.entrySet()) {
            dataObject.put(entry.getKey(), entry.getValue());
        }
        BranelinSDKEvents.logPlayerInfo(userId, userName, vipLevel, serverId, serverName, dataObject);
    }

    public static void logStartLevel(String levelName) {
        LogUtil.i("Plugin-logStartLevel");
        // The level and skin methods below follow the same pattern: each forwards one name to
        // BranelinSDKEvents, with no return value and no engine callback.
        BranelinSDKEvents.logStartLevel(levelName);
    }

    public static void logFinishLevel(String levelName) {
        LogUtil.i("Plugin-logFinishLevel");
        BranelinSDKEvents.logFinishLevel(levelName);
    }

    public static void logUnlockLevel(String levelName) {
        LogUtil.i("Plugin-logUnlockLevel");
        BranelinSDKEvents.logUnlockLevel(levelName);
    }

    public static void logSkipLevel(String levelName) {
        LogUtil.i("Plugin-logSkipLevel");
        BranelinSDKEvents.logSkipLevel(levelName);
    }

    public static void logSkinUsed(String skinName) {
        LogUtil.i("Plugin-logSkinUsed");
        BranelinSDKEvents.logSkinUsed(skinName);
    }

    public static void logAdEntrancePresent(String entranceName) {
        LogUtil.i("Plugin-logAdEntrancePresent");
        BranelinSDKEvents.logAdEntrancePresent(entranceName);
    }

    /**
     * map 转 json
     */
    private static String mapParamsToJson(Map<String, String> mapParams) {
        // Builds a flat JSON object from the map. Null values drop their key, and a null map is
        // caught and logged, giving "{}".
        JSONObject jsonObject = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : mapParams.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            LogUtil.e("MopubUnityPlugin---mapParamsToJson---parse error:" + e.getMessage());
        }
        return jsonObject.toString();
    }


    /**
     * 加入客服群聊
     */
    public static boolean openJoinChatGroup() {
        LogUtil.i("Plugin-openJoinChatGroup");
        // The SDK's boolean is returned unchanged. No engine event is involved.
        return BranelinSDKCore.getInstance().openJoinChatGroup(LifeCycleBridge.mActivity);
    }

    /**
     * 加入whatsapp客服
     */
    public static boolean openJoinWhatsappChatting() {
        LogUtil.i("Plugin-openJoinWhatsappChatting");
        return BranelinSDKCore.getInstance().openJoinWhatsappChatting(LifeCycleBridge.mActivity);
    }

    /**
     * 弹出应用评分弹窗
     */
    public static boolean openRatingView() {
        LogUtil.i("Plugin-openRatingView");
        return BranelinSDKCore.getInstance().openRatingView(LifeCycleBridge.mActivity);
    }

    /**
     * 跳转评分
     */
    public static boolean openRating() {
        LogUtil.i("Plugin-openRating");
        // Opens rating with the SDK's default store choice and returns its boolean.
        return BranelinSDKCore.getInstance().openRating(LifeCycleBridge.mActivity);
    }

    /**
     * 跳转指定商店评分
     */
    public static boolean openRating(String supportedShop) {
        LogUtil.i("Plugin-openRating shop:" + supportedShop);
        // Passes the caller's store string unchanged, and the returned boolean comes straight from
        // the SDK.
        return BranelinSDKCore.getInstance().openRating(LifeCycleBridge.mActivity, supportedShop);
    }

    /**
     * 获取兑换结果
     */
    public static void getRedeemData(String redeemCode) {
        LogUtil.i("Plugin-getRedeemData");
        BranelinSDKCore.getInstance().getRedeemData(redeemCode, new RedeemManager.RedeemListener() {
            @Override
            public void onSuccessful(String s) {
                // The redeem result string goes to the engine unchanged. Failure sends the usual
                // error JSON.
                LifeCycleBridge.callBackToCocos("getRedeemSuccess", s);
            }

            @Override
            public void onFailed(BranelinSDKError branelinSDKError) {
                String jsonStr = BranelinSDKErrorToJson(branelinSDKError);
                LifeCycleBridge.callBackToCocos("getRedeemFailed", jsonStr);
            }
        });
    }

    /**
     * getAFInstallConversionData
     */
    public static void getAFInstallConversionData() {
        LogUtil.i("Plugin-getAFInstallConversionData");
        // Registers a listener rather than fetching data. Nothing is sent until the SDK calls
        // onInstallConversionDataLoaded, and then the map goes out as a flat JSON object under
        // aFInstallConversionData.
        BranelinSDKCore.setListener(new BranelinSDKCore.AFConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                String data = mapParamsToJson(conversionData);
                LifeCycleBridge.callBackToCocos("aFInstallConversionData", data);
            }
        });
    }


    public static void getAttInstallConversionData() {
        LogUtil.i("Plugin-getAttInstallConversionData");
        BranelinSDKCore.setAttListener(new BranelinSDKCore.AttConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(String conversionData) {
                // This data already arrives as a string, so it is forwarded without conversion.
                LifeCycleBridge.callBackToCocos("aTTInstallConversionData", conversionData);
            }
        });
    }


    /**
     * 获取渠道
     */
    public static String getAppDistributor() {
        LogUtil.i("Plugin-getAppDistributor");
        // Synchronous. It returns the distributor string that SubSDKConfigManager works out for
        // the current activity.
        return SubSDKConfigManager.getInstance().getFinalDistributor(LifeCycleBridge.mActivity);
    }

    /**
     * 获取Puid
     */
    public static String getPuid() {
        LogUtil.i("Plugin-getPuid");
        // Synchronous. It returns Puid.getPuid for the shared activity.
        return Puid.getPuid(LifeCycleBridge.mActivity);
    }

    /**
     * 获取Idfa
     */
    public static void getIdfa() {
        LogUtil.i("Plugin-getIdfa");
        // Asynchronous. When the device info is ready, the raw idfa string, not JSON, is sent
        // under getIdfaFinish.
        FingerInfo.getFinger(LifeCycleBridge.mActivity).complete(LifeCycleBridge.mActivity, new FingerInfo.CompleteListener<FingerInfo>() {
            @Override
            public void onFinish(FingerInfo fingerInfo) {
                LogUtil.e("getIdfaFinish:" + fingerInfo.getIdfa());
                LifeCycleBridge.callBackToCocos("getIdfaFinish", fingerInfo.getIdfa());
            }
        });
    }

    // 获取包名
    public static String getPn() {
        LogUtil.i("Plugin-getPn");
        // Calls getPackageName on the shared activity directly, so a null activity throws
        // NullPointerException here.
        return LifeCycleBridge.mActivity.getPackageName();
    }

    /**
     * 获取地区
     */
    public static String getRegion() {
        LogUtil.i("Plugin-getRegion");
        // The region and timestamp getters return the SDK's strings unchanged.
        return BranelinSDKCore.getInstance().getRegion();
    }

    /**
     * 获取时间戳
     */
    public static String getTimeStamp() {
        LogUtil.i("Plugin-getTimeStamp");
        return BranelinSDKCore.getInstance().getTimestamp();
    }

    /**
     * 获取版本号
     */
    public static String getVersion() {
        LogUtil.i("Plugin-getVersionName");
        // Returns the version name that the SDK reads using the shared activity.
        return BranelinSDKCore.getInstance().getVersionNameUtil(LifeCycleBridge.mActivity);
    }

    /**
     * 推送开关是否开启
     */
    public static boolean isUserNotificationEnable() {
        LogUtil.i("Plugin-isUserNotificationEnable");
        // Returns the SDK's boolean directly. The next method only opens the settings screen and
        // reports nothing back.
        return BranelinSDKCore.getInstance().isUserNotificationEnable(LifeCycleBridge.mActivity);
    }

    /**
     * 打开推送设置界面
     */
    public static void openSystemNotificationSetting() {
        LogUtil.i("Plugin-openSystemNotificationSetting");
        BranelinSDKCore.getInstance().openSystemNotificationSetting(LifeCycleBridge.mActivity);
    }

    /**
     * 打开客服页面
     */
    public static void launchCustomer() {
        LogUtil.i("Plugin-launchCustomer");
        // Opens the customer page with no options and no result to the engine.
        BranelinSDKCustomerManager.launchCustomer(LifeCycleBridge.mActivity);

    }

    /**
     * 打开客服页面
     */
    public static void launchCustomerWithTransitPage(String onlineHelpTransitPageType, String transitPage) {
        LogUtil.i("Plugin-launchCustomerWithTransitPage");
        // The two page strings are passed through, and the fourth argument is always null.
        BranelinSDKCustomerManager.launchCustomerWithTransitPage(LifeCycleBridge.mActivity, onlineHelpTransitPageType, transitPage, null);

    }

    /**
     * 设置客服未读消息监听
     */
    public static void setCustomerUnreadMessageListener() {
        LogUtil.i("Plugin-setCustomerUnreadMessageListener");
        // Only unread-count updates reach the engine. The deleteAccountSuccess and
        // onUnreadMessageNull callbacks are empty, so they send no event.
        BranelinSDKCustomerManager.setCustomerUnreadMessageCallback(new BranelinSDKCustomerUnreadMessageCallback() {
            @Override
            public void deleteAccountSuccess() {
            }

            @Override
            public void onUnreadMessageUpdate(Map<String, Integer> map) {
                // For example, a map with entry a set to 2 is sent as {"a":2} under
                // unreadMessageUpdated.
                String jsonStr = unreadMessageMapParamsToJson(map);
                LifeCycleBridge.callBackToCocos("unreadMessageUpdated", jsonStr);
            }

            @Override
            public void onUnreadMessageNull() {
            }
        });
    }

    /**
     * 展示用户协议页面
     */
    public static void showUserPolicyWebView() {
        // The term methods below pass straight through to TermManager. The show methods open a
        // page, and the URL methods return its string.
        TermManager.getInstance().showUserPolicyWebView(LifeCycleBridge.mActivity);
    }

    /**
     * 获取用户协议URL
     */
    public static String getUserPolicyURL() {
        return TermManager.getInstance().getUserPolicyURL();
    }

    /**
     * 展示隐私协议页面
     */
    public static void showPrivacyPolicyWebView() {
        TermManager.getInstance().showPrivacyPolicyWebView(LifeCycleBridge.mActivity);
    }

    /**
     * 获取隐私协议URL
     */
    public static String getPrivacyPolicyURL() {
        return TermManager.getInstance().getPrivacyPolicyURL();
    }

    /**
     * map 转 json
     */
    private static String unreadMessageMapParamsToJson(Map<String, Integer> mapParams) {
        // Same as mapParamsToJson but with integer values. A null map is caught and logged, giving
        // "{}".
        JSONObject jsonObject = new JSONObject();
        try {
            for (Map.Entry<String, Integer> entry : mapParams.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            LogUtil.e("MopubUnityPlugin---unreadMessageMapParamsToJson---parse error:" + e.getMessage());
        }
        return jsonObject.toString();
    }
}
