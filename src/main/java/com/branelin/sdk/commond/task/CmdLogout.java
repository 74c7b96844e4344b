/*
 * Logs the user out in two stages after SDK init finishes. First CommonLoginManager logs out
 * locally. Then, whether that succeeds or fails, a logout request goes to the account server
 * through SDKRetrofitHelper.retryEnqueue. Only a successful HTTP response with a succeed state
 * starts CmdClearLoginInfo and finishes the task. Every other result ends the task with one of
 * three error codes.
 */
package com.branelin.sdk.commond.task;

import android.app.Activity;
import android.content.Context;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import retrofit2.Call;
import retrofit2.Response;
import com.valderia.core.utils.LogUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.login.BaseAdditionLoginManager;
import com.branelin.sdk.login.CommonLoginManager;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.LogoutAccountRequest;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;
import com.branelin.sdk.task.TaskResult;

/**
 * Extends the single-task base, unlike the login tasks, and returns a String result.
 */
public class CmdLogout extends SdkinitDependentSingleTask<BaseTaskStartInfo, String> {
    @Override
    protected void onSdkinitFinish(BaseTaskStartInfo startInfo, BaseTask<BaseTaskStartInfo, String>.CallbackHelper callbackHelper) {
        LogUtil.e("testLog CmdLogout start");
        // The start info's context is passed on. The local logout runs only when it is an
        // Activity.
        logout(startInfo.getContext(), callbackHelper);
    }

    private void logout(final Context context, final BaseTask<BaseTaskStartInfo, String>.CallbackHelper callbackHelper) {
        // Both listener outcomes lead to logoutRequest, so a failed local logout never stops the
        // server logout or surfaces its own error.
        if (!(context instanceof Activity)) {
            logoutRequest(context, callbackHelper);
            return;
        }
        CommonLoginManager.getInstance().logout((Activity) context, new BaseAdditionLoginManager.AdditionLogoutListener() {
            @Override
            public void onSucceed() {
                logoutRequest(context, callbackHelper);
            }

            @Override
            public void onFail(BranelinSDKError error) {
                logoutRequest(context, callbackHelper);
            }
        });
    }

    private void logoutRequest(final Context context, final BaseTask<BaseTaskStartInfo, String>.CallbackHelper callbackHelper) {
        // The request carries the current header map from HeaderManager. The listed RetryCallback
        // decides what each response or failure means for the task.
        SDKRetrofitHelper.getInstance().retryEnqueue(
                SdkUrlManager.getAccountRetrofit().create(LogoutAccountRequest.class).logoutAccount(HeaderManager.getInstance().getHeadersMap()),
                new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
                    @Override
                    public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                        // An HTTP success is still checked against the server's state object in
                        // the body before counting as a logout.
                        if (response.isSuccessful()) {
                            if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                                // CmdClearLoginInfo is started here, and its result is only
                                // logged. The task's own onFinish is called right after runTask
                                // returns, not from the FinishListner.
                                BaseTask.runTask(CmdClearLoginInfo.class,
                                        new BaseTaskStartInfo(context),
                                        new BaseTask.FinishListner<String>() {
                                            @Override
                                            public void onFinish(TaskResult<String> result) {
                                                LogUtil.i(result.getFinishResult());
                                            }
                                        });

                                if (callbackHelper != null) {
                                    // The finish value is the HTTP response message, not a field
                                    // of the response body.
                                    callbackHelper.onFinish(response.message());
                                }
                            } else {
                                if (callbackHelper != null) {
                                    // A succeed HTTP status with a non-succeed state gives error
                                    // 100008, carrying the server state's code and msg as the
                                    // domain code and message.
                                    callbackHelper.onError(BranelinSDKError.newBuilder(100008).setClientMessage("LogoutAccountNetworkError").setDomainCode(response.body().getState().getCode()).setDomainMessage(response.body().getState().getMsg()).setErrorDomain("SDKErrorDomainSDKServer").build());
                                }
                            }
                        } else {
                            if (callbackHelper != null) {
                                // A non-2xx response gives error 100009, with the HTTP status as
                                // domain code and the body's text, or an empty string when the
                                // body is null, as domain message.
                                callbackHelper.onError(BranelinSDKError.newBuilder(100009).setClientMessage("LogoutAccountNetworkError").setDomainCode(response.code()).setDomainMessage(response.body() == null ? "" : response.body().toString()).setErrorDomain("SDKErrorDomainSDKServer").build());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                        t.printStackTrace();
                        if (callbackHelper != null) {
                            // A transport failure gives error 100010 in the client domain,
                            // carrying the Throwable.
                            callbackHelper.onError(BranelinSDKError.newBuilder(100010).setClientMessage("LogoutAccountNetworkError").setException(t).setErrorDomain("SDKErrorDomainSDKClient").build());
                        }
                    }

                    @Override
                    public long onRetryDelay(int time) {
                        // Returns the same delay, 5000, for every retry attempt number.
                        return 5000;
                    }

                    @Override
                    public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int time) {

                    }
                },
                1);
    }

    @Override
    protected boolean onSdkinitError(BaseTaskStartInfo startInfo, BranelinSDKError error) {
        // Returns false for any SDK-init error and sends no callback from here.
        return false;
    }

    @Override
    public String getTaskName() {
        return null;
    }
}
