/*
 * Runs every login and link with the SDK's own account server. loginAdditionAccount asks the
 * channel's login manager (device, visitor, email, mobile, account, Facebook, Google ...) for the
 * channel account, then sends that account to the server's login call with the create flag and active code. The answer becomes the
 * current CommonAccount (stored in the encrypted history), its session token goes into the request
 * headers, the channel is remembered as the last login type, the analytics sinks learn the account
 * (and a new account's registration), and the login-finished listeners run.
 * A login that only asks for user verification gets back the verify result instead, and nothing is
 * stored. bindAdditionAccount links a channel account to the logged-in account the same way, and
 * logout logs out of the current account's channel. The relogin token the server hands out with
 * every account lets reloginAccount log that account in again without its channel.
 */
package com.branelin.sdk.login;

import android.app.Activity;
import android.content.Context;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.addition_event.MarketManager;
import com.branelin.addition_event.ThinkingManager;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.authcore.BranelinSDKThirdPartyAccount;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.AccountRequest;
import com.branelin.sdk.config.DeviceConfigManager;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.login.account.CommonAccountManager;
import com.branelin.sdk.login.account_login.AccountLoginManager;
import com.branelin.sdk.login.device.DeviceLoginManager;
import com.branelin.sdk.login.email.EmailLoginManager;
import com.branelin.sdk.login.facebook.FacebookLoginManager;
import com.branelin.sdk.login.google.GoogleLoginManager;
import com.branelin.sdk.login.hms.HmsLoginManager;
import com.branelin.sdk.login.market_group.MarketGroupLoginManager;
import com.branelin.sdk.login.mobile.MobileLoginManager;
import com.branelin.sdk.login.nutaku.NutakuLoginManager;
import com.branelin.sdk.login.oppoNet.OppoNetLoginManager;
import com.branelin.sdk.login.qooapp.QooAppLoginManager;
import com.branelin.sdk.login.taptap.TapTapNetLoginManager;
import com.branelin.sdk.login.twitter.TwitterLoginManager;
import com.branelin.sdk.login.visitor.VisitorLoginManager;
import com.branelin.sdk.login.vivoNet.VivoNetLoginManager;
import com.branelin.sdk.login.wechat.WeChatLoginManager;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.LoginAccountRequest;
import com.branelin.sdk.qianguo.QianGuoLoginManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class CommonLoginManager {
    private static final String KEY_LAST_LOGIN_TYPE = "sdk_last_login_type";

    private static final CommonLoginManager instance = new CommonLoginManager();

    private final List<OnLoginFinishedListener> loginFinishedListeners = new ArrayList<>();

    private CommonLoginManager() {
    }

    public static CommonLoginManager getInstance() {
        return instance;
    }

    public interface LoginListener {
        void onSucceed(CommonAccount account);

        void onFail(BranelinSDKError error);

        void onCancel();
    }

    public interface BindAccountListener {
        void onSucceed();

        void onFail(BranelinSDKError error);

        void onCancel();
    }

    /**
     * Told after every successful login that made a current account.
     */
    public interface OnLoginFinishedListener {
        void loginFinished();
    }

    public void addLoginFinishListener(OnLoginFinishedListener listener) {
        synchronized (loginFinishedListeners) {
            if (listener != null && !loginFinishedListeners.contains(listener)) {
                loginFinishedListeners.add(listener);
            }
        }
    }

    public void removeLoginFinishListener(OnLoginFinishedListener listener) {
        synchronized (loginFinishedListeners) {
            loginFinishedListeners.remove(listener);
        }
    }

    /**
     * The channel of the last successful login, or ACCOUNT_TYPE_UNKNOW before the first one.
     */
    public BaseAdditionAccount.AccountType getLastLoginType(Context context) {
        return BaseAdditionAccount.AccountType.parse(PreferencesUtil.getString(context, KEY_LAST_LOGIN_TYPE));
    }

    /**
     * The login manager of a channel, or null for a channel this build has no manager for.
     */
    @SuppressWarnings("rawtypes")
    public BaseAdditionLoginManager getAdditionLoginManager(BaseAdditionAccount.AccountType type) {
        if (type == BaseAdditionAccount.AccountType.ACCOUNT_TYPE_DEVICE) {
            return DeviceLoginManager.getInstance();
        } else if (type == BaseAdditionAccount.AccountType.ACCOUNT_TYPE_VISITOR) {
            return VisitorLoginManager.getInstance();
        } else if (type == BaseAdditionAccount.AccountType.ACCOUNT_TYPE_EMAIL) {
            return EmailLoginManager.getInstance();
        } else if (type == BaseAdditionAccount.AccountType.ACCOUNT_TYPE_MOBILE) {
            return MobileLoginManager.getInstance();
        } else if (type == BaseAdditionAccount.AccountType.ACCOUNT_TYPE_ACCOUNT) {
            return AccountLoginManager.getInstance();
        } else if (type == BaseAdditionAccount.AccountType.ACCOUNT_TYPE_FACEBOOK) {
            return FacebookLoginManager.getInstance();
        } else if (type == BaseAdditionAccount.AccountType.ACCOUNT_TYPE_GOOGLE) {
            return GoogleLoginManager.getInstance();
        } else if (type == BaseAdditionAccount.AccountType.ACCOUNT_TYPE_TWITTER) {
            return TwitterLoginManager.getInstance();
        } else if (type == BaseAdditionAccount.AccountType.ACCOUNT_TYPE_TAPTAP) {
            return TapTapNetLoginManager.getInstance();
        } else if (type == BaseAdditionAccount.AccountType.ACCOUNT_TYPE_WECHAT) {
            return WeChatLoginManager.getInstance();
        } else if (type == BaseAdditionAccount.AccountType.ACCOUNT_TYPE_OPPO_NET) {
            return OppoNetLoginManager.getInstance();
        } else if (type == BaseAdditionAccount.AccountType.ACCOUNT_TYPE_VIVO_NET) {
            return VivoNetLoginManager.getInstance();
        } else if (type == BaseAdditionAccount.AccountType.ACCOUNT_TYPE_NUTAKU) {
            return NutakuLoginManager.getInstance();
        } else if (type == BaseAdditionAccount.AccountType.ACCOUNT_TYPE_QOOAPP) {
            return QooAppLoginManager.getInstance();
        } else if (type == BaseAdditionAccount.AccountType.ACCOUNT_TYPE_QIANGUO) {
            return QianGuoLoginManager.getInstance();
        } else if (type == BaseAdditionAccount.AccountType.ACCOUNT_TYPE_HMS) {
            return HmsLoginManager.getInstance();
        } else if (type == BaseAdditionAccount.AccountType.ACCOUNT_TYPE_MARKET_GROUP) {
            return MarketGroupLoginManager.getInstance();
        }
        return null;
    }

    /**
     * Logs in through a channel: the channel's login first, then the server login with the
     * channel account.
     */
    @SuppressWarnings("unchecked")
    public void loginAdditionAccount(final Activity activity, final BaseAdditionAccount.AccountType type, final boolean createAccount,
                                     final String activeCode, final LoginListener listener) {
        BaseAdditionLoginManager manager = getAdditionLoginManager(type);
        if (manager == null) {
            if (listener != null) {
                listener.onFail(BranelinSDKError.newBuilder(100002)
                        .setClientMessage("login type not supported:" + type)
                        .setErrorDomain("SDKErrorDomainSDKClient").build());
            }
            return;
        }
        BranelinSDKEvents.logSDKInfo("SDK_loginAdditionAccount", new HashMap<String, Object>() {
            {
                put("accountType", String.valueOf(type));
                put("createAccount", createAccount);
            }
        }, new BranelinSDKModuleInfo("sdk", "login"));
        manager.login(activity, new BaseAdditionLoginManager.AdditionLoginListener<BaseAdditionAccount>() {
            @Override
            public void onSucceed(BaseAdditionAccount account) {
                if (account == null) {
                    onFail(BranelinSDKError.newBuilder(100002).setClientMessage("channel account is null")
                            .setErrorDomain("SDKErrorDomainSDKClient").build());
                    return;
                }
                loginWithAccount(activity, account, createAccount, activeCode, listener);
            }

            @Override
            public void onFail(BranelinSDKError error) {
                if (listener != null) {
                    listener.onFail(error);
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    /**
     * The server login for a channel account that is already known (custom service, relogin).
     */
    public void loginWithAccount(final Context context, final SdkLoginInfo account, boolean createAccount, String activeCode,
                                 final LoginListener listener) {
        final boolean userVerify = account instanceof BaseAdditionAccount && ((BaseAdditionAccount) account).isUserVerify();
        String body;
        try {
            JSONObject json = getAccountJson(context, account);
            json.put("create_account", createAccount);
            json.put("active_code", activeCode);
            json.put("user_verify", userVerify);
            body = AccountRequest.bodyOf(json);
        } catch (JSONException e) {
            if (listener != null) {
                listener.onFail(BranelinSDKError.newBuilder(10059).setClientMessage("loginRequestBodyError")
                        .setException(e).setErrorDomain("SDKErrorDomainSDKClient").build());
            }
            return;
        }
        Call<SDKServerResponse> call = SdkUrlManager.getAccountRetrofit().create(LoginAccountRequest.class)
                .login(HeaderManager.getInstance().getHeaderSign(body), body);
        AccountRequest.enqueue(call, "loginNetworkError", new AccountRequest.DataListener() {
            @Override
            public void onData(String data) {
                if (userVerify) {
                    if (listener != null) {
                        listener.onSucceed(CommonAccount.parseUserVerify(parseUserVerify(data)));
                    }
                    return;
                }
                CommonAccount commonAccount = CommonAccount.parseLoginServiceInfo(data);
                if (commonAccount == null) {
                    onError(BranelinSDKError.newBuilder(100011).setClientMessage("loginResponseParseError")
                            .setErrorDomain("SDKErrorDomainSDKClient").build());
                    return;
                }
                onLoginSucceed(context, account.getAccountType(), commonAccount);
                if (listener != null) {
                    listener.onSucceed(commonAccount);
                }
            }

            @Override
            public void onError(BranelinSDKError error) {
                LogUtil.e("CommonLoginManager---login failed:" + error);
                if (listener != null) {
                    listener.onFail(error);
                }
            }
        });
    }

    /**
     * Logs the account in again with the relogin token the server gave it. Fails with 10051 when
     * the account has no relogin token or the token has expired.
     */
    public void reloginAccount(Context context, CommonAccount account, LoginListener listener) {
        final CommonAccount.ReloginInfo info = account == null ? null : account.getReloginInfo();
        if (info == null || StringUtil.isBlank(info.getToken())
                || (info.getExpireAt() > 0 && info.getExpireAt() < System.currentTimeMillis() / 1000)) {
            if (listener != null) {
                listener.onFail(BranelinSDKError.newBuilder(10051).setClientMessage("relogin token expired")
                        .setErrorDomain("SDKErrorDomainSDKClient").build());
            }
            return;
        }
        loginWithAccount(context, new SdkLoginInfo() {
            @Override
            public String getAccountId() {
                return info.getAccountId();
            }

            @Override
            public JSONObject getLoginParams() {
                JSONObject params = new JSONObject();
                try {
                    params.put("token", info.getToken());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return params;
            }

            @Override
            public String getAuthorizeType() {
                return BaseAdditionAccount.AuthType.AUTH_TYPE_RELOGIN_TOKEN;
            }

            @Override
            public BaseAdditionAccount.AccountType getAccountType() {
                return info.getAccountType();
            }
        }, false, null, listener);
    }

    /**
     * Links a channel account to the current account: channel login, then the server's bind call
     * with the current session. The account the server answers with replaces the current one.
     */
    @SuppressWarnings("unchecked")
    public void bindAdditionAccount(final Activity activity, final BaseAdditionAccount.AccountType type, final BindAccountListener listener) {
        final CommonAccount current = CommonAccountManager.getInstance(activity).getCurrentAccount();
        if (current == null) {
            if (listener != null) {
                listener.onFail(BranelinSDKError.newBuilder(10049).setClientMessage("SDKIsNotLoggedIn")
                        .setErrorDomain("SDKErrorDomainSDKClient").build());
            }
            return;
        }
        BaseAdditionLoginManager manager = getAdditionLoginManager(type);
        if (manager == null) {
            if (listener != null) {
                listener.onFail(BranelinSDKError.newBuilder(100002)
                        .setClientMessage("link type not supported:" + type)
                        .setErrorDomain("SDKErrorDomainSDKClient").build());
            }
            return;
        }
        manager.login(activity, new BaseAdditionLoginManager.AdditionLoginListener<BaseAdditionAccount>() {
            @Override
            public void onSucceed(final BaseAdditionAccount account) {
                String body;
                try {
                    JSONObject json = getAccountJson(activity, account);
                    json.put("game_account_id", current.getGameAccountId());
                    json.put("session_token", current.getSessionToken());
                    json.put("force", account.isForceLink());
                    body = AccountRequest.bodyOf(json);
                } catch (Exception e) {
                    onFail(BranelinSDKError.newBuilder(10059).setClientMessage("bindRequestBodyError")
                            .setException(e).setErrorDomain("SDKErrorDomainSDKClient").build());
                    return;
                }
                Call<SDKServerResponse> call = SdkUrlManager.getAccountRetrofit().create(LoginAccountRequest.class)
                        .bind(HeaderManager.getInstance().getHeaderSign(body), body);
                AccountRequest.enqueue(call, "bindNetworkError", new AccountRequest.DataListener() {
                    @Override
                    public void onData(String data) {
                        CommonAccount updated = CommonAccount.parseLoginServiceInfo(data);
                        if (updated == null) {
                            // Without an account in the answer, the link is kept locally.
                            updated = current;
                            updated.addLinkAccountInfo(account);
                        }
                        CommonAccountManager.getInstance(activity).setCurrentAccount(updated, true);
                        updateHeaders(updated);
                        if (listener != null) {
                            listener.onSucceed();
                        }
                    }

                    @Override
                    public void onError(BranelinSDKError error) {
                        if (listener != null) {
                            listener.onFail(error);
                        }
                    }
                });
            }

            @Override
            public void onFail(BranelinSDKError error) {
                if (listener != null) {
                    listener.onFail(error);
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    /**
     * The third-party accounts linked to the current account, as the current access token holds
     * them. Fails with 10049 when nobody is logged in.
     */
    public void linkAccountInfo(BranelinSDKCallback<List<BranelinSDKThirdPartyAccount>> callback, Context context) {
        CommonAccountManager.getInstance(context);
        BranelinSDKAccessToken token = BranelinSDKAccessToken.currentAccessToken();
        if (token == null) {
            if (callback != null) {
                callback.failure(BranelinSDKError.newBuilder(10049).setClientMessage("SDKIsNotLoggedIn")
                        .setErrorDomain("SDKErrorDomainSDKClient").build());
            }
            return;
        }
        if (callback != null) {
            callback.success(token.getLinkedAccount().getAccounts());
        }
    }

    /**
     * Logs out of the channel the current account last logged in with (and the analytics account);
     * with no current account there is nothing to log out of and the listener succeeds.
     */
    @SuppressWarnings("unchecked")
    public void logout(Activity activity, BaseAdditionLoginManager.AdditionLogoutListener listener) {
        ThinkingManager.logout();
        BaseAdditionLoginManager manager = null;
        if (CommonAccountManager.getInstance(activity).getCurrentAccount() != null) {
            manager = getAdditionLoginManager(getLastLoginType(activity));
        }
        if (manager == null) {
            if (listener != null) {
                listener.onSucceed();
            }
            return;
        }
        manager.logout(activity, listener);
    }

    private void onLoginSucceed(Context context, BaseAdditionAccount.AccountType type, CommonAccount account) {
        CommonAccountManager.getInstance(context).setCurrentAccount(account, true);
        updateHeaders(account);
        if (type != null && BaseAdditionAccount.AccountType.isValidateAccountType(type)) {
            PreferencesUtil.putString(context, KEY_LAST_LOGIN_TYPE, type.getName());
        }
        ThinkingManager.setLoginAccountId(account.getGameAccountId());
        MarketManager.setUserUniqueID(account.getGameAccountId(), account.getRegisterTime());
        if (account.isNewAccount()) {
            MarketManager.reportRegister(type == null ? "" : type.getName(), true);
        }
        List<OnLoginFinishedListener> listeners;
        synchronized (loginFinishedListeners) {
            listeners = new ArrayList<>(loginFinishedListeners);
        }
        for (OnLoginFinishedListener l : listeners) {
            l.loginFinished();
        }
    }

    private static void updateHeaders(CommonAccount account) {
        HeaderManager.getInstance().putHeader(HeaderManager.HEADER_KEY_SESSION_TOKEN, account.getSessionToken());
        HeaderManager.getInstance().putHeader(HeaderManager.HEADER_KEY_UID, account.getGameAccountId());
    }

    private static JSONObject getAccountJson(Context context, SdkLoginInfo account) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("account_type", account.getAccountType() == null ? BaseAdditionAccount.AccountType.ACCOUNT_TYPE_UNKNOW.getName() : account.getAccountType().getName());
        json.put("authorize_type", account.getAuthorizeType());
        json.put("account_id", account.getAccountId());
        json.put("params", account.getLoginParams());
        if (account instanceof BaseAdditionAccount) {
            json.put("auth_code", ((BaseAdditionAccount) account).getAuthCode());
            json.put("nickname", ((BaseAdditionAccount) account).getNickName());
        }
        json.put("device_info", DeviceConfigManager.getInstance().getCommonDeviceInfoParamJson(context));
        return json;
    }

    private static BranelinSDKAccessToken.UserVerifyResult parseUserVerify(String data) {
        JSONObject json;
        try {
            json = new JSONObject(data);
        } catch (Exception e) {
            json = new JSONObject();
        }
        JSONObject verify = json.optJSONObject("user_verify");
        if (verify == null) {
            verify = json;
        }
        return new BranelinSDKAccessToken.UserVerifyResult(verify.optString("auth_code"), verify.optString("uid"),
                verify.optString("puid"), verify.optString("open_id"), verify.optString("union_id"),
                verify.optString("phone_num"));
    }
}
