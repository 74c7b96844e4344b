/*
 * Declares the POST call that marks one paid order as consumed (delivered) on the purchase server.
 */
package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

import java.util.Map;

public interface ConsumePurchasedRequest {

    /**
     * Nothing is sent until the returned Call is executed or enqueued.
     */
    @POST("api/request?method=consumePurchased")
    Call<SDKServerResponse> consume(@HeaderMap Map<String, String> headerMap, @Body String body);
}
