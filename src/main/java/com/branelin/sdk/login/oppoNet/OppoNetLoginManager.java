/*
 * Signs a user in through the GameCenterSDK and hands the result to the caller's listener. Both
 * login and silentLogin run OppoNetLoginTask through BaseTask.runTask, passing a start info that
 * carries the silent flag. The task checks that it has an Activity, logs an SDK info event, calls
 * doLogin and, only after that succeeds, doGetTokenAndSsoid. It then parses the token and ssoid
 * from the returned JSON and finishes with an OppoNetAccount. The finish listener in
 * startLoginTask maps an error result to onFail, a set cancel flag to onCancel, and anything else
 * to onSucceed. Logout never contacts the SDK and reports success at once. The single instance
 * lives in a lazily loaded holder class.
 */
package com.branelin.sdk.login.oppoNet;

import android.app.Activity;
import android.content.Context;

import com.valderia.core.utils.LogUtil;
import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.ApiCallback;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.login.BaseAdditionLoginManager;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;
import com.branelin.sdk.task.SingleTask;
import com.branelin.sdk.task.TaskResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OppoNetLoginManager extends BaseAdditionLoginManager<OppoNetAccount> {

    BaseAdditionLoginManager.AdditionLoginListener<OppoNetAccount> loginListener = null;

    @Override
    public void login(Activity activity, BaseAdditionLoginManager.AdditionLoginListener<OppoNetAccount> listener) {
        // Interactive login: the same task as silentLogin, with the silent flag set to false.
        startLoginTask(activity, false, listener);
    }


    /**
     * The instance is created when the Instance holder class is first loaded, and the JVM's class
     * initialization makes that happen exactly once.
     */
    public static OppoNetLoginManager getInstance() {
        return OppoNetLoginManager.Instance.instance;
    }

    @Override
    public void silentLogin(Activity activity, AdditionLoginListener<OppoNetAccount> listener) {
        // In the shown task the silent flag only goes into the logged event, so both paths still
        // call doLogin.
        startLoginTask(activity, true, listener);
    }

    @Override
    public void logout(Activity activity, AdditionLogoutListener listener) {
        // No GameCenterSDK call is made here, and a null listener is simply ignored.
        if (listener != null) {
            listener.onSucceed();
        }
    }

    /**
     * The task runs even when the listener is null; in that case its result is dropped in
     * onFinish.
     */
    private void startLoginTask(Activity activity, boolean isSilentlySignIn, final AdditionLoginListener<OppoNetAccount> mloginListener) {
        BaseTask.runTask(OppoNetLoginTask.class,
                new OppoNetLoginStartInfo(activity, isSilentlySignIn),
                new BaseTask.FinishListner<OppoNetLoginFinishMessage>() {
                    @Override
                    public void onFinish(TaskResult<OppoNetLoginFinishMessage> result) {
                        if (mloginListener == null) {
                            return;
                        }
                        // The error check comes first, so the finish message is only read for
                        // results that are not errors.
                        if (result.isError()) {
                            mloginListener.onFail(result.getErrorResult());
                        } else if (result.getFinishResult().isCancel()) {
                            mloginListener.onCancel();
                        } else {
                            mloginListener.onSucceed(result.getFinishResult().getSignedInAccount());
                        }
                    }

                });
    }


    /**
     * Start info for the login task: the context, plus a flag saying whether the login is silent.
     * The one-argument constructor makes it non-silent.
     */
    static class OppoNetLoginStartInfo extends BaseTaskStartInfo {

        public OppoNetLoginStartInfo(Context context) {
            this(context, false);
        }

        public OppoNetLoginStartInfo(Context context, boolean isSilentlySignIn) {
            super(context);
            this.silently = isSilentlySignIn;
        }

        boolean silently;

        public boolean isSilently() {
            return silently;
        }
    }

    /**
     * Finish message that carries either a signed-in account or a cancel flag. Its setters return
     * this so calls can be chained.
     */
    private static class OppoNetLoginFinishMessage {
        OppoNetAccount signedInAccount;
        boolean cancel = false;

        @SuppressWarnings("unused")
        public OppoNetAccount getSignedInAccount() {
            return signedInAccount;
        }

        public OppoNetLoginFinishMessage setSignedInAccount(OppoNetAccount signedInAccount) {
            this.signedInAccount = signedInAccount;
            return this;
        }

        @SuppressWarnings("unused")
        public boolean isCancel() {
            return cancel;
        }

        public OppoNetLoginFinishMessage setCancel(boolean cancel) {
            this.cancel = cancel;
            return this;
        }
    }


    public static class OppoNetLoginTask extends OppoNetAccountBaseTask<OppoNetLoginStartInfo, OppoNetLoginFinishMessage> {

        @Override
        public String getTaskName() {
            return "OppoNetLoginTask";
        }

        @Override
        protected void onStart(final OppoNetLoginStartInfo startInfo, final CallbackHelper callbackHelper) {
            // A missing context is reported as error 100002 with the message "contextEmpty", and
            // the SDK is never called.
            if (startInfo.getContext() == null) {
                callbackHelper.onError(BranelinSDKError.newBuilder(100002).setClientMessage("contextEmpty").setErrorDomain("SDKErrorDomainSDKClient").build());
            } else {
                // doLogin receives this context, so any non-Activity context is rejected with the
                // same code 100002, naming its class in the message.
                if (!(startInfo.getContext() instanceof Activity)) {
                    callbackHelper.onError(BranelinSDKError.newBuilder(100002).setClientMessage("contextNotActivity:" + startInfo.getContext().getClass().getName()).setErrorDomain("SDKErrorDomainSDKClient").build());
                } else {
                    // The double-brace HashMap is an anonymous subclass, and it captures startInfo
                    // to record the silent flag.
                    BranelinSDKEvents.logSDKInfo("SDK_OppoNetLogin", new HashMap() {{
                        put("isSilently", startInfo.isSilently());
                    }}, new BranelinSDKModuleInfo("sdk", "opponetlogin"));


                    // This catch only covers exceptions thrown synchronously by doLogin. They are
                    // reported as 10037, the same code as an asynchronous login failure.
                    try {
                        //先登录,然后再获取token和ssoid
                        GameCenterSDK.getInstance().doLogin(startInfo.getContext(), new ApiCallback() {
                            @Override
                            public void onSuccess(String content) {
                                // The token and ssoid are only requested after doLogin succeeds,
                                // so a failed login never reaches this call.
                                GameCenterSDK.getInstance().doGetTokenAndSsoid(new ApiCallback() {
                                    @Override
                                    public void onSuccess(String data) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(data);
                                            String token = jsonObject.getString("token");
                                            // openid starts as the raw token, so it is still set
                                            // if encoding throws. UTF-8 is a charset every Java
                                            // platform must support. As an example, URLEncoder
                                            // turns "a b+c" into "a+b%2Bc".
                                            String openid = token;
                                            try {
                                                openid = URLEncoder.encode(token, "UTF-8");
                                            } catch (UnsupportedEncodingException e) {
                                                LogUtil.e("编码错误");
                                                e.printStackTrace();
                                            }
                                            // If "token" or "ssoid" is missing, getString throws
                                            // JSONException, which becomes error 10039 carrying
                                            // the raw response.
                                            String ssoid = jsonObject.getString("ssoid");
                                            OppoNetLoginFinishMessage finishMessage = new OppoNetLoginFinishMessage();
                                            // The URL-encoded token is passed as the first
                                            // constructor argument and the ssoid as the second.
                                            finishMessage.setSignedInAccount(new OppoNetAccount(openid, ssoid));
                                            callbackHelper.onFinish(finishMessage);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            callbackHelper.onError(BranelinSDKError.newBuilder(10039).setClientMessage(data).setErrorDomain("SDKErrorDomainSDKClient").build());
                                        }
                                    }

                                    @Override
                                    public void onFailure(String content, int resultCode) {
                                        // A failed token/ssoid fetch is reported as 10038, which
                                        // separates it from a login failure (10037).
                                        callbackHelper.onError(BranelinSDKError.newBuilder(10038).setClientMessage(content).setErrorDomain("SDKErrorDomainSDKClient").build());
                                    }
                                });
                            }

                            @Override
                            public void onFailure(String errorCode, int logLevel) {
                                // A login failure puts the first callback string into the client
                                // message as code 10037; the int argument is dropped.
                                callbackHelper.onError(BranelinSDKError.newBuilder(10037).setClientMessage(errorCode).setErrorDomain("SDKErrorDomainSDKClient").build());
                            }

                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        callbackHelper.onError(BranelinSDKError.newBuilder(10037).setClientMessage(e.getMessage()).setErrorDomain("SDKErrorDomainSDKClient").build());
                    }
                }
            }
        }

    }


    /**
     * Every subclass reports this base class as its single tag rather than its own class.
     */
    public abstract static class OppoNetAccountBaseTask<StartInfo extends BaseTaskStartInfo, FinishMessage> extends SingleTask<StartInfo, FinishMessage> {

        @Override
        protected Class<? extends SingleTask> getSingleTag() {
            return OppoNetAccountBaseTask.class;
        }
    }

    private static class Instance {
        static OppoNetLoginManager instance = new OppoNetLoginManager();
    }
}
