/*
 * Fetches the game's item catalog from the purchase server: every item with its ID, display name,
 * price, currency, formatted price, type ("1" consumable, otherwise subscription) and USD value.
 * The signed body holds only a timestamp in seconds. The reply's data is {"items":[...]}; an entry
 * that lacks one of those keys is skipped. Errors reach onFail: 10030 when the data cannot be
 * read, 100008 for a rejected state (domain code = the server's code), 100009 for a non-2xx reply,
 * 100010 for a transport failure. The listener is called on the request thread. CmdPaymentRecord
 * overrides the route, the list key, the entry reader and the name in the messages.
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

    /** The name in the error messages ("get<name>NetworkError" ...). */
    protected String name() {
        return "Catalog";
    }

    protected Call<SDKServerResponse> request(String body) {
        return SdkUrlManager.getPurchaseRetrofit().create(GetCatalogRequest.class)
                .getCatalog(HeaderManager.getInstance().getHeaderSign(body), body);
    }

    /** The key of the list in the reply's data. */
    protected String listKey() {
        return "items";
    }

    protected BranelinSDKPaymentItemDetails entry(JSONObject json) throws Exception {
        return new BranelinSDKPaymentItemDetails(json);
    }

    public void getCatalog(final CmdGetCatalogListener listener) {
        String body;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("timestamp", System.currentTimeMillis() / 1000);
            body = jsonObject.toString();
        } catch (Exception e) {
            listener.onFail(BranelinSDKError.newBuilder(10030)
                    .setClientMessage("get" + name() + "Error")
                    .setException(e)
                    .setErrorDomain("SDKErrorDomainSDKClient").build());
            return;
        }
        Call<SDKServerResponse> call = request(body);
        SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                if (!response.isSuccessful()) {
                    listener.onFail(BranelinSDKError.newBuilder(100009)
                            .setClientMessage("get" + name() + "NetworkError")
                            .setDomainCode(response.code())
                            .setDomainMessage(response.body() == null ? "" : response.body().toString())
                            .setErrorDomain("SDKErrorDomainSDKServer").build());
                    return;
                }
                if (!SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                    listener.onFail(BranelinSDKError.newBuilder(100008)
                            .setClientMessage("get" + name() + "NetworkError")
                            .setDomainCode(response.body().getState().getCode())
                            .setDomainMessage(response.body().getState().getMsg())
                            .setErrorDomain("SDKErrorDomainSDKServer").build());
                    return;
                }
                JSONArray items;
                try {
                    items = new JSONObject(response.body().getData()).getJSONArray(listKey());
                } catch (Exception e) {
                    listener.onFail(BranelinSDKError.newBuilder(10030)
                            .setClientMessage("get" + name() + "ParseError")
                            .setException(e)
                            .setErrorDomain("SDKErrorDomainSDKServer").build());
                    return;
                }
                List<BranelinSDKPaymentItemDetails> list = new ArrayList<>();
                for (int i = 0; i < items.length(); i++) {
                    try {
                        list.add(entry(items.getJSONObject(i)));
                    } catch (Exception e) {
                        LogUtil.e("purchase", name() + " entry skipped: " + e);
                    }
                }
                listener.onSucceed(list);
            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                listener.onFail(BranelinSDKError.newBuilder(100010)
                        .setClientMessage("get" + name() + "NetworkError")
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
