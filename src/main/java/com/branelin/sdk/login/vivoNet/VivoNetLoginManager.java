/*
 * Runs vivo account login as a task and reports the outcome to an AdditionLoginListener. login and
 * silentLogin both go through startLoginTask, which starts VivoNetLoginTask. The task checks the
 * context, registers a VivoAccountCallback and then asks VivoUnionSDK to log in. That callback
 * turns the answer into a VivoNetLoginFinishMessage, which the finish listener maps to onFail,
 * onCancel or onSucceed. A successful login also stores the openid in the static
 * VivoPayManager.openId.
 */
package com.branelin.sdk.login.vivoNet;

import android.app.Activity;
import android.content.Context;

import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.login.BaseAdditionLoginManager;
import com.branelin.sdk.purchase.vivo.VivoPayManager;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;
import com.branelin.sdk.task.SingleTask;
import com.branelin.sdk.task.TaskResult;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.HashMap;

public class VivoNetLoginManager extends BaseAdditionLoginManager<VivoNetAccount> {
    AdditionLoginListener<VivoNetAccount> loginListener = null;

    @Override
    public void login(Activity context, AdditionLoginListener<VivoNetAccount> loginListener) {
        startLoginTask(context, false, loginListener);
    }

    /**
     * The holder class is initialised on first access, so the single instance is created lazily
     * and only once.
     */
    public static VivoNetLoginManager getInstance() {
        return Instance.instance;
    }


    @Override
    public void silentLogin(Activity context, AdditionLoginListener<VivoNetAccount> loginListener) {
        startLoginTask(context, true, loginListener);
    }


    /**
     * Logout only reports success to the listener; the vivo SDK is not called.
     */
    @Override
    public void logout(Activity context, AdditionLogoutListener logoutListener) {
        if (logoutListener != null) {
            logoutListener.onSucceed();
        }
    }


    private static class Instance {
        static VivoNetLoginManager instance = new VivoNetLoginManager();
    }


    /**
     * silently only changes the start info; both entry points run the same task.
     */
    private void startLoginTask(Activity context, boolean silently, final AdditionLoginListener<VivoNetAccount> mloginListener) {

        BaseTask.runTask(VivoNetLoginTask.class, new VivoNetLoginStartInfo(context,silently), new BaseTask.FinishListner<VivoNetLoginFinishMessage>() {
            @Override
            public void onFinish(TaskResult<VivoNetLoginFinishMessage> result) {
                // With no listener the result is dropped, even though the task has already run.
                if (mloginListener == null) {
                    return;
                }
                if (result.isError()) {
                    mloginListener.onFail(result.getErrorResult());
                } else {
                    // An error result takes precedence; otherwise the message is either a cancel
                    // or carries the signed-in account.
                    if (result.getFinishResult().isCancel()) {
                        mloginListener.onCancel();
                    } else {
                        mloginListener.onSucceed(result.getFinishResult().getSignedInAccount());
                    }
                }
            }
        });

    }



    public static class VivoNetLoginTask extends VivoNetAccountBaseTask<VivoNetLoginStartInfo, VivoNetLoginFinishMessage> {

        @Override
        public String getTaskName() {
            return "VivoNetLoginTask";
        }

        @Override
        protected void onStart(VivoNetLoginStartInfo startInfo, final CallbackHelper callbackHelper) {
            // Both checks report error 100002 and return before any event is logged or SDK call is
            // made. The second message adds the class name of the wrong context.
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

            // Within onStart the silent flag is used only here, as a field of the logged event.
            BranelinSDKEvents.logSDKInfo("SDK_VivoNetLogin", new HashMap() {{
                put("isSilently", startInfo.isSilently());
            }}, new BranelinSDKModuleInfo("sdk", "vivonetlogin"));

            try{

                // The callback is registered before login is called, so the SDK's answer has a
                // receiver.
                VivoUnionSDK.registerAccountCallback((Activity) startInfo.getContext(), new VivoAccountCallback() {
                    @Override
                    public void onVivoAccountLogin(String nickname, String openid, String authToken) {
                        // Set before onFinish, so the openid is already stored by the time the
                        // listener hears of success.
                        VivoPayManager.openId = openid;
                        VivoNetLoginFinishMessage finishMessage = new VivoNetLoginFinishMessage();
                        // The constructor takes the token first and the openid second.
                        finishMessage.setSignedInAccount(new VivoNetAccount(authToken,openid));
                        callbackHelper.onFinish(finishMessage);

                    }

                    @Override
                    public void onVivoAccountLogout(int result) {
                            //just do noting
                    }

                    @Override
                    public void onVivoAccountLoginCancel() {
                        VivoNetLoginFinishMessage finishMessage = new VivoNetLoginFinishMessage();
                        finishMessage.setCancel(true);
                        callbackHelper.onFinish(finishMessage);
                    }
                });

                VivoUnionSDK.login((Activity) startInfo.getContext());
            }catch (Exception e){
                e.printStackTrace();
                callbackHelper.onError(BranelinSDKError.newBuilder(10040).setClientMessage(e.getMessage())
                        .setErrorDomain("SDKErrorDomainSDKClient").build());

            }

        }
    }

    /**
     * Carries the context to the task and records whether the login was silent.
     */
    static class VivoNetLoginStartInfo extends BaseTaskStartInfo {
        boolean silently;
        /**
         * Defaults to a non-silent login.
         */
        public VivoNetLoginStartInfo(Context context) {
            this(context,false);
        }

        public VivoNetLoginStartInfo(Context context, boolean silently) {
            super(context);
            this.silently = silently;
        }

        public boolean isSilently() {
            return silently;
        }
    }

    /**
     * Result of a finished login task. In onStart each message sets only one of the two fields:
     * either cancel is true, or signedInAccount holds the account.
     */
    private static class VivoNetLoginFinishMessage {

        VivoNetAccount signedInAccount;
        boolean cancel = false;

        public VivoNetAccount getSignedInAccount() {
            return signedInAccount;
        }

        /**
         * Setters return this so that calls can be chained.
         */
        public VivoNetLoginFinishMessage setSignedInAccount(VivoNetAccount signedInAccount) {
            this.signedInAccount = signedInAccount;
            return this;
        }

        public boolean isCancel() {
            return cancel;
        }

        public VivoNetLoginFinishMessage setCancel(boolean cancel) {
            this.cancel = cancel;
            return this;
        }
    }

    /**
     * Every task derived from this base returns the same class from getSingleTag, so all of them
     * report one shared tag to SingleTask.
     */
    public static abstract class VivoNetAccountBaseTask<StartInfo extends BaseTaskStartInfo, FinishMessage> extends SingleTask<StartInfo, FinishMessage> {
        @Override
        protected Class<? extends SingleTask> getSingleTag() {
            return VivoNetAccountBaseTask.class;
        }
    }

}
