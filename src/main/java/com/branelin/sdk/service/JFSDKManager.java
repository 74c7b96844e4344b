/*
 * Connects the host SDK's login session, role reporting and payments to the JFSDK library through
 * one process-wide instance. initSDK must run first, because it builds the single SDKEventListener
 * that sends JFSDK's init, payment, sync-login and logout callbacks back to the OnCommonListener
 * or OnThirdPayListener most recently stored by initSDK, login or startPay. login passes the
 * current access token's uid and session token to JFSDK. notifyPlayerInfoChange and
 * notifyClearLoginInfo push role snapshots built by getJfRoleInfo, and the onActivity methods
 * relay lifecycle events on the main thread. The isJFLogin and isReportCreateRoleEvent flags are
 * shared between these calls and the asynchronous callbacks.
 */
package com.branelin.sdk.service;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.IPublic;
import org.greenrobot.eventbus.EventBus;
import com.juefeng.sdk.juefengsdk.JFSDK;
import com.juefeng.sdk.juefengsdk.interf.SDKEventListener;
import com.juefeng.sdk.juefengsdk.services.bean.CreatOrderInfo;
import com.juefeng.sdk.juefengsdk.services.bean.JfOrderInfo;
import com.juefeng.sdk.juefengsdk.services.bean.JfRoleInfo;
import com.juefeng.sdk.juefengsdk.services.bean.LoginErrorMsg;
import com.juefeng.sdk.juefengsdk.services.bean.LogincallBack;
import com.juefeng.sdk.juefengsdk.services.bean.PayFaildInfo;
import com.juefeng.sdk.juefengsdk.services.bean.PaySuccessInfo;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.config.info.BranelinCoreError;
import com.valderia.core.event_bus.SDKEventBusMsgInfo;
import com.valderia.core.event_bus.SDKEventBusMsgType;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.AppUtils;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.io.PreferencesUtil;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.sdk.commond.Info.CharacterStartInfo;
import com.branelin.sdk.listener.OnCommonListener;
import com.branelin.sdk.listener.OnThirdPayListener;

import java.lang.ref.WeakReference;
import java.util.Locale;

import org.json.JSONObject;

public class JFSDKManager implements IPublic {

    private static final String TAG = "JFSDKManager";

    /**
     * Holds the activity given to initSDK weakly, so the singleton does not keep it alive. Only
     * the logout callback and notifyClearLoginInfo read it, and it is set only by initSDK.
     */
    private WeakReference<Activity> mInitActivityRef;
    private static final JFSDKManager sInstance = new JFSDKManager();
    /**
     * Each of these three listener fields is overwritten on every initSDK, login or startPay call.
     * Only the most recent caller gets the matching callback, and an earlier pending caller is
     * silently dropped.
     */
    private OnCommonListener mInitSDKListener;
    private OnCommonListener mLoginListener;
    private OnThirdPayListener mThirdPayListener;
    /**
     * Becomes true only in onSyncSuccess and is reset by login, onSyncFailure and
     * notifyClearLoginInfo. It decides whether a logout started inside JFSDK is forwarded to the
     * host SDK.
     */
    private boolean isJFLogin;
    private SDKEventListener mJFSDKEventListener;//绝峰的sdk事件监听
    /**
     * Only notifyClearLoginInfo clears this, so a new account reports role creation (type "1") at
     * most once between two clears.
     */
    private boolean isReportCreateRoleEvent;//是否已经报告了创建角色事件

    public static JFSDKManager getInstance() {
        return sInstance;
    }

    /**
     * The match is a case-insensitive substring test, so a distributor such as "jf_oversea_test"
     * also counts as a JF package.
     */
    public boolean isJFPackage(Context context) {
        String distributor = SDKConfigManager.getInstance().getFinalDistributor(context);
        if (distributor.toLowerCase(Locale.getDefault())
                .contains("JF_OVERSEA".toLowerCase(Locale.getDefault()))) {
            return true;
        }
        return false;
    }

    /**
     * The event listener is built on the calling thread, but the init listener is assigned and
     * JFSDK.init is invoked together on the main thread. That way mInitSDKListener is already set
     * before JFSDK can report an init result. Calling initSDK again replaces both the event
     * listener and the stored activity.
     */
    public void initSDK(final Activity activity, final OnCommonListener listener) {
        mJFSDKEventListener = new SDKEventListener() {
            @Override
            public void onInitSuccess(String s, boolean b) {//初始化成功
                LogUtil.d(TAG, "绝峰SDK初始化成功");
                if (mInitSDKListener != null) {
                    mInitSDKListener.onSuccess("");
                }
            }

            @Override
            public void onInitFaild(String s) {//初始化失败
                LogUtil.e(TAG, "绝峰SDK初始化失败:" + s);
                BranelinCoreError branelinCoreError = BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                        .setDomainCode(-1)
                        .setDomainMessage("jf sdk init error:" + s)
                        .build();
                if (mInitSDKListener != null) {
                    mInitSDKListener.onFailed(branelinCoreError);
                }
            }

            @Override
            public void onLoginSuccess(LogincallBack logincallBack) {//登录成功

            }

            @Override
            public void onLoginFailed(LoginErrorMsg loginErrorMsg) {//登录失败

            }

            @Override
            public void onCancleExit(String s) {//取消退出

            }

            @Override
            public void onExit(String s) {//退出

            }

            @Override
            public void onPaySuccessCallback(PaySuccessInfo paySuccessInfo) {//支付成功
                LogUtil.d(TAG, "绝峰SDK支付成功");
                // The payment fields are copied into a JSON string for the pay listener. If a put
                // throws, the exception is ignored and the fields added so far are still
                // delivered.
                final JSONObject productObj = new JSONObject();
                try {
                    productObj.put("orderId", paySuccessInfo.orderId);
                    productObj.put("gameRolek", paySuccessInfo.gameRole);
                    productObj.put("gameArea", paySuccessInfo.gameArea);
                    productObj.put("productName", paySuccessInfo.productName);
                    productObj.put("productDesc", paySuccessInfo.productDesc);
                    productObj.put("remark", paySuccessInfo.remark);
                } catch (Exception e) {

                }
                if (mThirdPayListener != null) {
                    mThirdPayListener.onPaySuccess(productObj.toString());
                }
            }

            @Override
            public void onPayFaildCallback(PayFaildInfo payFaildInfo) {//支付失败
                // If payFaildInfo is null, the generic message is kept, so the pay listener always
                // receives an error object.
                String errorMsg = "jf sdk pay failed";
                if (payFaildInfo != null) {
                    errorMsg = "jf sdk pay failed errorCode = " + payFaildInfo.getCode() + "  errorMsg = " + payFaildInfo.getMsg();
                }
                BranelinCoreError branelinCoreError = BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                        .setDomainCode(-1)
                        .setDomainMessage(errorMsg)
                        .build();
                if (mThirdPayListener != null) {
                    mThirdPayListener.onPayFailed(branelinCoreError);
                }
            }

            @Override
            public void onCreatedOrder(CreatOrderInfo creatOrderInfo) {//创建订单

            }

            @Override
            public void onLogoutLogin() {//退出登录
                LogUtil.d(TAG, "绝峰退出登录");
                // The logout is forwarded only while the init activity is still alive and a sync
                // login has succeeded. It is posted as REQUEST_SDK_LOGOUT on the default EventBus,
                // carrying that activity. In every other case the callback only logs.
                if (mInitActivityRef != null && mInitActivityRef.get() != null) {
                    if (JFSDKManager.this.isJFLogin) {
                        EventBus.getDefault().post(new SDKEventBusMsgInfo(
                                SDKEventBusMsgType.REQUEST_SDK_LOGOUT, mInitActivityRef.get()));
                    }
                }
            }

            @Override
            public void onGameSwitchAccount() {//游戏切换账号

            }

            @Override
            public void onSwitchAccountSuccess(LogincallBack logincallBack) {//切换登录用户成功

            }

            @Override
            public void onSyncSuccess() {//同步登录成功
                // The flag is set before the login listener is told, so code reacting to onSuccess
                // already sees the logged-in state.
                isJFLogin = true;
                LogUtil.d(TAG, "绝峰SDK同步登录成功");
                if (mLoginListener != null) {
                    mLoginListener.onSuccess("");
                }
            }

            @Override
            public void onSyncFailure(String msg) {//同步登录失败
                isJFLogin = false;
                LogUtil.d(TAG, "绝峰SDK同步登录失败:" + msg);
                // Sync-login failures use the server error domain, while init, pay and
                // missing-token failures use the client domain.
                BranelinCoreError branelinCoreError = BranelinCoreError.newBuilder("BranelinErrorDomainServer")
                        .setDomainCode(-1)
                        .setDomainMessage("jf sdk login failed:" + msg)
                        .build();
                if (mLoginListener != null) {
                    mLoginListener.onFailed(branelinCoreError);
                }
            }
        };
        mInitActivityRef = new WeakReference<>(activity);
        LogUtil.d(TAG, "绝峰SDK初始化");
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                mInitSDKListener = listener;
                JFSDK.getInstance().init(activity, mJFSDKEventListener);
            }
        });
    }

    /**
     * The flag is reset and the listener stored before the token check. With no current token the
     * listener fails at once and JFSDK is never contacted. Otherwise the result arrives later
     * through onSyncSuccess or onSyncFailure.
     */
    public void login(final OnCommonListener listener) {
        isJFLogin = false;
        mLoginListener = listener;
        final BranelinSDKAccessToken accessToken = BranelinSDKAccessToken.currentAccessToken();
        if (accessToken == null) {
            if (mLoginListener != null) {
                BranelinCoreError branelinCoreError = BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                        .setDomainCode(-1)
                        .setDomainMessage("jodo sdk no login")
                        .build();
                mLoginListener.onFailed(branelinCoreError);
            }
        } else {
            String sessionToken = accessToken.getSessionToken();
            String uid = accessToken.getUid();
            JFSDK.getInstance().syncUserId(uid, sessionToken);
        }
    }

    /**
     * Returns silently when there is no token or no character id. Otherwise it may send type "1"
     * once for a new account, always sends type "2", and sends type "3" when the character's level
     * is above the last level stored for it.
     */
    public void notifyPlayerInfoChange() {
        BranelinSDKAccessToken accessToken = BranelinSDKAccessToken.currentAccessToken();
        if (accessToken == null) {
            return;
        }
        // Character data is read again here, separately from the copy inside getJfRoleInfo, to
        // build the preference key and compare levels.
        CharacterStartInfo characterStartInfo = new CharacterStartInfo(AppUtils.getApp());
        JfRoleInfo jfRoleInfo = getJfRoleInfo();
        if (jfRoleInfo == null) {
            return;
        }
        if (accessToken.isNew_account() && !isReportCreateRoleEvent) {
            jfRoleInfo.setType("1");//创建角色
            JFSDK.getInstance().syncInfo(jfRoleInfo);
            isReportCreateRoleEvent = true;
        }
        jfRoleInfo.setType("2");//角色进入游戏
        JFSDK.getInstance().syncInfo(jfRoleInfo);
        // The key is "<uid>_<characterId>_jf_role_level" and defaults to -1. Example: with no
        // stored value and character level 5, -1 < 5, so type "3" is sent and 5 is stored. A later
        // call at level 5 sends nothing extra, and a call at level 6 reports again.
        int roleLevel = PreferencesUtil.getInt(AppUtils.getApp(), accessToken.getUid() + "_"
                + characterStartInfo.getCharacterId() + "_jf_role_level", -1);
        if (roleLevel < characterStartInfo.getCharacterLevel()) {
            jfRoleInfo.setType("3");//等级升级
            JFSDK.getInstance().syncInfo(jfRoleInfo);
            PreferencesUtil.putInt(AppUtils.getApp(), accessToken.getUid() + "_"
                    + characterStartInfo.getCharacterId() + "_jf_role_level", characterStartInfo.getCharacterLevel());
        }
    }

    /**
     * Each lifecycle relay below captures its arguments as finals and makes the matching JFSDK
     * call on the main thread, whatever thread the caller is on.
     */
    public void onActivityCreate(final Activity activity, final Bundle savedInstanceState) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                JFSDK.getInstance().onCreate(activity, savedInstanceState);
            }
        });
    }

    public void onActivityStart(final Activity activity) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                JFSDK.getInstance().onStart(activity);
            }
        });
    }

    public void onActivityResume(final Activity activity) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                JFSDK.getInstance().onResume(activity);
            }
        });
    }

    public void onActivityPause(final Activity activity) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                JFSDK.getInstance().onPause(activity);
            }
        });
    }

    public void onActivityRestart(final Activity activity) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                JFSDK.getInstance().onRestart(activity);
            }
        });
    }

    public void onActivityStop(final Activity activity) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                JFSDK.getInstance().onStop(activity);
            }
        });
    }

    public void onActivityDestroy(final Activity activity) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                JFSDK.getInstance().onDestroy(activity);
            }
        });
    }

    public void onActivityNewIntent(final Activity activity, final Intent intent) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                JFSDK.getInstance().onNewIntent(activity, intent);
            }
        });
    }

    public void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                JFSDK.getInstance().onActivityResult(activity, requestCode, resultCode, data);
            }
        });
    }

    public void onWindowFocusChanged(final boolean hasFocus) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                JFSDK.getInstance().onWindowFocusChanged(hasFocus);
            }
        });
    }

    public void onBackPressed(final Activity activity) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                JFSDK.getInstance().onBackPressed(activity);
            }
        });
    }

    public void onRequestPermissionResult(final Activity activity, final int requestCode, final String[] permissions, final int[] grantResults) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                JFSDK.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
            }
        });
    }

    /**
     * Unlike the activity relays, this call runs directly on the calling thread.
     */
    public void appOnCreate(Application application) {
        JFSDK.getInstance().applicationOnCreate(application);
    }

    /**
     * The listener is stored before parsing. All twelve keys must be present, because getString
     * throws on a missing key. Any parse failure is caught, logged and reported to the stored
     * listener as a failure, and the pay UI is not shown.
     */
    public void startPay(final Activity activity, String productInfo, final OnThirdPayListener listener) {
        try {
            mThirdPayListener = listener;
            JSONObject jsonObject = new JSONObject(productInfo);
            final String level = jsonObject.getString("level");
            final String goodsId = jsonObject.getString("goodsId");
            final String goodsName = jsonObject.getString("goodsName");
            final String goodsDes = jsonObject.getString("goodsDes");
            final String price = jsonObject.getString("price");
            final String serverId = jsonObject.getString("serverId");
            final String serverName = jsonObject.getString("serverName");
            final String roleId = jsonObject.getString("roleId");
            final String roleName = jsonObject.getString("roleName");
            final String vip = jsonObject.getString("vip");
            final String remark = jsonObject.getString("remark");
            final String cpOrderId = jsonObject.getString("cpOrderId");
            // The values parsed on the calling thread are captured as finals, and the JfOrderInfo
            // is built and shown on the main thread.
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    JfOrderInfo mOrderInfo = new JfOrderInfo();
                    mOrderInfo.setLevel(level);
                    mOrderInfo.setGoodsId(goodsId);
                    mOrderInfo.setGoodsName(goodsName);
                    mOrderInfo.setGoodsDes(goodsDes);
                    mOrderInfo.setPrice(price);
                    mOrderInfo.setServerId(serverId);
                    mOrderInfo.setServerName(serverName);
                    mOrderInfo.setRoleId(roleId);
                    mOrderInfo.setRoleName(roleName);
                    mOrderInfo.setVip(vip);
                    mOrderInfo.setRemark(remark);
                    mOrderInfo.setCpOrderId(cpOrderId);
                    JFSDK.getInstance().showPay(activity, mOrderInfo);
                }
            });
        } catch (Exception e) {
            LogUtil.e(TAG, "处理支付参数出现异常:" + e);
            if (mThirdPayListener != null) {
                BranelinCoreError branelinCoreError = BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                        .setDomainCode(-1)
                        .setDomainMessage("jf sdk pay params error:" + e)
                        .build();
                mThirdPayListener.onPayFailed(branelinCoreError);
            }
        }
    }

    /**
     * Both flags are reset first, so the next session can report role creation again. Because
     * isJFLogin is already false, an onLogoutLogin callback that JFSDK fires in response will not
     * post REQUEST_SDK_LOGOUT back to the host SDK.
     */
    public void notifyClearLoginInfo() {
        isReportCreateRoleEvent = false;
        isJFLogin = false;
        JfRoleInfo jfRoleInfo = getJfRoleInfo();
        if (jfRoleInfo != null) {
            // Type "4" is sent only when a character id is known, but logoutLogin below is always
            // called.
            jfRoleInfo.setType("4");//退出游戏
            JFSDK.getInstance().syncInfo(jfRoleInfo);
        }
        JFSDK.getInstance().logoutLogin(mInitActivityRef.get());
    }

    /**
     * Builds a role snapshot from the stored character data, or returns null when the character id
     * is empty. The creation time is the token's registration time, or 0 when there is no token or
     * no ext value.
     */
    private JfRoleInfo getJfRoleInfo() {
        BranelinSDKAccessToken accessToken = BranelinSDKAccessToken.currentAccessToken();
        long createTime = 0;
        if (accessToken != null) {
            BranelinSDKAccessToken.ExtValue extValue = accessToken.getExtValue();
            if (extValue != null) {
                createTime = extValue.getRegtime();
            }
        }
        CharacterStartInfo characterStartInfo = new CharacterStartInfo(AppUtils.getApp());
        JfRoleInfo jfRoleInfo = new JfRoleInfo();
        if (TextUtils.isEmpty(characterStartInfo.getCharacterId())) {
            return null;
        }
        jfRoleInfo.setServerName(characterStartInfo.getServerName());
        jfRoleInfo.setServerId(characterStartInfo.getServerId());
        jfRoleInfo.setRoleName(characterStartInfo.getCharacterName());
        jfRoleInfo.setRoleId(characterStartInfo.getCharacterId());
        // Party, attach, experience, VIP level and power are fixed to 1 rather than read from the
        // character.
        jfRoleInfo.setPartyId("1");
        jfRoleInfo.setPartyName("1");
        // The numeric level is turned into a string by concatenation, for example 12 becomes "12".
        jfRoleInfo.setGameRoleLevel(characterStartInfo.getCharacterLevel() + "");
        jfRoleInfo.setAttach("1");
        jfRoleInfo.setExperience("1");
        jfRoleInfo.setRoleCreateTime(createTime);
        jfRoleInfo.setVipLevel(1);
        jfRoleInfo.setGameRolePower(1);
        return jfRoleInfo;
    }
}
