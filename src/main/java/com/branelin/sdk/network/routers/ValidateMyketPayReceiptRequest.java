/*
 * Routes a receipt-validation request to the server, and callers build the body and headers
 * themselves.
 */
package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

import java.util.Map;

/**
 * Myket 支付认证
 */
public interface ValidateMyketPayReceiptRequest {
    /**
     * Returns an unsent Call, so the caller decides whether to run it synchronously or
     * asynchronously.
     */
    @POST("api/request?method=myKetValidate")
    Call<SDKServerResponse> validate(@HeaderMap Map<String,String> headerMap, @Body String body);

}
