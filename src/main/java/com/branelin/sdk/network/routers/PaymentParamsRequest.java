/*
 * Creates a payment on the purchase server and fetches the parameters the pay channel needs.
 */
package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface PaymentParamsRequest {

    @POST("api/request?method=paymentParams")
    Call<SDKServerResponse> getPaymentParams(@HeaderMap Map<String, String> headerMap, @Body String body);
}
