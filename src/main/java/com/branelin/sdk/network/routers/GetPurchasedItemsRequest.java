/*
 * Declares the POST call that fetches a character's consumable and subscription orders from the purchase server.
 */
package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

import java.util.Map;

public interface GetPurchasedItemsRequest {

    /**
     * Nothing is sent until the returned Call is executed or enqueued.
     */
    @POST("api/request?method=getPurchasedItems")
    Call<SDKServerResponse> getPurchasedItems(@HeaderMap Map<String, String> headerMap, @Body String body);
}
