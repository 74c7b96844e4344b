/*
 * Fetches the parameters of one payment from the purchase server right before a pay channel
 * starts paying: the server creates the payment for the SDK order and answers its payment id and
 * the fields that channel needs (page URL, developer payload, WeChat prepay fields, Alipay order
 * string...). The body holds the SDK order id, payload, price, currency and region, the channel
 * given to the constructor (null for the default: the server takes it from the order) and the web
 * view mode when there is one, plus a timestamp in seconds, passed through WebUtil.encryptSHA256;
 * null values are left out. The Activity only has to be non-null. Errors reach onFail: 100002 for a
 * missing Activity, 10030 when the body cannot be built or the data cannot be read, 100008 for a
 * rejected state, 100009 for a non-2xx reply, 100010 for a transport failure.
 */
package com.branelin.sdk.commond.task;

import android.app.Activity;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.encrypt.WebUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.PaymentParamsRequest;
import com.branelin.sdk.purchase.BranelinSDKPaymentParams;
import com.branelin.sdk.purchase.vivo.VivoPaymentParams;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class CmdPurchaseGetPaymentParams {

    public interface PaymentParamsListener {
        void onSucceed(BranelinSDKPaymentParams paymentParams);

        void onFail(BranelinSDKError error);
    }

    private final String channel;

    public CmdPurchaseGetPaymentParams() {
        this(null);
    }

    public CmdPurchaseGetPaymentParams(String channel) {
        this.channel = channel;
    }

    public void getPaymentParams(Activity activity, PaymentParamsListener listener, String sdkOrderId, String payLoad,
                                 String price, String currency, String region) {
        getPaymentParams(activity, listener, sdkOrderId, payLoad, price, currency, region, null);
    }

    public void getPaymentParams(Activity activity, final PaymentParamsListener listener, String sdkOrderId, String payLoad,
                                 String price, String currency, String region, String webViewMode) {
        if (activity == null) {
            if (listener != null) {
                listener.onFail(BranelinSDKError.newBuilder(100002)
                        .setClientMessage("contextError")
                        .setErrorDomain("SDKErrorDomainSDKClient").build());
            }
            return;
        }
        String requestBody;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sdk_order_id", sdkOrderId);
            jsonObject.put("payload", payLoad);
            jsonObject.put("price", price);
            jsonObject.put("currency", currency);
            jsonObject.put("region", region);
            jsonObject.put("channel", channel);
            jsonObject.put("web_view_mode", webViewMode);
            jsonObject.put("timestamp", System.currentTimeMillis() / 1000);
            WebUtil.encryptSHA256(jsonObject);
            requestBody = jsonObject.toString();
        } catch (Exception e) {
            if (listener != null) {
                listener.onFail(BranelinSDKError.newBuilder(10030)
                        .setClientMessage("getPaymentParamsError")
                        .setException(e)
                        .setErrorDomain("SDKErrorDomainSDKClient").build());
            }
            return;
        }
        Call<SDKServerResponse> call = SdkUrlManager.getPurchaseRetrofit().create(PaymentParamsRequest.class)
                .getPaymentParams(HeaderManager.getInstance().getHeadersMap(), requestBody);
        SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                if (listener == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                        LogUtil.i("CmdPurchaseGetPaymentParams data:" + response.body().getData());
                        BranelinSDKPaymentParams params;
                        try {
                            JSONObject data = new JSONObject(response.body().getData());
                            // vivo's parameters carry its own fields (stores: VivoNativePayment reads them).
                            params = "VIVO".equals(channel) ? new VivoPaymentParams(data) : new BranelinSDKPaymentParams(data);
                        } catch (Exception e) {
                            listener.onFail(BranelinSDKError.newBuilder(10030)
                                    .setClientMessage("getPaymentParamsParseError")
                                    .setException(e)
                                    .setErrorDomain("SDKErrorDomainSDKServer").build());
                            return;
                        }
                        listener.onSucceed(params);
                    } else {
                        listener.onFail(BranelinSDKError.newBuilder(100008)
                                .setClientMessage("getPaymentParamsNetworkError")
                                .setDomainCode(response.body().getState().getCode())
                                .setDomainMessage(response.body().getState().getMsg())
                                .setErrorDomain("SDKErrorDomainSDKServer").build());
                    }
                } else {
                    listener.onFail(BranelinSDKError.newBuilder(100009)
                            .setClientMessage("getPaymentParamsNetworkError")
                            .setDomainCode(response.code())
                            .setDomainMessage(response.body() == null ? "" : response.body().toString())
                            .setErrorDomain("SDKErrorDomainSDKServer").build());
                }
            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                t.printStackTrace();
                if (listener != null) {
                    listener.onFail(BranelinSDKError.newBuilder(100010)
                            .setClientMessage("getPaymentParamsNetworkError")
                            .setException(t)
                            .setErrorDomain("SDKErrorDomainSDKClient").build());
                }
            }

            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int retryCount) {
            }

            @Override
            public long onRetryDelay(int retryCount) {
                return 2000;
            }
        }, 2);
    }
}
