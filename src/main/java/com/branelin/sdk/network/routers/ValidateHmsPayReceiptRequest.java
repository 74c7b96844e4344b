/*
 * Declares one POST call that sends a HMS IAP receipt body as a string, with caller-supplied headers,
 * for server-side validation.
 */
package com.branelin.sdk.network.routers;

import com.valderia.core.network.SDKServerResponse;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

import java.util.Map;

/**
 * HMS支付认证
 */
public interface ValidateHmsPayReceiptRequest {

    @POST("api/request?method=validateHms")
    Call<SDKServerResponse> validate(@HeaderMap Map<String,String> headerMap, @Body String body);

}
