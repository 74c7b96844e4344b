/*
 * Asks the purchase server whether an Alipay payment has been paid.
 */
package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface ValidateAliPayReceiptRequest {

    @POST("api/request?method=validateAliPay")
    Call<SDKServerResponse> validate(@HeaderMap Map<String, String> headerMap, @Body String body);
}
