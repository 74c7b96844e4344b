/*
 * Asks the account server to unlink one linked account type, or all of them, and then brings local
 * login state in line. onSdkinitFinish checks for an Activity, builds the JSON body with
 * getRequestBodyString, and queues it through SDKRetrofitHelper.retryEnqueue. On a success state
 * there are two outcomes. Unlinking the type that the current access token belongs to runs
 * CmdClearLoginInfo. Unlinking any other type removes the matching entries from the current
 * account's link list and saves the account. The start info itself is returned as the result,
 * filled in with the token's account type and uid.
 */
package com.branelin.sdk.commond.task;

import android.app.Activity;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import retrofit2.Call;
import retrofit2.Response;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.encrypt.WebUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.LogUnlinkInfo;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.login.account.CommonAccountManager;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.LogUnlinkRequest;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;
import com.branelin.sdk.task.TaskResult;

import org.json.JSONObject;

public class CmdLogUnlink extends SdkinitDependentSingleTask<LogUnlinkInfo, LogUnlinkInfo> {

  @Override
  protected void onSdkinitFinish(final LogUnlinkInfo startInfo,
      final BaseTask<LogUnlinkInfo, LogUnlinkInfo>.CallbackHelper callbackHelper) {

    if (startInfo.getContext() == null || !(startInfo.getContext() instanceof Activity)) {
      callbackHelper.onError(BranelinSDKError.newBuilder(100002)
          .setClientMessage("contextError").build());
      return;
    }
    // An exception while building the body is only printed. The body then stays null, so the blank
    // check below reports it as 100002.
    String requestBody = null;
    try {
      requestBody =
          getRequestBodyString(startInfo.getType(), startInfo.isUnLink());
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (StringUtil.isBlank(requestBody)) {
      callbackHelper.onError(BranelinSDKError.newBuilder(100002)
          .setClientMessage("requestBody is null").setErrorDomain("SDKErrorDomainSDKClient")
          .build());
      return;
    }
    // retryEnqueue gets a count of 1 and, via onRetryDelay, a 5000 ms delay. The headers come from
    // HeaderManager.getHeadersMap.
    SDKRetrofitHelper.getInstance().retryEnqueue(
        SdkUrlManager.getAccountRetrofit().create(LogUnlinkRequest.class)
            .logUnlink(HeaderManager.getInstance().getHeadersMap(), requestBody),
        new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {

          @Override
          public void onResponse(Call<SDKServerResponse> call,
              Response<SDKServerResponse> response) {
            if (response.isSuccessful()) {
              LogUtil.i("CmdLogUnlink response is successful:" + response.body());
              // HTTP success is not enough: the body's state must also pass isSucceedState.
              // Otherwise the caller gets 100008 carrying the server's state code and message.
              if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                CommonAccount curAccount = CommonAccountManager.getInstance(startInfo.getContext())
                    .getCurrentAccount();
                BranelinSDKAccessToken token = BranelinSDKAccessToken.currentAccessToken();
                // This branch runs when the unlinked type equals the access token's account type.
                // Login info is then cleared, and the local link list is not edited. token is
                // dereferenced on every success path, including the lines below, so a current
                // access token must exist whenever the server reports success.
                if (curAccount != null && startInfo.getType().equals(token.getAccount_type())) {
                  BaseTask.runTask(CmdClearLoginInfo.class,
                      new BaseTaskStartInfo(startInfo.getContext()),
                      new BaseTask.FinishListner<String>() {
                        @Override
                        public void onFinish(TaskResult<String> result) {
                          LogUtil.i(result.getFinishResult());
                        }
                      });
                } else {
                  if (curAccount != null) {
                    // When all links were removed, every entry goes; otherwise each linked entry's
                    // type name is compared with the requested type, and matching entries are
                    // removed from the list in place.
                    for (int i = curAccount.linkAccountInfos.size() - 1; i >= 0; i--) {
                      if (startInfo.isUnLink() || startInfo.getType()
                          .equals(curAccount.linkAccountInfos.get(i).getType().getName())) {
                        curAccount.linkAccountInfos.remove(i);
                      }
                    }
                    // The edited account is written back as the current account with the flag
                    // true.
                    CommonAccountManager.getInstance(null).setCurrentAccount(curAccount, true);
                  }
                }
                // The result carries the account type and uid held by the access token at the
                // moment of the response.
                startInfo.setCurr_account_type(token.getAccount_type());
                startInfo.setCurr_game_account_id(token.getUid());
                if (callbackHelper != null) {
                  callbackHelper.onFinish(startInfo);
                }
              } else {
                if (callbackHelper != null) {
                  callbackHelper.onError(BranelinSDKError.newBuilder(100008)
                      .setClientMessage("LogUnlinkRequestNetworkError")
                      .setDomainCode(response.body().getState().getCode())
                      .setDomainMessage(response.body().getState().getMsg())
                      .setErrorDomain("SDKErrorDomainSDKServer").build());
                }
              }
            } else {
              if (callbackHelper != null) {
                // A non-2xx response gives 100009. The domain code is the HTTP status, and the
                // message is the body's toString, or empty when the body is null.
                callbackHelper.onError(BranelinSDKError.newBuilder(100009)
                    .setClientMessage("LogUnlinkRequestNetworkError").setDomainCode(response.code())
                    .setDomainMessage(response.body() == null ? "" : response.body().toString())
                    .setErrorDomain("SDKErrorDomainSDKServer").build());
              }
            }
          }

          @Override
          public void onFailure(Call<SDKServerResponse> call, Throwable t) {
            // Transport failures give 100010 with the throwable attached, in the client domain.
            t.printStackTrace();
            if (callbackHelper != null) {
              callbackHelper.onError(BranelinSDKError.newBuilder(100010)
                  .setClientMessage("LogUnlinkRequestNetworkError").setException(t)
                  .setErrorDomain("SDKErrorDomainSDKClient").build());
            }
          }

          // Failures of individual retries are ignored here.
          @Override
          public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int retryTimes) {
          }

          @Override
          public long onRetryDelay(int nextTimes) {
            return 5000;
          }
        }, 1);
  }

  /**
   * Produces {"timestamp", "account_type", "unlink_all"}, with the timestamp in whole seconds
   * (5999 ms gives 5). WebUtil.encryptSHA256 is called on the object before serialization. Its
   * return value is not used, so only changes it makes to the object itself reach the body.
   */
  private String getRequestBodyString(String type, boolean isUnLink)
      throws Exception {
    JSONObject jsonObject = new JSONObject();
    jsonObject.put("timestamp", System.currentTimeMillis() / 1000);
    jsonObject.put("account_type", type);
    jsonObject.put("unlink_all", isUnLink);

    WebUtil.encryptSHA256(jsonObject);
    return jsonObject.toString();
  }

  @Override
  public String getTaskName() {
    return null;
  }

  @Override
  protected boolean onSdkinitError(LogUnlinkInfo info, BranelinSDKError error) {
    return false;
  }

}
