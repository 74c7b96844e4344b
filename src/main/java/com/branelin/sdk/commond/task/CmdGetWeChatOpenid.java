/*
 * Exchanges a WeChat authorisation code for openid data from the account service. getWeChatOpenid
 * stores the listener in a field, then startAccessServer builds a JSON body holding the code and
 * processed by WebUtil.encryptSHA256. The body is sent with HeaderManager's headers map, and each
 * callback reads the stored listener when it fires. Success hands the reply's data to the listener
 * as a flat key/value map. Every failure, including a failure to build the body, goes to the
 * listener's onFail.
 */
package com.branelin.sdk.commond.task;

import android.text.TextUtils;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import retrofit2.Call;
import retrofit2.Response;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.encrypt.WebUtil;
import com.valderia.core.utils.text.JsonUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.GetWeChatOpenidRequest;

import java.util.Map;

import org.json.JSONObject;

public class CmdGetWeChatOpenid {

    /**
     * This field is shared by the body-building step and the asynchronous callbacks, which read it
     * when they fire. A later getWeChatOpenid call that replaces it therefore also redirects
     * results of a request already in flight.
     */
    private GetWeChatOpenidListener mGetWeChatOpenidListener;

    /**
     * The listener must be set before startAccessServer runs. getRequestBodyString returns null
     * without one, and then no request is sent.
     */
    public void getWeChatOpenid(GetWeChatOpenidListener listener, String wx_code) {
        this.mGetWeChatOpenidListener = listener;
        startAccessServer(wx_code);
    }

    private void startAccessServer(final String wx_code) {
        String requestBody = getRequestBodyString(wx_code);
        // Failures have already been reported to the listener, so a blank body just ends here.
        if (StringUtil.isBlank(requestBody)) {
            return;
        }
        GetWeChatOpenidRequest request = SdkUrlManager.getAccountRetrofit().create(GetWeChatOpenidRequest.class);
        Call<SDKServerResponse> call = request.getOpenid(HeaderManager.getInstance().getHeadersMap(), requestBody);
        SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public long onRetryDelay(int retryCount) {
                // The delay is a constant 15 * 1000 for every retryCount.
                long time = 15 * 1000;
                return time;
            }

            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int retryCount) {
                // This only logs; the listener is not told anything from here.
                LogUtil.e("获取微信openid网络问题");
            }

            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                if (response.isSuccessful()) {
                    if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                        if (null != mGetWeChatOpenidListener) {
                            String data = response.body().getData();
                            // The listener receives only the map that
                            // JsonUtil.parseKeyAndValueToMap builds from the data string.
                            Map<String, String> map = JsonUtil.parseKeyAndValueToMap(data);
                            mGetWeChatOpenidListener.onSuccess(map);
                        }
                    } else {
                        if (null != mGetWeChatOpenidListener) {
                            // Error codes in this callback are 100008 for a rejected server state,
                            // carrying its code and message. A non-2xx HTTP reply gives 100009
                            // with its status code. A transport exception gives 100010.
                            mGetWeChatOpenidListener.onFail(BranelinSDKError.newBuilder(100008)
                                    .setClientMessage("getWeChatOpenidNetworkError")
                                    .setDomainCode(response.body().getState().getCode())
                                    .setDomainMessage(response.body().getState().getMsg())
                                    .setErrorDomain("SDKErrorDomainSDKServer").build());
                        }
                    }
                } else {
                    if (null != mGetWeChatOpenidListener) {
                        mGetWeChatOpenidListener.onFail(BranelinSDKError.newBuilder(100009)
                                .setClientMessage("getWeChatOpenidNetworkError")
                                .setDomainCode(response.code())
                                .setDomainMessage(null == response.body() ? "" : response.body().toString())
                                .setErrorDomain("SDKErrorDomainSDKServer").build());
                    }
                }
            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                t.printStackTrace();
                if (null != mGetWeChatOpenidListener) {
                    mGetWeChatOpenidListener.onFail(BranelinSDKError.newBuilder(100010)
                            .setClientMessage("getWeChatOpenidNetworkError")
                            .setException(t)
                            .setErrorDomain("SDKErrorDomainSDKServer").build());
                }
            }
        }, 2);
    }

    private String getRequestBodyString(String wx_code) {
        if (null != mGetWeChatOpenidListener) {
            try {
                JSONObject jsonObject = new JSONObject();
                // A null wx_code leaves the code key out, since org.json's put removes a key given
                // null.
                jsonObject.put("code", wx_code);
                WebUtil.encryptSHA256(jsonObject);
                String body = jsonObject.toString();
                if (TextUtils.isEmpty(body)) {
                    // An empty body and a thrown exception both report 10056 to the listener and
                    // fall through to return null.
                    mGetWeChatOpenidListener.onFail(BranelinSDKError.newBuilder(10056)
                            .setClientMessage("getWeChatOpenidNetworkError")
                            .setException(new Exception("requestBody is null"))
                            .setErrorDomain("SDKErrorDomainSDKClient")
                            .build());
                } else {
                    return body;
                }
            } catch (Exception e) {
                mGetWeChatOpenidListener.onFail(BranelinSDKError.newBuilder(10056)
                        .setClientMessage("getWeChatOpenidNetworkError")
                        .setException(e)
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build());
            }
        }
        return null;
    }

    /**
     * Result sink for one openid request: one of these two methods is called on each outcome path
     * above.
     */
    public interface GetWeChatOpenidListener {
        void onSuccess(Map<String, String> map);

        void onFail(BranelinSDKError error);
    }
}
