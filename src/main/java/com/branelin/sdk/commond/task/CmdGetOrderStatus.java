/*
 * Checks whether a payment has been paid by asking the server for its status (method "payStatus",
 * module "payment"). A positive paidTime in the reply counts as paid. Two entry points share
 * getBodyContent and the same signed request through the origin Retrofit service. One uses
 * syncEnqueue and returns a ValidatePayResult that the anonymous callback fills in; the other uses
 * retryEnqueue and reports through the nested Callback. In both, an unparseable reply, a non-2xx
 * response or a transport error goes down the failure path.
 */
package com.branelin.sdk.commond.task;

import com.valderia.core.config.info.BranelinCoreError;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.SDKServerResponseState;
import retrofit2.Call;
import retrofit2.Response;
import com.branelin.sdk.bean.ValidatePayResult;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.APIRequest;

import org.json.JSONObject;

public class CmdGetOrderStatus {

    /**
     * Outcome listener for the asynchronous getOrderStatus. onSuccess carries no data because
     * "paid" is the only success case.
     */
    public interface Callback {
        void onSuccess();

        void onFail(BranelinCoreError error);
    }


    /**
     * The returned object is created up front and mutated inside the callback. Its fields reflect
     * the reply only if syncEnqueue has run the callback before this method returns.
     */
    public ValidatePayResult getOrderStatus(String paymentId){
        final ValidatePayResult validatePayResult = new ValidatePayResult();

        String requestBody = getBodyContent(paymentId);

        APIRequest request = SdkUrlManager.getOriginRetrofit().create(APIRequest.class);
        final Call<SDKServerResponse> call = request.request(HeaderManager.getInstance().getHeaderSign(requestBody), requestBody);
        SDKRetrofitHelper.getInstance().syncEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public long onRetryDelay(int retryCount) {
                return 5 * 1000;
            }

            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int retryCount) {

            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                // Every failure path in this variant ends here, setting errorCode -1 and using the
                // Throwable's text as the message.
                validatePayResult.setSuccess(false);
                validatePayResult.setErrorCode(-1);
                validatePayResult.setErrorMsg("" + t);
            }

            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                // A null response is turned into a failure rather than dereferenced.
                if(response==null) {
                    onFailure(call,new Exception("unknow error"));
                    return;
                }
                if (response.isSuccessful()) {
                    SDKServerResponseState responseState = response.body().getState();

                    if (SDKRetrofitHelper.isSucceedState(responseState)) {
                        String data = response.body().getData();
                        JSONObject jsObj = null;
                        try {
                            jsObj = new JSONObject(data);
                        } catch (Exception e) {
                            onFailure(call, new Exception("request error:" + response));
                            return;
                        }
                        // optLong yields 0 when paidTime is missing or not a number. So data {} or
                        // {"paidTime":0} both count as unpaid, while {"paidTime":1} counts as
                        // paid.
                        long paidTime = jsObj.optLong("paidTime");
                        if (paidTime > 0) {
                            validatePayResult.setSuccess(true);
                        } else {
                            validatePayResult.setSuccess(false);
                            // An unpaid order is kept distinct from a request error: it gets code
                            // 5013 with "user not pay" instead of -1.
                            validatePayResult.setErrorCode(5013);
                            validatePayResult.setErrorMsg("user not pay");
                        }
                    } else {
                        // A rejected server state copies the server's own code and message into
                        // the result.
                        int responseCode = responseState.getCode();
                        String responseErrmsg = responseState.getMsg();
                        validatePayResult.setSuccess(false);
                        validatePayResult.setErrorCode(responseCode);
                        validatePayResult.setErrorMsg(responseErrmsg);
                    }
                } else {
                    onFailure(call, new Exception("request error:" + response));
                }
            }
        }, 3);
        return validatePayResult;
    }

    /**
     * This asynchronous variant returns at once and reports later through callback, which may be
     * null.
     */
    public void getOrderStatus(String paymentId, final Callback callback) {
        String requestBody = getBodyContent(paymentId);

        APIRequest request = SdkUrlManager.getOriginRetrofit().create(APIRequest.class);
        final Call<SDKServerResponse> call = request.request(HeaderManager.getInstance().getHeaderSign(requestBody), requestBody);
        SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public long onRetryDelay(int retryCount) {
                return 5 * 1000;
            }

            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int retryCount) {

            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                if (callback != null) {
                    callback.onFail(BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                            .setDomainCode(-1)
                            .setDomainMessage(t.toString())
                            .build());
                }
            }

            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                if(response==null) {
                    onFailure(call,new Exception("unknow error"));
                    return;
                }
                if (response.isSuccessful()) {
                    SDKServerResponseState responseState = response.body().getState();

                    if (SDKRetrofitHelper.isSucceedState(responseState)) {
                        String data = response.body().getData();
                        JSONObject jsObj = null;
                        try {
                            jsObj = new JSONObject(data);
                        } catch (Exception e) {
                            onFailure(call, new Exception("request error:" + response));
                            return;
                        }
                        long paidTime = jsObj.optLong("paidTime");
                        // An unpaid order gets no code of its own here. It goes through onFailure
                        // and so reaches the callback as client domain, code -1, with the
                        // exception's message.
                        if (callback != null) {
                            if (paidTime > 0) {
                                callback.onSuccess();
                            } else {
                                onFailure(call, new Exception("user no pay"));
                            }
                        }
                    } else {
                        int responseCode = responseState.getCode();
                        String responseErrmsg = responseState.getMsg();
                        if (callback != null) {
                            callback.onFail(BranelinCoreError.newBuilder("BranelinErrorDomainServer")
                                    .setDomainCode(responseCode)
                                    .setDomainMessage(responseErrmsg)
                                    .build());
                        }
                    }
                } else {
                    onFailure(call, new Exception("request error:" + response));
                }
            }
        }, 3);
    }

    /**
     * Builds
     * {"timestamp":seconds,"method":"payStatus","module":"payment","params":{"paymentId":...}}. An
     * exception from put is swallowed, so the string holds whatever keys were added before it. A
     * null paymentId leaves that key out.
     */
    private String getBodyContent(String paymentId) {
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("timestamp", System.currentTimeMillis() / 1000);
            jsObj.put("method", "payStatus");
            jsObj.put("module", "payment");

            JSONObject jsParams = new JSONObject();
            jsParams.put("paymentId", paymentId);
            jsObj.put("params", jsParams);
        } catch (Exception e) {

        }
        return jsObj.toString();
    }
}
