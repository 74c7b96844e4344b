/*
 * Exposes SDK features to a Unity game as static methods that take strings and primitives, so each
 * one can be called by name from the engine. Almost every call passes LifeCycleBridge.mActivity to
 * an SDK singleton, so that activity must be set before any method here runs. Asynchronous results
 * come back through SDK callbacks and are turned into strings, mostly JSON built by the private
 * converters further down. They are then posted with LifeCycleBridge.callBackToUnity under
 * UNITY_CLASS and a fixed success or failure method name. Synchronous getters return their string,
 * boolean or long directly, and the listener setters register callbacks that forward later events
 * the same way.
 */
package com.gardezo;

import com.IPublic;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valderia.core.config.GlobalContextHolder;
import com.valderia.core.config.info.BranelinCoreCallback;
import com.valderia.core.config.info.BranelinCoreError;
import com.valderia.core.func.open_params.OnlineParams;
import com.valderia.core.func.permission.PermissionFactory;
import com.valderia.core.func.permission.PermissionPurposeBean;
import com.valderia.core.func.permission.inteface.IPermRequestCallBackExt;
import com.valderia.core.plugin.LifeCycleBridge;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.AppUtils;
import com.valderia.core.utils.device.FingerInfo;
import com.valderia.core.utils.device.Puid;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.addition_event.ThinkingManager;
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
import com.branelin.authcore.info.BranelinSDKRoleInfo;
import com.branelin.authcore.invite.BranelinSDKCreateInviteCodeCallback;
import com.branelin.authcore.invite.BranelinSDKFetchInviteeListCallback;
import com.branelin.authcore.invite.BranelinSDKInviteCodeManager;
import com.branelin.authcore.invite.BranelinSDKUploadInviteCodeCallback;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.info.BranelinSDKBaseShareData;
import com.branelin.core.info.BranelinSDKConfiguration;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.core.info.BranelinSDKIPv4Info;
import com.branelin.core.info.BranelinSDKInviteBonusData;
import com.branelin.core.info.BranelinSDKInviteShareActivityBean;
import com.branelin.core.info.BranelinSDKQQShareData;
import com.branelin.core.info.BranelinSDKWeChatShareData;
import com.branelin.sdk.addiction.BranelinSDKAddictionPreventionManager;
import com.branelin.sdk.addiction.BranelinSDKFetchIdCardInfoCallback;
import com.branelin.sdk.addiction.BranelinSDKIdCardInfo;
import com.branelin.sdk.addiction.BranelinSDKVerifyIdCardCallback;
import com.branelin.sdk.bean.SceneEntryInfo;
import com.branelin.sdk.commond.task.CmdLoggedConfig;
import com.branelin.sdk.config.SubSDKConfigManager;
import com.branelin.sdk.customer.BranelinSDKCustomerManager;
import com.branelin.sdk.customer.BranelinSDKCustomerUnreadMessageCallback;
import com.branelin.sdk.gameterm.TermManager;
import com.branelin.sdk.listener.OnCommonListener;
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
import com.branelin.sdk.social.SocialManager;
import com.branelin.sdk.social.share.ShareMessageObject;
import com.branelin.sdk.tencent_survey.SurveyInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MopubUnityPlugin implements IPublic {
    /**
     * Used as the log tag by the ThinkingManager methods at the end of the class; the other log
     * lines go through LogUtil without a tag.
     */
    private static final String TAG = "MopubUnityPlugin";
    /**
     * Passed as the first argument of every three-argument callBackToUnity call, so each method
     * name sent back is paired with this receiver name.
     */
    public static final String UNITY_CLASS = "MopubManager";

    /**
     * Static flag shared by every caller; it starts false until showDebugLog sets it.
     */
    private static boolean isDebug = false;

    public static void showDebugLog(boolean isOpen) {
        isDebug = isOpen;
    }

    /**
     * Returns whatever the core SDK holds for the group QR code, synchronously and with no
     * activity argument.
     */
    public static String getGroupQRCode() {
        return BranelinSDKCore.getInstance().getGroupQRCode();
    }

    /**
     * The type string is converted by SocialManager.JumpType.parseInfo before the call, and null
     * is passed as the final argument, so no result is reported back to Unity.
     */
    public static void jumpSocialApp(String type) {
        BranelinSDKCore.getInstance().jumpSocialApp(SocialManager.JumpType.parseInfo(type), LifeCycleBridge.mActivity, null);
    }

    /**
     * Asks the SDK whether an ad may be shown for sceneName and answers asynchronously. The
     * boolean is sent as the text true or false under isShowAdSuccess, and errors go under
     * isShowAdFailed in the three-field core error format.
     */
    public static void isShowAd(String sceneName) {
        BranelinSDKCore.getInstance().isShowAd(LifeCycleBridge.mActivity, sceneName, new BranelinCoreCallback<Boolean>() {
            @Override
            public void success(Boolean show) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "isShowAdSuccess", show ? "true" : "false");
            }

            @Override
            public void failure(BranelinCoreError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "isShowAdFailed", BranelinCoreErrorToJson(error));
            }
        });

    }

    /**
     * Builds a synchronous JSON snapshot of device and app identifiers from FingerInfo, AppUtils,
     * Puid and the core SDK. The key names set here are what the caller has to parse.
     */
    public static String getDeviceInfo() {
        JSONObject deviceInfo = new JSONObject();
        FingerInfo fingerInfo = FingerInfo.getFinger(LifeCycleBridge.mActivity);
        // All puts share one try block. If a put throws JSONException, the keys added before it
        // stay and the final return still sends the partly filled object, so callers must tolerate
        // missing keys.
        try {
            deviceInfo.put("android_id", fingerInfo.getAndroid_id(LifeCycleBridge.mActivity));
            deviceInfo.put("brand", fingerInfo.getBrand());
            deviceInfo.put("model", fingerInfo.getModel());
            deviceInfo.put("package_version_code", AppUtils.getVersionCode(LifeCycleBridge.mActivity));
            deviceInfo.put("package_version_name", AppUtils.getVersionName(LifeCycleBridge.mActivity));
            deviceInfo.put("puid", Puid.getPuid(LifeCycleBridge.mActivity));
            deviceInfo.put("idfa", fingerInfo.getIdfa());
            deviceInfo.put("oaid", fingerInfo.getOAId());
            deviceInfo.put("imei", fingerInfo.getImei(LifeCycleBridge.mActivity));
            // pn is the app's package name, taken directly from the activity.
            deviceInfo.put("pn", LifeCycleBridge.mActivity.getPackageName());
            deviceInfo.put("mac", fingerInfo.getMacAddress());
            deviceInfo.put("ip", BranelinSDKCore.getInstance().getIp());
            deviceInfo.put("region", BranelinSDKCore.getInstance().getRegion());
            // cgi holds the getGameId value, the same value getCgi returns.
            deviceInfo.put("cgi", BranelinSDKCore.getInstance().getGameId(LifeCycleBridge.mActivity));
            return deviceInfo.toString();
        } catch (JSONException e) {
            LogUtil.e("LifeCycleBridge getDeviceInfo JSONException:" + e);
        }
        return deviceInfo.toString();
    }

    /**
     * Entry point for SDK start-up, where mo decides whether this method runs SDKInit itself. With
     * mo true, only the update callback is registered, and no sdkInitSuccess or sdkInitFailed
     * message is ever sent from here.
     */
    public static void init(String distributor, boolean mo) {
        LogUtil.i("UnityPlugin-init-gameContentVersion:" + distributor + "--isMO:" + mo + " " + Thread.currentThread().getName());
        // A null or empty distributor is replaced by the string 0 before it goes into
        // BranelinSDKConfiguration; for example, init(null, false) configures the SDK with
        // distributor 0.
        if (distributor == null || distributor.length() == 0) {
            distributor = String.valueOf(0);
        }
        // The update callback is registered before SDKInit starts, and it is registered even when
        // mo is true.
        setAppUpdateSuccessCallback();
        if (!mo)
            BranelinSDKCore.getInstance().SDKInit(LifeCycleBridge.mActivity, new BranelinSDKConfiguration(distributor), new BranelinSDKCallback<BranelinSDKInitResult>() {
                @Override
                public void success(BranelinSDKInitResult result) {
                    LogUtil.i("MopubUnityPlugin-init-success");
                    // Success always sends the fixed payload success; the BranelinSDKInitResult
                    // object itself is not forwarded.
                    LifeCycleBridge.callBackToUnity(UNITY_CLASS, "sdkInitSuccess", "success");
                }

                @Override
                public void failure(BranelinSDKError error) {
                    LogUtil.i("MopubUnityPlugin-init-failure");
                    LifeCycleBridge.callBackToUnity(UNITY_CLASS, "sdkInitFailed", BranelinSDKErrorToJson(error));
                }
            });
    }

    /**
     * Registers a callback that sends packageUpdateSuccess to Unity whenever the SDK reports an
     * app update; init calls this before initialising the SDK.
     */
    public static void setAppUpdateSuccessCallback() {
        LogUtil.i("Plugin-setAppUpdateSuccessCallback");
        BranelinSDKCore.getInstance().setAppUpdateSuccessCallback(new BranelinSDKCore.AppUpdateSuccessCallback() {
            @Override
            public void updateSuccess() {
                LogUtil.i("Plugin-updateSuccess");
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "packageUpdateSuccess", "success");
            }
        });
    }

    /**
     * Shows the permission request that PermissionFactory builds for the given purposes. Both
     * outcomes send the same payload success, so Unity only learns whether the user cancelled or
     * the request flow finished, not which permissions were granted.
     */
    public static void requestPermission(PermissionPurposeBean[] permissionPurposes) {
        LogUtil.i("Plugin-requestPermission");
        PermissionFactory.create(LifeCycleBridge.mActivity, permissionPurposes).askPermission(LifeCycleBridge.mActivity, new IPermRequestCallBackExt() {
            @Override
            public void onCancel() {
                LogUtil.i("Plugin-requestPermissionCancel");
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "requestPermissionCancel", "success");
            }

            @Override
            public void onFinishPermissionAsk() {
                LogUtil.i("Plugin-requestPermissionSuccess");
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "requestPermissionFinish", "success");
            }
        });

    }

    /**
     * Opens the SDK's update notice dialog on the current activity; nothing is reported back.
     */
    public static void openNoticeDialog() {
        LogUtil.i("Plugin-openNoticeDialog");
        BranelinSDKCore.getInstance().openUpdateNoticeDialog(LifeCycleBridge.mActivity);
    }

    /**
     * The language code is forwarded unchanged with the activity, with no validation here.
     */
    public static void setLanguage(String languageCode) {
        LogUtil.i("Plugin-setLanguage:" + languageCode);
        BranelinSDKCore.getInstance().setLanguage(LifeCycleBridge.mActivity, languageCode);
    }

    /**
     * One-argument form for callers without the mo flag. It always takes the SDKInit path and logs
     * the distributor exactly as given, because the null-or-empty replacement only changes the
     * callee's copy.
     */
    public static void init(String distributor) {
        init(distributor, false);
        LogUtil.i("UnityPlugin-init-gameContentVersion:" + distributor);
    }

    /**
     * Flattens an SDK error into a JSON string. Any exception from a getter, including one caused
     * by a null error, is caught and printed, and the object built so far is returned, so a null
     * error yields {}.
     */
    public static String BranelinSDKErrorToJson(BranelinSDKError error) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("errorDomain", error.getErrorDomain());
            jsonObject.put("domainCode", error.getDomainCode());
            jsonObject.put("domainMessage", error.getDomainMessage());
            jsonObject.put("clientCode", error.getClientCode());
            jsonObject.put("clientMessage", error.getClientMessage());
            // The exception key holds the whole error's toString, not the cause's, and only when a
            // cause exists; otherwise it holds the literal text Null.
            jsonObject.put("exception", error.getException() != null ? error.toString() : "Null");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Core-layer errors carry only the domain fields, so this produces three keys. As in the SDK
     * error converter, failures are swallowed and the partial object is returned.
     */
    public static String BranelinCoreErrorToJson(BranelinCoreError error) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("errorDomain", error.getErrorDomain());
            jsonObject.put("domainCode", error.getDomainCode());
            jsonObject.put("domainMessage", error.getDomainMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Reads the paid-amount figures from static getters on BranelinSDKRealnamePaidAmountInfo,
     * which is why both fetch callbacks can call it without passing their result object. Status is
     * sent as its numeric status code, and a JSONException yields an empty string.
     */
    public static String fetchPaidAmountToJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("queryAmount", BranelinSDKRealnamePaidAmountInfo.getQueryAmount());
            jsonObject.put("rechargeAmount", BranelinSDKRealnamePaidAmountInfo.getRechargeAmount());
            jsonObject.put("status", BranelinSDKRealnamePaidAmountInfo.getStatus().getStatusCode());
        } catch (JSONException e) {
            return "";
        }
        return jsonObject.toString();
    }

    /**
     * Automatic login with account type Unknow. On success the token is serialised by
     * AccessTokenToJsonStr and sent as sdkLoginSuccess. The try covers both serialising and
     * sending, so an exception there is only printed and Unity gets neither message.
     */
    public static void login() {
        LogUtil.i("Plugin-login");
        BranelinSDKLoginManager.getInstance().autoLoginAndLink(LifeCycleBridge.mActivity, BranelinSDKAccountType.Unknow, new BranelinSDKCallback<BranelinSDKLoginResult>() {
            @Override
            public void success(BranelinSDKLoginResult result) {
                try {
                    LifeCycleBridge.callBackToUnity(UNITY_CLASS, "sdkLoginSuccess", AccessTokenToJsonStr(result.getAccessToken()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "sdkLoginFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Logout reports the fixed payload success; the result string from the SDK is dropped.
     */
    public static void logout() {
        LogUtil.i("Plugin-logout");
        BranelinSDKLoginManager.getInstance().logout(LifeCycleBridge.mActivity, new BranelinSDKCallback<String>() {
            @Override
            public void success(String result) {
                //成功
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "sdkLogoutSuccess", "success");
            }

            @Override
            public void failure(BranelinSDKError error) {
                //失败
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "sdkLogoutFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Delegates with a null inviter code, which the overload then sets on the request as the
     * active code.
     */
    public static void loginWithDevice() {
        LogUtil.i("Plugin-loginWithDevice");
        loginWithDevice(null);
    }

    /**
     * Device login always sets createAccount to true on the request. inviterCode is stored as the
     * request's active code, and null is passed through unchanged.
     */
    public static void loginWithDevice(String inviterCode) {
        LogUtil.i("Plugin-loginWithDevice---activeCode:" + inviterCode);
        LoginWithDeviceRequest request = new LoginWithDeviceRequest();
        request.setCreateAccount(true);
        request.setActiveCode(inviterCode);
        BranelinSDKLoginManager.getInstance().loginWithDevice(LifeCycleBridge.mActivity, request, new BranelinSDKCallback<BranelinSDKLoginResult>() {
            @Override
            public void success(BranelinSDKLoginResult result) {
                try {
                    LifeCycleBridge.callBackToUnity(UNITY_CLASS, "sdkLoginDeviceSuccess", AccessTokenToJsonStr(result.getAccessToken()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "sdkLoginDeviceFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Convenience form with no inviter code.
     */
    public static void loginWithWeChat() {
        loginWithWeChat(null);
    }

    /**
     * Same shape as device login: createAccount is forced to true and inviterCode becomes the
     * active code. Results arrive under the sdkLoginWeChat names.
     */
    public static void loginWithWeChat(String inviterCode) {
        LogUtil.i("Plugin-loginWithWeChat---activeCode:" + inviterCode);
        LoginWithWeChatRequest request = new LoginWithWeChatRequest();
        request.setCreateAccount(true);
        request.setActiveCode(inviterCode);
        BranelinSDKLoginManager.getInstance().loginWithWeChat(LifeCycleBridge.mActivity, request, new BranelinSDKCallback<BranelinSDKLoginResult>() {
            @Override
            public void success(BranelinSDKLoginResult result) {
                try {
                    LifeCycleBridge.callBackToUnity(UNITY_CLASS, "sdkLoginWeChatSuccess", AccessTokenToJsonStr(result.getAccessToken()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "sdkLoginWeChatFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Requests an auth code for the number. Only the fixed payload success is forwarded, not the
     * SDK's result string, so nothing from that result reaches Unity from here.
     */
    public static void fetchMobileAuthCode(String mobile) {
        LogUtil.i("Plugin-fetchMobileAuthCode");
        BranelinSDKLoginManager.getInstance().fetchMobileAuthCode(LifeCycleBridge.mActivity, mobile, new BranelinSDKCallback<String>() {
            @Override
            public void success(String result) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "fetchMobileAuthCodeSuccess", "success");
            }

            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "fetchMobileAuthCodeFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Defaults to no inviter code and createAccount false. The three-argument overloads differ
     * only in the type of the third argument, String or boolean, so a Unity caller must pick the
     * matching signature.
     */
    public static void loginWithMobile(String mobile, String authCode) {
        loginWithMobile(mobile, authCode, false);
    }

    /**
     * Keeps createAccount false while passing an inviter code.
     */
    public static void loginWithMobile(String mobile, String authCode, String inviterCode) {
        loginWithMobile(mobile, authCode, inviterCode, false);
    }

    /**
     * Passes createAccount through with a null inviter code.
     */
    public static void loginWithMobile(String mobile, String authCode, boolean createAccount) {
        loginWithMobile(mobile, authCode, null, createAccount);
    }

    /**
     * Every mobile overload ends here. The request is built with the literal true as its third
     * constructor argument, followed by createAccount, and then the inviter code is attached as
     * the active code.
     */
    public static void loginWithMobile(String mobile, String authCode, String inviterCode, boolean createAccount) {
        LogUtil.i("Plugin-loginWithMobile---activeCode:" + inviterCode);
        LoginWithMobileRequest request = new LoginWithMobileRequest(mobile, authCode, true, createAccount);
        request.setActiveCode(inviterCode);
        BranelinSDKLoginManager.getInstance().loginWithMobile(LifeCycleBridge.mActivity, request, new BranelinSDKCallback<BranelinSDKLoginResult>() {
            @Override
            public void success(BranelinSDKLoginResult result) {
                try {
                    LifeCycleBridge.callBackToUnity(UNITY_CLASS, "sdkLoginMobileSuccess", AccessTokenToJsonStr(result.getAccessToken()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "sdkLoginMobileFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Unlike the mobile variant, the email auth-code request takes no activity argument; success
     * again sends only the fixed payload.
     */
    public static void fetchEmailAuthCode(String email) {
        LogUtil.i("Plugin-fetchEmailAuthCode");
        BranelinSDKLoginManager.getInstance().fetchEmailAuthCode(email, new BranelinSDKCallback<String>() {
            @Override
            public void success(String result) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "fetchEmailAuthCodeSuccess", "success");
            }

            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "fetchEmailAuthCodeFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Convenience form with no inviter code.
     */
    public static void loginWithEmail(String email, String password, String code) {
        loginWithEmail(email, password, code, null);
    }

    /**
     * Email login passes email and password to the request constructor, then sets the code and
     * active code through setters. Unlike the device, WeChat and visitor paths, it never calls
     * setCreateAccount here.
     */
    public static void loginWithEmail(String email, String password, String code, String inviterCode) {
        LogUtil.i("Plugin-loginWithEmail---activeCode:" + inviterCode);
        LoginWithEmailRequest request = new LoginWithEmailRequest(email, password);
        request.setCode(code);
        request.setActiveCode(inviterCode);

        BranelinSDKLoginManager.getInstance().loginWithEmail(LifeCycleBridge.mActivity, request, new BranelinSDKCallback<BranelinSDKLoginResult>() {
            @Override
            public void success(BranelinSDKLoginResult result) {
                try {
                    LifeCycleBridge.callBackToUnity(UNITY_CLASS, "sdkLoginEmailSuccess", AccessTokenToJsonStr(result.getAccessToken()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "sdkLoginEmailFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Convenience form with no inviter code.
     */
    public static void loginWithVisitor() {
        loginWithVisitor(null);
    }

    /**
     * Visitor login follows the device pattern: createAccount is forced to true, the inviter code
     * becomes the active code, and results use the sdkLoginVisitor names.
     */
    public static void loginWithVisitor(String inviterCode) {
        LogUtil.i("Plugin-loginWithVisitor---activeCode:" + inviterCode);
        LoginWithVisitorRequest request = new LoginWithVisitorRequest();
        request.setCreateAccount(true);
        request.setActiveCode(inviterCode);
        BranelinSDKLoginManager.getInstance().loginWithVisitor(LifeCycleBridge.mActivity, request, new BranelinSDKCallback<BranelinSDKLoginResult>() {
            @Override
            public void success(BranelinSDKLoginResult result) {
                try {
                    LifeCycleBridge.callBackToUnity(UNITY_CLASS, "sdkLoginVisitorSuccess", AccessTokenToJsonStr(result.getAccessToken()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "sdkLoginVisitorFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Resets the password using the email, the new password and the verification code; Unity gets
     * the fixed payload success or the serialised error.
     */
    public static void resetPasswordWithEmail(String email, String password, String code) {
        LogUtil.i("Plugin-resetPasswordWithEmail");
        BranelinSDKLoginManager.getInstance().resetPasswordWithEmail(LifeCycleBridge.mActivity, email, password, code, new BranelinSDKCallback<String>() {
            @Override
            public void success(String result) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "resetPasswordWithEmailSuccess", "success");
            }

            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "resetPasswordWithEmailFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Runs autoLoginAndLinkWithGooglePlayPriority and reports under the sdkLinkGameCenter names,
     * not the sdkLinkGoogle names that linkWithGoogle uses. The outer try only covers exceptions
     * thrown while starting the call, not ones raised later inside the callbacks.
     */
    public static void linkGoogle() {
        LogUtil.i("linkGoogle");
        try {
            BranelinSDKLoginManager.getInstance().autoLoginAndLinkWithGooglePlayPriority(LifeCycleBridge.mActivity, new BranelinSDKCallback<BranelinSDKLoginResult>() {
                @Override
                public void success(BranelinSDKLoginResult result) {
                    LogUtil.i("linkGoogle-success-callback");
                    String jsonStr = AccessTokenToJsonStr(result.getAccessToken());
                    LogUtil.i("linkGoogle-success-callback--result");
                    LifeCycleBridge.callBackToUnity(UNITY_CLASS, "sdkLinkGameCenterSuccess", jsonStr);
                    LogUtil.i("linkGoogle-success-callback--finish");
                }

                @Override
                public void failure(BranelinSDKError error) {
                    LogUtil.i("linkGoogle-failure-callback");
                    // The failure name is sent with this exact spelling,
                    // sdkLinkGameCenterSuccessFailed, with Success inside it.
                    LifeCycleBridge.callBackToUnity(UNITY_CLASS, "sdkLinkGameCenterSuccessFailed", BranelinSDKErrorToJson(error));
                }
            });
        } catch (Exception e) {
            LogUtil.i("linkGoogle-e1");
            e.printStackTrace();
        }

    }

    /**
     * Links Facebook to the current account. Success sends a fixed payload and drops the
     * LinkResult; the failure name is sdkLinkFacebookSuccessFailed, spelled in the same way as the
     * other link methods.
     */
    public static void linkFacebook() {
        LogUtil.i("linkFacebook");
        BranelinSDKLoginManager.getInstance().linkFacebook(LifeCycleBridge.mActivity, new BranelinSDKCallback<LinkResult>() {
            @Override
            public void success(LinkResult result) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "sdkLinkFacebookSuccess", "success");
            }

            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "sdkLinkFacebookSuccessFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * WeChat linking mirrors the Facebook method, using the sdkLinkWeChatSuccess and
     * sdkLinkWeChatSuccessFailed names.
     */
    public static void linkWeChat() {
        LogUtil.i("linkWeChat");
        BranelinSDKLoginManager.getInstance().linkWeChat(LifeCycleBridge.mActivity, new BranelinSDKCallback<LinkResult>() {
            @Override
            public void success(LinkResult result) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "sdkLinkWeChatSuccess", "success");
            }

            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "sdkLinkWeChatSuccessFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    // linkEmail
    public static void linkEmail(String email, String password, String code) {
        // Links an email identity to the current account. This method fixes the request's last
        // three constructor arguments to false, null and null, so callers cannot set them.
        LogUtil.i("linkEmail");
        LinkWithEmailRequest request = new LinkWithEmailRequest(email, password, code, false, null, null);
        BranelinSDKLoginManager.getInstance().linkEmail(LifeCycleBridge.mActivity, request, new BranelinSDKCallback<LinkResult>() {
            @Override
            public void success(LinkResult result) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "sdkLinkEmailSuccess", "success");
            }

            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "sdkLinkEmailSuccessFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    // linkMobile
    public static void linkMobile(String mobile, String authCode) {
        // Short form for the common case: isPrefix false, createAccount false and no inviter code.
        linkMobile(false, mobile, authCode, false, null);
    }

    /**
     * The full form passes every argument straight into LinkWithMobileRequest. Unlike the other
     * link methods, its failure name sdkLinkMobileFailed has no Success in it.
     */
    public static void linkMobile(boolean isPrefix, String mobile, String authCode, boolean createAccount, String inviterCode) {
        LogUtil.i("linkMobile");
        LinkWithMobileRequest request = new LinkWithMobileRequest(isPrefix, mobile, authCode, createAccount, inviterCode);
        BranelinSDKLoginManager.getInstance().linkMobile(LifeCycleBridge.mActivity, request, new BranelinSDKCallback<LinkResult>() {
            @Override
            public void success(LinkResult result) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "sdkLinkMobileSuccess", "success");
            }

            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "sdkLinkMobileFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Checks a session token with the SDK; only the fixed payload success or the serialised error
     * is reported.
     */
    public static void verifySessionToken(String sessionToken) {
        LogUtil.i("Plugin-verifySessionToken");
        BranelinSDKLoginManager.getInstance().verifySessionToken(LifeCycleBridge.mActivity, sessionToken, new BranelinSDKCallback<String>() {
            @Override
            public void success(String result) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "verifySessionTokenSuccess", "success");
            }

            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "verifySessionTokenFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Starts the SDK re-login flow and sends the new access token JSON. Unlike the login methods
     * above, this callback calls AccessTokenToJsonStr without an outer try.
     */
    public static void reLoginFlow() {
        BranelinSDKLoginManager.getInstance().reLoginFlow(LifeCycleBridge.mActivity, new BranelinSDKCallback<BranelinSDKLoginResult>() {
            @Override
            public void success(BranelinSDKLoginResult result) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "reLoginFlowSuccess", AccessTokenToJsonStr(result.getAccessToken()));
            }

            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "reLoginFlowFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * The created invite code string is forwarded unchanged under createInviteCodeSuccess.
     */
    public static void createInviteCode() {
        LogUtil.i("Plugin-createInviteCode");
        BranelinSDKInviteCodeManager.getInstance().createInviteCode(new BranelinSDKCreateInviteCodeCallback() {
            @Override
            public void onSuccess(String code) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "createInviteCodeSuccess", code);
            }

            @Override
            public void onFail(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "createInviteCodeFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * The invitee list is sent as a JSON array of strings built by inviteeListToJson.
     */
    public static void fetchInviteeList() {
        LogUtil.i("Plugin-fetchInviteeList");
        BranelinSDKInviteCodeManager.getInstance().fetchInviteeList(new BranelinSDKFetchInviteeListCallback() {
            @Override
            public void onSuccess(List<String> inviteeList) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "fetchInviteeListSuccess", inviteeListToJson(inviteeList));
            }

            @Override
            public void onFail(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "fetchInviteeListFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Copies each entry in list order, so a list of a and b gives ["a","b"] and an empty list
     * gives []. A null list throws from the for loop, because this method has no try.
     */
    private static String inviteeListToJson(List<String> inviteeList) {
        JSONArray jsonArray = new JSONArray();
        for (String invitee : inviteeList) {
            jsonArray.put(invitee);
        }
        return jsonArray.toString();
    }

    /**
     * The code string the SDK hands back on success is forwarded unchanged.
     */
    public static void uploadInviteCode(String inviteCode) {
        LogUtil.i("Plugin-uploadInviteCode");
        BranelinSDKInviteCodeManager.getInstance().uploadInviteCode(inviteCode, new BranelinSDKUploadInviteCodeCallback() {
            @Override
            public void onSuccess(String code) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "uploadInviteCodeSuccess", code);
            }

            @Override
            public void onFail(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "uploadInviteCodeFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Turns on prevention in the addiction-prevention manager. This is separate from
     * openRealnamePrevention, which goes through BranelinSDKRealNameManager.
     */
    public static void openPrevention() {
        LogUtil.i("Plugin-openPrevention");
        BranelinSDKAddictionPreventionManager.getInstance().openPrevention();
    }

    /**
     * Returns the addiction-prevention manager's online total directly as a long.
     */
    public static long getTotalOnlineTime() {
        LogUtil.i("Plugin-getTotalOnlineTime");
        return BranelinSDKAddictionPreventionManager.getInstance().getTotalOnlineTime();
    }

    // fetchIdCardInfo
    public static void fetchIdCardInfo() {
        // Fetches the stored ID card info; idCardInfoToJsonStr sends only the birthday to Unity.
        LogUtil.i("Plugin-fetchIdCardInfo");
        BranelinSDKAddictionPreventionManager.getInstance().fetchIdCardInfo(new BranelinSDKFetchIdCardInfoCallback() {
            @Override
            public void onSuccess(BranelinSDKIdCardInfo branelinSDKIdCardInfo) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "fetchIdCardInfoSuccess", idCardInfoToJsonStr(branelinSDKIdCardInfo));
            }

            @Override
            public void onFail(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "fetchIdCardInfoFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Produces an object with the single key birthday, or an empty string if anything throws,
     * including when info is null.
     */
    private static String idCardInfoToJsonStr(BranelinSDKIdCardInfo info) {
        try {
            JSONObject object = new JSONObject();
            object.put("birthday", info.getBirthday());
            return object.toString();
        } catch (Exception e) {
            return "";
        }
    }

    // verifyIdCard
    public static void verifyIdCard(String realName, String idCardNumber) {
        // Submits the name and ID number for verification; success carries only the fixed payload
        // success.
        LogUtil.i("Plugin-verifyIdCard");
        BranelinSDKAddictionPreventionManager.getInstance().verifyIdCard(realName, idCardNumber, new BranelinSDKVerifyIdCardCallback() {
            @Override
            public void onSuccess() {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "verifyIdCardSuccess", "success");
            }

            @Override
            public void onFail(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "verifyIdCardFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    // fetchPaidAmount
    public static void fetchPaidAmount(String amount) {
        // Passes the amount as a string to the addiction-prevention manager, while
        // fetchPaidAmountMonthly passes an int to the real-name manager. The success payload comes
        // from fetchPaidAmountToJson, not from the object the callback receives.
        LogUtil.i("Plugin-fetchPaidAmount");
        LogUtil.i("Plugin-fetchPaidAmountMonthly-amount");
        BranelinSDKAddictionPreventionManager.getInstance().fetchPaidAmount(amount, new BranelinSDKFetchPaidAmountCallback() {
            @Override
            public void onSuccess(BranelinSDKRealnamePaidAmountInfo branelinSDKRealNamePaidAmountInfo) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "fetchPaidAmountSuccess", fetchPaidAmountToJson());
            }

            @Override
            public void onFail(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "fetchPaidAmountFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Starts prevention via BranelinSDKRealNameManager, the same manager that
     * getPreventionTotalOnlineTime and getRealnameHeartBeat read from.
     */
    public static void openRealnamePrevention() {
        LogUtil.i("Plugin-openRelanamePrevention");
        BranelinSDKRealNameManager.getInstance().openPrevention();
    }

    public static long getPreventionTotalOnlineTime() {
        LogUtil.i("Plugin-getPreventionTotalOnlineTime");
        return BranelinSDKRealNameManager.getInstance().getTotalOnlineTime();
    }

    /**
     * Returns the heartbeat JSON synchronously, or an empty string if building it fails.
     */
    public static String getRealnameHeartBeat() {
        LogUtil.i("Plugin-getRealnameHeartBeat");
        return heatbeatToJson(BranelinSDKRealNameManager.getInstance().getHeatBeat());
    }

    /**
     * Writes the keys totalTime_ms, totalTimeIdCard_ms and status, with values taken from static
     * getters on BranelinSDKRealnameHeartBeat. Status is sent as its numeric status code, and only
     * JSONException is caught here.
     */
    private static String heatbeatToJson(BranelinSDKRealnameHeartBeat branelinSDKRealNameHeartBeat) {
        try {
            JSONObject object = new JSONObject();
            object.put("totalTime_ms", BranelinSDKRealnameHeartBeat.getTotalTime_ms());
            object.put("totalTimeIdCard_ms", BranelinSDKRealnameHeartBeat.getTotalTimeIdCard_ms());
            object.put("status", BranelinSDKRealnameHeartBeat.getStatus().getStatusCode());
            return object.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Queries the current real-name state; both this method and realnameAuthentication send their
     * result in the realnameInfoToJsonStr format.
     */
    public static void queryRealnameInfo() {
        LogUtil.i("Plugin-fetchRealnameInfo");
        BranelinSDKRealNameManager.getInstance().queryRealnameInfo(new BranelinSDKRealNameInfoCallback() {
            @Override
            public void onSuccess(BranelinSDKRealNameInfo branelinSDKRealNameInfo) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "queryRealnameInfoSuccess", realnameInfoToJsonStr(branelinSDKRealNameInfo));
            }

            @Override
            public void onFail(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "queryRealnameInfoFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Sends status as the enum's ordinal, so the number depends on the order in which that enum is
     * declared, and reordering the enum changes what Unity receives. Any exception, such as a null
     * info or a null status, returns an empty string.
     */
    private static String realnameInfoToJsonStr(BranelinSDKRealNameInfo info) {
        try {
            JSONObject object = new JSONObject();
            object.put("status", info.getStatus().ordinal());
            object.put("birthday", info.getBirthday());
            object.put("waitSec", info.getWaitSec());
            object.put("msg", info.getMsg());
            return object.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Submits the name and ID number. Success returns the updated real-name info in the same JSON
     * shape that queryRealnameInfo uses.
     */
    public static void realnameAuthentication(String realName, String idCardNumber) {
        LogUtil.i("Plugin-realnameAuthentication");
        BranelinSDKRealNameManager.getInstance().realnameAuthentication(realName, idCardNumber, new BranelinSDKRealNameInfoCallback() {
            @Override
            public void onSuccess(BranelinSDKRealNameInfo branelinSDKRealNameInfo) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "realnameAuthenticationSuccess", realnameInfoToJsonStr(branelinSDKRealNameInfo));
            }

            @Override
            public void onFail(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "realnameAuthenticationFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Monthly variant for the real-name manager. It reports under the fetchPaidAmountMonthly names
     * but uses the same payload builder as fetchPaidAmount.
     */
    public static void fetchPaidAmountMonthly(int amount) {
        LogUtil.i("Plugin-fetchPaidAmountMonthly-amount");
        BranelinSDKRealNameManager.getInstance().fetchPaidAmount(amount, new BranelinSDKFetchPaidAmountCallback() {
            @Override
            public void onSuccess(BranelinSDKRealnamePaidAmountInfo branelinSDKRealNamePaidAmountInfo) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "fetchPaidAmountMonthlySuccess", fetchPaidAmountToJson());
            }

            @Override
            public void onFail(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "fetchPaidAmountMonthlyFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Builds role info from the given strings and hands it to the core SDK synchronously; there is
     * no callback.
     */
    public static void onRoleLoaded(String serverId, String serverName, String roleId, String roleName, String roleLevel, String chapter, int combatValue, int powerLevel) {
        LogUtil.i("Plugin-onRoleLoaded");
        BranelinSDKRoleInfo branelinSDKRoleInfo = new BranelinSDKRoleInfo(LifeCycleBridge.mActivity, serverId, serverName, roleId, roleName, roleLevel);
        branelinSDKRoleInfo.setChapter(chapter);

        // combatValue and powerLevel travel in the ext map as Numbers, with powerLevel stored
        // under the key pointValue. For combatValue 1200 and powerLevel 7, the map is
        // {combatValue=1200, pointValue=7}.
        Map<String, Number> map = new HashMap<>();
        map.put("combatValue", combatValue);
        map.put("pointValue", powerLevel);
        branelinSDKRoleInfo.setExt(map);

        BranelinSDKCore.getInstance().onRoleLoaded(branelinSDKRoleInfo);
    }

    /**
     * Asks the SDK to handle exit. The activity is finished only on success; a failure is ignored,
     * so the game keeps running and Unity is not told.
     */
    public static void exitGame() {
        LogUtil.i("Plugin-exitGame");
        BranelinSDKCore.getInstance().exitGame(LifeCycleBridge.mActivity, new BranelinSDKCallback<String>() {
            @Override
            public void success(String result) {
                LifeCycleBridge.mActivity.finish();
            }

            @Override
            public void failure(BranelinSDKError error) {
            }
        });
    }

    /**
     * Serialises an access token for Unity as accountID, sessionToken, an optional linkedAccount
     * block and lastLoginTimestamp. Any exception, including one from a null token, is printed and
     * an empty string is returned, so callers cannot tell a failure from a missing token.
     */
    public static String AccessTokenToJsonStr(BranelinSDKAccessToken token) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("accountID", token.getUid());

            jsonObject.put("sessionToken", token.getSessionToken());

            BranelinSDKLinkedAccount linkedAccount = token.getLinkedAccount();
            // If the token has no linked-account data, the linkedAccount key is left out.
            if (linkedAccount != null) {
                BranelinSDKThirdPartyAccount device = linkedAccount.getAccountWithType(BranelinSDKAccountType.Device);
                // google_play
                BranelinSDKThirdPartyAccount googlePlay = linkedAccount.getAccountWithType(BranelinSDKAccountType.Google);
                BranelinSDKThirdPartyAccount unknow = linkedAccount.getAccountWithType(BranelinSDKAccountType.Unknow);
                BranelinSDKThirdPartyAccount facebook = linkedAccount.getAccountWithType(BranelinSDKAccountType.Facebook);
                BranelinSDKThirdPartyAccount wechat = linkedAccount.getAccountWithType(BranelinSDKAccountType.WeChat);
                BranelinSDKThirdPartyAccount mobile = linkedAccount.getAccountWithType(BranelinSDKAccountType.Mobile);
                BranelinSDKThirdPartyAccount eMail = linkedAccount.getAccountWithType(BranelinSDKAccountType.Email);
                BranelinSDKThirdPartyAccount visitor = linkedAccount.getAccountWithType(BranelinSDKAccountType.Visitor);
                // The TapTap account is held in the local variable named type.
                BranelinSDKThirdPartyAccount type = linkedAccount.getAccountWithType(BranelinSDKAccountType.TapTap);
                // Each account type that is present adds one entry of accountType and id, using
                // the numeric code written here: Device 1, Google 3, Unknow 0, Facebook 4, WeChat
                // 5, Mobile 6, Email 7, Visitor 8, TapTap 9. Entries follow the order of these
                // checks, not the numeric order; a token with device and Google accounts gives
                // [{accountType:1,...},{accountType:3,...}].
                JSONArray jsonArray = new JSONArray();
                if (device != null) {
                    JSONObject deviceJson = new JSONObject();
                    deviceJson.put("accountType", 1);
                    deviceJson.put("id", device.getId());
                    jsonArray.put(deviceJson);
                }
                if (googlePlay != null) {
                    JSONObject googlePlayJson = new JSONObject();
                    googlePlayJson.put("accountType", 3);
                    googlePlayJson.put("id", googlePlay.getId());
                    jsonArray.put(googlePlayJson);
                }
                if (unknow != null) {
                    JSONObject unknowJson = new JSONObject();
                    unknowJson.put("accountType", 0);
                    unknowJson.put("id", unknow.getId());
                    jsonArray.put(unknowJson);
                }
                if (facebook != null) {
                    JSONObject faceBookJson = new JSONObject();
                    faceBookJson.put("accountType", 4);
                    faceBookJson.put("id", facebook.getId());
                    jsonArray.put(faceBookJson);
                }
                if (wechat != null) {
                    JSONObject faceBookJson = new JSONObject();
                    faceBookJson.put("accountType", 5);
                    faceBookJson.put("id", wechat.getId());
                    jsonArray.put(faceBookJson);
                }
                if (mobile != null) {
                    JSONObject faceBookJson = new JSONObject();
                    faceBookJson.put("accountType", 6);
                    faceBookJson.put("id", mobile.getId());
                    jsonArray.put(faceBookJson);
                }
                if (eMail != null) {
                    JSONObject faceBookJson = new JSONObject();
                    faceBookJson.put("accountType", 7);
                    faceBookJson.put("id", eMail.getId());
                    jsonArray.put(faceBookJson);
                }
                if (visitor != null) {
                    JSONObject faceBookJson = new JSONObject();
                    faceBookJson.put("accountType", 8);
                    faceBookJson.put("id", visitor.getId());
                    jsonArray.put(faceBookJson);
                }
                if (type != null) {
                    JSONObject faceBookJson = new JSONObject();
                    faceBookJson.put("accountType", 9);
                    faceBookJson.put("id", type.getId());
                    jsonArray.put(faceBookJson);
                }
                // The accounts wrapper is added only when at least one entry exists, so a
                // linked-account object with no known types produces no linkedAccount key.
                if (jsonArray.length() != 0) {
                    JSONObject jsonObject2 = new JSONObject();
                    jsonObject2.put("accounts", jsonArray);
                    jsonObject.put("linkedAccount", jsonObject2);
                }
            }

            jsonObject.put("lastLoginTimestamp", token.getLastLoginTimestamp());

            LogUtil.e("currentToken accountID:" + token.getUid());
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Registers a listener for unconsumed purchases, passing null as the first argument. Each
     * update forwards the new items as unconsumedItemUpdated in the purchasedItemListToJsonStr
     * format.
     */
    public static void setUnconsumedItemUpdatedListener() {
        LogUtil.i("Plugin-setUnconsumedItemUpdatedListener");
        BranelinSDKPaymentManager.getInstance().setUnconsumedItemUpdatedListener(null, new BranelinSDKUnconsumedItemUpdatedCallback() {
            @Override
            public void unconsumedItemUpdated(List<BranelinSDKPurchasedItem> newItems) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "unconsumedItemUpdated", purchasedItemListToJsonStr(newItems));
            }
        });
    }

    /**
     * Produces a JSON array whose elements are strings, because jsonObject.toString() is put
     * rather than the object itself, so Unity has to parse each element again. Two items give
     * ["{...}","{...}"]. Any exception returns an empty string, and the fetch methods below use
     * this same format.
     */
    private static String purchasedItemListToJsonStr(List<BranelinSDKPurchasedItem> newItems) {
        try {
            JSONArray jsonArray = new JSONArray();

            for (BranelinSDKPurchasedItem item : newItems) {
                JSONObject jsonObject = new JSONObject();

                jsonObject.put("itemID", item.getItemID());
                jsonObject.put("sdkOrderID", item.getSdkOrderID());
                // purchaseTimeMS and consumeTimeMS come from getPurchaseDate and getConsumeDate;
                // the MS suffix exists only in the key names.
                jsonObject.put("purchaseTimeMS", item.getPurchaseDate());
                jsonObject.put("consumeTimeMS", item.getConsumeDate());
                jsonObject.put("cpOrderID", item.getCpOrderID());
                jsonObject.put("consumeState", item.getConsumeState());
                jsonObject.put("cpExtraData", item.getCp_extra_data());

                jsonArray.put(jsonObject.toString());
            }

            LogUtil.e("unconsumedItemUpdated：" + jsonArray.toString());

            return jsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Follows the same pattern as the unconsumed listener, with subscription items converted by
     * subscriptionItemListToJsonStr.
     */
    public static void setSubscriptionIntemUpdatedlistener() {
        LogUtil.i("Plugin-setSubscriptionIntemUpdatedlistener");
        BranelinSDKPaymentManager.getInstance().setSubscriptionItemUpdatedListener(null, new BranelinSDKSubscriptionItemUpdatedCallback() {
            @Override
            public void subscriptionItemUpdated(List<BranelinSDKSubscriptionItem> newItems) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "subscriptionItemUpdated", subscriptionItemListToJsonStr(newItems));
            }
        });
    }

    /**
     * Builds the same string-per-element array as purchasedItemListToJsonStr, with item, order,
     * validity times and state for each subscription.
     */
    private static String subscriptionItemListToJsonStr(List<BranelinSDKSubscriptionItem> newItems) {
        try {
            JSONArray jsonArray = new JSONArray();

            for (BranelinSDKSubscriptionItem item : newItems) {
                JSONObject jsonObject = new JSONObject();

                jsonObject.put("itemID", item.getItemID());
                jsonObject.put("sdkOrderID", item.getSdkOrderID());
                jsonObject.put("validTimeMS", item.getValidTime());
                jsonObject.put("invalidTimeMS", item.getInvalidTime());
                jsonObject.put("state", item.getState());

                jsonArray.put(jsonObject.toString());
            }

            LogUtil.e("subscriptionItemUpdated：" + jsonArray.toString());

            return jsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Fetches item details with null as the first argument, which is passed straight to the
     * payment manager; the list is sent under fetchPaymentItemDetailsSuccess.
     */
    public static void fetchPaymentItemDetails() {
        LogUtil.i("Plugin-fetchPaymentItemDetails");
        BranelinSDKPaymentManager.getInstance().fetchPaymentItemDetails(null, new BranelinSDKCallback<List<BranelinSDKPaymentItemDetails>>() {
            @Override
            public void success(List<BranelinSDKPaymentItemDetails> itemDetails) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "fetchPaymentItemDetailsSuccess", paymentItemDetailsListToJsonStr(itemDetails));
            }

            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "fetchPaymentItemDetailsFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Elements are serialised object strings, as in the other item converters. An exception at any
     * item discards the whole list and returns an empty string.
     */
    private static String paymentItemDetailsListToJsonStr(List<BranelinSDKPaymentItemDetails> itemDetails) {
        try {
            JSONArray jsonArray = new JSONArray();

            for (BranelinSDKPaymentItemDetails item : itemDetails) {
                JSONObject jsonObject = new JSONObject();

                jsonObject.put("itemID", item.getItemID());
                jsonObject.put("displayName", item.getDisplayName());
                jsonObject.put("price", item.getPrice());
                jsonObject.put("currency", item.getCurrency());
                jsonObject.put("formattedPrice", item.getFormattedPrice());
                jsonObject.put("type", Integer.valueOf(item.getType()));

                jsonArray.put(jsonObject.toString());
            }

            return jsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Passes the boolean true as the second argument. Success is sent under
     * fetchUnconsumedPurchasedItems, with no Success suffix, while failure uses
     * fetchUnconsumedPurchasedItemFailedDelegate.
     */
    public static void fetchUnconsumedPurchasedItems() {
        LogUtil.i("Plugin-fetchUnconsumedPurchasedItems");
        BranelinSDKPaymentManager.getInstance().fetchUnconsumedPurchasedItems(null, true, new BranelinSDKCallback<List<BranelinSDKPurchasedItem>>() {
            @Override
            public void success(List<BranelinSDKPurchasedItem> purchasedItems) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "fetchUnconsumedPurchasedItems", purchasedItemListToJsonStr(purchasedItems));
            }

            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "fetchUnconsumedPurchasedItemFailedDelegate", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * The body matches subscriptionItemListToJsonStr and only the log label differs, so a format
     * change made in one should also be made in the other to keep the two Unity messages alike.
     */
    private static String subscriptionPurchasedItemsToJsonStr(List<BranelinSDKSubscriptionItem> subscriptionItems) {
        try {
            JSONArray jsonArray = new JSONArray();

            for (BranelinSDKSubscriptionItem item : subscriptionItems) {
                JSONObject jsonObject = new JSONObject();

                jsonObject.put("itemID", item.getItemID());
                jsonObject.put("sdkOrderID", item.getSdkOrderID());
                jsonObject.put("validTimeMS", item.getValidTime());
                jsonObject.put("invalidTimeMS", item.getInvalidTime());
                jsonObject.put("state", item.getState());

                jsonArray.put(jsonObject.toString());
            }

            LogUtil.e("subscriptionPurchasedItems：" + jsonArray.toString());

            return jsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Success uses fetchAllPurchasedItems as the method name and failure uses
     * fetchAllPurchasedItemFailedDelegate; the payload has the same string-array format as the
     * unconsumed list.
     */
    public static void fetchAllPurchasedItems() {
        LogUtil.i("Plugin-fetchAllPurchasedItems");
        BranelinSDKPaymentManager.getInstance().fetchAllPurchasedItems(null, new BranelinSDKCallback<List<BranelinSDKPurchasedItem>>() {
            @Override
            public void success(List<BranelinSDKPurchasedItem> purchasedItems) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "fetchAllPurchasedItems", purchasedItemListToJsonStr(purchasedItems));
            }

            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "fetchAllPurchasedItemFailedDelegate", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Subscription purchases go through subscriptionPurchasedItemsToJsonStr, so each element is a
     * serialised object string with validity times and state.
     */
    public static void fetchAllPurchasedSubscriptionItems() {
        LogUtil.i("Plugin-fetchAllPurchasedSubscriptionItems");
        BranelinSDKPaymentManager.getInstance().fetchAllPurchasedSubscriptionItems(null, new BranelinSDKCallback<List<BranelinSDKSubscriptionItem>>() {
            @Override
            public void success(List<BranelinSDKSubscriptionItem> subscriptionItems) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "fetchAllPurchasedSubscriptionItems", subscriptionPurchasedItemsToJsonStr(subscriptionItems));
            }

            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "fetchAllPurchasedSubscriptionItemsFailedDelegate", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * The restore listener carries no data on success, so Unity receives only the fixed payload
     * success.
     */
    public static void restoreSubscription() {
        LogUtil.i("Plugin-restoreSubscription");
        BranelinSDKPaymentManager.getInstance().restoreSubscription(new RestoreSubscriptionListener() {
            @Override
            public void restoreSuccess() {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "restoreSubscriptionSuccess", "success");
            }

            @Override
            public void restoreFailed(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "restoreSubscriptionFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Consumes a purchase by its token. Unlike every other method here, results go through the
     * two-argument callBackToUnity with only a method name and payload, without UNITY_CLASS.
     * Success carries the cpOrderId that the SDK returns.
     */
    public static void consumePurchase(String purchase_token) {
        LogUtil.i("Plugin-consumePurchase");
        BranelinSDKPaymentManager.getInstance().consumePurchase(purchase_token, new BranelinSDKPaymentManager.OnConsumePurchaseListener() {
            @Override
            public void onSuccess(String cpOrderId) {
                LifeCycleBridge.callBackToUnity("consumePurchaseSuccess", cpOrderId);
            }

            @Override
            public void onFailed(BranelinSDKError branelinSDKError) {
                LifeCycleBridge.callBackToUnity("consumePurchaseFailed", BranelinSDKErrorToJson(branelinSDKError));
            }
        });
    }

    /**
     * Oldest overload: level 0 and no server name or server id.
     */
    public static void startPayment(String itemId, String cpOrderId, String cpExtraData, String currency, String price, String season) {
        LogUtil.i("Plugin-startPayment-old");
        startPayment(itemId, cpOrderId, cpExtraData, currency, price, season, 0, null, null);
    }

    /**
     * Adds the level but keeps serverName and serverId null.
     */
    public static void startPayment(String itemId, String cpOrderId, String cpExtraData, String currency, String price, String season, int level) {
        LogUtil.i("Plugin-startPayment");
        startPayment(itemId, cpOrderId, cpExtraData, currency, price, season, level, null, null);
    }

    /**
     * Every payment overload ends here. The constructor takes the fixed values 0L and null in its
     * third and fourth positions, and receives season before price and serverName before level, an
     * order that differs from this method's parameters.
     */
    public static void startPayment(String itemId, String cpOrderId, String cpExtraData, String currency, String price, String season, int level, String serverName, String serverId) {
        LogUtil.i("Plugin-startPayment");
        BranelinSDKPaymentInfo paymentInfo = new BranelinSDKPaymentInfo(itemId, cpOrderId, 0L, null, cpExtraData, currency, season,
                price, serverName, level, serverId);
        // The callback used here has only paymentProcessing and paymentFailed. Processing sends
        // the payment info JSON, and failure sends the error and the info together.
        BranelinSDKPaymentManager.getInstance().startPayment(LifeCycleBridge.mActivity, paymentInfo, new BranelinSDKPaymentCallback() {
            @Override
            public void paymentProcessing(BranelinSDKPaymentInfo paymentInfo) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "paymentProcessing", paymentInfoToJsonStr(paymentInfo));
            }

            @Override
            public void paymentFailed(BranelinSDKPaymentInfo paymentInfo, BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "paymentFailed", BranelinSDKErrorWithExtraDataTOJson(paymentInfo, error));
            }
        });
    }

    /**
     * Passes the opaque paymentData string straight to startLinkagePayment; no callback is
     * registered, so nothing is reported back.
     */
    public static void startLinkagePayment(String paymentData) {
        LogUtil.i("Plugin-startLinkagePayment:" + paymentData);
        BranelinSDKPaymentManager.getInstance().startLinkagePayment(LifeCycleBridge.mActivity,paymentData);
    }

    /**
     * Wraps the error and the payment info as two string fields, MopubSDKError and paymentInfo.
     * Each field is itself a JSON string, so the receiver parses the outer object first and then
     * each field.
     */
    private static String BranelinSDKErrorWithExtraDataTOJson(BranelinSDKPaymentInfo paymentInfo, BranelinSDKError error) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("MopubSDKError", BranelinSDKErrorToJson(error));
            jsonObject.put("paymentInfo", paymentInfoToJsonStr(paymentInfo));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * price goes through Long.valueOf before the put. Any exception, such as a null paymentInfo or
     * a failing conversion, silently returns an empty string.
     */
    private static String paymentInfoToJsonStr(BranelinSDKPaymentInfo paymentInfo) {
        try {
            JSONObject object = new JSONObject();

            object.put("itemID", paymentInfo.getItemID());
            object.put("cpOrderID", paymentInfo.getCpOrderID());
            object.put("sdkOrderID", paymentInfo.getSdkOrderID());
            object.put("price", Long.valueOf(paymentInfo.getPrice()));
            object.put("currency", paymentInfo.getCurrency());
            object.put("characterName", paymentInfo.getCharacterName());
            object.put("characterID", paymentInfo.getCharacterID());
            object.put("serverName", paymentInfo.getServerName());
            object.put("serverID", paymentInfo.getServerID());
            object.put("level", paymentInfo.getLevel());
            object.put("cpExtraData", paymentInfo.getCpExtraData());

            return object.toString();
        } catch (Exception e) {
        }

        return "";
    }

    /**
     * Serialises whatever BranelinSDKAccessToken.currentAccessToken returns; if that cannot be
     * serialised, the caller gets an empty string.
     */
    public static String currentAccessToken() {
        LogUtil.i("Plugin-currentAccessToken");
        return AccessTokenToJsonStr(BranelinSDKAccessToken.currentAccessToken());
    }

    /**
     * Forwards the player fields to BranelinSDKEvents in its order (id before name, server id
     * before server name); the map overload below adds extra string parameters.
     */
    public static void logPlayerInfo(String roleName, String roleId, int roleLevel, String serverName, String serverId) {
        LogUtil.i("Plugin-logPlayerInfo");
        BranelinSDKEvents.logPlayerInfo(roleId, roleName, roleLevel, serverId, serverName);
    }

    public static void logPlayerInfo(String roleName, String roleId,
                                     int roleLevel,
                                     String serverName,
                                     String serverId,
                                     Map<String, String> params) {
        LogUtil.i("Plugin-logPlayerInfo-map");
        BranelinSDKEvents.logPlayerInfo(roleId, roleName, roleLevel, serverId, serverName, params);
    }

    /**
     * Sets global event parameters in BranelinSDKEvents from a string map, unchanged.
     */
    public static void setEventGlobalParams(Map<String, String> params) {
        LogUtil.i("Plugin-setEventGlobalParams");
        BranelinSDKEvents.setGlobalParams(params);
    }

    /**
     * Map-based overload; callers that pass JSON text use the String overload below.
     */
    public static void logCustomEvent(String eventName, Map<String, String> params) {
        LogUtil.i("Plugin-logCustomEvent");
        BranelinSDKEvents.logCustomEvent(eventName, params);
    }

    /**
     * JSON-text overload. parseJsonToMap turns the string into a map, so blank or malformed input
     * logs the event with an empty parameter map.
     */
    public static void logCustomEvent(String eventName, String params) {
        LogUtil.i("Plugin-logCustomEventFromJson");
        BranelinSDKEvents.logCustomEvent(eventName, parseJsonToMap(params));
    }

    /**
     * Uses the same conversion as logCustomEvent and differs only in the SDKEvents call.
     */
    public static void logDetailEvent(String eventName, String params) {
        LogUtil.i("Plugin-logDetailEvent");
        BranelinSDKEvents.logDetailEvent(eventName, parseJsonToMap(params));
    }

    /**
     * Logs the raw params string before converting it, then forwards it like the other JSON-based
     * event methods.
     */
    public static void logCustomAFEvent(String eventName, String params) {
        LogUtil.i("Plugin-logCustomAFEvent data:" + params);
        BranelinSDKEvents.logCustomAFEvent(eventName, parseJsonToMap(params));
    }

    /**
     * Converts a flat JSON object string into a map of its top-level keys. Blank input skips
     * parsing, and a parse failure is logged and leaves the map empty, so callers always get a
     * non-null map. Values keep their org.json types: nested values stay JSONObject or JSONArray
     * and a JSON null becomes JSONObject.NULL, so {"a":1,"b":"x"} gives a=1 and b=x.
     */
    private static Map<String, Object> parseJsonToMap(String data) {
        Map<String, Object> params = new HashMap<>();
        if (!StringUtil.isBlank(data)) {
            try {
                JSONObject object = new JSONObject(data);
                Iterator<String> iterator = object.keys();
                while (iterator.hasNext()) {
                    String k = iterator.next();
                    Object v = object.get(k);
                    params.put(k, v);
                    LogUtil.i("Plugin-parseJsonToMap key:" + k + " value:" + v);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.i("Plugin-parseJsonToMap JSONException:" + e);
            }
        }
        return params;
    }

    /**
     * Looks up open_params.cp_params in the online params root and returns it as JSON text. It
     * returns an empty string if either level is missing: a root of
     * {open_params:{cp_params:{k:1}}} returns {k:1}, while {open_params:{}} returns an empty
     * string.
     */
    public static String getCpParams() {
        JSONObject bootJson = OnlineParams.getInstance().getRootJson();
        if (bootJson.has("open_params")) {
            JSONObject openParamsJO = new JSONObject();
            // If open_params is not an object, the catch leaves openParamsJO as the empty object
            // created above, so the cp_params check fails and the method returns an empty string.
            try {
                openParamsJO = bootJson.getJSONObject("open_params");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (openParamsJO.has("cp_params")) {
                try {
                    JSONObject cpParamsJO = openParamsJO.getJSONObject("cp_params");
                    return cpParamsJO.toString();
                } catch (JSONException e) {
                }
            }
        }
        return "";
    }

    /**
     * The level events forward the level string unchanged; these four methods differ only in which
     * SDKEvents call they make.
     */
    public static void logStartLevel(String level) {
        LogUtil.i("Plugin-logStartLevel");
        BranelinSDKEvents.logStartLevel(level);
    }

    public static void logFinishLevel(String level) {
        LogUtil.i("Plugin-logFinishLevel");
        BranelinSDKEvents.logFinishLevel(level);
    }

    public static void logUnlockLevel(String level) {
        LogUtil.i("Plugin-logUnlockLevel");
        BranelinSDKEvents.logUnlockLevel(level);
    }

    public static void logSkipLevel(String level) {
        LogUtil.i("Plugin-logSkipLevel");
        BranelinSDKEvents.logSkipLevel(level);
    }

    /**
     * Skin and ad-entrance events likewise forward their single string argument unchanged.
     */
    public static void logSkinUsed(String skin) {
        LogUtil.i("Plugin-logSkinUsed");
        BranelinSDKEvents.logSkinUsed(skin);
    }

    public static void logAdEntrancePresent(String entranceName) {
        LogUtil.i("Plugin-logAdEntrancePresent");
        BranelinSDKEvents.logAdEntrancePresent(entranceName);
    }

    /**
     * Turns a string map into a JSON object. A null map or a failing put is logged and whatever
     * was added is returned, so a null map gives {}.
     */
    private static String mapParamsToJson(Map<String, String> params) {
        JSONObject dataObj = new JSONObject();
        try {
            Set<Map.Entry<String, String>> entries = params.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                dataObj.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            LogUtil.e("MopubUnityPlugin---mapParamsToJson---parse error:" + e.getMessage());
        }
        return dataObj.toString();
    }

    /**
     * @param channel 分享入口
     * @param data    {
     *                "title": "测试title",
     *                "description":"测试distribution",
     *                "thumbData":"",
     *                "mediaType":0,//0:miniprogram,1:photo
     *                "shareScene":1,//0:friend,1:friendlines
     *                "mediaObject":{},
     *                "campaignType":0
     *                }
     */
    public static void openShareToWeChat(String channel, String data) {
        // Parses the share description into BranelinSDKWeChatShareData. Missing scalar fields fall
        // back through optString and optInt to empty strings and 0, but mediaObject is required.
        // Without it getJSONObject throws, and the catch falls back to an empty Image share to
        // Session with a null media object, which is still sent.
        LogUtil.i("Plugin-openShareToWeChat---entrance:" + channel + "---data:" + data);
        BranelinSDKWeChatShareData shareData;
        try {
            JSONObject dataObj = new JSONObject(data);
            String title = dataObj.optString("title");
            String description = dataObj.optString("description");
            String thumbData = dataObj.optString("thumbData");
            int mediaTypeI = dataObj.optInt("mediaType");
            int shareSceneI = dataObj.optInt("shareScene");
            int campaignTypeI = dataObj.optInt("campaignType");
            // campaignType 0 selects share and any other value selects invite; shareScene 0
            // selects Session and any other value selects Timeline.
            BranelinSDKInviteShareActivityBean.ActivityType campaignType = campaignTypeI == 0 ? BranelinSDKInviteShareActivityBean.ActivityType.share : BranelinSDKInviteShareActivityBean.ActivityType.invite;
            BranelinSDKBaseShareData.ShareScene shareScene = shareSceneI == 0 ? BranelinSDKBaseShareData.ShareScene.Session : BranelinSDKBaseShareData.ShareScene.Timeline;
            JSONObject mediaObjData = dataObj.getJSONObject("mediaObject");
            BranelinSDKBaseShareData.MediaType mediaType;
            Object mediaObject;
            // mediaType 0 builds a mini-program object from webPageUrl, originId and path; any
            // other value is treated as an image.
            if (mediaTypeI == 0) {
                mediaType = BranelinSDKBaseShareData.MediaType.MiniProgram;
                String webPageUrl = mediaObjData.optString("webPageUrl");
                String originId = mediaObjData.optString("originId");
                String path = mediaObjData.optString("path");
                mediaObject = new BranelinSDKWeChatShareData.MiniProgramObject(webPageUrl, originId, path);
            } else {
                mediaType = BranelinSDKBaseShareData.MediaType.Image;
                String imagePath = mediaObjData.optString("imageFilePath");
                // A non-blank imageFilePath wins, and inline imageData is used only when the path
                // is blank, so supplying both sends the file path.
                if (StringUtil.isBlank(imagePath)) {
                    String imageData = mediaObjData.optString("imageData");
                    mediaObject = new BranelinSDKWeChatShareData.ImageObject(imageData);
                } else {
                    BranelinSDKWeChatShareData.ImageObject imageObject = new BranelinSDKWeChatShareData.ImageObject();
                    imageObject.setImagePath(imagePath);
                    mediaObject = imageObject;
                }
            }
            shareData = new BranelinSDKWeChatShareData(campaignType, title, description, thumbData, mediaType, mediaObject, shareScene);

        } catch (Exception e) {
            LogUtil.e("openShareToWeChat data parse error:" + e);
            shareData = new BranelinSDKWeChatShareData(BranelinSDKInviteShareActivityBean.ActivityType.share, "", "", "", BranelinSDKBaseShareData.MediaType.Image, null, BranelinSDKBaseShareData.ShareScene.Session);
        }
        // The share call comes after the try, so it runs with either the parsed or the fallback
        // data. Results use the shared appsharedSuccess and appshareFailed names.
        BranelinSDKCore.getInstance().openShareToWeChat(LifeCycleBridge.mActivity, channel, shareData, new BranelinSDKCallback<String>() {
            @Override
            public void success(String s) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "appsharedSuccess", "success");
            }

            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "appshareFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * @param channel 分享入口
     * @param data    {
     *                "title": "测试title",
     *                "description":"测试distribution",
     *                "mediaType":1,//photo
     *                "shareScene":1,//0:friend,其他:space
     *                "targetUrl":"xxx.xxx.xxx",
     *                "image":"xxx.xxx.xxx",
     *                "campaignType":0
     *                }
     */
    public static void openShareToQQ(String channel, String data) {
        // Parses the QQ share description. image is read with getString, so a missing image key
        // throws and the fallback data with an empty image list is used; a blank image also gives
        // an empty list, but keeps the parsed fields.
        LogUtil.i("Plugin-openShareToQQ---entrance:" + channel + "---data:" + data);
        BranelinSDKQQShareData shareData;
        try {
            JSONObject dataObj = new JSONObject(data);
            String title = dataObj.optString("title");
            String description = dataObj.optString("description");
            int mediaTypeI = dataObj.optInt("mediaType");
            int shareSceneI = dataObj.optInt("shareScene");
            int campaignTypeI = dataObj.optInt("campaignType");
            BranelinSDKInviteShareActivityBean.ActivityType campaignType = campaignTypeI == 0 ? BranelinSDKInviteShareActivityBean.ActivityType.share : BranelinSDKInviteShareActivityBean.ActivityType.invite;
            String targetUrl = dataObj.optString("targetUrl");
            // Both branches choose Image, so mediaType is Image for every input value.
            BranelinSDKBaseShareData.MediaType mediaType = mediaTypeI == 1 ? BranelinSDKBaseShareData.MediaType.Image : BranelinSDKBaseShareData.MediaType.Image;
            // shareScene 0 selects Session and any other value selects QZone.
            BranelinSDKBaseShareData.ShareScene shareScene = shareSceneI == 0 ? BranelinSDKBaseShareData.ShareScene.Session : BranelinSDKBaseShareData.ShareScene.QZone;
            String imageUrl = dataObj.getString("image");
            List<String> imageUrlList = new ArrayList<>();
            if (!StringUtil.isBlank(imageUrl)) {
                imageUrlList.add(imageUrl);
            }
            shareData = new BranelinSDKQQShareData(campaignType, title, description, targetUrl, mediaType, shareScene, imageUrlList);

        } catch (Exception e) {
            LogUtil.e("openShareToQQ data parse error:" + e);
            shareData = new BranelinSDKQQShareData(BranelinSDKInviteShareActivityBean.ActivityType.share, "", "", "", BranelinSDKBaseShareData.MediaType.Image, BranelinSDKBaseShareData.ShareScene.Session, new ArrayList<String>());
        }
        BranelinSDKCore.getInstance().openShareToQQ(LifeCycleBridge.mActivity, channel, shareData, new BranelinSDKCallback<String>() {
            @Override
            public void success(String s) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "appsharedSuccess", "success");
            }

            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "appshareFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * @param channel 分享入口
     * @param data    {
     *                "description": "测试distribution",
     *                "image":"",
     *                "shareScene":3,//3:外跳分享
     *                }
     */
    public static void openShareToWeibo(String channel, String data) {
        // Builds a ShareMessageObject for Weibo. The image string goes into thumbData, and
        // shareScene 3 sets superShare; any other value leaves it false.
        LogUtil.i("Plugin-openShareToWeibo---entrance:" + channel + "---data:" + data);
        ShareMessageObject messageObject = new ShareMessageObject();
        try {
            JSONObject dataObj = new JSONObject(data);
            String image = dataObj.optString("image");
            int shareSceneI = dataObj.optInt("shareScene");
            boolean superShare = shareSceneI == 3;
            messageObject.setThumbData(image);
            messageObject.setEntrance(channel);
            messageObject.setSuperShare(superShare);
            String description = dataObj.optString("description");
            messageObject.setText(description);
            // The SDK call sits inside the try, so if data does not parse as JSON the catch
            // runs, no share happens and appshareFailed is sent to Unity.
            BranelinSDKCore.getInstance().openShareWeibo(LifeCycleBridge.mActivity, new BranelinCoreCallback<String>() {
                @Override
                public void success(String s) {
                    LifeCycleBridge.callBackToUnity(UNITY_CLASS, "appsharedSuccess", "success");
                }

                @Override
                public void failure(BranelinCoreError error) {
                    LifeCycleBridge.callBackToUnity(UNITY_CLASS, "appshareFailed", BranelinCoreErrorToJson(error));
                }
            }, messageObject);
        } catch (JSONException e) {
            shareDataParseFailed();
        }
    }

    /**
     * @param channel 分享入口
     * @param data    {"image":"", "description":"","title":""}
     */
    public static void openShareToXHS(String channel, String data) {
        // XHS sharing sets the entrance, title and text, and adds the image to a one-item URL list
        // only when the image is not blank.
        LogUtil.i("Plugin-openShareToXHS---entrance:" + channel + "---data:" + data);
        ShareMessageObject messageObject = new ShareMessageObject();
        try {
            JSONObject dataObj = new JSONObject(data);
            String image = dataObj.optString("image");
            messageObject.setEntrance(channel);
            String title = dataObj.optString("title");
            messageObject.setTitle(title);
            String description = dataObj.optString("description");
            messageObject.setText(description);
            if (!StringUtil.isBlank(image)) {
                // The anonymous ArrayList subclass with an instance initializer creates a list
                // holding only the image. This works because image is effectively final, which
                // lets the initializer capture it.
                messageObject.setImageUrlList(new ArrayList<String>() {
                    {
                        add(image);
                    }
                });
            }
            // As in the Weibo method, invalid JSON ends in the catch, with no share and an
            // appshareFailed message to Unity.
            BranelinSDKCore.getInstance().openShareXHS(LifeCycleBridge.mActivity, messageObject, new BranelinCoreCallback<String>() {
                @Override
                public void success(String s) {
                    LifeCycleBridge.callBackToUnity(UNITY_CLASS, "appsharedSuccess", "success");
                }

                @Override
                public void failure(BranelinCoreError error) {
                    LifeCycleBridge.callBackToUnity(UNITY_CLASS, "appshareFailed", BranelinCoreErrorToJson(error));
                }
            });
        } catch (JSONException e) {
            shareDataParseFailed();
        }
    }


    /**
     * @param channel 分享入口
     * @param data    {"imgPath":""}
     */
    public static void openShareToFacebook(String channel, String data) {
        // Facebook, Instagram and Line sharing share one shape: only imgPath and the entrance are
        // set, and invalid JSON produces no share and an appshareFailed callback.
        LogUtil.i("Plugin-openShareToFacebook---entrance:" + channel + "---data:" + data);
        ShareMessageObject messageObject = new ShareMessageObject();
        try {
            JSONObject dataObj = new JSONObject(data);
            String image = dataObj.optString("imgPath");
            messageObject.setEntrance(channel);
            if (!StringUtil.isBlank(image)) {
                messageObject.setImageUrlList(new ArrayList<String>() {
                    {
                        add(image);
                    }
                });
            }
            BranelinSDKCore.getInstance().openShareFacebook(LifeCycleBridge.mActivity, messageObject, new BranelinCoreCallback<String>() {
                @Override
                public void success(String s) {
                    LifeCycleBridge.callBackToUnity(UNITY_CLASS, "appsharedSuccess", "success");
                }

                @Override
                public void failure(BranelinCoreError error) {
                    LifeCycleBridge.callBackToUnity(UNITY_CLASS, "appshareFailed", BranelinCoreErrorToJson(error));
                }
            });
        } catch (JSONException e) {
            shareDataParseFailed();
        }
    }

    /**
     * @param channel 分享入口
     * @param data    {"imgPath":""}
     */
    public static void openShareToInstagram(String channel, String data) {
        // Same as the Facebook method except that it calls openShareInstagram.
        LogUtil.i("Plugin-openShareToInstagram---entrance:" + channel + "---data:" + data);
        ShareMessageObject messageObject = new ShareMessageObject();
        try {
            JSONObject dataObj = new JSONObject(data);
            String image = dataObj.optString("imgPath");
            messageObject.setEntrance(channel);
            if (!StringUtil.isBlank(image)) {
                messageObject.setImageUrlList(new ArrayList<String>() {
                    {
                        add(image);
                    }
                });
            }
            BranelinSDKCore.getInstance().openShareInstagram(LifeCycleBridge.mActivity, messageObject, new BranelinCoreCallback<String>() {
                @Override
                public void success(String s) {
                    LifeCycleBridge.callBackToUnity(UNITY_CLASS, "appsharedSuccess", "success");
                }

                @Override
                public void failure(BranelinCoreError error) {
                    LifeCycleBridge.callBackToUnity(UNITY_CLASS, "appshareFailed", BranelinCoreErrorToJson(error));
                }
            });
        } catch (JSONException e) {
            shareDataParseFailed();
        }
    }

    /**
     * @param channel 分享入口
     * @param data    {"imgPath":""}
     */
    public static void openShareToLine(String channel, String data) {
        // Same as the Facebook method except that it calls openShareLine.
        LogUtil.i("Plugin-openShareToLine---entrance:" + channel + "---data:" + data);
        ShareMessageObject messageObject = new ShareMessageObject();
        try {
            JSONObject dataObj = new JSONObject(data);
            String image = dataObj.optString("imgPath");
            messageObject.setEntrance(channel);
            if (!StringUtil.isBlank(image)) {
                messageObject.setImageUrlList(new ArrayList<String>() {
                    {
                        add(image);
                    }
                });
            }
            BranelinSDKCore.getInstance().openShareLine(LifeCycleBridge.mActivity, messageObject, new BranelinCoreCallback<String>() {
                @Override
                public void success(String s) {
                    LifeCycleBridge.callBackToUnity(UNITY_CLASS, "appsharedSuccess", "success");
                }

                @Override
                public void failure(BranelinCoreError error) {
                    LifeCycleBridge.callBackToUnity(UNITY_CLASS, "appshareFailed", BranelinCoreErrorToJson(error));
                }
            });
        } catch (JSONException e) {
            shareDataParseFailed();
        }
    }

    /**
     * Tells Unity that a share did not happen because its data was not valid JSON.
     */
    private static void shareDataParseFailed() {
        LifeCycleBridge.callBackToUnity(UNITY_CLASS, "appshareFailed", BranelinCoreErrorToJson(new BranelinCoreError.Builder("BranelinErrorDomainClient")
                .setDomainCode(-1).setDomainMessage("share data parse error").build()));
    }

    /**
     * 获取分享活动信息
     *
     * @return campaign的json字符串
     */
    public static String getSharedCampaignInfo() {
        // Fetches the share-type activity from the core SDK and returns it as campaign JSON.
        LogUtil.i("Plugin-getSharedCampaignInfo");
        BranelinSDKInviteShareActivityBean inviteShareActivityBean = BranelinSDKCore.getInstance().getInviteShareActivity(BranelinSDKInviteShareActivityBean.ActivityType.share);
        return parseActivityBeanToJson(inviteShareActivityBean);
    }

    /**
     * 获取邀请活动信息
     *
     * @return campaign的json字符串
     */
    public static String getInvitedCampaignInfo() {
        // Same as getSharedCampaignInfo, but for the invite activity type.
        LogUtil.i("Plugin-getInvitedCampaignInfo");
        BranelinSDKInviteShareActivityBean inviteActivityBean = BranelinSDKCore.getInstance().getInviteShareActivity(BranelinSDKInviteShareActivityBean.ActivityType.invite);
        return parseActivityBeanToJson(inviteActivityBean);
    }

    /**
     * Writes campaignType as the activity type's getValue, plus the name and the start and end
     * timestamps. A null bean or a failing getter is logged and the partial or empty object is
     * returned, so a missing campaign yields {}.
     */
    private static String parseActivityBeanToJson(BranelinSDKInviteShareActivityBean inviteActivityBean) {
        JSONObject campaignInfo = new JSONObject();
        try {
            campaignInfo.put("campaignType", inviteActivityBean.getActivityType().getValue());
            campaignInfo.put("name", inviteActivityBean.getActivityName());
            campaignInfo.put("startTime", inviteActivityBean.getStartTimestamp());
            campaignInfo.put("endTime", inviteActivityBean.getEndTimestamp());
        } catch (Exception e) {
            LogUtil.e("parseActivityBeanToJson---error:" + e);
        }
        return campaignInfo.toString();
    }

    /**
     * 获取邀请奖励列表
     */
    public static void fetchInviteBonusList() {
        // Fetches bonus data and sends the list converted by parseInviteBonusDataToJson under
        // fetchInviteBonusSuccess.
        LogUtil.i("Plugin-fetchInviteBonusList");
        BranelinSDKCore.getInstance().fetchInviteBonusList(new BranelinSDKCallback<List<BranelinSDKInviteBonusData>>() {
            @Override
            public void success(List<BranelinSDKInviteBonusData> bonusDataList) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "fetchInviteBonusSuccess", parseInviteBonusDataToJson(bonusDataList));
            }

            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "fetchInviteBonusFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * Builds one object per bonus entry with total, bonusList and category. Each entry has its own
     * try, so a failure inside one entry still appends it with the fields set before the failure,
     * and later entries carry on. In bonusList, pkey holds getBonusId, the value acceptInviteBonus
     * takes as pkey.
     */
    private static String parseInviteBonusDataToJson(List<BranelinSDKInviteBonusData> bonusDataList) {
        JSONArray dataList = new JSONArray();
        for (BranelinSDKInviteBonusData data : bonusDataList) {
            JSONObject dataObj = new JSONObject();
            try {
                dataObj.put("total", data.getTotalInviteCount());
                JSONArray bonusList = new JSONArray();
                for (BranelinSDKInviteBonusData.BonusBean bean : data.getBonusBeanList()) {
                    JSONObject obj = new JSONObject();
                    obj.put("inviteId", bean.getInviteId());
                    obj.put("pkey", bean.getBonusId());
                    obj.put("accept", bean.isAccept());
                    bonusList.put(obj);
                }
                dataObj.put("bonusList", bonusList);
                dataObj.put("category", data.getCategory());
            } catch (Exception e) {
                e.printStackTrace();
            }
            dataList.put(dataObj);
        }
        return dataList.toString();
    }

    /**
     * 领取邀请奖励
     *
     * @param inviteId 邀请ID
     * @param pkey     pkey，奖励ID
     */
    public static void acceptInviteBonus(String inviteId, String pkey) {
        // Claims the bonus identified by the inviteId and pkey values from the
        // fetchInviteBonusList output; success carries only the fixed payload.
        LogUtil.i("Plugin-acceptInviteBonus");
        BranelinSDKCore.getInstance().acceptInviteBonus(inviteId, pkey, new BranelinSDKCallback<String>() {
            @Override
            public void success(String s) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "acceptInviteBonusSuccess", "success");
            }

            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "acceptInviteBonusFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * These open helpers return the SDK's boolean synchronously and send nothing to Unity.
     */
    public static boolean openJoinChatGroup() {
        LogUtil.i("Plugin-openJoinChatGroup");
        return BranelinSDKCore.getInstance().openJoinChatGroup(LifeCycleBridge.mActivity);
    }

    public static boolean openJoinWhatsappChatting() {
        LogUtil.i("Plugin-openJoinWhatsappChatting");
        return BranelinSDKCore.getInstance().openJoinWhatsappChatting(LifeCycleBridge.mActivity);
    }

    public static boolean openRatingView() {
        LogUtil.i("Plugin-openRatingView");
        return BranelinSDKCore.getInstance().openRatingView(LifeCycleBridge.mActivity);
    }

    public static boolean openRating() {
        LogUtil.i("Plugin-openRating");
        return BranelinSDKCore.getInstance().openRating(LifeCycleBridge.mActivity);
    }

    /**
     * Forwards the shop string unchanged along with the activity.
     */
    public static boolean openRating(String shop) {
        LogUtil.i("Plugin-openRating shop:" + shop);
        return BranelinSDKCore.getInstance().openRating(LifeCycleBridge.mActivity, shop);
    }

    /**
     * The success message string from the SDK is forwarded unchanged under getRedeemSuccess.
     */
    public static void getRedeemData(String codekey) {
        LogUtil.i("Plugin-getRedeemData");
        BranelinSDKCore.getInstance().getRedeemData(codekey, new RedeemManager.RedeemListener() {
            @Override
            public void onSuccessful(String msg) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "getRedeemSuccess", msg);
            }

            @Override
            public void onFailed(BranelinSDKError branelinSDKError) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "getRedeemFailed", BranelinSDKErrorToJson(branelinSDKError));
            }
        });
    }

    /**
     * Only registers a static listener; conversion data arrives later under
     * aFInstallConversionData, converted to a JSON object by mapParamsToJson.
     */
    public static void getAFInstallConversionData() {
        LogUtil.i("Plugin-getAFInstallConversionData");
        BranelinSDKCore.setListener(new BranelinSDKCore.AFConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "aFInstallConversionData", mapParamsToJson(conversionData));
            }
        });
    }

    /**
     * Registers the ATT conversion listener, whose string payload is forwarded unchanged under
     * aTTInstallConversionData.
     */
    public static void getAttInstallConversionData() {
        LogUtil.i("Plugin-getAttInstallConversionData");
        BranelinSDKCore.setAttListener(new BranelinSDKCore.AttConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(String conversionData) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "aTTInstallConversionData", conversionData);
            }
        });
    }

    /**
     * Returns the same puid value that getDeviceInfo puts under puid.
     */
    public static String getPuid() {
        LogUtil.i("Plugin-getPuid");
        return Puid.getPuid(LifeCycleBridge.mActivity);
    }

    /**
     * Returns the final distributor that SubSDKConfigManager resolves for the activity.
     */
    public static String getAppDistributor() {
        LogUtil.i("Plugin-getAppDistributor");
        return SubSDKConfigManager.getInstance().getFinalDistributor(LifeCycleBridge.mActivity);
    }

    public static String getRegion() {
        LogUtil.i("Plugin-getRegion");
        return BranelinSDKCore.getInstance().getRegion();
    }

    public static String getTimeStamp() {
        LogUtil.i("Plugin-getTimeStamp");
        return BranelinSDKCore.getInstance().getTimestamp();
    }

    /**
     * Deprecated; returns the version name string from the core SDK helper.
     */
    @Deprecated
    public static String getVersion() {
        LogUtil.i("Plugin-getVersionName");
        return BranelinSDKCore.getInstance().getVersionNameUtil(LifeCycleBridge.mActivity);
    }

    @Deprecated
    public static String getVersionCode() {
        LogUtil.i("Plugin-getVersionCode");
        return BranelinSDKCore.getInstance().getVersionCodeUtil(LifeCycleBridge.mActivity);
    }

    /**
     * Returns the same game id value that getDeviceInfo sends under cgi.
     */
    public static String getCgi() {
        LogUtil.i("Plugin-getCgi");
        return BranelinSDKCore.getInstance().getGameId(LifeCycleBridge.mActivity);
    }

    /**
     * Returns the SDK's synchronous check of the notification setting for this activity.
     */
    public static boolean isUserNotificationEnable() {
        LogUtil.i("Plugin-isUserNotificationEnable");
        return BranelinSDKCore.getInstance().isUserNotificationEnable(LifeCycleBridge.mActivity);
    }

    public static void openSystemNotificationSetting() {
        LogUtil.i("Plugin-openSystemNotificationSetting");
        BranelinSDKCore.getInstance().openSystemNotificationSetting(LifeCycleBridge.mActivity);
    }

    public static void launchCustomer() {
        LogUtil.i("Plugin-launchCustomer");
        BranelinSDKCustomerManager.launchCustomer(LifeCycleBridge.mActivity);
    }

    /**
     * Opens customer service at a transit page, passing extraData through and null as the last
     * argument.
     */
    public static void launchCustomerWithTransitPage(String transitPage, String extraData) {
        LogUtil.i("Plugin-launchCustomerWithTransitPage");
        BranelinSDKCustomerManager.launchCustomerWithTransitPage(LifeCycleBridge.mActivity,transitPage,extraData,null);
    }

    /**
     * Only onUnreadMessageUpdate reaches Unity, as a JSON object of counts; the null-message and
     * deleteAccountSuccess callbacks do nothing here.
     */
    public static void setCustomerUnreadMessageListener() {
        LogUtil.i("Plugin-setCustomerUnreadMessageListener");
        BranelinSDKCustomerManager.setCustomerUnreadMessageCallback(new BranelinSDKCustomerUnreadMessageCallback() {
            @Override
            public void onUnreadMessageUpdate(Map<String, Integer> unreadMessageInfos) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "unreadMessageUpdated", unreadMessageMapParamsToJson(unreadMessageInfos));
            }

            @Override
            public void onUnreadMessageNull() {

            }

            @Override
            public void deleteAccountSuccess() {

            }
        });
    }

    /**
     * TermManager shows the policy pages in-app, and the URL getters return its policy addresses
     * as strings for callers that need them directly.
     */
    public static void showUserPolicyWebView(){
        TermManager.getInstance().showUserPolicyWebView(LifeCycleBridge.mActivity);
    }

    public static String getUserPolicyURL(){
        return TermManager.getInstance().getUserPolicyURL();
    }
    public static void showPrivacyPolicyWebView(){
        TermManager.getInstance().showPrivacyPolicyWebView(LifeCycleBridge.mActivity);
    }
    public static String getPrivacyPolicyURL(){
        return TermManager.getInstance().getPrivacyPolicyURL();
    }

    /**
     * Fetches a page of a named ranking and passes the SDK's result string through unchanged, so
     * the SDK defines its format.
     */
    public static void fetchRanking(String ranking_name,int page_index, int page_size) {
        BranelinSDKCore.getInstance().fetchRanking(ranking_name,page_index,page_size,new BranelinSDKCallback<String>() {
            @Override
            public void success(String s) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "fetchRankingSuccess", s);
            }
            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "fetchRankingFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * length is narrowed from long to int by a plain cast, so values above Integer.MAX_VALUE wrap;
     * for example, 2147483648 becomes -2147483648. Results use the saveCloudCache names, not
     * saveCloudFile.
     */
    public static void saveCloudFile(String key, long length,String content) {
        int file_len = (int) length;
        BranelinSDKCore.getInstance().saveCloudFile(key, file_len,content, new BranelinSDKCallback<String>() {
            @Override
            public void success(String s) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "saveCloudCacheSuccess", s);
            }
            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "saveCloudCacheFailed", BranelinSDKErrorToJson(error));
            }
        });
    }

    /**
     * The file content string returned by the SDK is forwarded unchanged under
     * getCloudCacheSuccess.
     */
    public static void getCloudFile(String key) {
        BranelinSDKCore.getInstance().getCloudFile(key, new BranelinSDKCallback<String>() {
            @Override
            public void success(String s) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "getCloudCacheSuccess", s);
            }
            @Override
            public void failure(BranelinSDKError error) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "getCloudCacheFailed", BranelinSDKErrorToJson(error));
            }
        });

    }

    /**
     * Returns the SDK's stored activate code, read through getmActivateCode.
     */
    public static String getActivateCode(){
        return BranelinSDKCore.getInstance().getmActivateCode();
    }

    /**
     * The three signature getters map MD5, SHA1 and SHA256 to getAsg5, getAsg1 and getAsg2 on the
     * core SDK, each given the activity.
     */
    public static String getAppSignMD5(){
        return BranelinSDKCore.getInstance().getAsg5(LifeCycleBridge.mActivity);
    }

    public static String getAppSignSHA1(){
        return BranelinSDKCore.getInstance().getAsg1(LifeCycleBridge.mActivity);

    }

    public static String getAppSignSHA256(){
        return BranelinSDKCore.getInstance().getAsg2(LifeCycleBridge.mActivity);

    }

    /**
     * Returns the SDK's own JSON description unchanged.
     */
    public static String getSDKInfoByJson() {
        LogUtil.i("Plugin-getSDKInfoByJson");
        return BranelinSDKCore.getInstance().getSdkInfoByJson(LifeCycleBridge.mActivity);
    }

    /**
     * Same conversion as mapParamsToJson but for Integer values, so the counts stay numbers in the
     * JSON.
     */
    private static String unreadMessageMapParamsToJson(Map<String, Integer> unreadMessageInfos) {
        JSONObject dataObj = new JSONObject();
        try {
            Set<Map.Entry<String, Integer>> entries = unreadMessageInfos.entrySet();
            for (Map.Entry<String, Integer> entry : entries) {
                dataObj.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            LogUtil.e("MopubUnityPlugin---unreadMessageMapParamsToJson---parse error:" + e.getMessage());
        }
        return dataObj.toString();
    }

    /**
     * Sends the fetched IPv4 details as JSON built by parseIPv4InfoToJson, or the serialised
     * error.
     */
    public static void fetchIPv4Info() {
        LogUtil.i("Plugin-fetchIPv4Info");
        BranelinSDKCore.getInstance().fetchIPv4Info(new BranelinSDKCallback<BranelinSDKIPv4Info>() {
            @Override
            public void success(BranelinSDKIPv4Info branelinSDKIPv4Info) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "fetchIPv4InfoSuccess", parseIPv4InfoToJson(branelinSDKIPv4Info));
            }

            @Override
            public void failure(BranelinSDKError branelinSDKError) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "fetchIPv4InfoFailed", BranelinSDKErrorToJson(branelinSDKError));
            }
        });
    }

    /**
     * If info is null or a put fails, the partial or empty object is still returned after the
     * error is logged.
     */
    private static String parseIPv4InfoToJson(BranelinSDKIPv4Info info) {
        JSONObject dataObj = new JSONObject();
        try {
            dataObj.put("ip",info.getIp());
            dataObj.put("country",info.getCountry());
            dataObj.put("countryCode",info.getCountryCode());
            dataObj.put("countryChinese",info.getCountryChinese());
            dataObj.put("region",info.getRegion());
            dataObj.put("city",info.getCity());
            dataObj.put("isp",info.getIsp());


        } catch (Exception e) {
            LogUtil.e("parseIPv4InfoToJson---error:" + e);
        }
        return dataObj.toString();
    }


    /**
     * Starts attribution with the channel-tracker flag. Both callbacks are empty, so Unity
     * receives no result for this call.
     */
    public static void startAttribute(boolean channelTrackerEnable) {
        LogUtil.i("Plugin-startAttribute");
        BranelinSDKCore.getInstance().startAttribute(LifeCycleBridge.mActivity, channelTrackerEnable, new BranelinSDKCallback<String>() {
            @Override
            public void success(String s) {

            }
            @Override
            public void failure(BranelinSDKError branelinSDKError) {

            }
        });
    }

    /**
     * Reads the debug state through the application-wide context from GlobalContextHolder, not
     * through LifeCycleBridge.mActivity.
     */
    public static boolean isDebugApp(){
        return AppUtils.isDebugApp(GlobalContextHolder.get());
    }

    /**
     * 上报埋点事件
     * @param eventName 事件名
     * @param eventParams 事件参数
     */
    public static void logThinkingEvent(String eventName,String eventParams){
        // A null eventParams skips parsing and sends a null map. Gson reads the JSON into a
        // HashMap of plain Java values with numbers as Double, so {"level":3} arrives as
        // level=3.0. Malformed JSON throws Gson's parse exception out of this method, which has no
        // catch.
        LogUtil.d(TAG,"logThinkingEvent->eventName:"+eventName);
        LogUtil.d(TAG,"logThinkingEvent->eventParams:"+eventParams);
        Map<String,Object> params = null;
        if (eventParams !=null){
            params = new Gson().fromJson(eventParams, new TypeToken<HashMap<String, Object>>(){}.getType());
        }
        ThinkingManager.sendNormalCustomEvent(eventName,params);

    }

    /**
     * 设置随着事件发送的动态公有属性
     * @param globalProperties 动态公有属性
     */
    public static void setThinkingGlobalProperties(String globalProperties){
        // Uses the same Gson conversion as logThinkingEvent; null input passes a null map to
        // setDynamicGlobalProperties.
        LogUtil.d(TAG,"setThinkingGlobalProperties->globalProperties:"+globalProperties);
        Map<String,Object> params = null;
        if (globalProperties !=null){
            params = new Gson().fromJson(globalProperties, new TypeToken<HashMap<String, Object>>(){}.getType());
        }
        ThinkingManager.setDynamicGlobalProperties(params);
    }

    /**
     * 可重复设置用户属性
     * @param properties 可重复设置的用户属性
     */
    public static void thinkingUserSet(String properties){
        // Converts the JSON properties the same way and passes the map, or null, to
        // ThinkingManager.userSet.
        LogUtil.d(TAG,"setThinkingGlobalProperties->thinkingUserSet:"+properties);
        Map<String,Object> params = null;
        if (properties !=null){
            params = new Gson().fromJson(properties, new TypeToken<HashMap<String, Object>>(){}.getType());
        }
        ThinkingManager.userSet(params);
    }

    /**
     * 只设置一次的用户属性
     * @param properties 只设置一次的用户属性
     */
    public static void thinkingUserSetOnce(String properties){
        // Same conversion again, passed to ThinkingManager.userSetOnce.
        LogUtil.d(TAG,"thinkingUserSetOnce->properties:"+properties);
        Map<String,Object> params = null;
        if (properties !=null){
            params = new Gson().fromJson(properties, new TypeToken<HashMap<String, Object>>(){}.getType());
        }
        ThinkingManager.userSetOnce(params);
    }

    /**
     * Registers questionnaire callbacks: start sends the SurveyInfo serialised by Gson, and end
     * sends an empty payload.
     */
    public static void setOnQuestionnaireListener() {
        BranelinSDKCore.getInstance().setOnQuestionnaireListener(new BranelinSDKCore.OnQuestionnaireListener() {
            @Override
            public void onQuestionnaireStart(SurveyInfo surveyInfo) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "questionnaireStart", new Gson().toJson(surveyInfo));
            }

            @Override
            public void onQuestionnaireEnd() {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "questionnaireEnd", "");
            }
        });
    }

    /**
     * Returns the SDK's boolean result for opening the questionnaire page; there is no callback.
     */
    public static boolean openQuestionnairePage() {
        return BranelinSDKCore.getInstance().openQuestionnairePage(LifeCycleBridge.mActivity);
    }

    /**
     * Completed surveys are sent as a Gson JSON array of CompleteInfo objects.
     */
    public static void getCompleteSurveyList() {
        BranelinSDKCore.getInstance().getCompleteSurveyList(new BranelinSDKCore.OnGetCompleteSurveyListener() {
            @Override
            public void onGetCompleteSuccess(List<SurveyInfo.CompleteInfo> completeInfos) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "getCompleteSurveyListSuccess", new Gson().toJson(completeInfos));
            }

            @Override
            public void onGetCompleteFailed(BranelinCoreError branelinCoreError) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "getCompleteSurveyListFailed", BranelinCoreErrorToJson(branelinCoreError));
            }
        });
    }

    /**
     * Makes one getLoggedConfig request. Success tells Unity to show the logged-config entry and
     * failure tells it to hide it; the bean itself is not forwarded.
     */
    public static void setLoggedConfigListener() {
        BranelinSDKCore.getInstance().getLoggedConfig(LifeCycleBridge.mActivity, new BranelinCoreCallback<CmdLoggedConfig.LoggedConfigBean>() {
            @Override
            public void success(CmdLoggedConfig.LoggedConfigBean loggedConfigBean) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "showLoggedConfigEntry", "");
            }

            @Override
            public void failure(BranelinCoreError branelinCoreError) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "hideLoggedConfigEntry", "");
            }
        });
    }

    /**
     * The region result string is forwarded unchanged, and failures use the core error format.
     */
    public static void getUserRegion() {
        BranelinSDKCore.getInstance().getUserRegion(LifeCycleBridge.mActivity, new OnCommonListener() {
            @Override
            public void onSuccess(String result) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "getUserRegionSuccess", result);
            }

            @Override
            public void onFailed(BranelinCoreError branelinCoreError) {
                LifeCycleBridge.callBackToUnity(UNITY_CLASS, "getUserRegionFailed", BranelinCoreErrorToJson(branelinCoreError));
            }
        });
    }

    /**
     * Links Google Play Games to the current account through linkGooglePlayGame and reports under
     * sdkLinkGoogleSuccess and sdkLinkGoogleFailed, separate from the GameCenter names that
     * linkGoogle uses.
     */
    public static void linkWithGoogle() {
        LogUtil.i("linkWithGoogle");
        try {
            BranelinSDKLoginManager.getInstance().linkGooglePlayGame(LifeCycleBridge.mActivity, new BranelinSDKCallback<LinkResult>() {
                @Override
                public void success(LinkResult linkResult) {
                    LifeCycleBridge.callBackToUnity(UNITY_CLASS, "sdkLinkGoogleSuccess", "success");
                }

                @Override
                public void failure(BranelinSDKError branelinSDKError) {
                    LifeCycleBridge.callBackToUnity(UNITY_CLASS, "sdkLinkGoogleFailed", BranelinSDKErrorToJson(branelinSDKError));
                }
            });
        } catch (Exception e){
            LogUtil.i("linkWithGoogle exception:" + e);
            e.printStackTrace();
        }
    }

    /**
     * Turns the JSON data into a map of its top-level keys, as parseJsonToMap does but without the
     * blank check, and asks the core SDK for scene entry info. Invalid JSON or a null data string
     * is logged and reported to Unity under getSceneEntryInfoFailed.
     */
    public static void getSceneEntryInfo(String data) {
        LogUtil.i("getSceneEntryInfo");
        try {
            JSONObject jsonObject = new JSONObject(data);
            Map<String, Object> params = new HashMap<>();
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String k = iterator.next();
                Object v = jsonObject.get(k);
                params.put(k, v);
            }
            BranelinSDKCore.getInstance().getSceneEntryInfo(params, new BranelinCoreCallback<SceneEntryInfo>() {
                @Override
                public void success(SceneEntryInfo sceneEntryInfo) {
                    // A success with a null result is reported as a failure built on the spot,
                    // with domain BranelinErrorDomainClient and domain code -1, so every unusable
                    // outcome arrives under getSceneEntryInfoFailed.
                    if (sceneEntryInfo == null) {
                        LifeCycleBridge.callBackToUnity(UNITY_CLASS, "getSceneEntryInfoFailed", BranelinCoreErrorToJson(new BranelinCoreError.Builder("BranelinErrorDomainClient")
                                .setDomainCode(-1).setDomainMessage("get scene entry info is null").build()));
                        return;
                    }
                    LifeCycleBridge.callBackToUnity(UNITY_CLASS, "getSceneEntryInfoSuccess", sceneEntryInfo.toJson());
                }

                @Override
                public void failure(BranelinCoreError branelinCoreError) {
                    LifeCycleBridge.callBackToUnity(UNITY_CLASS, "getSceneEntryInfoFailed", BranelinCoreErrorToJson(branelinCoreError));
                }
            });
        } catch (Exception e) {
            LogUtil.i("getSceneEntryInfo exception:" + e);
            LifeCycleBridge.callBackToUnity(UNITY_CLASS, "getSceneEntryInfoFailed", BranelinCoreErrorToJson(new BranelinCoreError.Builder("BranelinErrorDomainClient")
                    .setDomainCode(-1).setDomainMessage("get scene entry info data parse error").build()));
        }
    }
}
