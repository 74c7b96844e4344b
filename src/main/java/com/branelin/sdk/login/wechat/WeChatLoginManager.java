/*
 * Drives WeChat login as a task and reports the result to an AdditionLoginListener. startLoginTask
 * runs WeChatLoginTask. That task either finishes at once when init supplied an auth code, or it
 * installs a listener in the shared loginListener field, watches activity lifecycle events, and
 * has getPermission send the authorisation request. The answer arrives through the
 * WeChatLoginCallback methods, which unregister the watcher and forward to loginListener, and that
 * finishes the task. init must run first, because the account is built from the stored
 * SingleLoginTypeStartInfo.
 */
package com.branelin.sdk.login.wechat;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.device.Puid;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.SingleLoginTypeStartInfo;
import com.branelin.sdk.config.SubSDKConfigManager;
import com.branelin.sdk.login.BaseAdditionLoginManager;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;
import com.branelin.sdk.task.SingleTask;
import com.branelin.sdk.task.TaskResult;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatLoginManager extends BaseAdditionLoginManager<WeChatAccount> implements WeChatLoginCallback {

    /**
     * Created eagerly; the task and the WeChat callbacks all reach this same instance.
     */
    private static final WeChatLoginManager manager = new WeChatLoginManager();
    public String wechatAppid;
    /**
     * curApp and callbacks are static so that the auth callbacks can unregister the watcher the
     * task registered.
     */
    private static Application curApp;
    private static Application.ActivityLifecycleCallbacks callbacks;
    private boolean enable;
    /**
     * Shared by the lifecycle callbacks: any pause sets it false, and every delayed resume check
     * sets it back to true.
     */
    static volatile boolean cancel = true;
    /**
     * Set on each WeChatLoginTask run and called by the auth callbacks; a later run replaces it.
     */
    private AdditionLoginListener<WeChatAccount> loginListener;
    /**
     * Supplied by init. Its forceLink, userVerify, authCode and context feed every WeChatAccount
     * built here.
     */
    private SingleLoginTypeStartInfo startInfo;

    public static WeChatLoginManager getInstance() {
        return manager;
    }

    public static void init(SingleLoginTypeStartInfo startInfo){
        manager.startInfo = startInfo;
    }

    public boolean isEnable() {
        return enable;
    }

    @Override
    public void login(Activity context, AdditionLoginListener<WeChatAccount> loginListener) {
        startLoginTask(context, false, loginListener);
    }

    @Override
    public void silentLogin(Activity context, AdditionLoginListener<WeChatAccount> loginListener) {
        startLoginTask(context, true, loginListener);
    }

    /**
     * Logout only reports success; no WeChat call is made.
     */
    @Override
    public void logout(Activity context, AdditionLogoutListener logoutListener) {
        if (logoutListener != null) {
            logoutListener.onSucceed();
        }
    }



    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    private void startLoginTask(Activity context, boolean silently, final AdditionLoginListener<WeChatAccount> mloginListener) {
        BaseTask.runTask(WeChatLoginTask.class, new WeChatLoginStartInfo(context,silently), new BaseTask.FinishListner<WeChatLoginFinishMessage>() {
            @Override
            public void onFinish(TaskResult<WeChatLoginFinishMessage> result) {
                LogUtil.i("wechat startLoginTask finish");
                // Without a listener the result is dropped after the task has run.
                if (mloginListener == null) {
                    return;
                }
                if (result.isError()) {
                    mloginListener.onFail(result.getErrorResult());
                } else {
                    if (result.getFinishResult().isCancel()) {
                        mloginListener.onCancel();
                    } else {
                        // The account is built from the message's code plus the start info stored
                        // by init, not from the task's own start info. On the auth-code path the
                        // code is null, so the account's getLoginParams gives an empty object.
                        mloginListener.onSucceed(new WeChatAccount(result.getFinishResult().getCode(),startInfo.isForceLink(),startInfo.isUserVerify(),startInfo.getAuthCode(),Puid.getPuid(startInfo.getContext())));
                    }
                }
            }
        });

    }


    public static class WeChatLoginTask extends com.branelin.sdk.login.wechat.WeChatLoginManager.WeChatAccountBaseTask<WeChatLoginStartInfo, WeChatLoginFinishMessage> {

        @Override
        public String getTaskName() {
            return "WeChatLoginTask";
        }

        @Override
        protected void onStart(WeChatLoginStartInfo startInfo, final CallbackHelper callbackHelper) {

            // Both context checks fail with error 100002 before anything is logged or registered.
            if (startInfo.getContext() == null) {
                callbackHelper.onError(BranelinSDKError.newBuilder(100002).setClientMessage("contextEmpty")
                        .setErrorDomain("SDKErrorDomainSDKClient").build());
                return;
            }
            if (!(startInfo.getContext() instanceof Activity)) {
                callbackHelper.onError(BranelinSDKError.newBuilder(100002).setClientMessage("contextNotActivity:" + startInfo.getContext().getClass().getName())
                        .setErrorDomain("SDKErrorDomainSDKClient").build());
                return;
            }

            BranelinSDKEvents.logSDKInfo("SDK_WeChatLogin", new BranelinSDKModuleInfo("sdk", "wechatlogin"));
            // When init supplied a non-blank auth code, WeChat is not contacted, and the task
            // finishes as a non-cancelled result with a null code.
            if (!StringUtil.isBlank(manager.startInfo.getAuthCode())) {
                callbackHelper.onFinish(new WeChatLoginFinishMessage(null, false));

            } else {

                // This listener links the WeChatLoginCallback methods back to this task run. On
                // success only the account's code is passed on, and startLoginTask builds the
                // account again.
                manager.loginListener = new AdditionLoginListener<WeChatAccount>() {

                    @Override
                    public void onSucceed(WeChatAccount account) {
                        LogUtil.i("wechat loginListener success");
                        callbackHelper.onFinish(new WeChatLoginFinishMessage(account.getCode(), false));
                    }

                    @Override
                    public void onFail(BranelinSDKError errorResult) {
                        LogUtil.i("wechat loginListener error");
                        callbackHelper.onError(errorResult);
                    }

                    @Override
                    public void onCancel() {
                        LogUtil.i("wechat loginListener cancel");
                        callbackHelper.onFinish(new WeChatLoginFinishMessage(null, true));
                    }
                };

                // The application is kept so that the lifecycle watcher sees every activity, not
                // only the login one.
                curApp = ((Activity) startInfo.getContext()).getApplication();

                callbacks = new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                    }

                    @Override
                    public void onActivityStarted(Activity activity) {

                    }

                    @Override
                    public void onActivityResumed(final Activity activity) {
                        LogUtil.d("WeChatLoginTask---onActivityResumed：" + activity.getLocalClassName());
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // This check runs 100 ms after the resume, so a pause recorded in
                                // that window clears the flag first. It reports a cancel and
                                // removes the watcher only when the resumed activity has the login
                                // activity's class name and the flag is still true. The flag is
                                // reset to true whether or not that matches.
                                if (((Activity) startInfo.getContext()).getLocalClassName().equals(activity.getLocalClassName()) && cancel) {
                                    callbackHelper.onFinish(new WeChatLoginFinishMessage(null, true));
                                    curApp.unregisterActivityLifecycleCallbacks(callbacks);
                                }
                                cancel = true;
                            }
                        }, 100L);
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                        // Any activity's pause clears the flag, so the next delayed resume check
                        // does not report a cancel.
                        cancel = false;
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {

                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {

                    }
                };
                // Registered before getPermission sends the request, so lifecycle events caused by
                // sending it are already observed.
                curApp.registerActivityLifecycleCallbacks(callbacks);
                BranelinSDKError branelinSDKError = manager.getPermission(startInfo);
                // On failure the watcher is removed again and the error ends the task. On success
                // the task waits for an auth callback or a detected cancel.
                if (branelinSDKError != null) {
                    curApp.unregisterActivityLifecycleCallbacks(callbacks);
                    callbackHelper.onError(branelinSDKError);
                }
            }

        }
    }

    static class WeChatLoginStartInfo extends BaseTaskStartInfo {
        boolean silently;

        public WeChatLoginStartInfo(Context context, boolean silently) {
            super(context);
            this.silently = silently;
        }

        public boolean isSilently() {
            return silently;
        }
    }



    /**
     * code is set only for a successful authorisation; cancel and auth-code results carry null.
     */
    private static class WeChatLoginFinishMessage {

        private boolean cancel;

        private String code;

        public WeChatLoginFinishMessage(String code,boolean cancel) {
            this.code = code;
            this.cancel = cancel;
        }


        public boolean isCancel() {
            return cancel;
        }

        public String getCode() {
            return code;
        }
    }

    /**
     * Returns null once the authorisation request has been sent. Otherwise it returns an error for
     * the first failed step: missing app id or disabled manager (10053), failed registration
     * (10053), WeChat not installed (10054) or sendReq failing (10055).
     */
    private BranelinSDKError getPermission(WeChatLoginStartInfo startInfo) {

        // The app id is read from the sub-SDK config on every call and also kept in the public
        // wechatAppid field.
        wechatAppid = SubSDKConfigManager.getInstance().getStringConfig("wechat_appid", startInfo.getContext());
        // A blank app id and a disabled manager both give the same 10053 error, whose message
        // mentions only the app id.
        if (!StringUtil.isBlank(wechatAppid) && enable) {
            LogUtil.d("正在调起微信登录");
            IWXAPI api = WXAPIFactory.createWXAPI(startInfo.getContext(), null, false);

            boolean registerAppResult = api.registerApp(wechatAppid);
            if (!registerAppResult) {
                return BranelinSDKError.newBuilder(10053).setClientMessage("WeChatLoginInitError")
                        .setException(new Exception("register app return false"))
                        .setErrorDomain("SDKErrorDomainSDKClient").build();
            }

            boolean appInstall = api.isWXAppInstalled();
            if (!appInstall) {
                LogUtil.e("微信客户端没有安装");
                return BranelinSDKError.newBuilder(10054).setClientMessage("WeChatLoginClientNotInstall")
                        .setException(new Exception("WeChat not install"))
                        .setErrorDomain("SDKErrorDomainSDKClient").build();
            }

            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            boolean sendResult = api.sendReq(req);
            LogUtil.d("sendReq:" + sendResult);

            if (!sendResult) {
                LogUtil.e("客户端启动失败，不支持微信登录");
                return BranelinSDKError.newBuilder(10055).setClientMessage("WeChatClientLaunchError")
                        .setException(new Exception("sendReq return false"))
                        .setErrorDomain("SDKErrorDomainSDKClient").build();

            }
            return null;
        } else {
            return BranelinSDKError.newBuilder(10053).setClientMessage("WeChat appId is null, check configuration")
                    .setErrorDomain("SDKErrorDomainSDKClient").build();
        }

    }



    @Override
    public void onWeChatLoginAuthSuccess(String code) {
        LogUtil.i("onWeChatLoginAuthSuccess code:" + code);
        // Unregistering first stops a later resume from also finishing the task as cancelled.
        // curApp is set only by a task run, so these callbacks expect one to have started.
        curApp.unregisterActivityLifecycleCallbacks(callbacks);
        // If init was never called, the success is not forwarded to the listener.
        if(loginListener != null && startInfo != null) {
            loginListener.onSucceed(new WeChatAccount(code, startInfo.isForceLink(), startInfo.isUserVerify(), startInfo.getAuthCode(), Puid.getPuid(startInfo.getContext())));
        }
    }

    @Override
    public void onWeChatLoginAuthFailure(String msg) {
        curApp.unregisterActivityLifecycleCallbacks(callbacks);
        if(loginListener != null) {
            // A failure becomes error 10057, with the message used both as the client message and
            // as the exception message.
            loginListener.onFail(BranelinSDKError.newBuilder(10057).setClientMessage(msg).setException(new Exception(msg))
                    .setErrorDomain("SDKErrorDomainSDKClient").build());
        }
    }

    @Override
    public void onWeChatLoginAuthCancel() {
        curApp.unregisterActivityLifecycleCallbacks(callbacks);
        if(loginListener != null) {
            loginListener.onCancel();
        }
    }



    /**
     * All tasks from this base report one shared tag to SingleTask, because getSingleTag always
     * returns this base class.
     */
    public static abstract class WeChatAccountBaseTask<StartInfo extends BaseTaskStartInfo, FinishMessage> extends SingleTask<StartInfo, FinishMessage> {
        @Override
        protected Class<? extends SingleTask> getSingleTag() {
            return com.branelin.sdk.login.wechat.WeChatLoginManager.WeChatAccountBaseTask.class;
        }
    }

}
