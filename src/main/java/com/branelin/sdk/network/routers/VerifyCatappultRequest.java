/*
 * Declares a POST request that sends a JSON payload, already serialized to a string, for payment
 * validation.
 */
package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

import java.util.Map;

/**
 * CATAPPULT 支付认证
 */
public interface VerifyCatappultRequest {

    /**
     * Posts to its own path rather than api/request, and is only sent once the Call is executed or
     * enqueued.
     */
    @POST("catappult/sdkPayValidate")
    Call<SDKServerResponse> verifyPay(@HeaderMap Map<String,String> headerMap, @Body String jsonBodyStr);
}
