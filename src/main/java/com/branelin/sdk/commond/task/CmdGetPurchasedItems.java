/*
 * Fetches a character's orders from the purchase server: the consumable orders with their consume
 * state and the subscription orders with their valid span and state. The signed body carries the
 * character ID (left out when null; the server then uses the account's) and a timestamp in
 * seconds. The reply's data is {"consumable":[...], "subscription":[...]}; on success
 * onConsumableSuc runs first, then onSubscriptionSuc, and entries without item or order ID are
 * skipped. Errors reach onFail once: 10030 when the data cannot be read, 100008 for a rejected
 * state (domain code = the server's code, 5006 when the session is no longer valid), 100009 for a
 * non-2xx reply, 100010 for a transport failure. The listener is called on the request thread.
 */
package com.branelin.sdk.commond.task;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.utils.LogUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.GetPurchasedItemsRequest;
import com.branelin.sdk.purchase.BranelinSDKPurchasedItem;
import com.branelin.sdk.purchase.BranelinSDKSubscriptionItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Keeps no state; each getPurchasedItems call sends one request and reports through the listener
 * it was given.
 */
public class CmdGetPurchasedItems {

    /**
     * On success both list methods are called back to back on the same thread, so a caller wanting
     * both lists can act on the second; on failure neither is called.
     */
    public interface CmdGetPurchasedItemsListener {
        void onConsumableSuc(List<BranelinSDKPurchasedItem> listBranelinSDKPurchasedItem);

        void onSubscriptionSuc(List<BranelinSDKSubscriptionItem> listBranelinSDKSubscriptionItem);

        void onFail(BranelinSDKError error);
    }

    /**
     * listener is called without a null check on every path and must be non-null; a failure to
     * build the body reaches onFail synchronously with 10030 in the client domain, and no request
     * is sent.
     */
    public void getPurchasedItems(String characterId, final CmdGetPurchasedItemsListener listener) {
        String body;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("character_id", characterId);
            jsonObject.put("timestamp", System.currentTimeMillis() / 1000);
            // The body itself carries no signature field; signing happens in the headers built
            // from this exact string below.
            body = jsonObject.toString();
        } catch (Exception e) {
            listener.onFail(BranelinSDKError.newBuilder(10030)
                    .setClientMessage("getPurchasedItemsError")
                    .setException(e)
                    .setErrorDomain("SDKErrorDomainSDKClient").build());
            return;
        }
        Call<SDKServerResponse> call = SdkUrlManager.getPurchaseRetrofit().create(GetPurchasedItemsRequest.class)
                .getPurchasedItems(HeaderManager.getInstance().getHeaderSign(body), body);
        SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                // Checked first because Retrofit gives no parsed body for a non-2xx reply; the
                // domain code is the HTTP status, for example 401.
                if (!response.isSuccessful()) {
                    listener.onFail(BranelinSDKError.newBuilder(100009)
                            .setClientMessage("getPurchasedItemsNetworkError")
                            .setDomainCode(response.code())
                            .setDomainMessage(response.body() == null ? "" : response.body().toString())
                            .setErrorDomain("SDKErrorDomainSDKServer").build());
                    return;
                }
                // Reached only with a 2xx reply; the state inside the body decides, and a refused
                // state carries the server's code and msg instead of a parsed list.
                if (!SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                    listener.onFail(BranelinSDKError.newBuilder(100008)
                            .setClientMessage("getPurchasedItemsNetworkError")
                            .setDomainCode(response.body().getState().getCode())
                            .setDomainMessage(response.body().getState().getMsg())
                            .setErrorDomain("SDKErrorDomainSDKServer").build());
                    return;
                }
                List<BranelinSDKPurchasedItem> consumables = new ArrayList<>();
                List<BranelinSDKSubscriptionItem> subscriptions = new ArrayList<>();
                try {
                    // Only this line can reach the outer catch: optJSONArray returns null instead
                    // of throwing, and item errors are caught per entry, so 10030 below means the
                    // data is not a JSON object.
                    JSONObject data = new JSONObject(response.body().getData());
                    JSONArray consumable = data.optJSONArray("consumable");
                    // A missing key or a value that is not an array gives null, and the null check
                    // turns that into an empty list instead of a failure.
                    for (int i = 0; consumable != null && i < consumable.length(); i++) {
                        try {
                            // getJSONObject or the item constructor may throw for one element;
                            // only that element is skipped and logged, so three entries with one
                            // lacking an order ID yield a list of two.
                            consumables.add(new BranelinSDKPurchasedItem(consumable.getJSONObject(i)));
                        } catch (Exception e) {
                            LogUtil.e("purchase", "purchased item skipped: " + e);
                        }
                    }
                    JSONArray subscription = data.optJSONArray("subscription");
                    for (int i = 0; subscription != null && i < subscription.length(); i++) {
                        try {
                            subscriptions.add(new BranelinSDKSubscriptionItem(subscription.getJSONObject(i)));
                        } catch (Exception e) {
                            LogUtil.e("purchase", "subscription item skipped: " + e);
                        }
                    }
                } catch (Exception e) {
                    // Uses the same 10030 as a body-building failure but in the server domain and
                    // with getPurchasedItemsParseError, so callers can tell the two apart.
                    listener.onFail(BranelinSDKError.newBuilder(10030)
                            .setClientMessage("getPurchasedItemsParseError")
                            .setException(e)
                            .setErrorDomain("SDKErrorDomainSDKServer").build());
                    return;
                }
                // Both calls sit outside the try, so an exception thrown by the listener is not
                // turned into a 10030 parse error.
                listener.onConsumableSuc(consumables);
                listener.onSubscriptionSuc(subscriptions);
            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                // Transport failures carry the Throwable and, unlike the other network errors, sit
                // in the client domain.
                listener.onFail(BranelinSDKError.newBuilder(100010)
                        .setClientMessage("getPurchasedItemsNetworkError")
                        .setException(t)
                        .setErrorDomain("SDKErrorDomainSDKClient").build());
            }

            // Empty: failures between retries are not forwarded to the listener.
            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int retryCount) {
            }

            @Override
            public long onRetryDelay(int retryCount) {
                // The same 2000 is returned for every retryCount; the 2 passed with it goes to
                // retryEnqueue.
                return 2000;
            }
        }, 2);
    }
}
