/*
 * Declares the POST call that creates an order for one item and fetches the payment methods the purchase server offers for it.
 */
package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

import java.util.Map;

public interface GetPaymentMethodsRequest {

    /**
     * Nothing is sent until the returned Call is executed or enqueued.
     */
    @POST("api/request?method=getPaymentMethods")
    Call<SDKServerResponse> getPaymentMethods(@HeaderMap Map<String, String> headerMap, @Body String body);
}
