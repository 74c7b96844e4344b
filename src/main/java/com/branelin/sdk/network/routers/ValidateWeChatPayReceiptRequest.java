/*
 * Asks the purchase server whether a WeChat payment has been paid.
 */
package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface ValidateWeChatPayReceiptRequest {

    @POST("api/request?method=validateWeChat")
    Call<SDKServerResponse> validate(@HeaderMap Map<String, String> headerMap, @Body String body);
}
