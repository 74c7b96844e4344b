/*
 * Creates (or reuses) the SDK order of one purchase on the purchase server and fetches the payment
 * methods it offers for it. The signed body carries the SDK order ID when the payment already has
 * one, the game's order ID, item, price, currency, item type, character and server details, extra
 * data, level, the stored login count, product ID and the user's region, plus a timestamp in
 * seconds; null values are left out. The reply's data is {"sdkOrderId":..., "list":[methods],
 * "rebate":..., "popup":{guide}}, read by BranelinSDKPaymentConfig. Errors reach onFail: 10030 when
 * the data cannot be read, 100008 for a rejected state (domain code = the server's code), 100009
 * for a non-2xx reply, 100010 for a transport failure. The listener is called on the request
 * thread.
 */
package com.branelin.sdk.commond.task;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.GetPaymentMethodsRequest;
import com.branelin.sdk.purchase.BranelinSDKPaymentConfig;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class CmdPurchaseGetPaymentMethods {

    public interface GetPaymentMethodsListener {
        void onSucceed(String sdkOrderId, BranelinSDKPaymentConfig config);

        void onFail(BranelinSDKError error);
    }

    public void getPaymentMethods(final GetPaymentMethodsListener listener, String sdkOrderId, String cpOrderId,
                                  String itemId, long price, String currency, int type, String characterName,
                                  String characterId, String serverId, String serverName, String cpExtraData,
                                  int level, int totalLoginCount, String productId, String region) {
        String body;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sdk_order_id", sdkOrderId);
            jsonObject.put("cp_order_id", cpOrderId);
            jsonObject.put("item_id", itemId);
            jsonObject.put("price", price);
            jsonObject.put("currency", currency);
            jsonObject.put("type", type);
            jsonObject.put("character_name", characterName);
            jsonObject.put("character_id", characterId);
            jsonObject.put("server_id", serverId);
            jsonObject.put("server_name", serverName);
            jsonObject.put("cp_extra_data", cpExtraData);
            jsonObject.put("level", level);
            jsonObject.put("total_login_count", totalLoginCount);
            jsonObject.put("product_id", productId);
            jsonObject.put("region", region);
            jsonObject.put("timestamp", System.currentTimeMillis() / 1000);
            body = jsonObject.toString();
        } catch (Exception e) {
            listener.onFail(BranelinSDKError.newBuilder(10030)
                    .setClientMessage("getPaymentMethodsError")
                    .setException(e)
                    .setErrorDomain("SDKErrorDomainSDKClient").build());
            return;
        }
        Call<SDKServerResponse> call = SdkUrlManager.getPurchaseRetrofit().create(GetPaymentMethodsRequest.class)
                .getPaymentMethods(HeaderManager.getInstance().getHeaderSign(body), body);
        SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                if (!response.isSuccessful()) {
                    listener.onFail(BranelinSDKError.newBuilder(100009)
                            .setClientMessage("getPaymentMethodsNetworkError")
                            .setDomainCode(response.code())
                            .setDomainMessage(response.body() == null ? "" : response.body().toString())
                            .setErrorDomain("SDKErrorDomainSDKServer").build());
                    return;
                }
                if (!SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                    listener.onFail(BranelinSDKError.newBuilder(100008)
                            .setClientMessage("getPaymentMethodsNetworkError")
                            .setDomainCode(response.body().getState().getCode())
                            .setDomainMessage(response.body().getState().getMsg())
                            .setErrorDomain("SDKErrorDomainSDKServer").build());
                    return;
                }
                String orderId;
                BranelinSDKPaymentConfig config;
                try {
                    JSONObject data = new JSONObject(response.body().getData());
                    orderId = data.getString("sdkOrderId");
                    config = new BranelinSDKPaymentConfig(data);
                } catch (Exception e) {
                    listener.onFail(BranelinSDKError.newBuilder(10030)
                            .setClientMessage("getPaymentMethodsParseError")
                            .setException(e)
                            .setErrorDomain("SDKErrorDomainSDKServer").build());
                    return;
                }
                listener.onSucceed(orderId, config);
            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                listener.onFail(BranelinSDKError.newBuilder(100010)
                        .setClientMessage("getPaymentMethodsNetworkError")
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
