/*
 * Declares a POST request for validating a purchase receipt on the server, carrying a string body
 * and per-call headers.
 */
package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

import java.util.Map;

/**
 * Nutaku支付认证
 */
public interface ValidateNutakuPayReceiptRequest {

    /**
     * Only the method query value separates this route from the sibling validators under
     * api/request.
     */
    @POST("api/request?method=validateNutaku")
    Call<SDKServerResponse> validate(@HeaderMap Map<String,String> headerMap, @Body String body);




}
