/*
 * Fetches the game's item catalog from the purchase server: every item with its ID, display name,
 * price, currency, formatted price, type ("1" consumable, otherwise subscription) and USD value.
 * The signed body holds only a timestamp in seconds. The reply's data is {"items":[...]}; an entry
 * that lacks one of those keys is skipped. Errors reach onFail: 10030 when the data cannot be
 * read, 100008 for a rejected state (domain code = the server's code), 100009 for a non-2xx reply,
 * 100010 for a transport failure. The listener is called on the request thread.
 */
package com.branelin.sdk.commond.task;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.utils.LogUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.GetCatalogRequest;
import com.branelin.sdk.purchase.BranelinSDKPaymentItemDetails;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class CmdPurchaseGetCatalog {

    public interface CmdGetCatalogListener {
        void onSucceed(List<BranelinSDKPaymentItemDetails> list);

        void onFail(BranelinSDKError error);
    }

    public void getCatalog(final CmdGetCatalogListener listener) {
        String body;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("timestamp", System.currentTimeMillis() / 1000);
            body = jsonObject.toString();
        } catch (Exception e) {
            listener.onFail(BranelinSDKError.newBuilder(10030)
                    .setClientMessage("getCatalogError")
                    .setException(e)
                    .setErrorDomain("SDKErrorDomainSDKClient").build());
            return;
        }
        Call<SDKServerResponse> call = SdkUrlManager.getPurchaseRetrofit().create(GetCatalogRequest.class)
                .getCatalog(HeaderManager.getInstance().getHeaderSign(body), body);
        SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                if (!response.isSuccessful()) {
                    listener.onFail(BranelinSDKError.newBuilder(100009)
                            .setClientMessage("getCatalogNetworkError")
                            .setDomainCode(response.code())
                            .setDomainMessage(response.body() == null ? "" : response.body().toString())
                            .setErrorDomain("SDKErrorDomainSDKServer").build());
                    return;
                }
                if (!SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                    listener.onFail(BranelinSDKError.newBuilder(100008)
                            .setClientMessage("getCatalogNetworkError")
                            .setDomainCode(response.body().getState().getCode())
                            .setDomainMessage(response.body().getState().getMsg())
                            .setErrorDomain("SDKErrorDomainSDKServer").build());
                    return;
                }
                JSONArray items;
                try {
                    items = new JSONObject(response.body().getData()).getJSONArray("items");
                } catch (Exception e) {
                    listener.onFail(BranelinSDKError.newBuilder(10030)
                            .setClientMessage("getCatalogParseError")
                            .setException(e)
                            .setErrorDomain("SDKErrorDomainSDKServer").build());
                    return;
                }
                List<BranelinSDKPaymentItemDetails> list = new ArrayList<>();
                for (int i = 0; i < items.length(); i++) {
                    try {
                        list.add(new BranelinSDKPaymentItemDetails(items.getJSONObject(i)));
                    } catch (Exception e) {
                        LogUtil.e("purchase", "catalog item skipped: " + e);
                    }
                }
                listener.onSucceed(list);
            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                listener.onFail(BranelinSDKError.newBuilder(100010)
                        .setClientMessage("getCatalogNetworkError")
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
