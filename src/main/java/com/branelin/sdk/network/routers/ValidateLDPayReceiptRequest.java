/*
 * Declares a POST route for checking a payment receipt on the server, with headers taken as a map
 * and the body as raw text.
 */
package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

import java.util.Map;

/**
 *   LD 支付服务器验证
 */
public interface ValidateLDPayReceiptRequest {
    /**
     * Each map entry becomes one request header, and the body string is written as the payload.
     */
    @POST("api/request?method=ldPayValidate")
    Call<SDKServerResponse> validate(@HeaderMap Map<String,String> headerMap, @Body String body);





}
