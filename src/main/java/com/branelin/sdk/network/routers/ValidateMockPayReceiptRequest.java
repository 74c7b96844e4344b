/*
 * Declares the POST call that has the purchase server validate the receipt of a mock pay payment.
 */
package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

import java.util.Map;

public interface ValidateMockPayReceiptRequest {

    /**
     * Nothing is sent until the returned Call is executed or enqueued.
     */
    @POST("api/request?method=validateMockPay")
    Call<SDKServerResponse> validate(@HeaderMap Map<String, String> headerMap, @Body String body);
}
