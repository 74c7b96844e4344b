/*
 * Fetches the account's completed payments that the client has not been told about yet, so that
 * each can be logged as a purchase event (web payments finish outside the app). The signed body
 * holds a timestamp in seconds. The reply's data is {"records":[...]}, each record in the order
 * shape of BranelinSDKPaymentItemDetails (itemId, content, contentType, price, currency, usd,
 * quantity, orderId, paymentMethod); a record lacking one of them is skipped. Errors reach onFail:
 * 10030 when the data cannot be read, 100008 for a rejected state, 100009 for a non-2xx reply,
 * 100010 for a transport failure. The listener is called on the request thread.
 */
package com.branelin.sdk.commond.task;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.utils.LogUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.PaymentRecordRequest;
import com.branelin.sdk.purchase.BranelinSDKPaymentItemDetails;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class CmdPaymentRecord {

    public interface PaymentParamsListener {
        void onSucceed(List<BranelinSDKPaymentItemDetails> skus);

        void onFail(BranelinSDKError error);
    }

    public void getList(final PaymentParamsListener listener) {
        String body;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("timestamp", System.currentTimeMillis() / 1000);
            body = jsonObject.toString();
        } catch (Exception e) {
            listener.onFail(BranelinSDKError.newBuilder(10030)
                    .setClientMessage("getPaymentRecordError")
                    .setException(e)
                    .setErrorDomain("SDKErrorDomainSDKClient").build());
            return;
        }
        Call<SDKServerResponse> call = SdkUrlManager.getPurchaseRetrofit().create(PaymentRecordRequest.class)
                .getPaymentRecord(HeaderManager.getInstance().getHeaderSign(body), body);
        SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                if (!response.isSuccessful()) {
                    listener.onFail(BranelinSDKError.newBuilder(100009)
                            .setClientMessage("getPaymentRecordNetworkError")
                            .setDomainCode(response.code())
                            .setDomainMessage(response.body() == null ? "" : response.body().toString())
                            .setErrorDomain("SDKErrorDomainSDKServer").build());
                    return;
                }
                if (!SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                    listener.onFail(BranelinSDKError.newBuilder(100008)
                            .setClientMessage("getPaymentRecordNetworkError")
                            .setDomainCode(response.body().getState().getCode())
                            .setDomainMessage(response.body().getState().getMsg())
                            .setErrorDomain("SDKErrorDomainSDKServer").build());
                    return;
                }
                JSONArray records;
                try {
                    records = new JSONObject(response.body().getData()).getJSONArray("records");
                } catch (Exception e) {
                    listener.onFail(BranelinSDKError.newBuilder(10030)
                            .setClientMessage("getPaymentRecordParseError")
                            .setException(e)
                            .setErrorDomain("SDKErrorDomainSDKServer").build());
                    return;
                }
                List<BranelinSDKPaymentItemDetails> list = new ArrayList<>();
                for (int i = 0; i < records.length(); i++) {
                    try {
                        list.add(new BranelinSDKPaymentItemDetails(records.getJSONObject(i), true));
                    } catch (Exception e) {
                        LogUtil.e("purchase", "payment record skipped: " + e);
                    }
                }
                listener.onSucceed(list);
            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                listener.onFail(BranelinSDKError.newBuilder(100010)
                        .setClientMessage("getPaymentRecordNetworkError")
                        .setException(t)
                        .setErrorDomain("SDKErrorDomainSDKClient").build());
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
