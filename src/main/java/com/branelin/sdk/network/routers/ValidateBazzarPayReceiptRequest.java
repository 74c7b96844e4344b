/*
 * Declares one POST call that sends a receipt body as a string, with caller-supplied headers, for
 * server-side validation.
 */
package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

import java.util.Map;

/**
 * Bazzar支付认证
 */
public interface ValidateBazzarPayReceiptRequest {

    /**
     * Nothing is sent until the returned Call is executed or enqueued.
     */
    @POST("api/request?method=validateBazaar")
    Call<SDKServerResponse> validate(@HeaderMap Map<String,String> headerMap, @Body String body);


}
