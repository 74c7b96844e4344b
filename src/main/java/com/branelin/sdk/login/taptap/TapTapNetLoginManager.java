/*
 * TapTap login for CN games, built on the TapTap SDK. The client ID and token are read once from
 * the online CN SDK params, and the SDK is initialized at most once with them. Login and logout
 * each run as a task that initializes the SDK first and fails if that is not possible. The login
 * task requests the public_profile scope and builds a TapTapNetAccount from the current TapTap
 * account and its access token. A cancelled login finishes with a cancel-flagged account, and the
 * manager's listener turns that flag into onCancel.
 */
package com.branelin.sdk.login.taptap;

import android.app.Activity;
import android.content.Context;

import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.config.info.BranelinCoreError;
import com.valderia.core.func.open_params.OnlineParams;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.AppUtils;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.login.BaseAdditionLoginManager;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;
import com.branelin.sdk.task.SingleTask;
import com.branelin.sdk.task.TaskResult;
import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.core.TapTapSdkOptions;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;
import com.taptap.sdk.login.AccessToken;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;

import java.util.HashMap;

import org.json.JSONObject;

public class TapTapNetLoginManager extends BaseAdditionLoginManager<TapTapNetAccount> {

    private String clientID;
    private String clientToken;
    /**
     * null means not yet decided. Once true or false is stored, it is never re-evaluated.
     */
    private Boolean isInitTapTapSDK;// 是否初始化过TapTap SDK
    private Boolean isSupportTapTapLogin;


    private TapTapNetLoginManager() {
    }

    public static TapTapNetLoginManager getInstance() {
        return TapTapNetLoginManager.Instance.instance;
    }

    public boolean isSupportTapTapLogin() {
        // false is cached before the null check, so if the params are missing on the first call,
        // every later call returns false. Filling clientID and clientToken here is a side effect
        // that initTapTapSDK depends on.
        if (isSupportTapTapLogin == null) {
            isSupportTapTapLogin = false;
            JSONObject jsonObject = OnlineParams.getInstance().getCnSDKParamObject();
            if (jsonObject == null) {
                return isSupportTapTapLogin;
            }
            clientID = jsonObject.optString("taptap_clientID");
            clientToken = jsonObject.optString("taptap_clientToken");
            // Both values must be non-blank; if either is missing or blank, support stays false.
            if (!StringUtil.isBlank(clientID) && !StringUtil.isBlank(clientToken)) {
                isSupportTapTapLogin = true;
            }
        }
        return isSupportTapTapLogin;
    }

    public boolean initTapTapSDK(final Context context) {
        // This check comes before the cache, so for a non-CN game it returns false on every call
        // and caches nothing.
        if (!AppUtils.isCNGame(context)) {
            return false;
        }
        if (isInitTapTapSDK == null) {
            // If support is false, false is cached, so init is never retried in this process.
            isInitTapTapSDK = false;
            if (isSupportTapTapLogin()) {
                TapTapSdkOptions option = new TapTapSdkOptions(clientID, clientToken, 0);
                // SDK logging is switched on only for debug builds of the app.
                option.setEnableLog(AppUtils.isDebugApp(context));
                TapTapSdk.init(context, option);
                isInitTapTapSDK = true;
                // The event is logged only after a successful init, so it fires once per process.
                BranelinSDKEvents.logCustomEvent("initTapTapSDK", new HashMap() {{
                    put("distributor", SDKConfigManager.getInstance().getFinalDistributor(context));
                    put("clientID", clientID);
                    put("clientToken", clientToken);
                }});
            }
        }
        return isInitTapTapSDK;
    }

    public void logout() {
        // Calls the SDK directly, without the init check that TapTapLogoutTask performs.
        TapTapLogin.logout();
    }

    @Override
    public void login(Activity activity, final AdditionLoginListener<TapTapNetAccount> loginListener) {

        BaseTask.runTask(TapTapLoginTask.class,
                new BaseTaskStartInfo(activity),
                new BaseTask.FinishListner<TapTapNetAccount>() {
                    @Override
                    public void onFinish(TaskResult<TapTapNetAccount> result) {
                        if (result.isError()) {
                            // Task errors are BranelinCoreError values; they are converted to
                            // BranelinSDKError before reaching the listener.
                            loginListener.onFail(BranelinSDKError.parseBranelinCoreError(result.getBranelinCoreError()));
                        } else {
                            TapTapNetAccount account = result.getFinishResult();
                            // The task reports cancellation as a normal finish, not an error, so
                            // the flag on the returned account decides between onCancel and
                            // onSucceed.
                            if (account.isCancel()) {
                                loginListener.onCancel();
                            } else {
                                loginListener.onSucceed(account);
                            }
                        }
                    }

                });
    }

    @Override
    public void logout(Activity activity, final AdditionLogoutListener logoutListener) {
        BaseTask.runTask(TapTapLogoutTask.class,
                new BaseTaskStartInfo(activity),
                new BaseTask.FinishListner<Object>() {
                    @Override
                    public void onFinish(TaskResult<Object> result) {
                        if (result.isError()) {
                            logoutListener.onFail(BranelinSDKError.parseBranelinCoreError(result.getBranelinCoreError()));
                        } else {
                            logoutListener.onSucceed();
                        }
                    }
                });
    }

    @Override
    public void silentLogin(Activity activity, AdditionLoginListener<TapTapNetAccount> listener) {

    }

    public static class TapTapLogoutTask extends TapTapNetLoginManager.TapTapAccountBaseTask<BaseTaskStartInfo, Object> {
        @Override
        protected void onStart(BaseTaskStartInfo startInfo, CallbackHelper helper) {
            // If the SDK cannot be initialized, it fails with code 0 and an empty message and
            // never reaches TapTapLogin.
            if (!TapTapNetLoginManager.getInstance().initTapTapSDK(startInfo.getContext())) {
                helper.onError(BranelinCoreError.newBuilder("BranelinErrorDomainServer")
                        .setDomainCode(0).setDomainMessage("").build());
                return;
            }
            TapTapLogin.logout();
            // This task has no result; the logout listener only checks isError.
            helper.onFinish(null);
        }

        @Override
        public String getTaskName() {
            return null;
        }
    }

    public static class TapTapLoginTask extends TapTapNetLoginManager.TapTapAccountBaseTask<BaseTaskStartInfo, TapTapNetAccount> {
        @Override
        public String getTaskName() {
            return null;
        }

        @Override
        protected void onStart(BaseTaskStartInfo startInfo, CallbackHelper callbackHelper) {
            // An uninitialized SDK (non-CN game or missing credentials) is reported as 100002
            // before any login UI is shown.
            if (!TapTapNetLoginManager.getInstance().initTapTapSDK(startInfo.getContext())) {
                callbackHelper.onError(BranelinCoreError.newBuilder("BranelinErrorDomainServer")
                        .setDomainMessage("clientID and clientToken is empty").setDomainCode(100002).build());
                return;
            }
            String[] scopes = {"public_profile"};
            // The cast assumes the start info holds an Activity; the manager passes its login
            // Activity here.
            TapTapLogin.loginWithScopes((Activity) startInfo.getContext(), scopes, new TapTapCallback<TapTapAccount>() {
                @Override
                public void onSuccess(TapTapAccount tapTapAccount) {
                    // The account is read from TapTapLogin.getCurrentTapAccount rather than from
                    // the callback argument. If it is null, the login fails with 100007.
                    TapTapAccount account = TapTapLogin.getCurrentTapAccount();
                    if (account != null) {
                        AccessToken accessToken = account.getAccessToken();
                        String openid = account.getOpenId();
                        String nickName = account.getName();
                        String avatar = account.getAvatar();
                        String kid = accessToken.getKid();
                        String mac_key = accessToken.getMacKey();
                        TapTapNetAccount tapTapNetAccount = new TapTapNetAccount(kid, mac_key, avatar, nickName, openid);
                        callbackHelper.onFinish(tapTapNetAccount);
                    } else {
                        callbackHelper.onError(BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                                .setDomainMessage("token is empty")
                                .setDomainCode(100007).build());
                    }
                }

                @Override
                public void onFail(TapTapException e) {
                    LogUtil.d("login", "TapTap authorization failed. cause: " + e.getMessage());
                    // SDK failures become code -1, with the exception's toString as the message.
                    callbackHelper.onError(BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                            .setDomainMessage(e.toString())
                            .setDomainCode(-1).build());
                }

                @Override
                public void onCancel() {
                    LogUtil.d("login", "TapTap authorization cancelled");
                    // Cancellation finishes successfully with an empty account whose cancel flag
                    // is set.
                    callbackHelper.onFinish(new TapTapNetAccount().setCancel(true));
                }
            });
        }
    }

    /**
     * Both TapTap tasks report this base class as their single tag, rather than their own classes.
     */
    public abstract static class TapTapAccountBaseTask<StartInfo extends BaseTaskStartInfo, FinishMessage> extends com.branelin.sdk.task.SingleTask<StartInfo, FinishMessage> {

        @Override
        protected Class<? extends SingleTask> getSingleTag() {
            return TapTapNetLoginManager.TapTapAccountBaseTask.class;
        }
    }

    private static class Instance {
        static TapTapNetLoginManager instance = new TapTapNetLoginManager();
    }
}
